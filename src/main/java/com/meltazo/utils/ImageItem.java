/*
 * Holds one picked or photographed image from selection to upload. imagePath is public as well as
 * having accessors, so callers may set it directly.
 */
package com.meltazo.utils;

import android.graphics.Bitmap;

/**
 * 选中/拍摄的一张图片
 */
public class ImageItem {
    private Bitmap bitmap;
    /** 压缩后保存在本地的路径 */
    public String imagePath;
    /** 替换前服务器上的图片地址 */
    private String imageUrl;
    /** 上传时的表单字段名 */
    private String key;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
