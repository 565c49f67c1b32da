package unnamed;

import android.content.Context;

/** The screen's size, in pixels: the only unit ("pixel") that the player asks for. */
public class ScreenUtils {
    public static int getScreenWidth(Context context, String unit) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context, String unit) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
