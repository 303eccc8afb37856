package cn.belrimex.app4parents.model.common;

/**
 * A file stored on the server: its object id and the URL it is fetched from.
 */
public class FileInfo {
    public String id;
    public String url;
}
