/*
 * Renders a list of Location items as a vertical timeline, where each row shows a coloured marker,
 * the location detail and its timestamp to the minute. The position-dependent view type fixes each
 * row's line shape when the holder is built. Binding picks the marker colour by position, and a
 * layout listener on the detail text keeps the marker vertically centred on it.
 */
package cn.belrimex.app4parents.ui.tracking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.common.Location;

import com.github.vipulasri.timelineview.TimelineView;

import me.galrara.recyclerviewadapter.RecyclerArrayAdapter;
import me.galrara.utils.text.DateFormats;

public class MapTrackAdapter extends RecyclerArrayAdapter<Location, MapTrackAdapter.ViewHolder> {

    /**
     * Marker colours cycle by position modulo the array length, so positions 0, 1, 2 and 3 get
     * orange, lighter_red, blue, then orange again.
     */
    private static final int[] COLORS_RES = new int[] {
            R.color.orange,
            R.color.lighter_red,
            R.color.blue
    };

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ViewHolder.create(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int colorRes = COLORS_RES[position % COLORS_RES.length];
        holder.bind(getItem(position), colorRes);
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the position relative to the item count, so first, last and middle
        // rows differ. RecyclerView only reuses holders within one type, which is why initLine
        // runs once in the constructor and never in bind.
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnLayoutChangeListener {
        TimelineView timelineView;
        TextView locationText;
        TextView dateText;

        /**
         * One buffer serves both getLocationInWindow calls in onLayoutChange; the first reading is
         * copied out before the second overwrites it.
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
            // Applied right before each format so this row's date is always formatted to the
            // minute.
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

            // Trace: text whose top is 16 px below the item's top and which is 40 px tall gives
            // 16, then 2*16 + 40 = 72, halved to 36, its centre relative to the item. A 20 px
            // marker then gets padding 36 - 10 = 26.
            top1 = top2 - top1;
            top1 += top1 + locationText.getHeight();
            top1 /= 2;

            top2 = top1 - timelineView.getMarkerSize() / 2;
            // Skips the setter when nothing changed, so repeated layouts with the same geometry
            // leave the timeline alone.
            if (timelineView.getMarkerPaddingTop() != top2) {
                timelineView.setMarkerPaddingTop(top2);
            }
        }
    }
}
