/*
 * Holds the views of one detail row and fills them from an AbsRowSpec. A layout may lack the icon,
 * title, summary or indicator views, so each is looked up once and checked for null before use.
 * bind lets the spec prepare from the context, then copies enabled state, text, widths and images,
 * hiding any part with nothing to show.
 */
package cn.belrimex.app4parents.model.rowspec.common.rowbinder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.rowspec.common.AbsRowSpec;

import me.galrara.fragment.BaseDetailsFragment;

public class RowViewHolderImpl<T extends AbsRowSpec> extends BaseDetailsFragment.RowViewHolder<T> {

    View iconFrame;
    ImageView iconImage;
    TextView titleText;
    TextView summaryText;
    View indicatorFrame;
    ImageView indicatorImage;

    T item;

    RowViewHolderImpl(View itemView) {
        this(itemView, false);
    }

    RowViewHolderImpl(View itemView, boolean clickable) {
        super(itemView);

        // The listener is always attached; whether clicks reach it is decided by setClickable,
        // which bind recomputes for each item.
        itemView.setOnClickListener(v -> onItemClick());
        itemView.setClickable(clickable);

        iconFrame = itemView.findViewById(R.id.icon_frame);
        iconImage = itemView.findViewById(android.R.id.icon);

        titleText = itemView.findViewById(android.R.id.title);
        summaryText = itemView.findViewById(android.R.id.summary);

        indicatorFrame = itemView.findViewById(R.id.indicator_frame);
        indicatorImage = itemView.findViewById(R.id.indicator);
    }

    void bind(T item) {
        this.item = item;
        // Runs before any getter below is read, so whatever the spec sets up from the context is
        // in place first.
        item.bind(itemView.getContext());

        final boolean enabled = item.isEnabled();

        itemView.setEnabled(enabled);
        // A row responds to clicks only when it is both enabled and selectable.
        itemView.setClickable(enabled && item.isSelectable());

        {
            final Drawable icon = item.getIcon();
            if (iconImage != null) {
                iconImage.setImageDrawable(icon);
                iconImage.setEnabled(enabled);
                // A null icon hides both the image and its frame, so the row keeps no empty gap.
                iconImage.setVisibility(icon != null ? View.VISIBLE : View.GONE);
            }
            if (iconFrame != null) {
                iconFrame.setVisibility(icon != null ? View.VISIBLE : View.GONE);
            }
        }

        final CharSequence title = item.getTitle();
        if (titleText != null) {
            titleText.setText(title);

            final int titleEms = item.getTitleEms();
            // A positive count fixes the width to that many ems; zero or less resets min and max
            // width so the text sizes freely, undoing an ems width left by an earlier row on this
            // reused holder.
            if (titleEms > 0) {
                titleText.setEms(titleEms);
            } else {
                titleText.setMinWidth(0);
                titleText.setMaxWidth(Integer.MAX_VALUE);
            }

            titleText.setEnabled(enabled);
            titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }

        final CharSequence summary = item.getSummary();
        if (summaryText != null) {
            // Links are added after the text is set, since Linkify scans the current text.
            if (item.isAutoLink()) {
                summaryText.setText(summary);
                summaryText.setLinksClickable(true);
                Linkify.addLinks(summaryText, Linkify.ALL);
            } else {
                summaryText.setLinksClickable(false);
                summaryText.setText(summary);
            }

            final int summaryEms = item.getSummaryEms();
            if (summaryEms > 0) {
                summaryText.setEms(summaryEms);
            } else {
                summaryText.setMinWidth(0);
                summaryText.setMaxWidth(Integer.MAX_VALUE);
            }

            summaryText.setEnabled(enabled);
            // Null and empty text both hide the view.
            summaryText.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
        }

        final Drawable indicator = item.getIndicator();
        if (indicatorImage != null) {
            indicatorImage.setImageDrawable(item.getIndicator());
            indicatorImage.setEnabled(enabled);
            indicatorImage.setVisibility(indicator != null ? View.VISIBLE : View.GONE);
        }
        if (indicatorFrame != null) {
            indicatorFrame.setVisibility(indicator != null ? View.VISIBLE : View.GONE);
        }
    }
}
