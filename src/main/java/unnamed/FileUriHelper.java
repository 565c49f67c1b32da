package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/** Gives the URI that the player opens for a file. */
public class FileUriHelper {
    public static Uri getUriForFile(Context context, File file) {
        return Uri.fromFile(file);
    }
}
