/*
 * Holds the two row specs for a course preview: the video player and the title-and-summary entry.
 */
package cn.belrimex.app4parents.ui.homework.course;

import cn.belrimex.app4parents.model.homework.rowspec.ContentsItemSpec;
import cn.belrimex.app4parents.model.rowspec.media.VideoPreviewSpec;

public class CoursePreviewSpecs {
    public VideoPreviewSpec videoPreview;
    public ContentsItemSpec details;
}
