/*
 * Renders an ExerciseDetailsSpec as one row that holds a nested vertical RecyclerView of exercise
 * details. createViewHolder inflates the container row, and its ViewHolder builds a DetailAdapter
 * and attaches it to the details RecyclerView. bindViewHolder then hands the spec's list to that
 * adapter through swap. The adapter inflates one default row item per ExerciseDetail; its inner
 * ViewHolder tints a dot with the detail's color, using a fixed color when the string cannot be
 * parsed, and shows the name and percent. Each outer holder owns its own adapter, so rows do not
 * share list state.
 */
package cn.belrimex.app4parents.model.exercise.effectiveduration.rowspec.rowbinder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.exercise.ExerciseDetail;
import cn.belrimex.app4parents.model.exercise.effectiveduration.rowspec.ExerciseDetailsSpec;

import java.util.List;

import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.recyclerviewadapter.RecyclerArrayAdapter;

import mva3.adapter.ItemViewHolder;

/**
 * Exercise details using a {@link RecyclerView}
 */
public class ExerciseDetailsBinder extends BaseDetailsFragment.RowBinder<ExerciseDetailsSpec, ExerciseDetailsBinder.ViewHolder> {

    static class DetailAdapter extends RecyclerArrayAdapter<ExerciseDetail, RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An unqualified ViewHolder here resolves to DetailAdapter.ViewHolder, the innermost
            // one, not to the binder's outer ViewHolder.
            return ViewHolder.create(parent);
        }

        /**
         * The cast holds because onCreateViewHolder returns a DetailAdapter.ViewHolder for every
         * view type.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ExerciseDetailsBinder.DetailAdapter.ViewHolder) holder).bind(getItem(position));
        }

        /**
         * Shows a colored dot, the name and the percent of one exercise detail
         */
        static class ViewHolder extends RecyclerView.ViewHolder {
            static ViewHolder create(ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                // The layout must supply the icon, title and summary views with the platform ids,
                // or the matching field stays null and bind throws.
                View itemView = inflater.inflate(R.layout.include_row_item_default, parent, false);
                return new ViewHolder(itemView);
            }

            ImageView icon;

            TextView titleText;

            TextView percentText;

            public ViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(android.R.id.icon);
                titleText = itemView.findViewById(android.R.id.title);
                percentText = itemView.findViewById(android.R.id.summary);
            }

            void bind(ExerciseDetail item) {
                Context context = itemView.getContext();

                int color;
                try {
                    // parseColor throws IllegalArgumentException for a malformed or unknown string
                    // and NullPointerException for null; both fall back to tiffany_blue, so the
                    // dot is still drawn.
                    color = Color.parseColor(item.color);
                } catch (IllegalArgumentException | NullPointerException e) {
                    e.printStackTrace();
                    color = ContextCompat.getColor(context, R.color.tiffany_blue);
                }

                // Reuses the icon's current drawable, which after the first bind is the tinted
                // wrapper set below; only an empty icon loads dot_1.
                Drawable drawable = icon.getDrawable();
                if (drawable == null) {
                    drawable = ContextCompat.getDrawable(context, R.drawable.dot_1);
                }
                // mutate gives this drawable its own state, so tinting it leaves other drawables
                // loaded from the same resource unchanged.
                drawable = DrawableCompat.wrap(drawable);
                drawable.mutate();
                DrawableCompat.setTint(drawable, color);
                icon.setImageDrawable(drawable);

                titleText.setText(item.name);
                percentText.setText(item.percent);
            }
        }
    }

    static class ViewHolder extends ItemViewHolder<ExerciseDetailsSpec> {
        RecyclerView recyclerView;

        /**
         * Each holder creates its own adapter, so every row binds its details separately.
         */
        DetailAdapter adapter = new DetailAdapter();

        /**
         * Sets up the nested list of exercise details inside the given view
         */
        ViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.details);
            recyclerView.setHasFixedSize(true);
            // With nested scrolling and focus turned off, the inner list takes no part in its
            // parent's nested scrolling and cannot take focus.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setFocusable(false);
            recyclerView.setFocusableInTouchMode(false);
            // A default LinearLayoutManager lays the details out vertically, one per line.
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }

        static ViewHolder create(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // This layout must contain R.id.details, or the constructor fails on a null
            // recyclerView.
            View itemView = inflater.inflate(R.layout.row_cardview_container, parent, false);
            return new ViewHolder(itemView);
        }

        List<ExerciseDetail> details;

        /**
         * Passes the spec's details to the nested adapter
         */
        void bind(ExerciseDetailsSpec spec) {
            details = details;
            adapter.swap(spec.list);
        }
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        // The qualified name picks the outer ViewHolder, not DetailAdapter's.
        return ExerciseDetailsBinder.ViewHolder.create(parent);
    }

    @Override
    public void bindViewHolder(ViewHolder viewHolder, ExerciseDetailsSpec item) {
        viewHolder.bind(item);
    }

    @Override
    public boolean canBindData(Object item) {
        // Only ExerciseDetailsSpec instances match; a null item is not an instance, so it gives
        // false.
        return item instanceof ExerciseDetailsSpec;
    }

    public static ExerciseDetailsBinder create() {
        return new ExerciseDetailsBinder();
    }
}
