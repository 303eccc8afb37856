package cn.belrimex.app4parents.model.common;

/**
 * The result of an image upload.
 */
public class ImageInfo extends FileInfo {
}
