/*
 * Product category with a string id and a string name, which can be passed between Android
 * components as a Parcelable.
 */
package com.meltazo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品分类
 */
public class Category implements Parcelable {
    private String cate_id;
    private String cate_name;

    /**
     * This Parcel constructor is the only one. It reads the id and then the name, the order
     * writeToParcel writes them, so swapping either side would swap the two values.
     */
    protected Category(Parcel in) {
        cate_id = in.readString();
        cate_name = in.readString();
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public String getCate_id() {
        return cate_id;
    }

    public String getCate_name() {
        return cate_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cate_id);
        dest.writeString(cate_name);
    }
}
