/*
 * Renders the row of three effect texts in the weekly report from a VividEffectsSpec. The binder
 * inflates the row layout, the holder caches the three text views once, and each bind overwrites
 * them with the spec's preformatted strings.
 */
package cn.belrimex.app4parents.model.exercise.weekly.rowspec.rowbinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.exercise.weekly.rowspec.VividEffectsSpec;

import me.galrara.fragment.BaseDetailsFragment;

import mva3.adapter.ItemViewHolder;

public class VividEffectsBinder extends BaseDetailsFragment.RowBinder<VividEffectsSpec, VividEffectsBinder.ViewHolder> {

    @NonNull
    @Override
    public ViewHolder createViewHolder(@NonNull ViewGroup viewGroup) {
        return ViewHolder.create(viewGroup);
    }

    @Override
    public void bindViewHolder(@NonNull ViewHolder viewHolder, @NonNull VividEffectsSpec vividEffectsSpec) {
        viewHolder.bind(vividEffectsSpec);
    }

    /**
     * Returns true for VividEffectsSpec instances, subclasses included, and false for any other
     * non-null object.
     */
    @Override
    public boolean canBindData(@NonNull Object data) {
        return data instanceof VividEffectsSpec;
    }

    public static VividEffectsBinder create() {
        return new VividEffectsBinder();
    }

    static class ViewHolder extends ItemViewHolder<VividEffectsSpec> {
        TextView effect1Text;
        TextView effect2Text;
        TextView effect3Text;

        static ViewHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fr_sports_weekly_item_vivid_effects, parent, false);
            return new ViewHolder(itemView);
        }

        /**
         * The generic ids effect1 to effect3 are, in order, the exercise duration, mileage and
         * calories effect texts, as bind fills them.
         */
        ViewHolder(@NonNull View itemView) {
            super(itemView);
            effect1Text = itemView.findViewById(R.id.effect1);
            effect2Text = itemView.findViewById(R.id.effect2);
            effect3Text = itemView.findViewById(R.id.effect3);
        }

        /**
         * All three fields are set on every bind, so a recycled row never keeps text left over
         * from an earlier spec.
         */
        void bind(VividEffectsSpec spec) {
            effect1Text.setText(spec.exerciseDurationEffectVivid);
            effect2Text.setText(spec.mileageEffectVivid);
            effect3Text.setText(spec.caloriesEffectVivid);
        }
    }
}
