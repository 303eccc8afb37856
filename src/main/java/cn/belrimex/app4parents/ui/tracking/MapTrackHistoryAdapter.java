/*
 * Shows paged track history as a vertical timeline of Location rows, with coloured markers, detail
 * text and times to the minute. LoadStateAdapter handles diffing and a retry row, while this class
 * supplies item holders, a position-based timeline type and a colour cycle. Each holder centres
 * its marker on the detail text whenever that text lays out.
 */
package cn.belrimex.app4parents.ui.tracking;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.common.Location;
import cn.belrimex.app4parents.ui.widget.LoadStateAdapter;

import com.github.vipulasri.timelineview.TimelineView;

import me.galrara.utils.text.DateFormats;

public class MapTrackHistoryAdapter extends LoadStateAdapter<Location, MapTrackHistoryAdapter.ViewHolder> {

    /**
     * Colour by position modulo three: positions 0, 1, 2 and 3 get orange, lighter_red, blue, then
     * orange again.
     */
    private static final int[] COLORS_RES = new int[] {
            R.color.orange,
            R.color.lighter_red,
            R.color.blue
    };

    private static final DiffUtil.ItemCallback<Location> DIFF_CALLBACK
            = new DiffUtil.ItemCallback<Location>() {
        @Override
        public boolean areItemsTheSame(@NonNull Location oldItem, @NonNull Location newItem) {
            // Identity is the pair of coordinate strings, so two points with equal latitude and
            // longitude count as the same item even if other fields differ. A null coordinate
            // matches only another null.
            return TextUtils.equals(oldItem.latitude, newItem.latitude)
                    && TextUtils.equals(oldItem.longitude, newItem.longitude);
        }

        @Override
        public boolean areContentsTheSame(@NonNull Location oldItem, @NonNull Location newItem) {
            // Equality of the whole object decides whether a row with the same identity must be
            // rebound.
            return ObjectsCompat.equals(oldItem, newItem);
        }
    };

    /**
     * Creates the adapter with the given retry callback.
     */
    public MapTrackHistoryAdapter(Runnable retry) {
        // The retry callback goes to LoadStateAdapter along with the diff callback.
        super(DIFF_CALLBACK, retry);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ViewHolder.create(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(@NonNull ViewHolder holder, int position) {
        int colorRes = COLORS_RES[position % COLORS_RES.length];
        holder.bind(getItem(position), colorRes);
    }

    @Override
    public int getItemViewTypeFor(int position) {
        // Gives first, middle and last rows their line shapes; the holder applies the type once in
        // its constructor, since holders are only reused within one type.
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnLayoutChangeListener {
        TimelineView timelineView;
        TextView locationText;
        TextView dateText;

        /**
         * Shared by both getLocationInWindow calls; the item's top is saved before the text's
         * reading overwrites it.
         */
        int[] viewLocation = new int[2];
        Location location;

        static ViewHolder create(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.fr_tracking_list_item_location, parent, false);
            return new ViewHolder(view, viewType);
        }

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            timelineView = itemView.findViewById(R.id.timeline);
            timelineView.initLine(viewType);

            locationText = itemView.findViewById(android.R.id.text1);
            locationText.addOnLayoutChangeListener(this);
            dateText = itemView.findViewById(android.R.id.text2);
        }

        void bind(Location location, @ColorRes int colorRes) {
            this.location = location;
            Context context = this.itemView.getContext();

            timelineView.setMarkerColor(ContextCompat.getColor(context, colorRes));
            locationText.setText(Location.detail(location));
            // The pattern is set just before formatting, so each row shows its date to the minute.
            DateFormats.applyDateFormatPattern("yyyy-MM-dd HH:mm");
            dateText.setText(DateFormats.format(Location.timestamp(location)));
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            itemView.getLocationInWindow(viewLocation);
            int top1 = viewLocation[1];

            locationText.getLocationInWindow(viewLocation);
            int top2 = viewLocation[1];

            // The text's offset d within the item becomes 2d + height, then half of that, which is
            // the text's vertical centre. For example, d = 16 and height 40 give 36, and a 20 px
            // marker is then padded by 36 - 10 = 26.
            top1 = top2 - top1;
            top1 += top1 + locationText.getHeight();
            top1 /= 2;

            top2 = top1 - timelineView.getMarkerSize() / 2;
            // The padding is only written when it changes, so identical layouts leave the timeline
            // untouched.
            if (timelineView.getMarkerPaddingTop() != top2) {
                timelineView.setMarkerPaddingTop(top2);
            }
        }
    }
}
