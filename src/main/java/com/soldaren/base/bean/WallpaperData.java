/*
 * Describes one wallpaper image with its counters and uploader; each setter returns this so calls
 * can be chained. The two link getters resolve relative image paths against baseUrl, while links
 * starting with http: or https: pass through unchanged. It is Parcelable, but name, author and
 * uploader are not in the parcel, so they come back as empty strings after a round trip.
 */
package com.soldaren.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 壁纸类型
 *
 */
public class WallpaperData implements Parcelable {
    private String name = "";// 图片名称
    // 图片的baseurl，用来拼上相对路径的图片url
    private String baseUrl = "";
    // 缩略图地址 -- 缩略图url
    private String thumbLink = "";
    // 大图地址 -- 大图url
    private String link = "";
    // 分享数量  -- 分享数
    private int shareNum;
    private int upNum;
    private int dissNum;
    private int commentNum; // 评论数
    private int downNum;    // 下载数
    private int id;         // 图片id -- id
    private String author = "";
    private String uploader = "";
    private String date = "";   // 上传时间
    private String uname = ""; // 上传者名字
    private String upic = ""; // 上传者头像地址
    /**
     * Uploader id held as an int and parceled with writeInt.
     */
    private int suid; // 上传者id

    public WallpaperData() {

    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public WallpaperData setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public String getName() {
        return name;
    }

    public WallpaperData setName(String name) {
        this.name = name;
        return this;
    }

    public String getAuthor() {
        return author;
    }

    public WallpaperData setAuthor(String author) {
        this.author = author;
        return this;
    }

    public String getUploader() {
        return uploader;
    }

    public WallpaperData setUploader(String uploader) {
        this.uploader = uploader;
        return this;
    }

    /**
     * A value starting with "http:" or "https:" is returned as is; a relative one such as
     * "t/1.jpg" with baseUrl "B/" becomes "B/t/1.jpg"; a null link or a null baseUrl returns the
     * stored value unchanged.
     */
    public String getThumbLink() {
        //thumbLink可能是http链接，也可能是相对于baseUrl的链接
        if(thumbLink!=null && !thumbLink.startsWith("http:") && !thumbLink.startsWith("https:") && baseUrl!=null){
            // Plain concatenation with no separator added, so either baseUrl ends with one or the
            // stored link begins with one.
            return baseUrl+thumbLink;
        }
        else {
            return thumbLink;
        }

    }

    public WallpaperData setThumbLink(String url) {
        this.thumbLink = url;
        return this;
    }

    public String getLink() {
        // Same rule as getThumbLink() applied to the full-size link; a null link is returned as
        // null.
        if(link!=null && !link.startsWith("http:") && !link.startsWith("https:") && baseUrl!=null){
            return baseUrl+link;
        }
        else {
            return link;
        }
    }

    public WallpaperData setLink(String url) {
        this.link = url;
        return this;
    }

    public int getShareNum() {
        return shareNum;
    }

    public WallpaperData setShareNum(int num) {
        this.shareNum = num;
        return this;
    }

    public int getUpNum() {
        return upNum;
    }

    public WallpaperData setUpNum(int num) {
        this.upNum = num;
        return this;
    }

    public int getDissNum() {
        return dissNum;
    }

    public WallpaperData setDissNum(int num) {
        this.dissNum = num;
        return this;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public WallpaperData setCommentNum(int num) {
        this.commentNum = num;
        return this;
    }

    public int getDownNum() {
        return downNum;
    }

    public WallpaperData setDownNum(int num) {
        this.downNum = num;
        return this;
    }

    public int getId() {
        return id;
    }

    public WallpaperData setId(int id) {
        this.id = id;
        return this;
    }

    public String getDate() {
        return date;
    }

    public WallpaperData setDate(String date) {
        this.date = date;
        return this;
    }

    public String getUname() {
        return uname;
    }

    public WallpaperData setUname(String uname) {
        this.uname = uname;
        return this;
    }

    public String getUpic() {
        return upic;
    }

    public WallpaperData setUpic(String upic) {
        this.upic = upic;
        return this;
    }

    public int getSuid() {
        return suid;
    }

    public WallpaperData setSuid(int suid) {
        this.suid = suid;
        return this;
    }

    /**
     * Reads in exactly the order writeToParcel writes; fields not read here keep their
     * empty-string or zero initial values.
     */
    protected WallpaperData(Parcel in) {
        baseUrl = in.readString();
        thumbLink = in.readString();
        link = in.readString();
        shareNum = in.readInt();
        upNum = in.readInt();
        dissNum = in.readInt();
        commentNum = in.readInt();
        downNum = in.readInt();
        id = in.readInt();
        date = in.readString();
        uname = in.readString();
        upic = in.readString();
        suid = in.readInt();
    }

    /**
     * Builds each instance through the Parcel constructor, so a parcelled wallpaper never passes
     * through the chained setters.
     */
    public static final Creator<WallpaperData> CREATOR = new Creator<WallpaperData>() {
        @Override
        public WallpaperData createFromParcel(Parcel in) {
            return new WallpaperData(in);
        }

        @Override
        public WallpaperData[] newArray(int size) {
            return new WallpaperData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This sequence is the parcel layout; a field added here must be read at the same position in
     * the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(baseUrl);
        dest.writeString(thumbLink);
        dest.writeString(link);
        dest.writeInt(shareNum);
        dest.writeInt(upNum);
        dest.writeInt(dissNum);
        dest.writeInt(commentNum);
        dest.writeInt(downNum);
        dest.writeInt(id);
        dest.writeString(date);
        dest.writeString(uname);
        dest.writeString(upic);
        dest.writeInt(suid);
    }
}
