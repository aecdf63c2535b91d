/*
 * Binds video items to rows that hold a VideoView, a poster image and a title. Each bind resets
 * the poster's tag, installs an error listener that sets the tag to true, and sets the video URI.
 * Clicking the poster then either starts playback in place or, after a playback error, opens the
 * item's URL in WebViewActivity. The poster tag is therefore state shared between the error
 * listener and the click handler of the same row.
 */
package com.meltazo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.cybezo.R;
import com.meltazo.bean.ProjectHomeItem;
import com.meltazo.main.WebViewActivity;
import com.meltazo.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {
    private final static  String TAG = "VideoListAdapter";
    private Context mContext;
    private List<ProjectHomeItem> mList;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;

    public VideoListAdapter(Context context, List<ProjectHomeItem> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
        initImageLoader();
    }

    /**
     * Swaps the list without notifying; call notifyDataSetChanged afterwards so the view
     * refreshes.
     */
    public void setDataList(List<ProjectHomeItem> list) {
        mList = list;
    }

    public int getCount() {
        return (mList == null) ? 0 : mList.size();
    }

    public Object getItem(int position) {
        // Throws for a position outside a non-null list.
        return (mList == null) ? null : mList.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int postion, View convertview, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertview == null) {

            convertview = mInflater.inflate(R.layout.item_video_centre_list, null);
            viewHolder = new ViewHolder();

            final VideoView videoView = (VideoView) convertview.findViewById(R.id.videoView);
            View viewContainer = convertview.findViewById(R.id.videoViewContainer);

            // One controller is created per inflated row and anchored to the container, so
            // recycled rows keep their own.
            MediaController mediaController = new MediaController(mContext);
            mediaController.setAnchorView(viewContainer);
            videoView.setMediaController(mediaController);

            viewHolder.videoView = videoView;
            viewHolder.iv_video_poster = (ImageView) convertview
                    .findViewById(R.id.iv_video_poster);
            viewHolder.tv_video_title = (TextView) convertview
                    .findViewById(R.id.tv_video_title);
            convertview.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertview.getTag();
        }

        final ViewHolder holder = viewHolder;
        // Clearing the tag drops an error flag left by the previous item shown in this recycled
        // row.
        holder.iv_video_poster.setTag(null);
        viewHolder.videoView
                .setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        holder.iv_video_poster.setTag(true);
                        // Returning true marks the error as handled, so VideoView shows no error
                        // dialog of its own.
                        return true;
                    }
                });

        // 设置video封面图
        String imageUrl = mList.get(postion).getImage_name();
        // The poster is hidden when there is no poster URL.
        if (StringUtils.isEmpty(imageUrl)) {
            viewHolder.iv_video_poster.setVisibility(View.GONE);
        } else {
            viewHolder.iv_video_poster.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A null tag means no error so far; true means the video failed, so the item
                    // opens as a web page instead.
                    if (holder.iv_video_poster.getTag() != null)
                    {
                        boolean hasError = (boolean) holder.iv_video_poster.getTag();
                        if (hasError)
                        {
                            // The position is captured at bind time, but mList is read at click
                            // time. After setDataList, a click therefore opens the new list's
                            // entry at that position.
                            Intent intent = new Intent(mContext, WebViewActivity.class);
                            intent.putExtra("extra_title_str",mList.get(postion).getTitle());
                            intent.putExtra("extra_url", mList.get(postion).getUrl());
                            mContext.startActivity(intent);
                        }
                    }
                    else
                    {
                        v.setVisibility(View.GONE);
                        holder.videoView.start();
                    }
                }
            });
            imageLoader.displayImage(imageUrl, viewHolder.iv_video_poster);
            // Made visible again because a recycled row may have hidden the poster after a click
            // or an empty URL.
            viewHolder.iv_video_poster.setVisibility(View.VISIBLE);
        }


        // The URI is set on every bind so that a recycled row plays its new item. A null URL makes
        // Uri.parse throw.
        Uri uri = Uri.parse(mList.get(postion).getUrl());
        viewHolder.videoView.setVideoURI(uri);

        viewHolder.tv_video_title.setText(mList.get(postion).getTitle());

        return convertview;
    }

    public static class ViewHolder {
        VideoView videoView;
        TextView tv_video_title;
        ImageView iv_video_poster;
    }



    /**
     * 初始化ImageLoader
     */
    private void initImageLoader() {
        // Uses the same loader setup as StoreListAdapter: disk-only caching, integer subsampling
        // and a 100 ms fade-in, applied to the shared singleton.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new FadeInBitmapDisplayer(100)).build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
                mContext).memoryCacheExtraOptions(600, 400).threadPoolSize(3)
                .memoryCacheSize(1024).denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(options).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);
    }
}
