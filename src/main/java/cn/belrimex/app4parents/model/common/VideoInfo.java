package cn.belrimex.app4parents.model.common;

/**
 * The result of a video upload.
 */
public class VideoInfo extends FileInfo {
}
