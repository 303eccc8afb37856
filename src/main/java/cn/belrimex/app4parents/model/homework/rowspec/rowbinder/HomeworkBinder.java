/*
 * Renders a full HomeworkSpec row: expandable content text, title, purpose and remark, and for
 * assigned items a completion badge and a video thumbnail. The holder keeps the last bound spec so
 * the expand listener can write the expanded or collapsed state back onto it. Bind reads
 * spec.expanded to restore that state when a recycled view shows the item again, so the state
 * lives in the model and not in the view. Unassigned items are made non-clickable and their
 * details layout is hidden.
 */
package cn.belrimex.app4parents.model.homework.rowspec.rowbinder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.carbs.android.expandabletextview.library.ExpandableTextView;
import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.homework.rowspec.HomeworkSpec;

import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.utils.ObjectsCompat;
import me.galrara.utils.graphics.ImageUtils;
import me.galrara.utils.text.TextUtilsEx;

import mva3.adapter.ItemViewHolder;

public class HomeworkBinder
        extends BaseDetailsFragment.RowBinder<HomeworkSpec, HomeworkBinder.ViewHolder> {

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return ViewHolder.create(parent);
    }

    @Override
    public void bindViewHolder(HomeworkBinder.ViewHolder holder, HomeworkSpec item) {
        holder.bind(item);
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof HomeworkSpec;
    }

    public static HomeworkBinder create() {
        return new HomeworkBinder();
    }

    static class ViewHolder extends ItemViewHolder<HomeworkSpec> {

        /**
         * Item currently shown by this holder; the expand listener changes its expanded flag, so
         * it must point at the bound item.
         */
        HomeworkSpec spec;
        ExpandableTextView contentText;
        ImageView completionImage;
        ImageView videoThumbnailImage;
        TextView titleText;
        TextView descriptionText;
        TextView remarkText;
        View contentLayout;

        static ViewHolder create(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.homework_row_content, parent, false);
            return new ViewHolder(view);
        }

        ViewHolder(View itemView) {
            super(itemView);

            // Registered once per holder; whether a tap reaches it is switched per item by
            // setClickable in bind.
            itemView.setOnClickListener((v) -> onItemClick());

            contentText = itemView.findViewById(R.id.homework);
            // Writes the toggle state onto the bound spec, so it survives the view being recycled
            // and rebound.
            contentText.setExpandListener(new ExpandableTextView.OnExpandListener() {
                @Override
                public void onExpand(ExpandableTextView view) {
                    spec.expanded = true;
                }

                @Override
                public void onShrink(ExpandableTextView view) {
                    spec.expanded = false;
                }
            });

            contentLayout = itemView.findViewById(R.id.content);
            titleText = itemView.findViewById(android.R.id.title);
            descriptionText = itemView.findViewById(android.R.id.text1);
            remarkText = itemView.findViewById(android.R.id.text2);

            completionImage = itemView.findViewById(R.id.completion);
            videoThumbnailImage = itemView.findViewById(R.id.video_thumbnail);
        }

        void bind(HomeworkSpec spec) {
            // Assigned before the content update so any expand or shrink callback changes this
            // item rather than the one bound before.
            this.spec = spec;
            Context context = itemView.getContext();

            // 1 = expanded, 0 = collapsed
            contentText.updateForRecyclerView(
                    TextUtilsEx.defaultIfEmpty(
                            context,
                            spec.content,
                            R.string.homework_empty),
                    contentText.getWidth(),
                    spec.expanded ? 1 : 0
            );

            // Title, purpose and remark each fall back to the no-data placeholder when their field
            // is empty.
            titleText.setText(
                    TextUtilsEx.defaultIfEmpty(
                            context,
                            spec.title,
                            R.string.placeholder_no_data)
            );

            descriptionText.setText(
                    TextUtilsEx.defaultIfEmpty(
                            context,
                            spec.purpose,
                            R.string.placeholder_no_data)
            );

            remarkText.setText(
                    TextUtilsEx.defaultIfEmpty(
                            context,
                            spec.remark,
                            R.string.placeholder_no_data)
            );

            // Assigned items can be tapped and show the details layout with the completion badge
            // and thumbnail.
            if (spec.assigned) {
                itemView.setClickable(true);
                contentLayout.setVisibility(View.VISIBLE);
                // A null completion hides the badge; exactly 100 shows the completed icon, and any
                // other value, such as 80, shows the uncomplete icon.
                if (ObjectsCompat.isNull(spec.completion)) {
                    completionImage.setVisibility(View.GONE);
                } else {
                    completionImage.setVisibility(View.VISIBLE);
                    if (spec.completion == 100) {
                        completionImage.setImageResource(R.drawable.ic_completed);
                    } else {
                        completionImage.setImageResource(R.drawable.ic_uncomplete);
                    }
                }
                // Passes R.color.image_when_error for both of the loader's fallback arguments.
                ImageUtils.load(videoThumbnailImage, spec.videoThumbnail, R.color.image_when_error, R.color.image_when_error);
            } else {
                // item that skips details page
                itemView.setClickable(false);
                // Both the clickable flag and the layout visibility are set in each branch, so a
                // holder that last showed an assigned item doesn't keep its state.
                contentLayout.setVisibility(View.GONE);
            }
        }
    }
}
