/*
 * Lists videos, either all on the device or those of one folder named in the intent, and lets the
 * user open one in VideoPlayActivity or long-press to select several for deletion or a details
 * dialog. LoadVideosTask fills videos in the background and builds the adapter back on the main
 * thread, so adapter stays null until that step runs. MultiChoiceListener keeps selectedVideos in
 * step with checked rows; the delete dialog and DeleteVideosTask act on that same list, and ending
 * the action mode clears it. When ads are enabled an interstitial is loaded on create and, once
 * loaded, shown after a one-second spinner.
 */
package com.free.hotxx.xxxxxx.videoplayer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.VideoAdapter;
import unnamed.AdConfig;
import unnamed.VideoItem;
import unnamed.SizeFormatter;
import unnamed.VideoStore;
import unnamed.ProgressHud;

public class VideoActivity extends AppCompatActivity {

    /**
     * The name shown as title.
     */
    private String videoName;

    /**
     * Store the folder path of videos
     */
    private String folderPath;

    /**
     * Banner at R.id.adView; it is loaded on every create, whether or not the ads flag is set.
     */
    private AdView adView;
    /**
     * The list view.
     */
    private ListView listView;
    /**
     * The list video adapter.
     */
    private VideoAdapter adapter;

    private Handler handler = new Handler();

    private Runnable noOpRunnable = new NoOpRunnable(this);

    /**
     * Store the selected videos.
     */
    private List<VideoItem> selectedVideos = new ArrayList<VideoItem>();
    /**
     * Replaced wholesale by LoadVideosTask; the same list is serialized into the player intent, so
     * a row position is also an index into it.
     */
    private List<VideoItem> videos = new ArrayList<VideoItem>();
    /**
     * Set only when delete is chosen, so DeleteVideosTask can close the action bar once the files
     * are gone.
     */
    private ActionMode actionMode;

    /**
     * Created in onAdLoaded and dismissed by DismissAdRunnable.
     */
    ProgressHud progressDialog;

    private int counter = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reached on return from the write-settings screen opened by a row click; it only warns when
     * permission is still missing, and the user must tap the row again to play.
     */
    @SuppressLint({"NewApi", "WrongConstant"})
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (!Settings.System.canWrite(this)) {
            Toast.makeText(this, "This permission is required.", Toast.LENGTH_SHORT).show();

        }
    }


    @SuppressLint("WrongViewCast")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // The interstitial object always exists, but it only gets a unit id, a listener and a load
        // request when the ads flag is set; otherwise it never loads and AdListener never fires.
        interstitialAd = new InterstitialAd(this);
        if (AdConfig.adsEnabled) {
            interstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id));
            interstitialAd.loadAd(new AdRequest.Builder().build());
            interstitialAd.setAdListener(new AdListener());
        }



        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);


        // "path" and "name" both absent means every video on the device is listed.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            this.folderPath = extras.getString("path");
            this.videoName = extras.getString("name");
        }


        View backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new BackClickListener());
        this.listView = findViewById(R.id.list);
        if (this.videoName != null)
            this.setTitle(this.videoName);
        // The task's onPostExecute runs on the main thread after onCreate returns, so the
        // listeners below are in place before any row appears.
        new LoadVideosTask().execute();
        this.listView.setOnItemClickListener(new ItemClickListener());
        // Modal multiple choice makes a long press start an action mode driven by
        // MultiChoiceListener.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new MultiChoiceListener(VideoActivity.this));
    }

    @Override
    public void onPause() {
        // Finishing the mode triggers onDestroyActionMode, which clears selectedVideos and the
        // adapter's checks, so a selection does not outlive leaving the screen.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // With no name extra the title falls back to "All Videos".
        if (videoName != null) {
            setTitle(videoName);
        } else {
            setTitle("All Videos");
        }
        super.onResume();
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Finishes directly, without going through onBackPressed.
            finish();
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * When play a video, firstly request the permission of WRITE_SETTINGS
         * if you API version >= 23(Android 6.0).
         *
         * @param parent The AbsListView where the click happened
         * @param view The view within the AbsListView that was clicked
         * @param position The position of the view in the list
         * @param id The row id of the item that was clicked
         */
        @SuppressLint("WrongConstant")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Both branches send the same bundle: "video_index" is the tapped position and
            // "video_list" the whole list, e.g. tapping the third row sends index 2.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(VideoActivity.this)) {
                    Log.println(Log.ASSERT,"path2",String.valueOf(position));
                    Intent intent = new Intent(VideoActivity.this, VideoPlayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("video_index", position);
                    // The cast throws ClassCastException if the list returned by VideoStore is not
                    // Serializable.
                    bundle.putSerializable("video_list", (Serializable) videos);
                    intent.putExtra("video_info", bundle);
                    startActivity(intent);
                } else {
                    Log.println(Log.ASSERT,"path3",String.valueOf(position));
                    Toast.makeText(VideoActivity.this, "Permission is required", Toast.LENGTH_SHORT).show();
                    // Opens the system write-settings page for this package; the result comes back
                    // in onActivityResult with request code 0.
                    Intent grantIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    grantIntent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(grantIntent, 0);
                }
            } else {
                Log.println(Log.ASSERT,"path1",String.valueOf(position));
                Intent intent = new Intent(VideoActivity.this, VideoPlayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("video_index", position);
                bundle.putSerializable("video_list", (Serializable) videos);
                intent.putExtra("video_info", bundle);
                startActivity(intent);
            }
        }

    }

    /**
     * Listener of listView
     */
    class MultiChoiceListener implements AbsListView.MultiChoiceModeListener {

        /**
         * Used as the Context for inflating dialogs and the action menu.
         */
        final private VideoActivity activity;

        /**
         * The counter of selected videos.
         */
        private int selectedCount = 0;

        MultiChoiceListener(VideoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position,
                                              long id, boolean checked) {
            if (checked) {
                // Checked rows are appended in click order; unchecking removes the first element
                // equal to that row's item.
                selectedVideos.add((VideoItem) adapter.getItem(position));
                selectedCount++;
            } else {
                selectedVideos.remove(adapter.getItem(position));
                selectedCount--;
            }
            // The adapter keeps its own checked state for drawing rows; the title then reads,
            // e.g., "3 selected".
            adapter.setChecked(position, checked);
            mode.setTitle(selectedCount + " selected");


        }

        @SuppressLint("WrongConstant")
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            int itemId = item.getItemId();
            // Delete only opens a confirmation dialog; files are removed only when OK is pressed.
            if (itemId == R.id.delete){
                LayoutInflater factory = LayoutInflater.from(activity);
                final View deleteDialogView = factory.inflate(
                        R.layout.delete_custom_dialog, null);
                TextView textView = deleteDialogView.findViewById(R.id.message);
                TextView titleView = deleteDialogView.findViewById(R.id.title);
                titleView.setText(activity.getResources().getString(R.string.confirm_delete));
                textView.setText(activity.getResources().getString(R.string.confirm_delete_message));
                Button ok = deleteDialogView.findViewById(R.id.ok);
                Button cancel = deleteDialogView.findViewById(R.id.cancel);
                final Dialog dialog = new Dialog(activity);
                dialog.setContentView(deleteDialogView);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = dialog.findViewById(dividerId);
                if (deleteDialogView != null) {
                    deleteDialogView.setBackgroundColor(Color.TRANSPARENT);
                }
                dialog.show();
                // Stored so DeleteVideosTask.onPostExecute can finish this mode after deleting.
                actionMode = mode;
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The task reads selectedVideos when it runs, so the selection must stay
                        // as it is until it finishes; the dialog closes at once without waiting.
                        new DeleteVideosTask().execute();
                        dialog.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } else if (itemId == R.id.info) {
                LayoutInflater factory = LayoutInflater.from(activity);
                View infoDialogView = null;
                FloatingActionButton ok;
                // Exactly one selection gets the detail layout filled from that item; any other
                // count gets the summary layout with the count and combined size.
                if (selectedVideos.size() == 1) {
                    infoDialogView = factory.inflate(
                            R.layout.info_custom_dialog, null);
                    TextView videoNameView = infoDialogView.findViewById(R.id.video_info_name);
                    TextView videoPathView = infoDialogView.findViewById(R.id.video_info_path);
                    TextView videoSizeView = infoDialogView.findViewById(R.id.video_info_size);
                    TextView videoResolutionView = infoDialogView.findViewById(R.id.video_info_resolution);
                    TextView videoSizeTitleView = infoDialogView.findViewById(R.id.video_info_type);
                    TextView videoDateView = infoDialogView.findViewById(R.id.video_info_date);
                    TextView videoDurationView = infoDialogView.findViewById(R.id.video_info_duration);
                    TextView videoTotalSizeView = infoDialogView.findViewById(R.id.video_info_total_size);
                    ok = infoDialogView.findViewById(R.id.ok);
                    if (selectedVideos.get(0) != null) {
                        videoNameView.setText(selectedVideos.get(0).getTitle());
                        videoPathView.setText(selectedVideos.get(0).getFolderPath());
                        videoSizeView.setText(selectedVideos.get(0).getPath());
                        videoResolutionView.setText(selectedVideos.get(0).getResolution());
                        videoSizeTitleView.setText(selectedVideos.get(0).getType());
                        videoDateView.setText(selectedVideos.get(0).getDate());
                        videoDurationView.setText(selectedVideos.get(0).getDuration());
                        videoTotalSizeView.setText(selectedVideos.get(0).getFormattedSize());
                    } else {
                        Toast.makeText(activity, "Size " + selectedVideos.size(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    infoDialogView = factory.inflate(
                            R.layout.info_custom_dialog_multiple, null);
                    TextView totalSizeView = infoDialogView.findViewById(R.id.video_info_total_size);
                    ok = infoDialogView.findViewById(R.id.ok);
                    TextView numberOfSelectedVideos = infoDialogView.findViewById(R.id.selected_videos_number);
                    numberOfSelectedVideos.setText(selectedVideos.size() + "");
                    // Sizes are summed into a long so totals past 2^31-1 bytes, e.g. two 1.5 GB
                    // files, do not wrap.
                    long size = 0;

                    for (VideoItem video : selectedVideos) {
                            size += video.getSize();
                        }

                    String totalSize = SizeFormatter.format(size, false);

                    totalSizeView.setText(totalSize);

                }
                final Dialog dialog = new Dialog(activity);
                dialog.setContentView(infoDialogView);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = dialog.findViewById(dividerId);
                if (divider != null) divider.setBackgroundColor(Color.TRANSPARENT);
                dialog.show();
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            // False reports the click as not handled; the mode stays open until DeleteVideosTask
            // or onPause finishes it.
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Each new mode starts from zero, matching the selection list emptied when the
            // previous mode ended.
            selectedCount = 0;
            activity.getMenuInflater().inflate(R.menu.action_menu, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing both keeps the list and the drawn checks in agreement for the next mode.
            selectedVideos.clear();
            adapter.clearChecked();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework the menu was not changed.
            return false;
        }
    }

    /**
     * Delete the videos who were selected.
     */
    class DeleteVideosTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // The files are removed from storage here; the adapter's data changes only on the main
            // thread, in onPostExecute, right before the list is redrawn.
            new VideoStore(VideoActivity.this).deleteVideos(selectedVideos);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Rows are removed before finish(), because finishing runs onDestroyActionMode, which
            // empties selectedVideos.
            adapter.removeVideos(selectedVideos);
            adapter.notifyDataSetChanged();
            actionMode.finish();
            super.onPostExecute(result);
        }

    }

    /**
     * Load all videos, or only those of the folder when one was given.
     */
    class LoadVideosTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Only when both extras are absent is every video loaded; a name with no path still
            // takes the folder query with a null path.
            if (folderPath == null && videoName == null) videos = new VideoStore(VideoActivity.this).getAllVideos();
            else {
                videos = new VideoStore(VideoActivity.this).getVideosInFolder(folderPath);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Each load builds a fresh adapter over the newly loaded list on the main thread.
            adapter = new VideoAdapter(VideoActivity.this, videos);
            listView.setAdapter(adapter);
            super.onPostExecute(result);
        }


    }

    class NoOpRunnable implements Runnable {

        final private VideoActivity activity;

        NoOpRunnable(VideoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
        }
    }

    private InterstitialAd interstitialAd;

    /**
     * Of these callbacks, only onAdLoaded has a body.
     */
    class AdListener extends com.google.android.gms.ads.AdListener {
        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
        }

        @Override
        public void onAdLoaded() {
            // Not cancellable, so the spinner stays up until DismissAdRunnable hides it.
            progressDialog = ProgressHud.create(VideoActivity.this)
                    .setStyle(ProgressHud.Style.SPIN_INDETERMINATE)
                    .setLabel("Showing Ad")
                    .setCancellable(false);
            progressDialog.show();
            // A new Handler bound to the current thread runs DismissAdRunnable after 1000 ms.
            new Handler().postDelayed(new DismissAdRunnable(), 1000);

        }


        @Override
        public void onAdOpened() {

        }

        @Override
        public void onAdLeftApplication() {
        }

        class DismissAdRunnable implements Runnable {

            @Override
            public void run() {
                // The spinner is dismissed before the interstitial is shown so it is not left on
                // screen behind the ad.
                progressDialog.dismiss();
                interstitialAd.show();
            }
        }

    }
}
