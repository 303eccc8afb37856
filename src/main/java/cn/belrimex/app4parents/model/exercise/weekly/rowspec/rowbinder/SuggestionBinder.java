/*
 * Renders the suggestion row of the weekly report, which shows a single image. The binder inflates
 * the row layout, and each bind hands the spec's chartletUrl to ImageUtils.load together with the
 * cached image view.
 */
package cn.belrimex.app4parents.model.exercise.weekly.rowspec.rowbinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.exercise.weekly.rowspec.SuggestionSpec;

import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.utils.graphics.ImageUtils;

import mva3.adapter.ItemViewHolder;

public class SuggestionBinder extends BaseDetailsFragment.RowBinder<SuggestionSpec, SuggestionBinder.ViewHolder> {

    @NonNull
    @Override
    public ViewHolder createViewHolder(@NonNull ViewGroup viewGroup) {
        return ViewHolder.create(viewGroup);
    }

    @Override
    public void bindViewHolder(@NonNull ViewHolder viewHolder, @NonNull SuggestionSpec suggestionSpec) {
        viewHolder.bind(suggestionSpec);
    }

    /**
     * Returns true for SuggestionSpec instances, subclasses included, and false for any other
     * non-null object.
     */
    @Override
    public boolean canBindData(@NonNull Object data) {
        return data instanceof SuggestionSpec;
    }

    public static SuggestionBinder create() {
        return new SuggestionBinder();
    }

    static class ViewHolder extends ItemViewHolder<SuggestionSpec> {
        ImageView chartletImage;

        static ViewHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fr_sports_weekly_item_suggestion, parent, false);
            return new ViewHolder(itemView);
        }

        /**
         * The image view is looked up once per holder, so rebinding a recycled row only starts a
         * new load.
         */
        ViewHolder(@NonNull View itemView) {
            super(itemView);
            chartletImage = itemView.findViewById(R.id.chartlet);
        }

        void bind(SuggestionSpec spec) {
            // Every bind replaces whatever the previous spec requested for this view, because the
            // same ImageView is reused.
            ImageUtils.load(chartletImage, spec.chartletUrl);
        }
    }
}
