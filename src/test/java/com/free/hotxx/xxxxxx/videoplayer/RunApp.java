package com.free.hotxx.xxxxxx.videoplayer;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start, not a test: runs the app under Robolectric on files of one's own.
 * mvn test -Dtest=RunApp -Dpath=FOLDER [-Dname=TITLE]: indexes the folder, opens the list (all
 * videos, or with a title only the folder's) and prints the title and the rows.
 * mvn test -Dtest=RunApp -Dpath=FILE.mp4: plays the file as another app hands it over.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        File path = new File(System.getProperty("path")).getAbsoluteFile();
        if (path.isDirectory()) {
            Videos.index(path);
            Intent intent = Videos.launcher();
            String name = System.getProperty("name");
            if (name != null) intent.putExtra("path", path.getPath()).putExtra("name", name);
            VideoActivity activity = Videos.openList(intent);
            System.out.println("Title: " + activity.getTitle());
            ListView list = activity.findViewById(R.id.list);
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println("Row: " + Videos.row(list, i));
            }
        } else {
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(path), "video/*");
            VideoPlayActivity player = Videos.play(view, path);
            System.out.println("Title: " + ((TextView) player.findViewById(R.id.controller_title)).getText()
                    + "\nPlaying: " + player.isPlaying()
                    + "\nPosition: " + player.getCurrentPosition() + "/" + player.getDuration() + " ms"
                    + "\nLandscape: " + !player.isPortrait());
        }
    }
}
