/*
 * Binds the courses row, a horizontally scrolling list of course cards inside one details row. The
 * row binder creates an outer holder that inflates the row, builds a CourseAdapter and fills it
 * from CoursesSpec.courseList on each bind. The adapter's inner holders show a thumbnail, name and
 * formatted duration for each course. The same click listener passes from the binder through the
 * outer holder and the adapter to every card, and a card reports its course and adapter position.
 */
package cn.belrimex.app4parents.model.homework.rowspec.rowbinder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.homework.Homework;
import cn.belrimex.app4parents.model.homework.rowspec.CoursesSpec;

import me.galrara.enhancedlayout.recyclerview.EnhancedLinearLayoutManager;
import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.recyclerviewadapter.OnItemClickListener;
import me.galrara.recyclerviewadapter.RecyclerArrayAdapter;
import me.galrara.utils.graphics.ImageUtils;
import me.galrara.utils.text.DurationFormat;

import mva3.adapter.ItemViewHolder;

public class CoursesBinder extends BaseDetailsFragment.RowBinder<CoursesSpec, CoursesBinder.ViewHolder> {

    /**
     * Handed to every outer holder this binder creates and on to each course card. It is called
     * without a null check, so it must be non-null.
     */
    private final OnItemClickListener<Homework.Course> mListener;

    public CoursesBinder(OnItemClickListener<Homework.Course> listener) {
        mListener = listener;
    }

    @Override
    public CoursesBinder.ViewHolder createViewHolder(ViewGroup parent) {
        return CoursesBinder.ViewHolder.create(parent, mListener);
    }

    @Override
    public void bindViewHolder(CoursesBinder.ViewHolder holder, CoursesSpec data) {
        holder.bind(data);
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof CoursesSpec;
    }

    public static CoursesBinder create(OnItemClickListener<Homework.Course> listener) {
        return new CoursesBinder(listener);
    }

    /**
     * Adapter for the course cards; every card gets the same listener.
     */
    static class CourseAdapter extends RecyclerArrayAdapter<Homework.Course,
            RecyclerView.ViewHolder> {

        private final OnItemClickListener<Homework.Course> mListener;

        public CourseAdapter(OnItemClickListener<Homework.Course> listener) {
            mListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return ViewHolder.create(parent, mListener);
        }

        /**
         * Casts to the card holder made in onCreateViewHolder, which is the only holder type this
         * adapter creates.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ((ViewHolder) viewHolder).bind(getItem(position));
        }

        static class ViewHolder extends RecyclerView.ViewHolder {

            /**
             * The course last bound. The click handler reads it at click time, so a recycled card
             * reports its current course.
             */
            Homework.Course course;

            ImageView thumbnailImage;
            TextView titleText;
            TextView durationText;

            DurationFormat durationFormat;

            static ViewHolder create(ViewGroup parent, OnItemClickListener<Homework.Course> listener) {
                Context context = parent.getContext();
                View itemView = LayoutInflater.from(context)
                        .inflate(R.layout.homeworkdetails_item_course, parent, false);
                return new ViewHolder(itemView, listener);
            }

            public ViewHolder(View itemView, OnItemClickListener<Homework.Course> listener) {
                super(itemView);

                // getAdapterPosition can return RecyclerView.NO_POSITION, which is -1, while the
                // adapter is updating, and that value is passed on unchanged.
                itemView.setOnClickListener(v -> listener.onItemClick(course, getAdapterPosition()));

                thumbnailImage = itemView.findViewById(R.id.thumbnail);
                titleText = itemView.findViewById(R.id.name);
                durationText = itemView.findViewById(R.id.duration);

                // Each of the three pieces is zero-padded to two digits, with colons between the
                // pieces.
                durationFormat = DurationFormat.newInstance("%02d:", "%02d:", "%02d");
                durationFormat.setWillAlwaysFormatMinute(true);
                durationFormat.setWillAlwaysFormatSecond(true);
            }

            void bind(Homework.Course course) {
                this.course = course;

                ImageUtils.load(thumbnailImage, course.videoThumbnail);

                titleText.setText(course.name);
                // Unboxing duration throws a NullPointerException if the course has no duration.
                durationText.setText(durationFormat.format(course.duration.longValue()));
            }

        }
    }

    /**
     * Outer holder for the whole row. It owns one CourseAdapter for its lifetime and reuses it
     * across binds.
     */
    static class ViewHolder extends ItemViewHolder<CoursesSpec> {

        CoursesSpec spec;

        CourseAdapter adapter;
        RecyclerView recyclerView;

        static ViewHolder create(ViewGroup parent, OnItemClickListener<Homework.Course> listener) {
            Context context = parent.getContext();
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.homeworkdetails_row_courses, parent, false);
            return new ViewHolder(itemView, listener);
        }

        ViewHolder(View itemView, OnItemClickListener<Homework.Course> listener) {
            super(itemView);

            // The row itself also handles clicks through ItemViewHolder's onItemClick, separately
            // from the listener on each card.
            itemView.setOnClickListener(v -> onItemClick());

            adapter = new CourseAdapter(listener);

            recyclerView = itemView.findViewById(R.id.courses);
            // With a fixed size, the list is not re-measured when the adapter's contents change.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(createLayoutManager());
            recyclerView.addItemDecoration(createDividerItemDecoration());
            // Keeps this inner list out of nested scrolling with the scrolling container around
            // it.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
        }

        RecyclerView.LayoutManager createLayoutManager() {
            Context context = itemView.getContext();
            return new EnhancedLinearLayoutManager(context,
                    RecyclerView.HORIZONTAL, false);
        }

        /**
         * A HORIZONTAL DividerItemDecoration draws a vertical divider after each card, with its
         * width taken from the divider drawable's intrinsic width.
         */
        RecyclerView.ItemDecoration createDividerItemDecoration() {
            Context context = itemView.getContext();
            DividerItemDecoration decoration = new DividerItemDecoration(context, RecyclerView.HORIZONTAL);
            decoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.cardview_divider_2));
            return decoration;
        }

        /**
         * Keeps the spec and hands its course list to the adapter through swap.
         */
        void bind(CoursesSpec data) {
            spec = data;

            adapter.swap(spec.courseList);
        }

    }

}
