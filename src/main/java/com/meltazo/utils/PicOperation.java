/*
 * Shrinks images in two ways: by pixel size, decoding at a power-of-two sample size, and by data
 * size, re-encoding as JPEG at falling quality. comp chains both with a 480x800 bound, and
 * getMicroImage samples a file on disk to a square bound.
 */
package com.meltazo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 图片缩小与压缩
 */
public class PicOperation {

    /**
     * 按采样率读取图片，使宽高不明显超过 maxSide
     */
    public static Bitmap getMicroImage(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size, so the sample size is known before any pixels are
        // loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, maxSide, maxSide);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 质量压缩，直到JPEG数据不大于100KB
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality falls in steps of 10 while the data exceeds 100 KB by integer division, so
        // anything under 101 KB passes. The loop stops at quality 10 even if the data is still
        // larger.
        while (baos.toByteArray().length / 1024 > 100 && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    /**
     * 先按 480x800 采样缩小，再质量压缩
     */
    public static Bitmap comp(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, 480, 800);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return compressImage(bitmap);
    }

    /**
     * 2的幂采样率，使宽不大于 maxWidth、高不大于 maxHeight
     */
    private static int sampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int inSampleSize = 1;
        // Doubles until both sides fit. For example, 2000x1500 against 480x800 goes 1, 2, 4, 8,
        // since 2000/4 is still 500.
        while (options.outWidth / inSampleSize > maxWidth || options.outHeight / inSampleSize > maxHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
