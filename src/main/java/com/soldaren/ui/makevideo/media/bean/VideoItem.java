package com.soldaren.ui.makevideo.media.bean;

/**
 * One video on the device: its file, album (bucket) name and length in milliseconds.
 */
public class VideoItem {
    private String path;
    private String album;
    private long duration;

    public VideoItem(String path, String album, long duration) {
        this.path = path;
        this.album = album;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getAlbum() {
        return album;
    }

    public long getDuration() {
        return duration;
    }
}
