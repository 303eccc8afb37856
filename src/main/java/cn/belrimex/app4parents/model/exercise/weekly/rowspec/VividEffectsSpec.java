/*
 * Row data carrying an icon and a vivid effect text for each of mileage, calories and exercise
 * duration. createBinder returns VividEffectsBinder.
 */
package cn.belrimex.app4parents.model.exercise.weekly.rowspec;

import cn.belrimex.app4parents.model.exercise.weekly.rowspec.rowbinder.VividEffectsBinder;

import me.galrara.fragment.BaseDetailsFragment;

public class VividEffectsSpec {
    public CharSequence mileageIcon;
    public CharSequence mileageEffectVivid;
    public CharSequence caloriesIcon;
    public CharSequence caloriesEffectVivid;
    public CharSequence exerciseDurationIcon;
    public CharSequence exerciseDurationEffectVivid;

    public static BaseDetailsFragment.RowBinder createBinder() {
        return VividEffectsBinder.create();
    }
}
