package com.free.hotxx.xxxxxx.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

import unnamed.MediaIndex;

/** Helpers of the tests and the start: video files, the media index, and the app's screens. */
class Videos {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Writes an MP4 header (no frames) of the given duration and size. */
    static File mp4(File folder, String name, long millis, int width, int height) throws IOException {
        MovieHeaderBox header = new MovieHeaderBox();
        header.setTimescale(1000);
        header.setDuration(millis);
        header.setCreationTime(new Date());
        header.setModificationTime(new Date());
        TrackHeaderBox trackHeader = new TrackHeaderBox();
        trackHeader.setWidth(width);
        trackHeader.setHeight(height);
        trackHeader.setCreationTime(new Date());
        trackHeader.setModificationTime(new Date());
        TrackBox track = new TrackBox();
        track.addBox(trackHeader);
        MovieBox movie = new MovieBox();
        movie.addBox(header);
        movie.addBox(track);
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            movie.getBox(out.getChannel());
        }
        return file;
    }

    /** Registers the media index stand-in and records the folder's videos in it. */
    static void index(File folder) {
        Robolectric.setupContentProvider(MediaIndex.class, "media");
        MediaIndex.scan(app().getContentResolver(), folder);
    }

    static Intent launcher() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** Runs the main looper until the background work has handed its result over. */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Presses on the view at (x0, y0), holds, moves to (x1, y1) and lets go. */
    static void press(View view, float x0, float y0, float x1, float y1, int holdMillis) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x0, y0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + holdMillis + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + holdMillis + 60, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A row's title and details, as the list shows them. */
    static String row(ListView list, int position) {
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        return ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText();
    }

    /** Whether a view below root shows the text. */
    static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** Starts the list screen and waits for its videos. */
    static VideoActivity openList(Intent intent) throws InterruptedException {
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter() != null);
        return activity;
    }

    /**
     * Starts the player and plays the host's part: the media player knows each file's duration
     * and the first one's size, and the surface is created.
     */
    static VideoPlayActivity play(Intent intent, File... files) {
        for (File file : files) {
            long[] info = MediaIndex.mp4Info(file);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.fromFile(file)),
                    new ShadowMediaPlayer.MediaInfo((int) info[0], 0));
        }
        long[] size = MediaIndex.mp4Info(files[0]);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", (int) size[1]);
            ReflectionHelpers.setField(shadow, "videoHeight", (int) size[2]);
        });
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        SurfaceHolder holder = activity.surfaceView.getHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(activity.surfaceView).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
