/*
 * Holds one video's metadata read from a media-store cursor and gives it formatted for display:
 * duration as a clock string, size in binary units through SizeFormatter, the date added as a
 * locale date, and resolution as WxH. It is Serializable, so a list of items can travel in an
 * intent bundle, as the tests hand one to the player.
 */
package unnamed;

import android.database.Cursor;
import android.provider.MediaStore.Video.Media;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/** One video of the media index. */
public class VideoItem implements Serializable {
    /**
     * The constructor reads by index, so this order must match its getString and getLong calls.
     */
    static final String[] COLUMNS = {Media.DATA, Media.TITLE, Media.MIME_TYPE, Media.SIZE,
            Media.DATE_ADDED, Media.DURATION, Media.WIDTH, Media.HEIGHT};

    private final String path, title, type;
    private final long size, date, duration, width, height;

    /** Reads the cursor's row of COLUMNS. */
    VideoItem(Cursor cursor) {
        path = cursor.getString(0);
        title = cursor.getString(1);
        type = cursor.getString(2);
        size = cursor.getLong(3);
        // Seconds since the epoch; getDate multiplies by 1000.
        date = cursor.getLong(4);
        duration = cursor.getLong(5);
        width = cursor.getLong(6);
        height = cursor.getLong(7);
    }

    /** "m:ss", or "h:mm:ss" from an hour on. */
    public static String formatTime(long millis) {
        // Whole seconds only: 65999 ms gives 65 s, shown as 1:05.
        long s = millis / 1000;
        if (s < 3600) return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
        // 3725 s gives 1:02:05: hours, then minutes within the hour, then seconds.
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getFolderPath() {
        // VideoStore compares this parent directory with a folder to leave out subfolders.
        return new File(path).getParent();
    }

    public String getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public String getFormattedSize() {
        // Binary units: 1536 bytes shows as 1.5 KiB.
        return SizeFormatter.format(size, false);
    }

    public String getDate() {
        return DateFormat.getDateInstance().format(new Date(date * 1000));
    }

    public String getDuration() {
        return formatTime(duration);
    }

    public String getResolution() {
        return width + "x" + height;
    }
}
