/*
 * Robolectric tests for the list screen: each builds videos in a temporary folder with the Videos
 * helper, indexes them and opens VideoActivity with a launcher intent. They check the title, row
 * count and row text, the back button, and the interstitial ad's spinner.
 */
package com.free.hotxx.xxxxxx.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import com.google.android.gms.ads.InterstitialAd;

/** The list screen: all videos, one folder's, back, and the ads. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void launcherListsEveryVideo() throws Exception {
        // 65000 ms shows as 1:05; the video in sub lasts 1 s.
        Videos.mp4(tmp.getRoot(), "b.mp4", 65000, 640, 360);
        Videos.mp4(tmp.newFolder("sub"), "a.mp4", 1000, 10, 10);
        // Not a video, so the list is expected to hold two rows.
        tmp.newFile("notes.txt");
        Videos.index(tmp.getRoot());
        VideoActivity activity = Videos.openList(Videos.launcher());
        assertEquals("All Videos", activity.getTitle());
        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        // Expects a before b, and a raw byte count, which SizeFormatter prints while the file is
        // under 1024 bytes.
        assertEquals("a 0:01  " + new File(tmp.getRoot(), "sub/a.mp4").length() + " B", Videos.row(list, 0));
        assertTrue(Videos.row(list, 1).startsWith("b 1:05 "));
    }

    @Test
    public void folderListsOnlyItsOwnVideos() throws Exception {
        File folder = tmp.newFolder("clips");
        Videos.mp4(folder, "mine.mp4", 1000, 10, 10);
        // deeper.mp4 sits in a subfolder and sibling.mp4 in a folder whose name starts with clips;
        // neither may be listed.
        Videos.mp4(new File(folder, "sub"), "deeper.mp4", 1000, 10, 10);
        Videos.mp4(tmp.newFolder("clips2"), "sibling.mp4", 1000, 10, 10);
        Videos.index(tmp.getRoot());
        // Passing path and name shows one folder's videos under name as the title.
        VideoActivity activity = Videos.openList(Videos.launcher().putExtra("path", folder.getPath()).putExtra("name", "Clips"));
        assertEquals("Clips", activity.getTitle());
        ListView list = activity.findViewById(R.id.list);
        assertEquals(1, list.getCount());
        assertTrue(Videos.row(list, 0).startsWith("mine "));
    }

    @Test
    public void emptyFolderGivesEmptyList() throws Exception {
        // Indexes an empty folder, so the query finds nothing.
        Videos.index(tmp.getRoot());
        VideoActivity activity = Videos.openList(Videos.launcher().putExtra("path", tmp.getRoot().getPath()).putExtra("name", "None"));
        assertEquals(0, ((ListView) activity.findViewById(R.id.list)).getCount());
    }

    @Test
    public void backButtonClosesTheScreen() throws Exception {
        Videos.index(tmp.getRoot());
        VideoActivity activity = Videos.openList(Videos.launcher());
        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLoadedInterstitialShowsAfterASpinner() throws Exception {
        Videos.index(tmp.getRoot());
        VideoActivity activity = Videos.openList(Videos.launcher());
        // Reads the private field by reflection to reach the ad object.
        InterstitialAd ad = ReflectionHelpers.getField(activity, "interstitialAd");
        // The interstitial is expected to use the banner unit id string.
        assertEquals(activity.getString(R.string.banner_ad_unit_id), ad.getAdUnitId());
        // Calls the listener directly, so no ad is loaded over the network.
        ad.getAdListener().onAdLoaded();
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        assertTrue(Videos.shows(spinner.getWindow().getDecorView(), "Showing Ad"));
        // After a second of looper time the spinner is expected to be closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(spinner.isShowing());
    }
}
