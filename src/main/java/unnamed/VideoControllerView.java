/*
 * Builds an overlay of playback controls into a given FrameLayout and routes its clicks, seek-bar
 * drags and surface gestures to a PlayerControl. A Builder gathers the activity, player, title,
 * surface and the allowed gestures; build inflates the layout, wires the listeners and adds the
 * view to the root. The progress runnable refreshes the seek bar and total time and posts itself
 * again every 500 ms while the player plays, and onPlaybackStarted restarts it after each state
 * change. The scale and zoom buttons keep their cycle state here and pass the chosen mode or
 * percentage on as strings.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.free.hotxx.xxxxxx.videoplayer.R;

/**
 * The player's controls, laid over the player's frame: title, exit, play/pause, previous/next,
 * a seek bar with the times, scale mode, zoom and full screen; and drags on the video surface
 * for the volume, the system brightness and seeking.
 */
public class VideoControllerView extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /** The player that the controls drive. */
    public interface PlayerControl {
        void start();
        void pause();
        int getDuration();
        int getCurrentPosition();
        void seekTo(int position);
        boolean isPlaying();
        boolean isComplete();
        int getBufferPercentage();
        /**
         * Receives one of the names in SCALE_MODES.
         */
        void setScaleMode(String mode);
        /**
         * Receives the percentage as a decimal string, for example "125".
         */
        void zoom(String percentage);
        void toggleFullScreen();
        void exit();
        void playNext();
        void playPrevious();
    }

    /**
     * The scale button steps through these in order; scaleIndex starts at 0, so the first click
     * chooses Crop.
     */
    private static final String[] SCALE_MODES = {"Fit Screen", "Crop", "Stretch", "Original"};
    private final PlayerControl player;
    private final TextView title, time, total;
    private final Button play, scale, zoom;
    private final SeekBar seekBar;
    /**
     * zoomPercentage follows the zoom last sent to the player and runs 100, 125, 150, 175, 200,
     * then back to 100.
     */
    private int scaleIndex, zoomPercentage = 100;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            int duration = player.getDuration(), position = player.getCurrentPosition();
            seekBar.setMax(duration);
            // setProgress calls onProgressChanged with fromUser false, which updates the
            // elapsed-time text without seeking.
            seekBar.setProgress(position);
            // The buffered part as a share of the duration: 10000 ms at 40 percent gives 4000.
            // Multiplying before dividing keeps integer division from dropping the fraction.
            seekBar.setSecondaryProgress(duration * player.getBufferPercentage() / 100);
            total.setText(VideoItem.formatTime(duration));
            // Posts itself again only while playing, so pausing or finishing ends the 500 ms loop
            // until onPlaybackStarted runs it again.
            if (player.isPlaying()) postDelayed(this, 500);
        }
    };

    /**
     * Reached only through Builder.build, which supplies the root to join.
     */
    private VideoControllerView(Builder builder, FrameLayout root) {
        super(builder.activity);
        player = builder.player;
        // Inflates into this view itself, so the layout's children become the controller's
        // children and the lookups below can find them.
        LayoutInflater.from(builder.activity).inflate(R.layout.video_controller, this);
        title = findViewById(R.id.controller_title);
        time = findViewById(R.id.time);
        total = findViewById(R.id.total);
        play = findViewById(R.id.play);
        scale = findViewById(R.id.scale);
        zoom = findViewById(R.id.zoom);
        seekBar = findViewById(R.id.seek);
        seekBar.setOnSeekBarChangeListener(this);
        // Each of these buttons goes to onClick, which tells them apart by id.
        for (int id : new int[]{R.id.exit, R.id.play, R.id.previous, R.id.next, R.id.scale, R.id.zoom, R.id.full_screen}) {
            findViewById(id).setOnClickListener(this);
        }
        title.setText(builder.title);
        // Gestures need a surface; without one the controller works through its buttons alone.
        if (builder.surface != null) builder.surface.setOnTouchListener(new Gestures(builder));
        // Added as the root's last child, so it draws above the views already there.
        root.addView(this);
    }

    public void setVideoTitle(String videoTitle) {
        title.setText(videoTitle);
    }

    public void setZoomText(String text) {
        zoom.setText(text);
    }

    public void toggleControls() {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    /** Hides the controls when they show; false when there was nothing to close. */
    public boolean handleBackPressed() {
        // Returns false while hidden, so the caller can go on with its own back handling.
        if (getVisibility() != VISIBLE) return false;
        setVisibility(GONE);
        return true;
    }

    public void onPlaybackStarted() {
        // The label reads Pause while playing, Replay once complete and Play otherwise.
        play.setText(player.isPlaying() ? "Pause" : player.isComplete() ? "Replay" : "Play");
        // Removing the pending post first keeps a single refresh loop; without it each call would
        // start another 500 ms chain beside the old one.
        removeCallbacks(progress);
        progress.run();
    }

    public void onPlaybackCompleted() {
        // Shows the controls at the end; onPlaybackStarted then sets the label, which reads Replay
        // when the player reports completion.
        setVisibility(VISIBLE);
        onPlaybackStarted();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.exit) player.exit();
        else if (id == R.id.previous) player.playPrevious();
        else if (id == R.id.next) player.playNext();
        else if (id == R.id.full_screen) player.toggleFullScreen();
        else if (id == R.id.scale) {
            // The modulo wraps the cycle: index 3 (Original) plus one gives 0 (Fit Screen).
            scaleIndex = (scaleIndex + 1) % SCALE_MODES.length;
            scale.setText(SCALE_MODES[scaleIndex]);
            player.setScaleMode(SCALE_MODES[scaleIndex]);
        } else if (id == R.id.zoom) {
            // Steps by 25 up to 200, then returns to 100; the button's text is left to
            // setZoomText.
            zoomPercentage = zoomPercentage >= 200 ? 100 : zoomPercentage + 25;
            player.zoom(String.valueOf(zoomPercentage));
        } else if (id == R.id.play) {
            // Decides from the player's own state, then onPlaybackStarted updates the label and
            // restarts the progress loop.
            if (player.isPlaying()) player.pause();
            else player.start();
            onPlaybackStarted();
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int position, boolean fromUser) {
        // Only the user's drags seek; the runnable's own updates arrive with fromUser false and
        // just update the time text.
        if (fromUser) player.seekTo(position);
        time.setText(VideoItem.formatTime(position));
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    private static int clamp(int value, int max) {
        // Limits value to 0..max: clamp(300, 255) gives 255 and clamp(-4, 255) gives 0.
        return Math.max(0, Math.min(max, value));
    }

    /**
     * Drags on the surface, from where they began: sideways seeks over the whole duration, up and
     * down sets the brightness on the left half and the volume on the right. A tap clicks the
     * surface's frame.
     */
    private class Gestures extends GestureDetector.SimpleOnGestureListener implements OnTouchListener {
        private final Builder options;
        private final GestureDetector detector;
        private final AudioManager audio;
        private final ContentResolver resolver;
        /**
         * Read on every finger-down, so each drag is applied relative to where the gesture began
         * rather than step by step.
         */
        private int startVolume, startBrightness, startPosition;

        Gestures(Builder options) {
            this.options = options;
            detector = new GestureDetector(options.activity, this);
            audio = (AudioManager) options.activity.getSystemService(Activity.AUDIO_SERVICE);
            resolver = options.activity.getContentResolver();
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // onDown returns true, which keeps the detector receiving the rest of the gesture.
            return detector.onTouchEvent(event);
        }

        @Override
        public boolean onDown(MotionEvent event) {
            startVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            // 128 is used when the brightness setting cannot be read.
            startBrightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 128);
            startPosition = player.getCurrentPosition();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // Hands the tap to the surface's parent, whose click listener decides what a tap does.
            return ((View) options.surface.getParent()).performClick();
        }

        @Override
        public boolean onScroll(MotionEvent down, MotionEvent event, float distanceX, float distanceY) {
            View surface = options.surface;
            // Offsets are fractions of the surface size from the first touch, and y is positive
            // upward since screen y grows downward; on a 1000 px wide surface a drag from x 100 to
            // 600 gives x = 0.5.
            float x = (event.getX() - down.getX()) / surface.getWidth();
            float y = (down.getY() - event.getY()) / surface.getHeight();
            // The larger fraction decides: a mostly sideways drag seeks, a mostly vertical one
            // sets a level.
            if (Math.abs(x) > Math.abs(y)) {
                int duration = player.getDuration();
                // Starting at 0 with x = 0.5 on a 10000 ms video seeks to 5000; clamp keeps the
                // target within 0..duration.
                if (options.seek) player.seekTo(clamp(startPosition + Math.round(x * duration), duration));
            } else if (down.getX() < surface.getWidth() / 2f) {
                // The range is 0..255: starting at 100, a half-height upward drag (y = 0.5) adds
                // round(127.5) = 128, giving 228.
                if (options.brightness) Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS,
                        clamp(startBrightness + Math.round(y * 255), 255));
            } else if (options.volume) {
                int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // The change scales with the stream's maximum: with max 15 and y = 0.5 it adds
                // round(7.5) = 8. Flags 0 leaves out FLAG_SHOW_UI, so no system volume panel
                // appears.
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, clamp(startVolume + Math.round(y * max), max), 0);
            }
            // Consumes the scroll even when the matching option is switched off.
            return true;
        }
    }

    /**
     * Collects the controller's settings; the three gesture options start false, so each must be
     * switched on.
     */
    public static class Builder {
        private final Activity activity;
        private final PlayerControl player;
        private String title;
        private SurfaceView surface;
        private boolean volume, brightness, seek;

        public Builder(Activity activity, PlayerControl player) {
            this.activity = activity;
            this.player = player;
        }

        public Builder withVideoTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withVideoSurfaceView(SurfaceView surface) {
            this.surface = surface;
            return this;
        }

        public Builder canControlVolume(boolean volume) {
            this.volume = volume;
            return this;
        }

        public Builder canControlBrightness(boolean brightness) {
            this.brightness = brightness;
            return this;
        }

        public Builder canSeekVideo(boolean seek) {
            this.seek = seek;
            return this;
        }

        /**
         * Each call creates a new controller and attaches it to root.
         */
        public VideoControllerView build(FrameLayout root) {
            return new VideoControllerView(this, root);
        }
    }
}
