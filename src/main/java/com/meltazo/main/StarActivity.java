/*
 * Two-tab screen for VIP and mall pages on a ViewPager with four fragments ordered mall, VIP,
 * mall, VIP, so swiping past either end appears to wrap around. Tapping a header moves the pager
 * through myReleativeListener. myOnPageChangeListener maps the edge pages 0 and 3 back to the
 * middle pages 1 and 2, jumps there without animation once scrolling stops, and recolors the
 * headers.
 */
package com.meltazo.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.adapter.StarFragmentAdapter;
import com.meltazo.main.fragment.StarMallFragment;
import com.meltazo.main.fragment.StarVipFragment;

import java.util.ArrayList;

@Deprecated
public class StarActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "StarActivity";
    /**
     * Pager position of the VIP page; SECOND_INDEX is the mall page, while 0 and 3 are wrap-around
     * copies.
     */
    private final int FIRST_INDEX = 1;
    private static int offset = 0;// 动画图片偏移量
    private static int bmpW;// 动画图片宽度
    private final int SECOND_INDEX = 2;
    private ViewPager vp_myViewPager;// 页面容器
    private RelativeLayout rl_starmall;
    private RelativeLayout rl_starvip;
    private ImageView iv_back;// 返回按钮
    private ArrayList<Fragment> list;// Fragment集合
    /**
     * Set by onPageSelected and consumed once scrolling becomes idle, so each selection triggers
     * at most one corrective jump.
     */
    private boolean isChange = false;
    private TextView tv_vip;
    private TextView tv_mall;
    /**
     * The middle page (1 or 2) the pager should settle on after the latest selection.
     */
    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, hence this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_star);
        initViews();
        initViewPager();
        super.onCreate(savedInstanceState);
    }

    private void initViewPager() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        vp_myViewPager = (ViewPager) findViewById(R.id.vp_myViewPager);
        list = new ArrayList<Fragment>();

        Fragment mall = new StarMallFragment();
        Fragment vip = new StarVipFragment();
        Fragment mallCopy = new StarMallFragment();
        Fragment vipCopy = new StarVipFragment();

        // Order matters: positions 0 and 3 are copies whose selection is redirected to 2 and 1.
        list.add(mall);
        list.add(vip);
        list.add(mallCopy);
        list.add(vipCopy);
        vp_myViewPager.setAdapter(new StarFragmentAdapter(
                getSupportFragmentManager(), list));
        // Starts on the VIP page so there is a page to swipe into on either side.
        vp_myViewPager.setCurrentItem(FIRST_INDEX);// 设置初始界面

        vp_myViewPager
                .setOnPageChangeListener(new myOnPageChangeListener());// 设置滑动监听
        iv_back.setOnClickListener(this);
    }

    private void initViews() {
        tv_vip = (TextView) findViewById(R.id.tv_vip);
        tv_mall = (TextView) findViewById(R.id.tv_mall);
        rl_starvip = (RelativeLayout) findViewById(R.id.rl_starvip);
        rl_starmall = (RelativeLayout) findViewById(R.id.rl_starmall);
        // The VIP header targets position 1 and the mall header position 2.
        rl_starvip.setOnClickListener(new myReleativeListener(FIRST_INDEX));
        rl_starmall.setOnClickListener(new myReleativeListener(SECOND_INDEX));
    }

    /**
     * Moves the pager to its stored index, then shows the tapped header in the main color with
     * white text and the other header in white with black text.
     */
    public class myReleativeListener implements View.OnClickListener {
        private int index = 0;

        public myReleativeListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_starvip:
                    rl_starvip
                            .setBackgroundColor(getResources().getColor(R.color.main));
                    tv_vip.setTextColor(getResources().getColor(R.color.white));
                    vp_myViewPager.setCurrentItem(index);
                    rl_starmall
                            .setBackgroundColor(getResources().getColor(R.color.white));
                    tv_mall.setTextColor(getResources().getColor(R.color.black));
                    break;
                case R.id.rl_starmall:
                    rl_starmall
                            .setBackgroundColor(getResources().getColor(R.color.main));
                    tv_mall.setTextColor(getResources().getColor(R.color.white));
                    vp_myViewPager.setCurrentItem(index);
                    rl_starvip
                            .setBackgroundColor(getResources().getColor(R.color.white));
                    tv_vip.setTextColor(getResources().getColor(R.color.black));
                    break;
                default:
                    break;
            }
        }

    }

    // 定义ViewPager页面切换监听
    public class myOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private int one = offset * 2 + bmpW;// 两个相邻页面的偏移量

        public myOnPageChangeListener() {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // After a swipe settles, jumps without animation to the mapped middle page; for pages
            // 1 and 2 this lands on the page already shown.
            if ((state == ViewPager.SCROLL_STATE_IDLE) && isChange) {
                isChange = false;
                vp_myViewPager.setCurrentItem(currentIndex, false);// 取消动画效果
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {// 有两种情况会调用此方法:滑动改变、点击改变
            Log.e(TAG, "当前position：" + position);
            Log.e(TAG, "应显示第" + currentIndex + "页");
            // Example: swiping left from 1 lands on 0, a mall copy, so the target becomes 2, the
            // other mall page; swiping right from 2 reaches 3 and maps to 1.
            if (position < FIRST_INDEX) {// 向左滑动到第一张
                currentIndex = SECOND_INDEX;// 设置跳转索引
            } else if (position > SECOND_INDEX) {// 向右滑动到最后一张
                currentIndex = FIRST_INDEX;
            } else {
                currentIndex = position;
            }
            // Header colors follow the mapped page, so an edge copy highlights the same tab as its
            // middle twin.
            if (currentIndex == FIRST_INDEX) {
                rl_starvip.setBackgroundColor(getResources().getColor(R.color.main));
                tv_vip.setTextColor(getResources().getColor(R.color.white));
                rl_starmall
                        .setBackgroundColor(getResources().getColor(R.color.white));
                tv_mall.setTextColor(getResources().getColor(R.color.black));
            } else {
                rl_starmall.setBackgroundColor(getResources().getColor(R.color.main));
                tv_mall.setTextColor(getResources().getColor(R.color.white));
                rl_starvip.setBackgroundColor(getResources().getColor(R.color.white));
                tv_vip.setTextColor(getResources().getColor(R.color.black));
            }
            isChange = true;
        }

    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled here, and it closes the screen.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }
}
