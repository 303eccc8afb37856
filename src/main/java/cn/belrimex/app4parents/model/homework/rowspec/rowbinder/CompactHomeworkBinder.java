/*
 * Renders a HomeworkSpec as a compact row with a date or "today" label, the content text, and an
 * optional indicator line that joins the expected duration and heart-rate range. The binder
 * inflates a ViewHolder per row, then passes only five fields of each item to ViewHolder.bind.
 * Bind rewrites every view it touches, including the indicator layout's visibility in each path,
 * so a recycled row never keeps the previous item's indicators. The indicator line is hidden when
 * the content is empty or when neither target is positive.
 */
package cn.belrimex.app4parents.model.homework.rowspec.rowbinder;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.homework.rowspec.HomeworkSpec;
import cn.belrimex.app4parents.util.Utils;

import java.util.Date;

import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.utils.app.ThemeUtils;
import me.galrara.utils.calendar.CalendarUtils;
import me.galrara.utils.text.DurationFormat;
import me.galrara.utils.text.TextUtilsEx;

import mva3.adapter.ItemViewHolder;

public class CompactHomeworkBinder
        extends BaseDetailsFragment.RowBinder<HomeworkSpec, CompactHomeworkBinder.ViewHolder> {

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return ViewHolder.create(parent);
    }

    @Override
    public void bindViewHolder(CompactHomeworkBinder.ViewHolder holder, HomeworkSpec item) {
        holder.bind(
                item.date,
                item.content,
                item.effectiveDurationExpected,
                item.heartRateMinExpected,
                item.heartRateMaxExpected);
    }

    @Override
    public boolean canBindData(Object item) {
        // Returns true only for HomeworkSpec instances, which is what lets bindViewHolder read
        // HomeworkSpec fields without a check.
        return item instanceof HomeworkSpec;
    }

    public static CompactHomeworkBinder create() {
        return new CompactHomeworkBinder();
    }

    static class ViewHolder extends ItemViewHolder<HomeworkSpec> {

        TextView dateText;
        TextView contentText;
        ViewGroup indicatorsLayout;
        TextView indicatorsText;
        /**
         * Built and configured once per holder in the constructor, so bind only calls format and
         * never reconfigures it.
         */
        DurationFormat formatter;

        static ViewHolder create(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.homework_row_content_0, parent, false);
            return new ViewHolder(view);
        }

        ViewHolder(View itemView) {
            super(itemView);

            dateText = itemView.findViewById(android.R.id.title);
            contentText = itemView.findViewById(android.R.id.summary);

            indicatorsLayout = itemView.findViewById(R.id.layout1);
            indicatorsText = itemView.findViewById(android.R.id.text1);

            formatter = new DurationFormat();
            formatter.setMinuteFormat(itemView.getContext().getString(R.string.duration_minutes_f));
            formatter.setWillAlwaysFormatMinute(true);
        }

        void bind(Date date,
                  String content,
                  int effectiveDurationExpected,
                  int heartRateMinExpected,
                  int heartRateMaxExpected) {

            Context context = itemView.getContext();

            // A date on the current day shows the fixed "today" string instead of a formatted
            // date.
            if (CalendarUtils.isThisDay(context, date)) {
                dateText.setText(R.string.homework_of_today);
            } else {
                dateText.setText(Utils.optimizeFormatDate(context, date));
            }

            contentText.setText(
                    TextUtilsEx.defaultIfEmpty(
                            context,
                            content,
                            R.string.homework_empty));

            // Empty or null content hides the indicators even when targets are set, and returns
            // early; the layout is set back to VISIBLE only at the end of bind.
            if (TextUtils.isEmpty(content)) {
                indicatorsLayout.setVisibility(View.GONE);
                return;
            }

            String durationExpected = null;
            if (effectiveDurationExpected > 0) {
                // The expected duration is multiplied by 1000 before formatting, so 1800 becomes
                // 1,800,000 for the formatter.
                long duration = effectiveDurationExpected * 1000;
                String minutes = formatter.format(duration);
                durationExpected = context.getString(R.string.homework_duration_expected_f, minutes);
            }

            String heartRateExpected = null;
            // Each bound is kept only when positive and turned into null otherwise before the two
            // are joined with "-"; with min 120 and max 160 both strings reach the join.
            if (heartRateMinExpected > 0 || heartRateMaxExpected > 0) {
                String min = heartRateMinExpected > 0 ? String.valueOf(heartRateMinExpected) : null;
                String max = heartRateMaxExpected > 0 ? String.valueOf(heartRateMaxExpected) : null;
                heartRateExpected = context.getString(R.string.homework_heart_rate_expected_f,
                        TextUtilsEx.concat("-", new CharSequence[]{min, max}));
            }

            // Neither a duration nor a heart-rate string was built, so there is nothing to show.
            if (TextUtilsEx.areAllEmpty(new CharSequence[]{durationExpected, heartRateExpected})) {
                indicatorsLayout.setVisibility(View.GONE);
                return;
            }

            // The two parts are joined with two spaces, and only the heart-rate part gets the
            // overline style; indexOf finds the first place that string occurs in the joined text
            // to set the span's start and end.
            CharSequence indicatorText = TextUtilsEx.concat("  ", new CharSequence[]{durationExpected, heartRateExpected});
            SpannableString spannableString = new SpannableString(indicatorText);
            if (!TextUtils.isEmpty(heartRateExpected)) {
                // Resolves the theme's textAppearanceOverline attribute to a style resource for
                // the TextAppearanceSpan.
                int resId = ThemeUtils.getResourceIdInTheme(context, R.attr.textAppearanceOverline);
                int start = spannableString.toString().indexOf(heartRateExpected);
                spannableString.setSpan(new TextAppearanceSpan(context, resId), start, start + heartRateExpected.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            indicatorsText.setText(spannableString);
            indicatorsLayout.setVisibility(View.VISIBLE);
        }
    }
}
