/*
 * A Thread that holds a bitmap and a size. Its run builds a client, a POST request for the
 * upload_avatar endpoint and an empty multipart entity, and any exception from creating the entity
 * is caught and ignored.
 */
package com.meltazo.net;

import android.graphics.Bitmap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class UploadImageTask extends Thread{
    Bitmap bitmap;
    int width;
    int height;

    public UploadImageTask(Bitmap bitmap){
        // Sets both height and width to 0.
        this(bitmap, 0, 0);
    };

    /**
     * The parameters come height first, then width, so callers must pass them in that order.
     */
    public UploadImageTask(Bitmap bitmap, int height, int width) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run(){
        DefaultHttpClient client = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost("https://app.shop-api.example//m/index.php?act=member_info&op=upload_avatar");
        MultipartEntity entity ;
        try{
            entity = new MultipartEntity();
        }
        catch(Exception e){

        }
    }
}
