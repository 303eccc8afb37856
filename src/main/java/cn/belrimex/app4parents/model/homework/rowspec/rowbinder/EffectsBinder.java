/*
 * Binds the effects row of a homework report, a vertical list with one entry per Effect showing
 * its name, its heart-rate range and a bar for its duration. The outer holder builds an
 * EffectAdapter once. Each bind first gives the adapter the reference effect's duration as the bar
 * maximum and then swaps in the list. Item holders read that maximum at bind time, scale the bar
 * to a percentage of it, and tint the title and bar with the effect's colour. When the colour
 * can't be parsed, the title falls back to its default colour.
 */
package cn.belrimex.app4parents.model.homework.rowspec.rowbinder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.homework.HomeworkReport;
import cn.belrimex.app4parents.model.homework.rowspec.EffectsSpec;

import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.recyclerviewadapter.RecyclerArrayAdapter;

import mva3.adapter.ItemViewHolder;

public class EffectsBinder extends BaseDetailsFragment.RowBinder<EffectsSpec, EffectsBinder.ViewHolder> {

    @Override
    public EffectsBinder.ViewHolder createViewHolder(ViewGroup parent) {
        return EffectsBinder.ViewHolder.create(parent);
    }

    @Override
    public void bindViewHolder(EffectsBinder.ViewHolder holder, EffectsSpec data) {
        holder.bind(data);
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof EffectsSpec;
    }

    public static EffectsBinder create() {
        return new EffectsBinder();
    }

    static class EffectAdapter extends RecyclerArrayAdapter<HomeworkReport.Effect,
            RecyclerView.ViewHolder> {

        /**
         * Duration in milliseconds that counts as a full bar. It is shared by every item and read
         * each time an item is bound.
         */
        private long mMaxDuration;

        public void setMaxDuration(long maxDuration) {
            mMaxDuration = maxDuration;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return EffectAdapter.ViewHolder.create(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ((EffectAdapter.ViewHolder) viewHolder).bind(getItem(position), mMaxDuration);
        }

        static class ViewHolder extends RecyclerView.ViewHolder {

            TextView titleText;
            TextView summaryText;
            ProgressBar progressBar;
            /**
             * Captured before any tint is applied, so a recycled row whose new colour fails to
             * parse can return to the layout's original title colours.
             */
            ColorStateList defaultTitleColors;

            static ViewHolder create(ViewGroup parent) {
                Context context = parent.getContext();
                View itemView = LayoutInflater.from(context).inflate(
                        R.layout.include_homeworkreport_effect_item, parent, false);
                return new ViewHolder(itemView);
            }

            public ViewHolder(View itemView) {
                super(itemView);

                titleText = itemView.findViewById(android.R.id.title);
                defaultTitleColors = titleText.getTextColors();
                summaryText = itemView.findViewById(android.R.id.summary);
                progressBar = itemView.findViewById(android.R.id.progress);
            }

            void bind(HomeworkReport.Effect effect, long maxDuration) {
                titleText.setText(effect.name);

                // Shows the range as min-max; for example, 120 and 150 give 120-150.
                String text = effect.heartRateMin + "-" + effect.heartRateMax;
                summaryText.setText(text);

                progressBar.setMax(100);
                // Uses float division, then scales to a percentage: 90000 ms of a 120000 ms
                // reference gives 0.75 × 100 = 75. A duration longer than the reference gives more
                // than 100, which ProgressBar clamps to max. A zero reference yields Infinity or
                // NaN, which the int cast turns into Integer.MAX_VALUE or 0.
                progressBar.setProgress((int) ((float) effect.durationInMillis / maxDuration * 100f));

                // parseColor throws on a null or malformed string. The catch then restores the
                // title's default colour.
                try {
                    int color = Color.parseColor(effect.color);
                    titleText.setTextColor(color);

                    // Below API 21 the tint is applied through a DrawableCompat wrapper, which is
                    // set on the bar. From 21 a colour filter is set on the
                    // drawable directly.
                    if (Build.VERSION.SDK_INT < 21) {
                        Drawable drawable = DrawableCompat.wrap(progressBar.getProgressDrawable());
                        DrawableCompat.setTint(drawable, color);
                        progressBar.setProgressDrawable(drawable);
                    } else {
                        progressBar.getProgressDrawable().setColorFilter(
                                color, PorterDuff.Mode.SRC_IN);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    titleText.setTextColor(defaultTitleColors);
                }
            }
        }
    }

    static class ViewHolder extends ItemViewHolder<EffectsSpec> {

        EffectAdapter adapter;
        RecyclerView recyclerView;

        static ViewHolder create(ViewGroup parent) {
            Context context = parent.getContext();
            View itemView = LayoutInflater.from(context).inflate(
                    R.layout.homeworkreport_row_effects, parent, false);
            return new ViewHolder(itemView);
        }

        ViewHolder(View itemView) {
            super(itemView);

            Context context = itemView.getContext();

            adapter = new EffectAdapter();

            recyclerView = itemView.findViewById(R.id.details);
            // Fixed size and no nested scrolling mean the list is not re-measured on data changes
            // and does not join the parent's nested scrolling.
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            // The inner list is made non-focusable in both normal and touch mode, so it never
            // takes focus itself.
            recyclerView.setFocusable(false);
            recyclerView.setFocusableInTouchMode(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
        }

        /**
         * Order matters: the maximum is set before the new list goes in, so items bound for this
         * list scale against this spec's reference. data.reference must be non-null, or reading
         * its duration throws.
         */
        void bind(EffectsSpec data) {
            adapter.setMaxDuration(data.reference.durationInMillis);
            adapter.swap(data.list);
        }

    }

}
