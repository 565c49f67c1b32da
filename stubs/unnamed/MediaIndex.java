/*
 * Keeps video rows in one in-memory SQLite table that lasts only as long as this provider, and
 * scan() fills it from a folder tree.
 */
package unnamed;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;

import java.io.File;

/**
 * Stand-in for the system's media index (authority "media"), which Robolectric lacks: video rows
 * kept in SQLite, answering queries, inserts and deletes as asked; scan() records a folder's
 * videos as the media scanner would.
 */
public class MediaIndex extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _display_name TEXT,"
                + " _size INTEGER, date_added INTEGER, mime_type TEXT, bucket_display_name TEXT,"
                + " duration INTEGER, width INTEGER, height INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Every URI reaches the same table and any row id appended to it is ignored, unlike the
        // platform media index, where a query, update or delete on an item URI is narrowed to that
        // row.
        return db.query("video", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("video", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("video", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("video", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Records each video file below the folder, subfolders included. */
    public static void scan(ContentResolver resolver, File folder) {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                scan(resolver, file);
                continue;
            }
            String name = file.getName(), type = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
            if (type == null || !type.startsWith("video/")) continue;
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("title", name.substring(0, name.lastIndexOf('.')));
            values.put("_display_name", name);
            values.put("_size", file.length());
            values.put("date_added", file.lastModified() / 1000);
            values.put("mime_type", type);
            values.put("bucket_display_name", folder.getName());
            long[] info = type.equals("video/mp4") ? mp4Info(file) : null;
            if (info != null) {
                values.put("duration", info[0]);
                values.put("width", info[1]);
                values.put("height", info[2]);
            }
            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /** Duration (ms), width and height from an MP4 file's header, or null when it can't be read. */
    public static long[] mp4Info(File file) {
        try (IsoFile iso = new IsoFile(file)) {
            MovieBox movie = iso.getMovieBox();
            MovieHeaderBox header = movie.getMovieHeaderBox();
            long[] info = {header.getDuration() * 1000 / header.getTimescale(), 0, 0};
            for (TrackBox track : movie.getBoxes(TrackBox.class)) {
                if (track.getTrackHeaderBox().getWidth() > 0) {
                    info[1] = (long) track.getTrackHeaderBox().getWidth();
                    info[2] = (long) track.getTrackHeaderBox().getHeight();
                }
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
