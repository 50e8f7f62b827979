/*
 * Parcelable holder for one local video's id, thumbnail and file paths, size and duration.
 * writeToParcel and the Parcel constructor must keep the same field order. getAspectRatio derives
 * height over width from the stored size.
 */
package com.soldaren.ui.video.local;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalVideoBean implements Parcelable {
    private int id;
    private String thumbPath;// 缩略图路径
    private String path;// 视频路径
    private int width;
    private int height;
    private int duration;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order id, thumbPath, path, width, height, duration must match the reads in the
     * Parcel constructor, so a new field has to go at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.thumbPath);
        dest.writeString(this.path);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.duration);
    }

    public LocalVideoBean() {
    }

    protected LocalVideoBean(Parcel in) {
        this.id = in.readInt();
        this.thumbPath = in.readString();
        this.path = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.duration = in.readInt();
    }

    /**
     * Used by the framework to rebuild beans from a parcel and to allocate typed arrays.
     */
    public static final Parcelable.Creator<LocalVideoBean> CREATOR = new Parcelable.Creator<LocalVideoBean>() {
        @Override
        public LocalVideoBean createFromParcel(Parcel source) {
            return new LocalVideoBean(source);
        }

        @Override
        public LocalVideoBean[] newArray(int size) {
            return new LocalVideoBean[size];
        }
    };

    @Override
    public String toString() {
        return "LocalVideoBean{" +
                "id=" + id +
                ", thumbPath='" + thumbPath + '\'' +
                ", path='" + path + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", duration=" + duration +
                '}';
    }

    /**
     * Height over width: for example, width 1080 and height 1920 give about 1.78. A zero width
     * returns 0 instead of the infinity or NaN the double division would give.
     */
    public double getAspectRatio() {
        return width == 0 ? 0 : (1.0 * height / width);
    }
}
