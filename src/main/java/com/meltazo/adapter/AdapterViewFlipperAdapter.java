/*
 * Supplies banner pages to an AdapterView-based flipper. Each Banner's title, subtitle, remark and
 * image are bound into an inflated advertisement layout, and taps on a page are routed to another
 * screen. Banners of type -1 draw a bundled drawable looked up by name, while all other banners
 * fetch their image through Picasso with a placeholder. A tap opens a web page for http(s) links
 * or a goods detail screen for numeric ids, and does nothing for empty or "#" targets. The list
 * passed to the constructor is kept as given and is read on every bind and every tap.
 */
package com.meltazo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.Banner;
import com.meltazo.main.GoodsDetailActivity;
import com.meltazo.main.WebViewActivity;
import com.meltazo.utils.LogUtils;
import com.meltazo.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterViewFlipperAdapter extends BaseAdapter {

    private static final String TAG = "Adapter";

    private List<Banner> mDataList;

    private Context mContext;

    private class ViewHolder {
        protected ImageView mImageView;
        protected TextView mTitleView;
        protected TextView mSubTitleView;
        protected TextView mContentView;
    }

    public AdapterViewFlipperAdapter(List<Banner> banners, Context context) {
        this.mDataList = banners;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the flipper shows no pages instead of failing.
        return (null != mDataList) ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (null != mDataList) ? mDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_advertise, null);
            mViewHolder.mImageView = (ImageView) convertView.findViewById(R.id.iv_ad_image);
            mViewHolder.mTitleView = (TextView) convertView.findViewById(R.id.tv_ad_title);
            mViewHolder.mSubTitleView = (TextView) convertView.findViewById(R.id.tv_ad_subtitle);
            mViewHolder.mContentView = (TextView) convertView.findViewById(R.id.tv_ad_content);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner is read again at click time from the shared list, using the position
                // captured for this bind.
                Banner mBanner = mDataList.get(position);
                // type -1 marks a local banner without a click target
                if (-1 != mBanner.getType()) {
                    String url = mBanner.getUrl();
                    if (StringUtils.isEmpty(url)) {
                        return;
                    }
                    if (url.equals("#")) {
                        return;
                    }
                    // The prefix test also matches https links, and the banner title goes along as
                    // the page title.
                    if (url.startsWith("http")) {
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        intent.putExtra("extra_title_str", mBanner.getTitle());
                        intent.putExtra("extra_url", url);
                        mContext.startActivity(intent);
                        return;
                    }
                    try {
                        // Only a URL that parses as a long counts as a goods id. For example,
                        // "123" opens goods detail with goods_id "123", while "abc" throws here
                        // and is only logged.
                        Long.parseLong(url);

                        Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                        intent.putExtra("goods_id", url);
                        // Type 2 banners also pass cate_id "2"; other types send only the goods
                        // id.
                        if (2 == mBanner.getType()) {
                            intent.putExtra("cate_id", "2");
                        }
                        mContext.startActivity(intent);
                    } catch (NumberFormatException nfe) {
                        LogUtils.e(TAG, "can't get target id");
                    }
                }

            }
        });

        Banner mBanner = mDataList.get(position);
        mViewHolder.mTitleView.setText(mBanner.getTitle());
        mViewHolder.mSubTitleView.setText(mBanner.getSub_title());
        mViewHolder.mContentView.setText(mBanner.getRemark());
        // Local banners hold a drawable resource name in the image field, while remote ones hold a
        // path or URL for Picasso to load.
        if (-1 == mBanner.getType()) {
            int drawableId = getDrawableResId(mBanner.getImage_name());
            mViewHolder.mImageView.setImageResource(drawableId);
        } else {
            Picasso.with(mContext)
                    .load(mBanner.getImage_name())
                    .placeholder(R.drawable.defaultphoto)
                    .into(mViewHolder.mImageView);
        }
        return convertView;
    }

    /**
     * Resolves a drawable by its resource name within this app's package. Android returns 0 when
     * no drawable has that name.
     */
    protected int getDrawableResId(String resName) {
        return mContext.getResources().getIdentifier(resName, "drawable",
                mContext.getPackageName());
    }
}
