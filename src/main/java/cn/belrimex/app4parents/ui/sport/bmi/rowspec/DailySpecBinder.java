/*
 * Shows the daily steps, mileage and calories row. The binder inflates bmi_row_daily into a
 * ViewHolder, which finds its three text views once and sets them from a DailySpec on every bind.
 * canBindData routes only DailySpec data here.
 */
package cn.belrimex.app4parents.ui.sport.bmi.rowspec;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.belrimex.app4parents.R;

import me.galrara.fragment.BaseDetailsFragment;

import mva3.adapter.ItemViewHolder;

public class DailySpecBinder extends BaseDetailsFragment.RowBinder<DailySpec, DailySpecBinder.ViewHolder> {

  @NonNull
  @Override
  public ViewHolder createViewHolder(@NonNull ViewGroup parent) {
    return ViewHolder.create(parent);
  }

  @Override
  public void bindViewHolder(@NonNull ViewHolder vh, @NonNull DailySpec spec) {
    vh.bind(spec);
  }

  @Override
  public boolean canBindData(Object o) {
    return o instanceof DailySpec;
  }

  static class ViewHolder extends ItemViewHolder<DailySpec> {

    DailySpec spec;
    TextView stepsText;
    TextView mileageText;
    TextView caloriesText;

    static ViewHolder create(ViewGroup parent) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View view = inflater.inflate(R.layout.bmi_row_daily, parent, false);
      return new ViewHolder(view);
    }

    ViewHolder(@NonNull View itemView) {
      super(itemView);
      stepsText = itemView.findViewById(R.id.steps);
      mileageText = itemView.findViewById(R.id.mileage);
      caloriesText = itemView.findViewById(R.id.calories);
    }

    /**
     * The fields are CharSequences, so the bold spans added by the factory carry through into the
     * text views.
     */
    void bind(DailySpec spec) {
      this.spec = spec;
      stepsText.setText(spec.steps);
      mileageText.setText(spec.mileage);
      caloriesText.setText(spec.calories);
    }
  }
}
