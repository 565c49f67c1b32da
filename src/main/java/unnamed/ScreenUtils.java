package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

/** The screen's size, in pixels for the unit "pixel", else in dp. */
public class ScreenUtils {
    public static int getScreenWidth(Context context, String unit) {
        return inUnit(context, context.getResources().getDisplayMetrics().widthPixels, unit);
    }

    public static int getScreenHeight(Context context, String unit) {
        return inUnit(context, context.getResources().getDisplayMetrics().heightPixels, unit);
    }

    private static int inUnit(Context context, int pixels, String unit) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return "pixel".equals(unit) ? pixels : Math.round(pixels / metrics.density);
    }
}
