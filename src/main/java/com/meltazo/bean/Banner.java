/*
 * Holds one carousel slide and can be passed between Android components as a Parcelable. The
 * parcel constructor and writeToParcel must handle the six fields in the same order with matching
 * types. CREATOR rebuilds instances through that constructor.
 */
package com.meltazo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 轮播图: type为-1时image_name是本地drawable名, 否则是图片地址
 */
public class Banner implements Parcelable {
    private int type;
    private String image_name;
    private String url;
    private String title;
    private String sub_title;
    private String remark;

    public Banner() {
    }

    /**
     * Sets only the type and the image name, so url, title, sub_title and remark stay null.
     */
    public Banner(int type, String image_name) {
        this.type = type;
        this.image_name = image_name;
    }

    /**
     * The read order mirrors writeToParcel: type as an int, then image_name, url, title, sub_title
     * and remark as strings. A new field must be added at the same position in both methods, or
     * every later value shifts into the wrong field.
     */
    protected Banner(Parcel in) {
        type = in.readInt();
        image_name = in.readString();
        url = in.readString();
        title = in.readString();
        sub_title = in.readString();
        remark = in.readString();
    }

    /**
     * The Parcelable contract requires this static field, and Android uses it to rebuild Banner
     * objects and arrays from a parcel.
     */
    public static final Creator<Banner> CREATOR = new Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel in) {
            return new Banner(in);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImage_name() {
        return image_name;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getRemark() {
        return remark;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(image_name);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(sub_title);
        dest.writeString(remark);
    }
}
