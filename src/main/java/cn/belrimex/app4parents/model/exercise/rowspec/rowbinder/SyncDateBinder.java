/*
 * Renders a SyncDateSpec row as one line of text about when data was last synced. The binder
 * inflates each holder from a fixed layout, accepts only SyncDateSpec items and passes the spec's
 * date to the holder. The holder words that date relative to now when it falls on the current day,
 * and clears the text otherwise.
 */
package cn.belrimex.app4parents.model.exercise.rowspec.rowbinder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.exercise.rowspec.SyncDateSpec;
import cn.belrimex.app4parents.util.Utils;

import java.util.Date;

import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.utils.calendar.CalendarUtils;

import mva3.adapter.ItemViewHolder;

public class SyncDateBinder extends
        BaseDetailsFragment.RowBinder<SyncDateSpec, SyncDateBinder.ViewHolder> {
    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return ViewHolder.create(parent);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, SyncDateSpec date) {
        holder.bind(date.date);
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof SyncDateSpec;
    }

    public static SyncDateBinder create() {
        return new SyncDateBinder();
    }

    static class ViewHolder extends ItemViewHolder<SyncDateSpec> {
        TextView text;
        Date date;

        static ViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sports_row_5, parent, false);
            return new ViewHolder(view);
        }

        ViewHolder(View view) {
            super(view);
            text = view.findViewById(android.R.id.text1);
        }

        void bind(Date date) {
            this.date = date;
            Context context = itemView.getContext();
            // Each branch sets the text, so a recycled holder does not keep the previous row's
            // timestamp. Today's dates use the elapsed time if it is non-empty and the recently
            // prompt if it is empty; dates on other days show an empty string.
            if (CalendarUtils.isThisDay(context, date)) {
                CharSequence time = Utils.formatElapsedTime(context, date);
                if (TextUtils.isEmpty(time)) {
                    text.setText(R.string.prompt_data_sync_timestamp_recently);
                } else {
                    text.setText(context.getString(R.string.prompt_data_sync_timestamp_f, time));
                }
            } else {
                text.setText("");
            }
        }
    }
}
