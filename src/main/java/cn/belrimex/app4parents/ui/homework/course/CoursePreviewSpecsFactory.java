/*
 * Builds row specs for a course preview from a date and a course. The video spec points at a local
 * file. Its directory comes from EnvironmentUtils for the date, and its file name is the object
 * name of the course's OSS URI, the same path CoursePreviewFragment uses for its downloaded file.
 * The details spec shows the course name and details text.
 */
package cn.belrimex.app4parents.ui.homework.course;

import android.content.Context;
import android.net.Uri;

import cn.belrimex.app4parents.model.homework.Homework;
import cn.belrimex.app4parents.model.homework.rowspec.ContentsItemSpec;
import cn.belrimex.app4parents.model.rowspec.media.VideoPreviewSpec;
import cn.belrimex.app4parents.repository.oss.OSSUtils;
import cn.belrimex.app4parents.ui.common.RowSpecsFactory;
import cn.belrimex.app4parents.util.EnvironmentUtils;

import java.io.File;
import java.util.Date;

public class CoursePreviewSpecsFactory extends RowSpecsFactory {
    public static CoursePreviewSpecsFactory create(Context context) {
        return new CoursePreviewSpecsFactory(context.getApplicationContext());
    }

    protected CoursePreviewSpecsFactory(Context context) {
        super(context);
    }

    public CoursePreviewSpecs createSpecs(Date date, Homework.Course course) {
        CoursePreviewSpecs specs = new CoursePreviewSpecs();

        specs.videoPreview = createVideoPreviewSpec(date, course);
        specs.details = createDetailsSpec(course);

        return specs;
    }

    /**
     * Only the path is derived here; nothing checks that the file exists yet.
     */
    public VideoPreviewSpec createVideoPreviewSpec(Date date, Homework.Course course) {
        File targetLocationDir = EnvironmentUtils.getDldLocationDir(mContext, date);
        Uri ossUri = course.toUri();
        String objectName = OSSUtils.getObjectName(ossUri);
        Uri videoUri = Uri.fromFile(new File(targetLocationDir, objectName));
        return VideoPreviewSpec.create(videoUri);
    }

    public ContentsItemSpec createDetailsSpec(Homework.Course course) {
        ContentsItemSpec spec = ContentsItemSpec.create();
        spec.setTitle(course.name);
        spec.setSummary(course.details);
        return spec;
    }
}
