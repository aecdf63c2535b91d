/*
 * Auto-advancing pager of banners. BannerAdapter turns each Banner in mBannerList into a
 * BannerFragment page, and PageControlBar dots follow the selected page. While attached, mNextPage
 * reposts itself every 3 s and advances with wrap-around; dragging removes it and returning to
 * idle posts it again. initialize must run before clear or addData, because onDataChanged uses
 * mAdapter. The ViewPager gets a generated id, which is saved and restored so recreated fragments
 * find their container.
 */
package com.meltazo.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.cybezo.R;
import com.meltazo.bean.Banner;
import com.meltazo.main.fragment.BannerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播器：ViewPager 的每一页是一个 BannerFragment，底部 PageControlBar 指示当前页，每3秒自动翻页。
 * 使用前先调用 initialize 传入 FragmentManager 和宽高比，再用 clear/addData 更新数据。
 */
public class BannerView extends FrameLayout {

    private static final long PAGE_AUTO_PLAY_DELAY = 3000;

    private ViewPager mViewPager;
    private PageControlBar mPageControlBar;
    private BannerAdapter mAdapter;
    private final List<Banner> mBannerList = new ArrayList<>();
    /**
     * Width-to-height ratio handed to each new fragment; it stays 2 until initialize sets it.
     */
    private float mRatio = 2;

    private final Handler mHandler = new Handler();
    /**
     * Example: with 3 banners on page 2 the pager moves to page 0. With 0 or 1 banners it only
     * reposts itself.
     */
    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            int count = mBannerList.size();
            if (count > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count);
            }
            // Reposts itself unconditionally, so the chain runs until onDetachedFromWindow or a
            // scroll-state change removes it.
            mHandler.postDelayed(this, PAGE_AUTO_PLAY_DELAY);
        }
    };

    public BannerView(Context context) {
        super(context);
        initView(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_home_banner, this);
        mViewPager = (ViewPager) findViewById(R.id.vp_home_banner);
        mPageControlBar = (PageControlBar) findViewById(R.id.pcb_home_banner_indicator);
        // 同一个 FragmentManager 下可能同时有多个 BannerView，每个 ViewPager 需要不同的容器 id
        mViewPager.setId(View.generateViewId());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the selected dot in step with the page, for both swipes and auto-advance.
                mPageControlBar.setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 拖动时暂停自动翻页，停下后重新计时
                mHandler.removeCallbacks(mNextPage);
                // The timer is always removed first and reposted only on IDLE, so none is pending
                // while the pager is dragging or settling.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mHandler.postDelayed(mNextPage, PAGE_AUTO_PLAY_DELAY);
                }
            }
        });
    }

    /**
     * @param fm                 承载 BannerFragment 的 FragmentManager
     * @param widthToHeightRatio 图片宽高比
     */
    public void initialize(FragmentManager fm, float widthToHeightRatio) {
        // The ratio applies to fragments created from now on. setAdapter requires the ViewPager
        // built in initView.
        mRatio = widthToHeightRatio;
        mAdapter = new BannerAdapter(fm);
        mViewPager.setAdapter(mAdapter);
    }

    public void clear() {
        mBannerList.clear();
        onDataChanged();
    }

    public void addData(List<Banner> banners) {
        // Appends to the existing list; to replace the banners, call clear first.
        mBannerList.addAll(banners);
        onDataChanged();
    }

    private void onDataChanged() {
        // getItemPosition returns POSITION_NONE, so this rebuilds every page. setPageCount leaves
        // no dot selected, so the current item is reselected afterwards.
        mAdapter.notifyDataSetChanged();
        mPageControlBar.setPageCount(mBannerList.size());
        mPageControlBar.setCurrentPage(mViewPager.getCurrentItem());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the super state under "super" and the pager id under "pager_id";
        // onRestoreInstanceState casts the state back to Bundle and reads both keys.
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putInt("pager_id", mViewPager.getId());
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        // 重建后沿用原来的容器 id，系统恢复的 BannerFragment 才能回到这个 ViewPager
        mViewPager.setId(bundle.getInt("pager_id"));
        // The saved id is put back before the super state is handed on.
        super.onRestoreInstanceState(bundle.getParcelable("super"));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a repeated attach from running two auto-advance chains.
        mHandler.removeCallbacks(mNextPage);
        mHandler.postDelayed(mNextPage, PAGE_AUTO_PLAY_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mNextPage);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends FragmentStatePagerAdapter {

        BannerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new fragment on each call from the banner at position and the current
            // mRatio.
            return BannerFragment.newInstance(mBannerList.get(position), mRatio);
        }

        @Override
        public int getCount() {
            return mBannerList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // 数据更新后重新生成所有页面
            return PagerAdapter.POSITION_NONE;
        }
    }
}
