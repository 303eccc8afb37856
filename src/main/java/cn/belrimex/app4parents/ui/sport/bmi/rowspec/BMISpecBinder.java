/*
 * Draws the BMI row: a grade gauge whose bands come from the reference items and whose needle sits
 * at the BMI value, and a text view showing the suggestion parsed as HTML. Each ViewHolder builds
 * one GradeAdapter in its constructor and keeps it for its lifetime. Every bind refills that
 * adapter with the new items.
 */
package cn.belrimex.app4parents.ui.sport.bmi.rowspec;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.exercise.bmi.ReferenceItem;

import java.util.ArrayList;
import java.util.List;

import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.utils.ListUtils;
import me.zhjl37.gaugeview.GradeGaugeView;

import mva3.adapter.ItemViewHolder;

public class BMISpecBinder extends BaseDetailsFragment.RowBinder<BMISpec, BMISpecBinder.ViewHolder> {

  @NonNull
  @Override
  public ViewHolder createViewHolder(@NonNull ViewGroup parent) {
    return ViewHolder.create(parent);
  }

  @Override
  public void bindViewHolder(@NonNull ViewHolder vh, @NonNull BMISpec spec) {
    vh.bind(spec);
  }

  @Override
  public boolean canBindData(Object o) {
    return o instanceof BMISpec;
  }

  static class ViewHolder extends ItemViewHolder<BMISpec> {

    BMISpec spec;
    GradeGaugeView gauge;
    GradeAdapter adapter;
    TextView suggestionText;

    static ViewHolder create(ViewGroup parent) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View view = inflater.inflate(R.layout.bmi_row_main, parent, false);
      return new ViewHolder(view);
    }

    ViewHolder(@NonNull View itemView) {
      super(itemView);
      Context context = itemView.getContext();
      adapter = new GradeAdapter();
      gauge = itemView.findViewById(R.id.gauge);
      gauge.setAdapter(adapter);
      gauge.setLabel(context.getText(R.string.bmi_2));
      suggestionText = itemView.findViewById(R.id.suggestion);
    }

    void bind(BMISpec spec) {
      this.spec = spec;
      adapter.setRefItems(spec.refItems);
      gauge.setCurrent(spec.value);
      // API 24 and above call fromHtml with an explicit compact mode; older devices fall back to
      // the single-argument form.
      Spanned fromHtml =
          Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(spec.suggestion,
              Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(spec.suggestion);
      suggestionText.setText(fromHtml);
    }
  }

  static class GradeAdapter extends GradeGaugeView.Adapter {

    /**
     * Starts empty so that getCount returns zero before the first bind.
     */
    private List<ReferenceItem> mRefItems = new ArrayList<>();

    public void setRefItems(List<ReferenceItem> refItems) {
      // A null or empty list is ignored, so the gauge keeps its previous bands instead of being
      // cleared; the list is stored by reference.
      if (!ListUtils.isEmpty(refItems)) {
        mRefItems = refItems;
      }
    }

    @Override
    public int getCount() {
      return mRefItems != null ? mRefItems.size() : 0;
    }

    @Override
    public CharSequence getTitle(int i) {
      return mRefItems.get(i).bmiStr;
    }

    @Override
    public float getMinValue(int i) {
      return mRefItems.get(i).min;
    }

    @Override
    public float getMaxValue(int i) {
      return mRefItems.get(i).max;
    }

    @Override
    public int getColor(int i) {
      // Unlike the table row, which falls back to a default color, an unparseable color string
      // throws IllegalArgumentException here.
      return Color.parseColor(mRefItems.get(i).color);
    }
  }
}
