package com.free.hotxx.xxxxxx.videoplayer.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/** The player's surface; sizes itself to a scale mode and a zoom. */
public class ResizeSurfaceView extends SurfaceView {
    private int zoomPercentage = 100;

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sizes by the mode at the zoom last applied. */
    public void resize(int screenWidth, int screenHeight, int videoWidth, int videoHeight, String mode) {
        resizeWithZoom(screenWidth, screenHeight, videoWidth, videoHeight, mode, String.valueOf(zoomPercentage));
    }

    /**
     * "Fit Screen" shows the whole video, "Crop" fills the screen, "Stretch" takes the screen's
     * shape and "Original" the video's own size; then all is scaled by the zoom percentage.
     */
    public void resizeWithZoom(int screenWidth, int screenHeight, int videoWidth, int videoHeight,
                               String mode, String percentage) {
        float scaleX = (float) screenWidth / videoWidth, scaleY = (float) screenHeight / videoHeight;
        switch (mode) {
            case "Crop": scaleX = scaleY = Math.max(scaleX, scaleY); break;
            case "Stretch": break;
            case "Original": scaleX = scaleY = 1; break;
            default: scaleX = scaleY = Math.min(scaleX, scaleY);
        }
        zoomPercentage = Integer.parseInt(percentage);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = Math.round(videoWidth * scaleX * zoomPercentage / 100);
        params.height = Math.round(videoHeight * scaleY * zoomPercentage / 100);
        setLayoutParams(params);
    }

    public int getZoomPercentage() {
        return zoomPercentage;
    }

    /** Keeps the surface's buffer at the video's size. */
    public void setVideoSize(int width, int height) {
        getHolder().setFixedSize(width, height);
    }
}
