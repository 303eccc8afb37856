/*
 * Turns a Homework model into the row specs that the homework screen renders. createSpecs is the
 * only public entry point. It builds a content spec from the assignment text and its targets, and
 * an effective-duration spec that pairs the achieved duration with the expected one and adds a
 * ranking sentence. Each builder treats missing content or completion as empty, falling back to
 * zero durations and placeholder text. The specs read their strings from the application context
 * that RowSpecsFactory holds.
 */
package cn.belrimex.app4parents.ui.homework;

import android.content.Context;
import android.text.TextUtils;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.chart.rowspec.BarChartSpec;
import cn.belrimex.app4parents.model.chart.rowspec.DonutChartSpec;
import cn.belrimex.app4parents.model.exercise.Ranking;
import cn.belrimex.app4parents.model.exercise.effectiveduration.EffectiveDurationSeries;
import cn.belrimex.app4parents.model.homework.Homework;
import cn.belrimex.app4parents.model.homework.rowspec.EffectiveDurationSpec;
import cn.belrimex.app4parents.model.homework.rowspec.HomeworkSpec;
import cn.belrimex.app4parents.model.rowspec.common.RowSpec;
import cn.belrimex.app4parents.ui.common.RowSpecsFactory;
import cn.belrimex.app4parents.util.Utils;

import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

import me.galrara.utils.text.TextUtilsEx;

public class HomeworkSpecsFactory extends RowSpecsFactory {
    /**
     * Passes the application context to the factory, so the factory does not keep an activity
     * alive.
     */
    public static HomeworkSpecsFactory create(Context context) {
        return new HomeworkSpecsFactory(context.getApplicationContext());
    }

    protected HomeworkSpecsFactory(Context context) {
        super(context);
    }

    /**
     * Builds both specs from the same Homework. Neither builder changes the model, so the order of
     * the two calls does not matter.
     */
    public HomeworkSpecs createSpecs(Homework homework) {
        HomeworkSpecs specs = new HomeworkSpecs();

        specs.content = createContentSpec(homework);
        specs.effectiveDuration = createEffectiveDurationSpec(homework);

        return specs;
    }

    /**
     * Starts from the homework_empty text and assigned = false, and only overwrites them from
     * content that is present. A Homework without content still gives a spec that has a date and
     * the empty text.
     */
    private HomeworkSpec createContentSpec(Homework homework) {
        HomeworkSpec spec = new HomeworkSpec();

        spec.date = homework.tvDate;
        spec.content = mContext.getString(R.string.homework_empty);
        spec.assigned = false;

        if (homework.content != null) {
            // Empty items leave the placeholder in place. Null items are treated the same way by
            // TextUtils.isEmpty.
            if (!TextUtils.isEmpty(homework.content.items)) {
                spec.content = homework.content.items;
            }
            spec.title = homework.content.title;
            spec.purpose = homework.content.purpose;
            spec.remark = homework.content.remark;
            spec.videoThumbnail = homework.content.videoThumbnail;
            spec.effectiveDurationExpected = homework.content.effectiveDuration;
            spec.heartRateMinExpected = homework.content.heartRateMin;
            spec.heartRateMaxExpected = homework.content.heartRateMax;

            // Whether the homework counts as assigned depends only on items. A title, video or
            // targets without items still leave it unassigned.
            spec.assigned = !TextUtils.isEmpty(homework.content.items);
        }

        if (homework.completion != null) {
            // With no completion, completion keeps whatever default HomeworkSpec gives it.
            spec.completion = homework.completion.progress;
        }

        return spec;
    }

    /**
     * Without content the expected duration stays 0 and heartRateExpected is left unset. Without
     * completion the achieved duration stays 0.
     */
    private EffectiveDurationSpec createEffectiveDurationSpec(Homework homework) {
        EffectiveDurationSpec spec = new EffectiveDurationSpec();

        int effectiveDurationExpected = 0;
        int effectiveDuration = 0;

        if (homework.content != null) {
            effectiveDurationExpected = homework.content.effectiveDuration;
            spec.heartRateExpected = mContext.getString(R.string.heart_rate_expected_f,
                    homework.content.heartRateMin, homework.content.heartRateMax);
        }

        if (homework.completion != null) {
            effectiveDuration = homework.completion.effectiveDuration;
        }

        spec.seriesMax = effectiveDurationExpected;
        spec.values = new ArrayList<>();
        // The value is clamped to the expected duration so the series never runs past seriesMax.
        // For example, an achieved 900 against an expected 600 plots as 600.
        spec.values.add((float) Math.min(effectiveDuration, effectiveDurationExpected));
        spec.labels = new ArrayList<>();
        spec.labels.add("");
        // Integer division by 60 drops the remainder, so an achieved 150 and an expected 600 read
        // "2/10". The text uses the real achieved value, not the clamped one.
        spec.proportion = Utils.makeNumericalValueBold((effectiveDuration / 60) + "/" +
                (effectiveDurationExpected / 60), mContext.getString(R.string.duration_minutes));
        spec.proportionLabel = mContext.getString(R.string.exercise_goal);

        String rangeName = null;
        String percentValue = null;

        // A missing completion or ranking gives an empty range name and "0%", so the sentence is
        // always filled.
        Ranking ranking = (homework.completion != null) ? homework.completion.ranking : null;
        if (ranking != null) {
            rangeName = ranking.rangeName;
            percentValue = ranking.toSurpassedPercentValue();
        }

        String rangeText = TextUtilsEx.defaultIfEmpty(rangeName, "");
        String percentText = TextUtilsEx.defaultIfEmpty(percentValue, "0%");
        // The range name and percent are joined with no separator before being put into the format
        // string. An unranked homework shows just "0%".
        spec.ranking = mContext.getString(R.string.students_surpassed_proportion_f, rangeText + percentText);

        return spec;
    }

    /**
     * Builds the same clamped value, seriesMax and "achieved/expected" text as the
     * effective-duration spec, but with no heart-rate or ranking fields.
     */
    private DonutChartSpec createDonutChartSpec(Homework homework) {
        int effectiveDurationExpected = 0;
        int effectiveDuration = 0;

        if (homework.content != null) {
            effectiveDurationExpected = homework.content.effectiveDuration;
        }

        if (homework.completion != null) {
            effectiveDuration = homework.completion.effectiveDuration;
        }

        DonutChartSpec spec = new DonutChartSpec();
        spec.seriesMax = effectiveDurationExpected;
        spec.values = new ArrayList<>();
        spec.values.add((float) Math.min(effectiveDuration, effectiveDurationExpected));
        spec.labels = new ArrayList<>();
        spec.labels.add("");
        spec.proportion = Utils.makeNumericalValueBold((effectiveDuration / 60) + "/" +
                (effectiveDurationExpected / 60), mContext.getString(R.string.duration_minutes));
        spec.proportionLabel = mContext.getString(R.string.exercise_goal);

        return spec;
    }

    /**
     * Uses the same ranking fallbacks as createEffectiveDurationSpec. It then hands the title and
     * the percent text to Utils.makeContentBold and shows the result as a single centered text
     * row.
     */
    private RowSpec createRankingSpec(Homework.Completion completion) {
        String rangeName = null;
        String percentValue = null;

        Ranking ranking = (completion != null) ? completion.ranking : null;
        if (ranking != null) {
            rangeName = ranking.rangeName;
            percentValue = ranking.toSurpassedPercentValue();
        }

        String rangeText = TextUtilsEx.defaultIfEmpty(rangeName, "");
        String percentText = TextUtilsEx.defaultIfEmpty(percentValue, "0%");
        String title = mContext.getString(R.string.students_surpassed_proportion_f, rangeText + percentText);
        CharSequence content = Utils.makeContentBold(title, percentText);

        RowSpec spec = RowSpec.create();
        spec.setTitle(content);
        spec.setLayoutResource(R.layout.row_single_center_text);

        return spec;
    }

    /**
     * Pairs dates and durations by index, stopping at the shorter list, so extra entries in either
     * list are dropped. Each bar has its index as x, the duration divided by 60 (truncated) as y,
     * and the date as attached data. A null series or null list gives a spec with no bars.
     */
    private BarChartSpec createBarChartSpecForWeekly(EffectiveDurationSeries data) {
        ArrayList<BarEntry> values = new ArrayList<>();

        if (data != null) {
            List<Long> dates = data.dates;
            List<Long> durations = data.effectiveDurations;
            if (dates != null && durations != null) {
                int size = Math.min(dates.size(), durations.size());
                for (int i = 0; i < size; ++i) {
                    long duration = durations.get(i) / 60;
                    BarEntry entry = new BarEntry(i, duration, dates.get(i));
                    values.add(entry);
                }
            }
        }

        BarChartSpec spec = new BarChartSpec();
        spec.values = values;

        return spec;
    }
}
