/*
 * Renders an EffectsSpec as a non-scrolling list of effect entries and a suggestion text. The
 * binder inflates each holder from a fixed layout, accepts only EffectsSpec items and hands the
 * spec to the holder. The holder swaps the list into a nested DetailAdapter and sets the
 * suggestion. Each effect row loads its icon from a parsed URI and shows the name as title and the
 * quantity joined to the unit as summary.
 */
package cn.belrimex.app4parents.model.exercise.weekly.rowspec.rowbinder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.exercise.weekly.ExerciseWeekly;
import cn.belrimex.app4parents.model.exercise.weekly.rowspec.EffectsSpec;

import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.recyclerviewadapter.RecyclerArrayAdapter;
import me.galrara.utils.graphics.ImageUtils;
import me.galrara.utils.net.Uris;
import me.galrara.utils.view.TextViewUtils;

import mva3.adapter.ItemViewHolder;

public class EffectsBinder extends
        BaseDetailsFragment.RowBinder<EffectsSpec, EffectsBinder.ViewHolder> {
    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return ViewHolder.create(parent);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, EffectsSpec data) {
        holder.bind(data);
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof EffectsSpec;
    }

    public static EffectsBinder create() {
        return new EffectsBinder();
    }

    static class ViewHolder extends ItemViewHolder<EffectsSpec> {
        RecyclerView recyclerView;
        DetailAdapter adapter;
        TextView suggestionText;

        static ViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fr_sports_weekly_item_effects, parent, false);
            return new ViewHolder(view);
        }

        ViewHolder(View view) {
            super(view);
            Context context = view.getContext();
            adapter = new DetailAdapter();

            recyclerView = view.findViewById(R.id.details);
            recyclerView.setHasFixedSize(true);
            // Nested scrolling and focus are turned off so the inner list scrolls with the outer
            // page and does not take focus from it.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setFocusable(false);
            recyclerView.setFocusableInTouchMode(false);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            suggestionText = view.findViewById(R.id.suggestion);
            TextViewUtils.alignDrawableStartTop(suggestionText);
        }

        void bind(EffectsSpec spec) {
            // Each bind replaces the whole list, so a recycled holder shows only the current
            // spec's effects.
            adapter.swap(spec.list);
            suggestionText.setText(spec.suggestion);
        }
    }

    /**
     * Lists ExerciseWeekly.Effect entries using a shared default row layout whose indicator is
     * hidden.
     */
    static class DetailAdapter extends RecyclerArrayAdapter<ExerciseWeekly.Effect, RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return ViewHolder.create(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder)holder).bind(getItem(position));
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView titleText;
            TextView summaryText;

            static ViewHolder create(ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_default_opt, parent, false);
                return new ViewHolder(view);
            }

            public ViewHolder(View view) {
                super(view);

                icon = view.findViewById(android.R.id.icon);
                titleText = view.findViewById(android.R.id.title);
                summaryText = view.findViewById(android.R.id.summary);
                View indicatorView = view.findViewById(R.id.indicator);
                // The row layout must contain R.id.indicator, because it is hidden without a null
                // check.
                indicatorView.setVisibility(View.GONE);
            }

            void bind(ExerciseWeekly.Effect effect) {
                Context context = itemView.getContext();

                ImageUtils.load(icon, Uris.parseNoThrow(effect.icon));
                titleText.setText(effect.name);
                // An int plus a String concatenates with no space: quantity 3 and unit km give
                // 3km, and a null unit gives 3null.
                summaryText.setText(effect.quantity + effect.unit);
            }
        }
    }
}
