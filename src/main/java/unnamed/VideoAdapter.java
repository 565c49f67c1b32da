/*
 * Supplies a list view with one row per VideoItem, showing its title, duration and formatted size,
 * and tints the rows whose positions are in a checked set. The adapter keeps the very list it was
 * given, so removeVideos also changes the caller's list. Checked positions are kept apart from the
 * videos, and setChecked and clearChecked redraw the rows through notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.free.hotxx.xxxxxx.videoplayer.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The list's rows, one per video of the very list it is given; checked rows are marked. */
public class VideoAdapter extends BaseAdapter {
    private final Context context;
    private final List<VideoItem> videos;
    /**
     * Holds row positions, not items; being a set, checking a position twice keeps a single entry.
     */
    private final Set<Integer> checked = new HashSet<>();

    public VideoAdapter(Context context, List<VideoItem> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // Reuses a recycled row when the list offers one; inflating with attachToRoot false leaves
        // it to the list view to add the row.
        if (row == null) row = LayoutInflater.from(context).inflate(R.layout.video_item, parent, false);
        VideoItem video = videos.get(position);
        ((TextView) row.findViewById(R.id.video_title)).setText(video.getTitle());
        ((TextView) row.findViewById(R.id.video_details)).setText(video.getDuration() + "  " + video.getFormattedSize());
        // The background is set on every call, so a recycled row that was tinted loses the tint
        // when its new position is unchecked.
        row.setBackgroundColor(checked.contains(position) ? 0xFF90CAF9 : Color.TRANSPARENT);
        return row;
    }

    public void setChecked(int position, boolean isChecked) {
        if (isChecked) checked.add(position);
        else checked.remove(position);
        notifyDataSetChanged();
    }

    public void clearChecked() {
        checked.clear();
        notifyDataSetChanged();
    }

    public void removeVideos(List<VideoItem> removed) {
        // Matches by equals, which VideoItem leaves as identity, so only the same instances that
        // are in the list are removed; unlike the checked-set methods it does not call
        // notifyDataSetChanged.
        videos.removeAll(removed);
    }
}
