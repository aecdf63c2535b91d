/*
 * Feeds a list of area oil cards into an AdapterView, drawing each as a card image with a
 * formatted name and, when the user holds that card type, its card number. The user's own cards
 * come from a map keyed by card type, set through setmUserOilCardMap. A state of "1" or "2" counts
 * as applied, and that test is repeated when a row is drawn, when its image finishes loading and
 * when it is tapped. getView tags each image with its position, and the shared loading listener
 * reads that tag back in displayLoadedImage to pick full colour or greyscale before making the
 * image visible. Taps are passed on by position to an OnCardClickListener, which must be set
 * before any card is tapped.
 */
package com.meltazo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybezo.R;
import com.meltazo.bean.AreaOilCard;
import com.meltazo.bean.OilCard;
import com.meltazo.utils.LogUtils;
import com.meltazo.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class OilCardViewFlipperAdapter extends BaseAdapter {
    private static final String TAG = "OilCard";

    /**
     * One card per position; when null, getCount reports zero and getItem returns null.
     */
    private ArrayList<AreaOilCard> mAreaCardList;
    /**
     * The user's cards, matched to area cards through oc_type; while this is null, no card counts
     * as applied.
     */
    private HashMap<String, OilCard> mUserOilCardMap;
    private Context mContext;
    private ImageLoader mImageLoader;
    /**
     * Read once in the constructor and filled with a card's name and sub-name in getView.
     */
    private String cardNameFormat;

    private OnCardClickListener mOnCardClickListener;

    /**
     * Passed to displayImage in getView. Failures are only logged by reason, and a finished load
     * hands the view and bitmap to displayLoadedImage, which chooses the colour filter.
     */
    private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            switch (failReason.getType()) {
                case IO_ERROR:
                    LogUtils.e(TAG, "本地缓存失败");
                    break;
                case DECODING_ERROR:
                    LogUtils.e(TAG, "解析出错");
                    break;
                case NETWORK_DENIED:
                    LogUtils.e(TAG, "网络连接失败");
                    break;
                case OUT_OF_MEMORY:
                    LogUtils.e(TAG, "内存不足");
                    break;
                case UNKNOWN:
                    LogUtils.e(TAG, "加载失败");
                    break;
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            displayLoadedImage(view, loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    public OilCardViewFlipperAdapter(ArrayList<AreaOilCard> mAreaCardList, Context mContext) {
        this.mAreaCardList = mAreaCardList;
        this.mContext = mContext;

        // Must run before any getView call, because getView uses mImageLoader directly.
        initImageLoader();

        cardNameFormat = mContext.getResources().getString(R.string.str_oil_card_name_format);
    }

    public int getCount() {
        if (mAreaCardList != null) {
            return mAreaCardList.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns null when there is no list or when position is at or past the end.
     */
    public AreaOilCard getItem(int position) {
        if (mAreaCardList == null || position >= mAreaCardList.size()) {
            return null;
        } else {
            return mAreaCardList.get(position);
        }
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycled views keep the state of an earlier card, so the tick, the number and the image are
     * hidden before binding. The image stays hidden until displayLoadedImage has chosen its
     * filter.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_oil_card_list, null);
        }
        View cardImageLayout = convertView.findViewById(R.id.rl_oil_card);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_oil_card);
        TextView textViewCardName = (TextView) convertView.findViewById(R.id.tv_oil_card_name);
        TextView textViewCardSn = (TextView) convertView.findViewById(R.id.tv_card_number);
        ImageView checkImageView = (ImageView) convertView.findViewById(R.id.iv_card_tick);
        checkImageView.setVisibility(View.INVISIBLE);
        textViewCardSn.setVisibility(View.INVISIBLE);

        // The position tag lets displayLoadedImage and the click handler find this image's card
        // later, after the load completes or the view has been rebound.
        imageView.setTag(position);
        imageView.setVisibility(View.INVISIBLE);


        // Positions past the list go to the else branch, which clears the name and drops the click
        // handler.
        if (position < getCount()) {
            /**
             * 设置卡号信息
             */
            boolean isApply = false;
            String oilCardType = mAreaCardList.get(position).getOc_type();

            // Example: a user card of this oc_type with state "1" or "2" shows its number; any
            // other state, or no entry in the map, keeps the number hidden.
            if (mUserOilCardMap != null && mUserOilCardMap.get(oilCardType) != null) {
                String state = mUserOilCardMap.get(oilCardType).getOc_state();
                if ("2".equals(state) || "1".equals(state)) {
                    isApply = true;
                }
            }

            if (isApply) {
                String cardNumber = mUserOilCardMap.get(oilCardType).getOc_card_number();
                // An applied card with an empty number keeps the number view hidden.
                if (!StringUtils.isEmpty(cardNumber)) {
                    textViewCardSn.setText(String.format(Locale.CHINA,
                            mContext.getString(R.string.str_oil_card_number), cardNumber));
                    textViewCardSn.setVisibility(View.VISIBLE);
                }
            }

            AreaOilCard oilCard = mAreaCardList.get(position);
            // The listener, not this call, sets the colour filter and visibility once the bitmap
            // arrives.
            mImageLoader.displayImage(oilCard.getCard_pic(), imageView, mImageLoadingListener);
            textViewCardName.setText(String.format(cardNameFormat, oilCard.getCard_name(),
                    oilCard.getCard_sub_name()));

            // The handler reads the position from the image tag rather than capturing the
            // parameter, so it always acts on the card currently bound to this view.
            cardImageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isApply = false;

                    ImageView imageView = (ImageView) v.findViewById(R.id.iv_oil_card);
                    ImageView checkImageView = (ImageView) v.findViewById(R.id.iv_card_tick);
                    int position = (Integer) imageView.getTag();
                    AreaOilCard oilCard = getItem(position);
                    String oilCardType = oilCard.getOc_type();
                    if (mUserOilCardMap != null && mUserOilCardMap.get(oilCardType) != null) {
                        String state = mUserOilCardMap.get(oilCardType).getOc_state();
                        // State "2" shows the tick and state "1" shows an in-progress toast; both
                        // count as applied and leave the image's filter unchanged.
                        if ("2".equals(state)) {
                            checkImageView.setVisibility(View.VISIBLE);
                            isApply = true;
                        } else if ("1".equals(state)) {
                            Toast.makeText(mContext, "申请处理中...", Toast.LENGTH_SHORT).show();
                            isApply = true;
                        }
                    }

                    // A card that is not applied was drawn grey by displayLoadedImage; setting
                    // saturation 1 restores full colour once it is tapped.
                    if (!isApply) {
                        //恢复该ImageView的原始色彩
                        ColorMatrix cm = new ColorMatrix();
                        cm.setSaturation(1f);
                        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
                        imageView.setColorFilter(filter);
                    }
                    // Runs for every tap, applied or not, and passes the tag-derived position,
                    // which getItem maps back to the card.
                    mOnCardClickListener.onCardClick(position);
                }
            });
        } else {
            // A position past the list shows an empty name and drops any click handler left over
            // from an earlier bind.
            textViewCardName.setText("");
            cardImageLayout.setOnClickListener(null);
        }

        return convertView;
    }

    protected int getDrawableResId(String pictureFileName) {
        return mContext.getResources().getIdentifier(pictureFileName, "drawable",
                mContext.getPackageName());
    }

    public ArrayList<AreaOilCard> getmAreaCardList() {
        return mAreaCardList;
    }

    /**
     * Only replaces the reference; the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setmAreaCardList(ArrayList<AreaOilCard> mAreaCardList) {
        this.mAreaCardList = mAreaCardList;
    }

    public HashMap<String, OilCard> getmUserOilCardMap() {
        return mUserOilCardMap;
    }

    /**
     * The map is read on each bind, image load and tap, so a new map affects only what is drawn or
     * tapped afterwards unless the caller notifies the view.
     */
    public void setmUserOilCardMap(HashMap<String, OilCard> mUserOilCardMap) {
        this.mUserOilCardMap = mUserOilCardMap;
    }

    public void setOnCardClickListener(OnCardClickListener onCardClickListener) {
        this.mOnCardClickListener = onCardClickListener;
    }

    /**
     * Re-checks the card state at load time, since the map may have changed since getView ran.
     * Saturation 1 keeps the bitmap's colours, while 0 turns it fully grey.
     */
    private void displayLoadedImage(View view, Bitmap loadedImage) {
        boolean isApply = false;

        int position = (Integer) view.getTag();
        AreaOilCard oilCard = getItem(position);
        String oilCardType = oilCard.getOc_type();
        if (mUserOilCardMap != null && mUserOilCardMap.get(oilCardType) != null) {
            String state = mUserOilCardMap.get(oilCardType).getOc_state();
            if ("2".equals(state) || "1".equals(state)) {
                isApply = true;
            }
        }


        ColorMatrix cm = new ColorMatrix();
        if (isApply) {
            cm.setSaturation(1f);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
            ((ImageView) view).setColorFilter(filter);
        } else {
            //未申请的卡片置灰显示
            cm.setSaturation(0f);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
            ((ImageView) view).setColorFilter(filter);
        }
        // Reverses the INVISIBLE set in getView, so the image appears only after its filter is
        // chosen.
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Builds display options (memory and disk caching, ARGB_8888, in-sample integer scaling, a 100
     * ms fade-in) and a configuration with five loader threads, then initialises the library's
     * singleton loader with them.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new FadeInBitmapDisplayer(100)).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .memoryCacheExtraOptions(640, 480)
                .threadPoolSize(5)
                .memoryCacheSize(1024)
                .denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(config);
    }

    /**
     * 卡片点击接口
     */
    public interface OnCardClickListener {
        /**
         * Receives the tapped card's list position, which getItem maps back to the AreaOilCard.
         */
        void onCardClick(int position);
    }
}
