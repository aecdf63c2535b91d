/*
 * Reads and writes image and text files. Photos go into the SDPATH directory on external storage,
 * either as a timestamped file for the camera or as a JPEG written from a bitmap. Gallery Uris are
 * turned into file paths, and whole files are read back as UTF-8 text. createImageFile reports
 * failure as an IOException; the other methods return null.
 */
package com.meltazo.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片及文件读写
 */
public class FileUtils {

    /**
     * 图片保存目录，以 / 结尾
     */
    public static String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/meltazo/photo/";

    /**
     * 相机拍照用的文件：SDPATH + 当前毫秒数 + ".JPEG"
     */
    public static File createImageFile() throws IOException {
        File dir = new File(SDPATH);
        // mkdirs is tried only when the directory is missing; a false result means it could not be
        // created, and that is reported as an error.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + SDPATH);
        }
        // Only the path object is built; no file is created on disk here.
        return new File(SDPATH + String.valueOf(System.currentTimeMillis()) + ".JPEG");
    }

    /**
     * 把图片以JPEG保存为 SDPATH + name + ".JPEG"
     *
     * @return 保存文件的完整路径，失败时返回 null
     */
    public static String saveBitmap(Bitmap bm, String name) {
        File dir = new File(SDPATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(SDPATH, name + ".JPEG");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 90 on the 0–100 JPEG scale. A false return from compress becomes an
            // IOException, so the partly written file is deleted and null is returned.
            boolean ok = bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            if (!ok) {
                throw new IOException("cannot write " + file.getPath());
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
        return file.getPath();
    }

    /**
     * 图库返回的Uri转为文件路径
     */
    public static String getPath(Context context, Uri uri) {
        // Content Uris are resolved through the media DATA column, giving null when the query
        // returns no cursor or no row. Any other scheme falls back to the Uri's own path.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String path = null;
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                }
                cursor.close();
            }
            return path;
        }
        return uri.getPath();
    }

    /**
     * 以UTF-8读出整个文件
     */
    public static String readFromFile(File file) {
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
