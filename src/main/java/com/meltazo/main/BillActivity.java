/*
 * Shows the cash and integral bill pages in a ViewPager under a two-button title bar, and makes
 * paging wrap around at both ends. initViewpager lays out four fragments: a copy of the integral
 * page, the cash page, the integral page and a copy of the cash page. Positions 1 and 2 are the
 * real pages, and 0 and 3 sit at the ends. A title-button click or a swipe selects a page.
 * onPageSelected maps it to its real page in currentIndex, recolors both buttons and sets
 * isChange. When scrolling stops, onPageScrollStateChanged jumps to currentIndex. onStop clears
 * Config.ISFRONT once the app process leaves the foreground.
 */
package com.meltazo.main;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.meltazo.adapter.BillFragmentAdapter;
import com.meltazo.main.fragment.CashBillFragment;
import com.meltazo.main.fragment.YunbiBillFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * <p>Description: 账单查询</p>
 *
 */
public class BillActivity extends BaseActivity {
	/** 现金账单 */
	public static final int CASH_BILL_INDEX = 1;
	
	/** 积分账单 */
	public static final int INTEGRAL_BILL_INDEX = 2;
	
	public static final String TAG = "BillActivity";
	
	//标题栏返回按钮
	private ImageView iv_back = null;
	
	//标题栏
	private TextView tv_yunbill = null;
	private TextView tv_cachbill = null;
	
	private RelativeLayout rl_yunbibill = null;
	private RelativeLayout rl_cashbill = null;
	
	private ViewPager vp_myViewPager = null;
	private ArrayList<Fragment> list = null;
	
	/**
	 * Set by every page selection and cleared by the idle-state jump; while true, the next
	 * SCROLL_STATE_IDLE moves the pager to currentIndex.
	 */
	private boolean isChange = false;
	/**
	 * Real page position derived in onPageSelected: 1 for cash or 2 for integral, never 0 or 3.
	 */
	private int currentIndex;
	/**
	 * 页卡偏移计算用到的常量 <br/>
	 * offset:整体偏移量 <br/>
	 * bmpW:宽度 <br/>
	 */
	private static int offset,bmpW;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bill);
		
		// 初始化
		initViews();
		// 初始化账单页面
		initViewpager();
		super.onCreate(savedInstanceState);
		}
	
	/**
	 * 
	 * <p>Description: 初始化</p>
	 */
	private void initViews(){
		//返回按钮
		iv_back = (ImageView) findViewById(R.id.iv_back);
		
		//标题栏
		tv_yunbill =  (TextView) findViewById(R.id.tv_yunbill);
		tv_cachbill = (TextView) findViewById(R.id.tv_cachbill);
		rl_cashbill = (RelativeLayout) findViewById(R.id.rl_cashbill);//账单查询-现金
		rl_yunbibill = (RelativeLayout) findViewById(R.id.rl_yunbibill);//账单查询-车区币
		
		iv_back.setOnClickListener(this);
		// The listener's index is a pager position, so CASH_BILL_INDEX 1 and INTEGRAL_BILL_INDEX 2
		// double as the positions of the two real pages.
		rl_cashbill.setOnClickListener(new myReleativeListener(CASH_BILL_INDEX));
		rl_yunbibill.setOnClickListener(new myReleativeListener(INTEGRAL_BILL_INDEX));
	}
	
	/**
	 * <p>Description: 初始化账单页面，首尾各多放一页用于循环滑动</p>
	 */
	private void initViewpager(){
		
		vp_myViewPager = (ViewPager) findViewById(R.id.vp_myViewPager);
		
		list = new ArrayList<Fragment>();
		
		Fragment yunbiCopyFragment = new YunbiBillFragment();
		Fragment cashfragment = new CashBillFragment();
		Fragment yunbifragment = new YunbiBillFragment();
		Fragment cashCopyFragment = new CashBillFragment();
		// Order matters: swiping left from cash (1) lands on the integral copy at 0 and is sent on
		// to 2, and swiping right from integral (2) lands on the cash copy at 3 and is sent on to
		// 1.
		list.add(yunbiCopyFragment);
		list.add(cashfragment);
		list.add(yunbifragment);
		list.add(cashCopyFragment);
		
		vp_myViewPager.setAdapter(new BillFragmentAdapter(getSupportFragmentManager(), list));
		
		vp_myViewPager.setOnPageChangeListener(new myOnPageChangeListener());
		
		Intent intent = getIntent();
		// Picks the starting page and defaults to the cash page at position 1; callers pass 1 or
		// 2, the positions of the real pages.
		int index = intent.getIntExtra("extra_int", CASH_BILL_INDEX);
		vp_myViewPager.setCurrentItem(index);
	}
	
	/**
	 * Click handler for the two title buttons. The clicked view's id decides which button takes
	 * the main color with white text while the other turns white with black text; index is the
	 * pager position to show.
	 */
	public class myReleativeListener implements View.OnClickListener{
		
		private int index = 0;
		public myReleativeListener(int i){
			index = i;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_cashbill:
				
				rl_cashbill.setBackgroundColor(getResources().getColor(R.color.main));
				tv_cachbill.setTextColor(Color.parseColor("#ffffff"));
				rl_yunbibill.setBackgroundColor(Color.parseColor("#ffffff"));
				tv_yunbill.setTextColor(Color.parseColor("#000000"));
				vp_myViewPager.setCurrentItem(index);
				break;
			case R.id.rl_yunbibill:
				
				rl_yunbibill.setBackgroundColor(getResources().getColor(R.color.main));
				tv_yunbill.setTextColor(Color.parseColor("#ffffff"));
				rl_cashbill.setBackgroundColor(Color.parseColor("#ffffff"));
				tv_cachbill.setTextColor(Color.parseColor("#000000"));
				vp_myViewPager.setCurrentItem(index);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * <p>Description: 页面切换时更新标题栏选中状态，并在首尾页跳回对应的实际页面</p>
	 */
	public class myOnPageChangeListener implements ViewPager.OnPageChangeListener{
		private int one = offset * 2 + bmpW;// 页卡1->页卡2 偏移量
		
	
		@Override
		public void onPageScrollStateChanged(int arg0) {
			// The jump runs only after the scroll animation ends, and without animation, so a
			// copy page is replaced by its real twin without a visible move.
			if(arg0 == ViewPager.SCROLL_STATE_IDLE){
				if(isChange){
					isChange = false;
					vp_myViewPager.setCurrentItem(currentIndex, false);
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			
			Log.e(TAG, "当前position："+position);
			// currentIndex is logged before this call updates it, so the value is the previously
			// selected real page.
			Log.e(TAG, "应显示第"+currentIndex+"页");
			
			// Worked mapping: position 0 gives currentIndex 2, position 3 gives 1, and positions 1
			// and 2 map to themselves.
			if(position < CASH_BILL_INDEX){
				currentIndex = INTEGRAL_BILL_INDEX;
			}
			else if(position > INTEGRAL_BILL_INDEX){
				currentIndex = CASH_BILL_INDEX;
			}else{
				currentIndex = position;
			}
			
			
			if(currentIndex == CASH_BILL_INDEX){
				rl_cashbill.setBackgroundColor(getResources().getColor(R.color.main));
				tv_cachbill.setTextColor(Color.parseColor("#ffffff"));
				rl_yunbibill.setBackgroundColor(Color.parseColor("#ffffff"));
				tv_yunbill.setTextColor(Color.parseColor("#000000"));
			}
			else{
				rl_yunbibill.setBackgroundColor(getResources().getColor(R.color.main));
				tv_yunbill.setTextColor(Color.parseColor("#ffffff"));
				rl_cashbill.setBackgroundColor(Color.parseColor("#ffffff"));
				tv_cachbill.setTextColor(Color.parseColor("#000000"));
			}
			
			// Set even when the position is already a real page; the idle-state jump then
			// re-selects the same item without animation.
			isChange = true;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		// This method only clears the flag. Whether the app went to the background is read from
		// the running process list, not from this activity's own state.
		if(!isAppOnForeground()){
			Config.ISFRONT = false;
			Log.e(TAG, "ISFRONT:"+Config.ISFRONT);
		}
		if(Config.ISFRONT){
			Log.e(TAG, "页面stop，但未进入后台");
		}else{
			Log.e(TAG, "页面stop，并且进入了后台");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Looks for a process whose name equals the package name and whose importance is
	 * IMPORTANCE_FOREGROUND; a null process list counts as background, and the loop checks every
	 * entry without stopping early.
	 */
	@Override
	public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
		boolean isonForeground = false;
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
        	return false;
        	
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            	isonForeground = true;
            }
        }
        return isonForeground;
    } 
}
