/*
 * Queries the media store's external video collection through a ContentResolver, turns each row
 * into a VideoItem, and deletes files along with their index rows. getAllVideos asks for every
 * row; getVideosInFolder narrows the query with a path prefix, and query then drops rows whose
 * parent directory is not exactly that folder. Results come in the store's default sort order.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Video.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Reads and deletes videos through the media index. */
public class VideoStore {
    private static final Uri VIDEOS = Media.EXTERNAL_CONTENT_URI;
    private final ContentResolver resolver;

    public VideoStore(Context context) {
        resolver = context.getContentResolver();
    }

    public ArrayList<VideoItem> getAllVideos() {
        return query(null, null, null);
    }

    /** The videos directly in the folder, not in its subfolders. */
    public ArrayList<VideoItem> getVideosInFolder(String folderPath) {
        // The prefix ending in a slash matches the folder and its subfolders, but not a sibling
        // such as clips2 beside clips; query keeps only exact parents.
        return query(Media.DATA + " LIKE ?", new String[]{folderPath + "/%"}, folderPath);
    }

    private ArrayList<VideoItem> query(String selection, String[] args, String folder) {
        ArrayList<VideoItem> videos = new ArrayList<>();
        Cursor cursor = resolver.query(VIDEOS, VideoItem.COLUMNS, selection, args, Media.DEFAULT_SORT_ORDER);
        // A null cursor gives an empty list.
        if (cursor == null) return videos;
        while (cursor.moveToNext()) {
            VideoItem video = new VideoItem(cursor);
            if (folder == null || folder.equals(video.getFolderPath())) videos.add(video);
        }
        cursor.close();
        return videos;
    }

    /** Removes each video's file and its row in the index. */
    public void deleteVideos(List<VideoItem> videos) {
        for (VideoItem video : videos) {
            new File(video.getPath()).delete();
            resolver.delete(VIDEOS, Media.DATA + " = ?", new String[]{video.getPath()});
        }
    }
}
