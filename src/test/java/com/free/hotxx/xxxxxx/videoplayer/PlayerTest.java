/*
 * Robolectric tests for VideoPlayActivity: each makes mp4 files with the Videos helper and starts
 * the player either with a bundle of indexed videos, as the list does, or with an ACTION_VIEW
 * intent. They drive it with clicks, drags and looper time and check playback state, controller
 * labels, next and previous, scale and zoom sizes, orientation, the volume, brightness and seek
 * gestures, a file that fails to open, and back and ad handling.
 */
package com.free.hotxx.xxxxxx.videoplayer;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import com.google.android.gms.ads.InterstitialAd;
import unnamed.VideoStore;

/** The player: playback, controls, gestures, a handed-over video and back. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private VideoPlayActivity player;
    /**
     * Kept by index to compare with the media player's data source.
     */
    private File[] files = new File[3];

    /** Three videos, 640x360, 10 s each, the player started on one as the list starts it. */
    private void start(int index) throws Exception {
        for (int i = 0; i < 3; i++) files[i] = Videos.mp4(tmp.getRoot(), "v" + i + ".mp4", 10000, 640, 360);
        Videos.index(tmp.getRoot());
        Bundle bundle = new Bundle();
        bundle.putInt("video_index", index);
        // The list comes from VideoStore, so the player receives VideoItems in the store's order.
        bundle.putSerializable("video_list", new VideoStore(Videos.app()).getAllVideos());
        player = Videos.play(new Intent(Videos.app(), VideoPlayActivity.class).putExtra("video_info", bundle), files);
    }

    private void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        // idle(0) runs what the click posted without advancing time.
        idle(0);
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private void drag(float x0, float y0, float x1, float y1) {
        Videos.press(player.surfaceView, x0, y0, x1, y1, 0);
    }

    private DataSource source() {
        return shadowOf(player.mediaPlayer).getDataSource();
    }

    @Test
    public void playsWithControlsUntilTheEndAndAgain() throws Exception {
        start(0);
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        // A drag that starts and ends at one point is a tap: the first hides the controller
        // showing at start, the second shows it again.
        drag(50, 50, 50, 50);
        assertEquals(View.GONE, player.controller.getVisibility());
        drag(50, 50, 50, 50);
        assertEquals(View.VISIBLE, player.controller.getVisibility());
        // Three seconds of looper time with a refresh every 500 ms should put the seek bar at 2500
        // ms or more.
        idle(3000);
        assertTrue(((SeekBar) player.findViewById(R.id.seek)).getProgress() >= 2500);
        assertEquals("0:10", text(R.id.total));
        click(R.id.play);
        assertFalse(player.isPlaying());
        click(R.id.play);
        // Eight more seconds passes the 10 s end, so the label turns to Replay and the next click
        // starts again.
        idle(8000);
        assertTrue(player.isComplete());
        assertEquals("Replay", text(R.id.play));
        click(R.id.play);
        assertTrue(player.isPlaying());
    }

    @Test
    public void nextWrapsAndPreviousStopsAtTheFirst() throws Exception {
        start(2);
        // Starting at the last video, next wraps to the first.
        click(R.id.next);
        assertEquals("v0", text(R.id.controller_title));
        assertEquals(DataSource.toDataSource(player, Uri.fromFile(files[0])), source());
        // Previous on the first video stays there, so the following next gives the second file.
        click(R.id.previous);
        assertEquals("v0", text(R.id.controller_title));
        click(R.id.next);
        assertEquals(DataSource.toDataSource(player, Uri.fromFile(files[1])), source());
        assertTrue(player.isPlaying());
    }

    @Test
    public void scaleZoomFullScreenAndExit() throws Exception {
        start(0);
        // One click selects Crop, which fills the screen, so the height reaches at least the
        // screen's.
        click(R.id.scale);
        assertEquals("Crop", text(R.id.scale));
        int cropHeight = player.surfaceView.getLayoutParams().height;
        assertTrue(cropHeight >= player.getResources().getDisplayMetrics().heightPixels);
        click(R.id.zoom);
        assertEquals("125%", text(R.id.zoom));
        // Zoom 125 percent scales the cropped height by 5/4, within 1 px for rounding.
        assertEquals(cropHeight * 5 / 4, player.surfaceView.getLayoutParams().height, 1);
        click(R.id.full_screen);
        // The 640x360 video starts in landscape; full screen is expected to switch to portrait.
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        click(R.id.exit);
        // Exit releases the media player, leaving the field null, and finishes.
        assertNull(player.mediaPlayer);
        assertTrue(player.isFinishing());
    }

    @Test
    public void dragsSetVolumeBrightnessAndPosition() throws Exception {
        start(0);
        AudioManager audio = player.getSystemService(AudioManager.class);
        float w = player.surfaceView.getWidth(), h = player.surfaceView.getHeight();
        // A drag on the right from 90 to 40 percent of the height gives y = 0.5; expecting half
        // the maximum relies on the stream starting at volume 0.
        drag(w * 0.8f, h * 0.9f, w * 0.8f, h * 0.4f);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC), 1);
        // Brightness is set to 100 first; the same drag on the left adds round(127.5) = 128,
        // giving 228.
        Settings.System.putInt(player.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        drag(w * 0.2f, h * 0.9f, w * 0.2f, h * 0.4f);
        assertEquals(228, Settings.System.getInt(player.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS), 1);
        // Half the width sideways seeks 0.5 × 10000 = 5000 ms from about 0, within 100 ms.
        drag(w * 0.1f, h / 2, w * 0.6f, h / 2);
        assertEquals(5000, player.getCurrentPosition(), 100);
    }

    @Test
    public void playsAVideoHandedOverByAnotherApp() throws Exception {
        // A tall 360x640 video, which the player is expected to show in portrait.
        files[0] = Videos.mp4(tmp.getRoot(), "tall.mp4", 4000, 360, 640);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(files[0]), "video/*");
        // The manifest's filter must route a video ACTION_VIEW to the player.
        assertEquals(VideoPlayActivity.class.getName(), Videos.app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        player = Videos.play(view, files[0]);
        assertTrue(player.isPlaying());
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        // With a single handed-over video, next and previous keep the same source.
        click(R.id.next);
        click(R.id.previous);
        assertEquals(DataSource.toDataSource(player, Uri.fromFile(files[0])), source());
    }

    @Test
    public void closesOnAVideoThatCannotBeOpened() throws Exception {
        files[0] = Videos.mp4(tmp.getRoot(), "bad.mp4", 4000, 360, 640);
        // Makes the shadow media player throw for this source, after which the player is expected
        // to close.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Videos.app(), Uri.fromFile(files[0])), new IOException());
        player = Videos.play(new Intent(Intent.ACTION_VIEW, Uri.fromFile(files[0])), files[0]);
        assertTrue(player.isFinishing());
    }

    @Test
    public void backClosesControlsThenLeavesAndAClosedAdActsAsBack() throws Exception {
        start(0);
        InterstitialAd ad = ReflectionHelpers.getField(player, "interstitialAd");
        // The first back only hides the controls and leaves the screen open.
        player.onBackPressed();
        assertEquals(View.GONE, player.controller.getVisibility());
        assertFalse(player.isFinishing());
        // Closing the ad then acts as back: the activity finishes and releases the player.
        ad.getAdListener().onAdClosed();
        assertTrue(player.isFinishing());
        assertNull(player.mediaPlayer);
    }
}
