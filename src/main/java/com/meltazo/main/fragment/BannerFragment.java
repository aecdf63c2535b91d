/*
 * Shows one banner image as a page sized to the screen width, and opens the banner's link in
 * WebViewActivity when tapped. newInstance puts the Banner and its width-to-height ratio into the
 * arguments, onCreate reads them back into fields, and onCreateView loads the image with Picasso
 * and sets the click handler from those fields.
 */
package com.meltazo.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cybezo.R;
import com.meltazo.bean.Banner;
import com.meltazo.main.BaseFragment;
import com.meltazo.main.WebViewActivity;
import com.meltazo.utils.StringUtils;
import com.squareup.picasso.Picasso;

public class BannerFragment extends BaseFragment {
    private Banner mBanner;

    private ImageView mIvBanner;
    private ProgressBar mPbProgress;
    /**
     * Width divided by height; stays 2 when the fragment has no arguments, for example when
     * newInstance got a null banner.
     */
    private float ratio = 2;

    public static BannerFragment newInstance(Banner banner, float widthToHeightRatio) {
        BannerFragment bannerFragment = new BannerFragment();
        // A null banner leaves the fragment without arguments, so the view shows no image and a
        // tap does nothing.
        if (banner != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", banner);
            bundle.putFloat("ratio", widthToHeightRatio);
            bannerFragment.setArguments(bundle);
            // Sets the field at once as well; onCreate reads the ratio from the arguments again,
            // so it is restored when the system recreates the fragment.
            bannerFragment.setRatio(widthToHeightRatio);
        }
        return bannerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is checked separately so that a missing key keeps the field's current value.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("data")) {
                mBanner = bundle.getParcelable("data");
            }
            if (bundle.containsKey("ratio")) {
                ratio = bundle.getFloat("ratio");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_home_banner_pager, container, false);
        mIvBanner = (ImageView) contentView.findViewById(R.id.iv_home_banner_img);

        if (mBanner != null && !StringUtils.isEmpty(mBanner.getImage_name())) {
            // The target is the full screen width and width / ratio high; for example 1080 px at
            // ratio 2 resizes to 1080 x 540, and the fraction is truncated by the int cast.
            int imgWidth = getResources().getDisplayMetrics().widthPixels;
            // Type -1 means image_name names a drawable in the app, resolved by getDrawableResId;
            // any other type treats image_name as a URL.
            if (-1 == mBanner.getType()) {
                int drawableId = getDrawableResId(mBanner.getImage_name());
                Picasso.with(getActivity()).load(drawableId).
                        resize(imgWidth, (int) (imgWidth / ratio)).
                        placeholder(R.drawable.logo_full).
                        into(mIvBanner);
            } else {
                Picasso.with(getActivity()).
                        load(mBanner.getImage_name()).
                        resize(imgWidth, (int) (imgWidth / ratio)).
                        placeholder(R.drawable.logo_full).
                        into(mIvBanner);
            }
        }

        mIvBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type -1 banners, and banners with an empty url, ignore taps.
                if (mBanner != null && -1 != mBanner.getType()){
                    String url = mBanner.getUrl();
                    if (!StringUtils.isEmpty(url)) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("extra_title_str", mBanner.getTitle());
                        intent.putExtra("extra_url", url);
                        startActivity(intent);
                    }
                }
            }
        });

        return contentView;
    }

    public void setRatio(float widthToHeightRatio) {
        ratio = widthToHeightRatio;
    }

}
