/*
 * Profile snapshot of one user, passed between Android components as a Parcelable; each declared
 * field is written and read back in the same order by writeToParcel and the Parcel constructor.
 */
package com.soldaren.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 该类保存每个人的信息
 */
public class UserData implements Parcelable{
    /**
     * Leaves every string null and every number zero, unlike the Parcel constructor, which fills
     * every field.
     */
    public UserData(){}
    /** 用户名，可能为空 */
    public String userName;
    /** 头像url，可能为空 */
    public String headUrl;
    /** uid */
    public String uid;
    /** 性别 */
    public String sex;
    /** 背景图url */
    public String bgurl;
    /** 个人介绍*/
    public String intro;
    /** 多多id */
    public String ddid;
    /** 用户的铃声个数*/
    public int ringsNum;
    /** 粉丝个数 */
    public int followerNum;
    /** 关注个数 */
    public int followingNum;
    /** 是否为超级用户 */
    public int isSuperUser;
    /**
     * Written last in the parcel, after followings, even though it is declared here; the two sides
     * must share the parcel order, not the declaration order.
     */
    public int uploadEnable; //是否允许上传

    public boolean followed;//true表示用户自己已经关注
    public int illegal;
    public String followings; //关注的人的id,以;分隔
    /**
     * Must read in exactly the order writeToParcel writes; followed arrives as a byte, and any
     * non-zero value is read as true.
     */
    protected UserData(Parcel in) {
        userName = in.readString();
        headUrl = in.readString();
        uid = in.readString();
        sex = in.readString();
        bgurl = in.readString();
        intro = in.readString();
        ddid = in.readString();
        followed = in.readByte() != 0;
        ringsNum = in.readInt();
        followerNum = in.readInt();
        followingNum = in.readInt();
        isSuperUser = in.readInt();
        illegal = in.readInt();
        followings = in.readString();
        uploadEnable = in.readInt();
    }

    public static final Creator<UserData> CREATOR = new Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel in) {
            return new UserData(in);
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(headUrl);
        dest.writeString(uid);
        dest.writeString(sex);
        dest.writeString(bgurl);
        dest.writeString(intro);
        dest.writeString(ddid);
        // followed is written as byte 1 or 0, which the constructor's != 0 test turns back into a
        // boolean.
        dest.writeByte((byte) (followed ? 1 : 0));
        dest.writeInt(ringsNum);
        dest.writeInt(followerNum);
        dest.writeInt(followingNum);
        dest.writeInt(isSuperUser);
        dest.writeInt(illegal);
        dest.writeString(followings);
        dest.writeInt(uploadEnable);
    }
}
