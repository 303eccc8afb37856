/*
 * Renders the BMI reference table as a vertical list inside one details row. The row ViewHolder
 * owns a RecyclerView and an array adapter, and each bind hands the spec's items to that adapter.
 * The adapter picks a range format by position: open below for the first item, open above for the
 * last, and a closed range otherwise. The item ViewHolder tints the label's start drawable with
 * the item's color and prints the range with up to two decimals.
 */
package cn.belrimex.app4parents.ui.sport.bmi.rowspec;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.exercise.bmi.ReferenceItem;

import java.text.DecimalFormat;

import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.recyclerviewadapter.RecyclerArrayAdapter;

import mva3.adapter.ItemViewHolder;

public class ReferenceTableSpecBinder
    extends BaseDetailsFragment.RowBinder<ReferenceTableSpec, ReferenceTableSpecBinder.ViewHolder> {

  @NonNull
  @Override
  public ViewHolder createViewHolder(@NonNull ViewGroup parent) {
    return ViewHolder.create(parent);
  }

  @Override
  public void bindViewHolder(@NonNull ViewHolder vh, @NonNull ReferenceTableSpec spec) {
    vh.bind(spec);
  }

  @Override
  public boolean canBindData(Object o) {
    return o instanceof ReferenceTableSpec;
  }

  static class ViewHolder extends ItemViewHolder<ReferenceTableSpec> {

    ReferenceTableSpec spec;
    RecyclerView recyclerView;
    Adapter adapter;

    static ViewHolder create(ViewGroup parent) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View view = inflater.inflate(R.layout.bmi_row_ref_tab, parent, false);
      return new ViewHolder(view);
    }

    ViewHolder(@NonNull View itemView) {
      super(itemView);
      Context context = itemView.getContext();
      adapter = new Adapter();
      recyclerView = itemView.findViewById(R.id.table);
      // setHasFixedSize tells the RecyclerView that changes to its contents do not change its own
      // size.
      recyclerView.setHasFixedSize(true);
      recyclerView.setLayoutManager(new LinearLayoutManager(context));
      recyclerView.setAdapter(adapter);
      // Let the root fragment handle the scrolling itself.
      recyclerView.setNestedScrollingEnabled(false);
    }

    void bind(ReferenceTableSpec spec) {
      this.spec = spec;
      adapter.swap(spec.items);
    }
  }

  static class Adapter extends RecyclerArrayAdapter<ReferenceItem, Adapter.ViewHolder> {

    /**
     * Range formats chosen in onBindViewHolder; each one selects a different string resource in
     * ViewHolder.bind.
     */
    static final int FORMAT_LESS_THAN = 0;
    static final int FORMAT_FROM_TO = 1;
    static final int FORMAT_GREATER_THAN = 2;

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return ViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
      ReferenceItem item = getItem(position);
      int count = getItemCount();
      // With three items, position 0 shows "less than max", position 1 shows "min to max" and
      // position 2 shows "greater than min"; a single item gets a closed range because count > 1
      // fails.
      int formatType = FORMAT_FROM_TO;
      if (count > 1) {
        if (position == 0) {
          formatType = FORMAT_LESS_THAN;
        } else if (position == count - 1) {
          formatType = FORMAT_GREATER_THAN;
        }
      }
      holder.bind(item, formatType);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

      /**
       * The pattern prints at most two decimals and drops trailing zeros: 18.5 prints as 18.5,
       * 24.0 as 24, and 23.999 rounds to 24.
       */
      private static final String DEFAULT_FORMAT = "0.##";
      private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat(DEFAULT_FORMAT);
      TextView text1;
      TextView text2;

      static ViewHolder create(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.include_bmi_ref_item, parent, false);
        return new ViewHolder(view);
      }

      public ViewHolder(@NonNull View itemView) {
        super(itemView);
        text1 = itemView.findViewById(android.R.id.text1);
        text2 = itemView.findViewById(android.R.id.text2);
      }

      void bind(ReferenceItem item, int formatType) {
        Context context = itemView.getContext();

        @ColorInt
        int color;
        // An unparseable color string falls back to the app's tiffany_blue color instead of
        // failing the bind.
        try {
          color = Color.parseColor(item.color);
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
          color = ContextCompat.getColor(context, R.color.tiffany_blue);
        }
        // The layout must give text1 a start drawable, because it is used here without a null
        // check.
        Drawable[] drawables = TextViewCompat.getCompoundDrawablesRelative(text1);
        Drawable drawable = drawables[0];
        drawable = DrawableCompat.wrap(drawable);
        // mutate gives this row its own drawable state, so tinting it does not recolor the
        // drawable shared by other rows.
        drawable.mutate();
        DrawableCompat.setTint(drawable, color);
        // Only the start drawable is put back; the top, end and bottom drawables are set to null.
        TextViewCompat.setCompoundDrawablesRelative(text1, drawable, null, null, null);

        text1.setText(item.bmiStr);
        DecimalFormat format = DECIMAL_FORMAT;
        String min = format.format(item.min);
        String max = format.format(item.max);

        // Any other formatType leaves text2 holding the text from an earlier bind of this holder.
        switch (formatType) {
          case FORMAT_LESS_THAN:
            text2.setText(context.getString(R.string.range_less_than_f, max));
            break;
          case FORMAT_FROM_TO:
            text2.setText(context.getString(R.string.range_from_to_f, min, max));
            break;
          case FORMAT_GREATER_THAN:
            text2.setText(context.getString(R.string.range_greater_than_f, min));
            break;
        }
      }
    }
  }
}
