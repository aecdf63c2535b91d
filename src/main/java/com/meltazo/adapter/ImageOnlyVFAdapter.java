/*
 * Builds one full-size, center-cropped ImageView per banner for a view flipper, and reuses the
 * recycled view when one is passed in. A banner whose type is -1 shows the drawable whose name is
 * image_name in this app's package. Any other banner loads image_name through Picasso and shows
 * the default photo until the image arrives.
 */
package com.meltazo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cybezo.R;
import com.meltazo.bean.Banner;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 只显示图片的 ViewFlipper 适配器（AdapterViewFlipperAdapter 的数据，只有图片），图片为 banner 的 image_name（type 为 -1 时是本地 drawable 名）
 */
public class ImageOnlyVFAdapter extends AdapterViewFlipperAdapter {

    private Context mContext;

    public ImageOnlyVFAdapter(List<Banner> banners, Context context) {
        super(banners, context);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on recycled views coming from this method, which only ever returns
        // ImageViews.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        Banner banner = (Banner) getItem(position);
        if (-1 == banner.getType()) {
            // getIdentifier returns 0 when no drawable in the package has that name.
            imageView.setImageResource(mContext.getResources().getIdentifier(banner.getImage_name(),
                    "drawable", mContext.getPackageName()));
        } else {
            Picasso.with(mContext)
                    .load(banner.getImage_name())
                    .placeholder(R.drawable.defaultphoto)
                    .into(imageView);
        }
        return imageView;
    }
}
