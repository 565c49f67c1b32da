/*
 * Robolectric tests for the list screen's selection mode: each opens the list on a number of
 * one-second videos and uses helpers that tap rows, long-press one through Videos.press, send back
 * keys and find action views, dialogs and row tints. They cover the write-settings request on a
 * tap, the intent a tap sends to the player, counting and tinting selected rows, the delete
 * confirmation and its effect on files and index, the info dialog for one or several videos, and a
 * new selection mode starting empty.
 */
package com.free.hotxx.xxxxxx.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import unnamed.SizeFormatter;
import unnamed.VideoItem;
import unnamed.VideoStore;

/** The list's tap, selection, delete and info. */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private VideoActivity activity;
    private ListView list;

    private void open(int count) throws Exception {
        for (int i = 0; i < count; i++) Videos.mp4(tmp.getRoot(), "v" + i + ".mp4", 1000, 10, 10);
        Videos.index(tmp.getRoot());
        activity = Videos.openList(Videos.launcher());
        list = activity.findViewById(R.id.list);
        // Idles after opening so the rows exist and getChildAt can find them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void longPress(int position) {
        // Aims 5 px below the row's top so the press lands inside that row.
        float y = list.getChildAt(position).getTop() + 5;
        Videos.press(list, 5, y, 5, y, 1000);
    }

    private void back() {
        // Sends a down and then an up event, as a key press does.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int position) {
        // Uses the position as both position and id, as VideoAdapter.getItemId does.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean shows(String text) {
        return Videos.shows(activity.getWindow().getDecorView(), text);
    }

    private Dialog clickAction(int id) {
        activity.getWindow().getDecorView().findViewById(id).performClick();
        // The dialog the action opened is the latest one shown.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private int marked(int position) {
        // Builds a fresh row for the position and reads its background, which VideoAdapter sets
        // from its checked set; 0 is Color.TRANSPARENT.
        return ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor();
    }

    @Test
    public void tapWithoutTheGrantAsksForIt() throws Exception {
        open(1);
        // Denies the write-settings app op, so a tap has to ask for the grant.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        tap(0);
        assertEquals("Permission is required", ShadowToast.getTextOfLatestToast());
        // The tap opens the system screen for this package's write-settings grant.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
        assertEquals("package:" + activity.getPackageName(), asked.getDataString());
        // Returning from that screen with RESULT_CANCELED brings a second toast.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertEquals("This permission is required.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapWithTheGrantPlaysTheVideoWithTheWholeList() throws Exception {
        open(3);
        // With the grant in place, tapping row 1 passes index 1 and all three videos in a bundle.
        tap(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        Bundle info = intent.getBundleExtra("video_info");
        assertEquals(1, info.getInt("video_index"));
        assertEquals(3, ((List<?>) info.getSerializable("video_list")).size());
    }

    @Test
    public void longPressSelectsRowsAndCountsThem() throws Exception {
        open(3);
        // The long press selects row 0 and starts selection mode, where taps toggle rows: tapping
        // 2 makes two selected.
        longPress(0);
        tap(2);
        assertTrue(shows("2 selected"));
        assertEquals(0xFF90CAF9, marked(2));
        // Tapping 0 again leaves one selected and clears that row's tint.
        tap(0);
        assertTrue(shows("1 selected"));
        assertEquals(0, marked(0));
        // Back ends the mode, removing the count and every tint.
        back();
        assertFalse(shows("1 selected"));
        assertEquals(0, marked(2));
    }

    @Test
    public void deleteAsksThenRemovesTheFilesAndRows() throws Exception {
        open(3);
        longPress(0);
        tap(2);
        Dialog dialog = clickAction(R.id.delete);
        assertEquals("Delete", text(dialog, R.id.title));
        // Cancel deletes nothing, so all three rows stay.
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals(3, list.getCount());
        // v0's file is removed beforehand; deleting v0 and v2 is still expected to leave one row.
        new File(tmp.getRoot(), "v0.mp4").delete();
        clickAction(R.id.delete).findViewById(R.id.ok).performClick();
        // Waits for the list to shrink rather than checking at once.
        Videos.idleUntil(() -> list.getCount() == 1);
        assertFalse(new File(tmp.getRoot(), "v2.mp4").exists());
        assertTrue(new File(tmp.getRoot(), "v1.mp4").exists());
        // The index itself is expected to keep one row.
        assertEquals(1, new VideoStore(activity).getAllVideos().size());
        assertFalse(shows("2 selected"));
        // Row 0 is now v1, and the bundle handed to the player must agree with the shrunken list.
        tap(0);
        Bundle info = shadowOf(activity).getNextStartedActivity().getBundleExtra("video_info");
        assertEquals("v1", ((List<VideoItem>) info.getSerializable("video_list")).get(info.getInt("video_index")).getTitle());
    }

    @Test
    public void infoShowsOneVideoOrTheCountAndTotalSize() throws Exception {
        open(2);
        longPress(0);
        // With one video selected, the dialog shows its name, its path in the view with the size
        // id, its resolution and duration.
        Dialog dialog = clickAction(R.id.info);
        File v0 = new File(tmp.getRoot(), "v0.mp4");
        assertEquals("v0", text(dialog, R.id.video_info_name));
        assertEquals(v0.getPath(), text(dialog, R.id.video_info_size));
        assertEquals("10x10", text(dialog, R.id.video_info_resolution));
        assertEquals("0:01", text(dialog, R.id.video_info_duration));
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        // Tapping row 1 adds a second selection, so the dialog shows the count and the summed size
        // formatted by SizeFormatter.
        tap(1);
        dialog = clickAction(R.id.info);
        assertEquals("2", text(dialog, R.id.selected_videos_number));
        assertEquals(SizeFormatter.format(2 * v0.length(), false), text(dialog, R.id.video_info_total_size));
    }

    @Test
    public void aNewModeStartsWithNothingSelected() throws Exception {
        open(2);
        longPress(0);
        // Back after selecting v0 ends that mode; a new long press on v1 and a delete must remove
        // only v1, so the earlier selection may not carry over.
        back();
        longPress(1);
        clickAction(R.id.delete).findViewById(R.id.ok).performClick();
        Videos.idleUntil(() -> list.getCount() == 1);
        assertTrue(new File(tmp.getRoot(), "v0.mp4").exists());
        assertFalse(new File(tmp.getRoot(), "v1.mp4").exists());
    }
}
