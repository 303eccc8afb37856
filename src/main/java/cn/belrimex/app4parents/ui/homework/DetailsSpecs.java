/*
 * Plain holder for a loaded homework and the row specs that DetailsFragment.setSpecs writes into
 * its rows. Fields are public and unchecked; setSpecs handles a null courses value and
 * startHomework handles a null homework.
 */
package cn.belrimex.app4parents.ui.homework;

import cn.belrimex.app4parents.model.homework.Homework;
import cn.belrimex.app4parents.model.homework.rowspec.ContentsItemSpec;
import cn.belrimex.app4parents.model.homework.rowspec.ContentsTitleSpec;
import cn.belrimex.app4parents.model.homework.rowspec.CoursesSpec;
import cn.belrimex.app4parents.model.rowspec.media.PreviewSpec;

public class DetailsSpecs {
    public Homework homework;
    public PreviewSpec videoPreview;
    public ContentsTitleSpec title;
    public ContentsItemSpec goal;
    public ContentsItemSpec purpose;
    public ContentsItemSpec content;
    public CoursesSpec courses;
}
