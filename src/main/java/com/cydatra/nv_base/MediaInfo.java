package com.cydatra.nv_base;

/**
 * One image or video row of the media store, as the List forms of MediaQueryHelper return it.
 */
public class MediaInfo {
    public int id;
    public String path;
    public long size;
    public String displayName;
    public long dateAdded;
    public int width;
    public int height;
    public String mimeType;
    public String duration;

    public MediaInfo(int id, String path, long size, String displayName, long dateAdded, int width, int height, String mimeType, String duration) {
        this.id = id;
        this.path = path;
        this.size = size;
        this.displayName = displayName;
        this.dateAdded = dateAdded;
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
        this.duration = duration;
    }
}
