/*
 * Turns a homework record and a monitoring device into the row specs of the homework details
 * screen. createSpecs fills one DetailsSpecs by calling one builder per row. The preview and title
 * rows are always built, while the goal, purpose, content and courses rows come back null when
 * their data is missing. The content row and the courses list split the work: a single course
 * shows its text in the content row, and several courses show only as the list.
 */
package cn.belrimex.app4parents.ui.homework;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.hardware.MonitoringDevice;
import cn.belrimex.app4parents.model.homework.Homework;
import cn.belrimex.app4parents.model.homework.rowspec.ContentsItemSpec;
import cn.belrimex.app4parents.model.homework.rowspec.ContentsTitleSpec;
import cn.belrimex.app4parents.model.homework.rowspec.CoursesSpec;
import cn.belrimex.app4parents.model.homework.rowspec.MonitoringDeviceSpec;
import cn.belrimex.app4parents.model.rowspec.media.PreviewSpec;
import cn.belrimex.app4parents.ui.common.RowSpecsFactory;

import java.util.List;

import me.galrara.utils.ListUtils;
import me.galrara.utils.net.Uris;
import me.galrara.utils.text.TextUtilsEx;

public class DetailsSpecsFactory extends RowSpecsFactory {

    /**
     * Hands the application context to the constructor, so the factory kept by DetailsViewModel
     * holds no activity or other short-lived context.
     */
    public static DetailsSpecsFactory create(Context context) {
        return new DetailsSpecsFactory(context.getApplicationContext());
    }

    protected DetailsSpecsFactory(Context context) {
        super(context);
    }

    /**
     * Builds the device row, which is always enabled and selectable. Only the summary varies:
     * bound when the device has a MAC address, unbound when that address is null or empty. device
     * itself must not be null.
     */
    public MonitoringDeviceSpec createMonitoringDeviceSpec(MonitoringDevice device) {
        MonitoringDeviceSpec spec = MonitoringDeviceSpec.create();
        spec.setTitle(R.string.monitoring_device_name);
        spec.setEnabled(true);
        spec.setSelectable(true);

        if (TextUtils.isEmpty(device.macAddress)) {
            spec.setSummary(R.string.monitoring_device_unbound);
        } else {
            spec.setSummary(R.string.monitoring_device_bound);
        }

        return spec;
    }

    /**
     * The returned DetailsSpecs keeps the homework alongside its rows, so callers read both from
     * one object. A null row field means that row has nothing to show.
     */
    public DetailsSpecs createSpecs(Homework homework) {
        DetailsSpecs specs = new DetailsSpecs();
        specs.homework = homework;
        specs.videoPreview = createVideoPreviewSpec(homework);
        specs.title = createContentsTitleSpec(homework);
        specs.goal = createGoalSpec(homework);
        specs.purpose = createPurposeSpec(homework);
        specs.content = createContentSpec(homework);
        specs.courses = createCoursesSpec(homework);

        return specs;
    }

    private void debug(Homework homework) {
        if (ListUtils.isEmpty(homework.courses)) {
            return;
        }

        for (Homework.Course course : homework.courses) {
            course.serviceProvider = "aliyun";
            course.bucketName = "mdadult";
            course.endpoint = "http://oss-cn-shanghai.aliyuncs.com";
            course.objectName = "video.mp4";
            course.fileSize = 2897650L;
        }
    }

    private PreviewSpec createVideoPreviewSpec(Homework homework) {
        Homework.Content content = homework.content;
        // Without content the preview gets Uri.EMPTY instead of null, so the preview row always
        // has a spec.
        if (content == null) {
            return PreviewSpec.create(Uri.EMPTY);
        }

        return PreviewSpec.create(Uris.parseNoThrow(content.videoThumbnail));
    }

    private ContentsTitleSpec createContentsTitleSpec(Homework homework) {
        ContentsTitleSpec spec = ContentsTitleSpec.create();

        Homework.Content content = homework.content;
        // A missing content and an empty title both end in the no-data placeholder, which is
        // passed as the default to defaultIfEmpty, so the title row never shows blank.
        if (content == null) {
            spec.setTitle(R.string.placeholder_no_data);
        } else {
            spec.setTitle(TextUtilsEx.defaultIfEmpty(mContext, content.title, R.string.placeholder_no_data));
        }
        return spec;
    }

    private ContentsItemSpec createGoalSpec(Homework homework) {
        Homework.Content content = homework.content;

        // Returning null rather than an empty spec lets the row be left out when there is no goal
        // text.
        if (content == null || TextUtils.isEmpty(content.goal)) {
            return null;
        }

        ContentsItemSpec spec = ContentsItemSpec.create();
        spec.setTitle(R.string.goal);
        spec.setSummary(content.goal);

        return spec;
    }

    private ContentsItemSpec createPurposeSpec(Homework homework) {
        Homework.Content content = homework.content;

        // Same rule as the goal row: no content or no purpose text means no row.
        if (content == null || TextUtils.isEmpty(content.purpose)) {
            return null;
        }

        ContentsItemSpec spec = ContentsItemSpec.create();
        spec.setTitle(R.string.purpose);
        spec.setSummary(content.purpose);

        return spec;
    }

    private ContentsItemSpec createContentSpec(Homework homework) {
        List<Homework.Course> courses = homework.courses;
        // With several courses this row is dropped even when content has items text.
        if (!ListUtils.isEmpty(courses) && courses.size() > 1) {
            return null; // 若课程超过了一节，则下面会显示课程列表，这里返回空
        }

        Homework.Content content = homework.content;

        // Items text gates the row: with no items the row is dropped even if a single course has
        // details.
        if (content == null || TextUtils.isEmpty(content.items)) {
            return null;
        }

        ContentsItemSpec spec = ContentsItemSpec.create();
        spec.setTitle(R.string.homework_courses);

        // With exactly one course, that course's details take precedence over the items text.
        if (!ListUtils.isEmpty(courses) && courses.size() == 1) {
            spec.setSummary(courses.get(0).details);
        }

        // Fallback for zero courses, or one course with empty details. For example, one course
        // with details "" and items "Warm-up" gives the summary "Warm-up".
        if (TextUtils.isEmpty(spec.getSummary())) {
            spec.setSummary(content.items);
        }

        return spec;
    }

    private CoursesSpec createCoursesSpec(Homework homework) {
        List<Homework.Course> courses = homework.courses;

        if (ListUtils.isEmpty(courses)) {
            return null;
        }

        CoursesSpec spec = new CoursesSpec();
        // The spec holds the homework's own list object, not a copy.
        spec.courseList = courses;

        return spec;
    }

}
