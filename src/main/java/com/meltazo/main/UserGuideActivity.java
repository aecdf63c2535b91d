/*
 * Runs a three-page image guide that moves forward on its own every 3000 ms and then opens
 * LoginActivity. A single delayed MSG_NEXT_PAGE message acts as the timer. onResume, onPause and
 * the pager's scroll-state callback post it or remove it, checking hasMessages first so only one
 * is pending. handleMessage either moves to the next page or, on the last page, starts
 * LoginActivity with this Intent's extras and finishes. The page indicator follows onPageSelected.
 */
package com.meltazo.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.cybezo.R;
import com.meltazo.widget.PageControlBar;

public class UserGuideActivity extends BaseActivity implements Handler.Callback {

    private static final int MSG_NEXT_PAGE = 0;
    /**
     * Delay in milliseconds between automatic page turns, and before leaving the last page.
     */
    private static final int PAGE_AUTO_PAY_DELAY = 3000;

    /**
     * Built with this activity as its Callback, so delayed messages go to handleMessage on the
     * thread that creates the activity.
     */
    private final Handler mHandler = new Handler(this);
    private ViewPager mViewPager;
    private PageControlBar mPageControlBar;

    private GuideAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);

        initView();
    }

    @Override
    protected void onResume() {
        // initView has already posted a message during onCreate, so this check keeps the first
        // resume from adding a second timer.
        if (!mHandler.hasMessages(MSG_NEXT_PAGE)) {
            mHandler.sendEmptyMessageDelayed(MSG_NEXT_PAGE, PAGE_AUTO_PAY_DELAY);
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Removing the pending message stops the pages from advancing or launching LoginActivity
        // while the activity is paused.
        if (mHandler.hasMessages(MSG_NEXT_PAGE)) {
            mHandler.removeMessages(MSG_NEXT_PAGE);
        }
        super.onPause();
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean ret = true;
        switch (msg.what) {
            case MSG_NEXT_PAGE: {
                // With 3 pages, items 0 and 1 move one page forward; on item 2 the test 2 < 2
                // fails, so the guide ends. A null pager or adapter also ends the guide.
                if (mViewPager != null && mAdapter != null
                        && mViewPager.getCurrentItem() < (mAdapter.getCount() - 1)) {
                    // No new message is posted here; the smooth scroll ends in the idle scroll
                    // state, and that callback posts the next tick.
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                } else {
                    // 结束
                    startActivity(new Intent(this, LoginActivity.class).putExtras(getIntent()));
                    finish();
                }
            }
            break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    private class GuideAdapter extends FragmentStatePagerAdapter {

        /**
         * One guide page per drawable, so the array length is the page count.
         */
        private int[] mmGuideImageResId = new int[]{R.drawable.img_guide1, R.drawable.img_guide2, R.drawable.img_guide3};

        public GuideAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The second argument is true only for the last index, which is 2 with three images.
            return FragmentUserGuidePage.newInstance(mmGuideImageResId[position],
                    position == getCount() - 1);
        }

        @Override
        public int getCount() {
            return mmGuideImageResId.length;
        }
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.vp_user_guide);
        mPageControlBar = (PageControlBar) findViewById(R.id.pcb_user_guide_indicator);

        mAdapter = new GuideAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mPageControlBar.setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 (dragging) cancels the pending turn so it cannot happen during a swipe.
                // State 0 (idle) posts a new one, so each page gets a full 3000 ms after any
                // scroll, whether automatic or by hand.
                if (1 == state) {
                    if (mHandler.hasMessages(MSG_NEXT_PAGE)) {
                        mHandler.removeMessages(MSG_NEXT_PAGE);
                    }
                } else if (state == 0) {
                    if (!mHandler.hasMessages(MSG_NEXT_PAGE)) {
                        mHandler.sendEmptyMessageDelayed(MSG_NEXT_PAGE, PAGE_AUTO_PAY_DELAY);
                    }
                }
            }
        });

        mPageControlBar.setPageCount(mAdapter.getCount());

        // Starts the first 3000 ms timer during onCreate; onResume sees it pending and does not
        // post another.
        mHandler.sendEmptyMessageDelayed(MSG_NEXT_PAGE, PAGE_AUTO_PAY_DELAY);

        mViewPager.setCurrentItem(0);
        mPageControlBar.setCurrentPage(0);
    }
}
