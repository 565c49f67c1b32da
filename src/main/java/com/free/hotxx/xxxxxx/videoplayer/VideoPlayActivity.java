/*
 * Plays local videos handed over by VideoActivity, a serialized list and start index in the
 * "video_info" bundle, or a single URI from the intent data, on a resizable surface with a
 * VideoControllerView overlay that drives playback through the PlayerControl methods. The
 * MediaPlayer and controller are built in initPlayer once the surface exists, and onPrepared
 * starts playback and picks the orientation from the video's shape. Moving through the playlist
 * reuses the player; releasePlayer nulls it, which is why most methods check for null. Back press
 * shows a loaded interstitial first, and closing it runs back handling again.
 */
package com.free.hotxx.xxxxxx.videoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import com.free.hotxx.xxxxxx.videoplayer.VideoPlayer.ResizeSurfaceView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AdConfig;
import unnamed.VideoItem;
import unnamed.FileUriHelper;
import unnamed.ScreenUtils;
import unnamed.VideoControllerView;

public class VideoPlayActivity extends Activity implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
        VideoControllerView.PlayerControl {
    /**
     * Built from the playlist item's path through FileUriHelper, or taken from the intent data
     * when there is no bundle.
     */
    private Uri videoUri;
    ResizeSurfaceView surfaceView;

    VideoControllerView controller;
    MediaPlayer mediaPlayer;
    private View progressView;

    private View container;


    /**
     * Used by setScaleMode and zoom when resizing; set by the controller through setScaleMode.
     */
    private String scaleMode = "Fit Screen";


    /**
     * True from onCompletion until start() or onPrepared clears it; read by the controller through
     * isComplete.
     */
    private boolean completed;
    private List<VideoItem> playlist = new ArrayList<>();

    private int currentIndex;


    private String videoPath;

    /**
     * Zero until onPrepared records them; onConfigurationChanged and onVideoSizeChanged skip
     * resizing while they are zero.
     */
    private int videoHeight;
    private int videoWidth;

    private String videoTitle;


    /**
     * Needs controller, which initPlayer creates; reset() returns a reused player to the idle
     * state so a new data source can be set, and onPrepared then starts playback.
     */
    private void loadCurrentVideo() {
        videoPath = playlist.get(currentIndex).getPath();
        videoTitle = playlist.get(currentIndex).getTitle();
        videoUri = FileUriHelper.getUriForFile(this, new File(videoPath));
        controller.setVideoTitle(videoTitle);
        if (mediaPlayer == null) initPlayer();
        else {
            mediaPlayer.reset();

            try {
                mediaPlayer.setDataSource(this, videoUri);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // A file that cannot be opened ends the screen after the player is released.
                e.printStackTrace();
                releasePlayer();
                finish();
            }
        }
    }

    /**
     * Nulling the field makes the null checks treat the player as gone and lets surfaceCreated
     * build a new one.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Called from surfaceCreated with no player, or from loadCurrentVideo when none exists; the
     * display is attached before prepare().
     */
    private void initPlayer() {
        surfaceView.getHolder().addCallback(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(this);

        controller = new VideoControllerView.Builder(this, this).withVideoTitle(videoTitle).withVideoSurfaceView(surfaceView).canControlVolume(true)
                .canControlBrightness(true).canSeekVideo(true).build(findViewById(R.id.root_layout));

        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(this, videoUri);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        } catch (IOException e) {
            e.printStackTrace();
            releasePlayer();
            finish();
        }
        // The catch above may already have released the player and set it to null.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceView.getHolder());
            try {
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                releasePlayer();
                finish();
            }
        }
    }

    @Override
    public int getBufferPercentage() {
        // Always 0, so the controller shows no buffered share.
        return 0;
    }

    @Override
    public void setScaleMode(String aspectText) {
        scaleMode = aspectText;
        // Resizes against the full screen in pixels using the video size recorded in onPrepared.
        surfaceView.resize(ScreenUtils.getScreenWidth(this, "pixel"),
                ScreenUtils.getScreenHeight(this, "pixel"), videoWidth,
                videoHeight, scaleMode);
    }

    @Override
    public void exit() {
        releasePlayer();
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public boolean isComplete() {
        return completed;
    }


    @SuppressLint("WrongConstant")
    public boolean isPortrait() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Wraps around: with three items, index 2 goes back to 0.
     */
    public void playNext() {
        if (playlist.size() == 0) return;
        if (currentIndex + 1 < playlist.size() && playlist.size() != 0) {
            currentIndex = currentIndex + 1;
            loadCurrentVideo();
        } else {
            currentIndex = 0;
            loadCurrentVideo();
        }
    }

    public void playPrevious() {
        if (playlist.size() == 0) return;
        // At the first item it stays at 0 and restarts that video.
        if (currentIndex - 1 >= 0) {
            currentIndex = currentIndex - 1;
            loadCurrentVideo();
        } else {
            currentIndex = 0;
            loadCurrentVideo();
        }
    }

    private InterstitialAd interstitialAd;

    @Override
    public void onBackPressed() {
        // Shows a loaded interstitial instead of leaving; closing it calls this method again
        // before a new ad is requested.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            // If the controller handles back itself, nothing else happens; otherwise the player is
            // stopped and released and controller nulled, which surfaceDestroyed uses to release
            // rather than pause.
            if (controller != null && !controller.handleBackPressed()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                controller = null;

                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Marks the end so the controller can show its completed state.
        completed = true;
        controller.onPlaybackCompleted();
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Skipped until onPrepared has recorded the video size.
        if (videoWidth > 0 && videoHeight > 0) {
            surfaceView.resize(ScreenUtils.getScreenWidth(this, "pixel"),
                    ScreenUtils.getScreenHeight(this, "pixel"),
                    videoWidth, videoHeight,
                    scaleMode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_play);


        // Sent by VideoActivity on a row click; absent when opened with a data URI.
        Bundle bundle = getIntent().getBundleExtra("video_info");
        Log.println(Log.ASSERT, "budle", String.valueOf(bundle));
        // Ads are only loaded, with a listener attached, when the ads flag is set.
        interstitialAd = new InterstitialAd(this);
        if (AdConfig.adsEnabled) {
            interstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id));
            interstitialAd.setAdListener(new PlayerAdListener());
            requestAd();

        }


        if (bundle != null) {
            // Unchecked cast; the index is the tapped row position, valid for this list.
            playlist = (List<VideoItem>) bundle.getSerializable("video_list");
            currentIndex = bundle.getInt("video_index");
            videoPath = playlist.get(currentIndex).getPath();
            videoTitle = playlist.get(currentIndex).getTitle();
            if (videoPath != null && videoPath != "")
                videoUri = FileUriHelper.getUriForFile(this, new File(videoPath));
        } else {
            // Without a bundle the playlist stays empty, so next and previous return at once.
            videoUri = this.getIntent().getData();
        }

        surfaceView = findViewById(R.id.video_player_surface_view);
        container = findViewById(R.id.video_container);
        progressView = findViewById(R.id.progress_bar);

        // The player is built in surfaceCreated, so it never exists before there is a surface to
        // draw on.
        surfaceView.getHolder().addCallback(this);
        container.setOnClickListener(new ControlClickListener(this));

    }

    @SuppressLint("WrongConstant")
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Hides the spinner and shows the surface once media is ready.
        progressView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        completed = false;

        videoHeight = mediaPlayer.getVideoHeight();
        videoWidth = mediaPlayer.getVideoWidth();

        // Wider than tall means landscape, e.g. 1920x1080; 720x1280 or a square video means
        // portrait.
        if (videoWidth > videoHeight) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.mediaPlayer.start();
        controller.onPlaybackStarted();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // Only after onPrepared has recorded the size; this fit always uses "Fit Screen" against
        // the container, not the chosen scaleMode.
        if (this.videoHeight > 0 && this.videoWidth > 0) {
            int containerWidth = container.getWidth();
            int containerHeight = container.getHeight();
            surfaceView.resize(containerWidth, containerHeight,
                    this.mediaPlayer.getVideoWidth(), this.mediaPlayer.getVideoHeight(),
                    "Fit Screen");
            surfaceView.setVideoSize(this.mediaPlayer.getVideoWidth(),
                    this.mediaPlayer.getVideoHeight());
        }
    }



    class ControlClickListener implements View.OnClickListener {

        final private VideoPlayActivity activity;

        ControlClickListener(VideoPlayActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // A tap anywhere in the container shows or hides the controls.
            activity.controller.toggleControls();
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            // Pause is called only while playing.
            if (mediaPlayer.isPlaying()) mediaPlayer.pause();
        }
    }

    @Override
    public void seekTo(int position) {
        if (mediaPlayer != null) mediaPlayer.seekTo(position);
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            // Restarting clears the completed flag so the controller leaves its end state.
            completed = false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // On the first surface the player is built; when a surface is created again, e.g.
        // returning from the background, the kept player is re-attached and resumed.
        if (mediaPlayer == null) initPlayer();
        else {
            this.mediaPlayer.setDisplay(surfaceView.getHolder());
            this.mediaPlayer.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // A null controller means back press already tore down playback, so the player is
        // released; otherwise it is only paused for reuse.
        if (controller == null) {
            releasePlayer();
        } else {
            if (mediaPlayer != null)
                mediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void toggleFullScreen() {
        // isPortrait reads the requested orientation, not the current one, so this flips between
        // the two requested values.
        if (isPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void zoom(String zoomPercentage) {
        // Resizes with the zoom string and shows the surface's resulting percentage.
        surfaceView.resizeWithZoom(ScreenUtils.getScreenWidth(this, "pixel"),
                ScreenUtils.getScreenHeight(this, "pixel"), mediaPlayer.getVideoWidth(),
                mediaPlayer.getVideoHeight(), scaleMode,
                zoomPercentage);
        controller.setZoomText(surfaceView.getZoomPercentage() + "%");
    }

    class PlayerAdListener extends AdListener {
        @SuppressLint("WrongConstant")
        @Override
        public void onAdClosed() {
            // Closing the ad runs back handling again, then loads the next ad.
            onBackPressed();
            requestAd();

        }


        @Override
        public void onAdLoaded() {

        }


    }


    /**
     * Loads a new interstitial; called on create and after each ad is closed.
     */
    private void requestAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        interstitialAd.loadAd(adRequest);
    }
    
}
