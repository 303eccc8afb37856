/*
 * Extends FileInfo with a recording duration and a timestamp, both plain long fields.
 */
package cn.belrimex.app4parents.model.common;

public class AudioInfo extends FileInfo {
    public long duration;
    public long timestamp;
}
