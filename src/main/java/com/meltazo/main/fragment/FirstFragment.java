/*
 * Builds the home screen: a top banner carousel, a three-column menu grid filtered by the current
 * member, and two flipping ad panels side by side below it. onCreate sets up the shared image
 * loader and reads the app config; onCreateView inflates the layout and initViews sizes each
 * widget from the screen width, fills the grid and wires its clicks. The banner lists are fields
 * shared between the views and the network callbacks: loadBannerData sends one request per
 * position, and each reply refills the list for that position and refreshes its view. Menu taps
 * open a screen only when util.isLogin reports a login, and are routed by URL type and item id.
 */
package com.meltazo.main.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterViewFlipper;
import android.widget.GridView;
import android.widget.Toast;

import com.cybezo.R;
import com.meltazo.adapter.AdapterViewFlipperAdapter;
import com.meltazo.adapter.MainMenuAdapter;
import com.meltazo.bean.AppConfigData;
import com.meltazo.bean.Banner;
import com.meltazo.bean.MemberInfo;
import com.meltazo.bean.req.ProjectHomeListReq;
import com.meltazo.bean.resp.HomeBannerResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.main.ActivitiesSecondLevelActivity;
import com.meltazo.main.BaseFragment;
import com.meltazo.main.BusinessCenterActivity;
import com.meltazo.main.CarMarketActivity;
import com.meltazo.main.CarOwnerFacilitatorActivity;
import com.meltazo.main.CarServicesSecondLevelActivity;
import com.meltazo.main.CrowdfundingActivity;
import com.meltazo.main.HouseMarketActivity;
import com.meltazo.main.ImagePlaceHolderActivity;
import com.meltazo.main.MallActivity;
import com.meltazo.main.MotorHomesActivity;
import com.meltazo.main.OilCardListActivity;
import com.meltazo.main.SecondLevelMenuActivity;
import com.meltazo.main.WebViewActivity;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.utils.util;
import com.meltazo.widget.BannerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 *
 */
public class FirstFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * 图片加载核心类
	 */
	private ImageLoader mImageLoader;

	/**
	 * Menu items actually placed in the grid, after the member filter and the padding with empty
	 * items; this list object is handed to MainMenuAdapter.
	 */
	private List<AppConfigData.AppMenu> menuArray = new ArrayList<AppConfigData.AppMenu>();

	private BannerView mBannerView;

	/**
	 * Top carousel data, filled by the position 1 reply; if it still holds items when the view is
	 * rebuilt, initViews reuses it instead of requesting again.
	 */
	private List<Banner> mBannerList = new ArrayList<Banner>();

	private AdapterViewFlipper avf_home_left;
	private AdapterViewFlipper avf_home_right;
	private AdapterViewFlipperAdapter mFlipperAdapterLeft;
	private AdapterViewFlipperAdapter mFlipperAdapterRight;
	/**
	 * Backing lists for the left and right flippers, filled by the position 2 and 3 replies; the
	 * adapters are built on these list objects, so replies clear and refill them in place rather
	 * than replacing them.
	 */
	private List<Banner> mBottomBannerList1 = new ArrayList<Banner>();
	private List<Banner> mBottomBannerList2 = new ArrayList<Banner>();

	private MainMenuAdapter mMainMenuAdapter;
	private AppConfigData mConfigData;
	private GridView gv_main_menu;
	private int screenWidth;
	/**
	 * 进入登录页面请求码
	 */
	public static final int REQUEST_TOLOGIN = 10;
	public static final int RESULT_TOLOGIN = 11;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initImageLoader();
		// initViews reads the main menu array from this config, so it must be loaded here;
		// onCreateView runs after onCreate in the fragment lifecycle.
		mConfigData = PublicUtils.loadAppConfigData(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View firstlayout = inflater.inflate(R.layout.fragment_first,
				container, false);
		Log.i("FirstFragment", "已将fragment和视图绑定");
		initViews(firstlayout);
		return firstlayout;
	}

	/**
	 * 初始化图片加载配置
	 */
	private void initImageLoader() {
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory;
		// images are cached in memory and on disk and fade in over 100 ms.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new FadeInBitmapDisplayer(100)).build();
		// Decoded images kept in memory are limited to 640x480, loading uses three threads, and
		// the memory cache size is 2 * 1024 = 2048 bytes.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				getActivity()).memoryCacheExtraOptions(640, 480)
				.threadPoolSize(3)
				.memoryCacheSize(2 * 1024)
				.denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(options).build();
		// ImageLoader is a process-wide singleton, so this configures the instance used by every
		// screen that calls getInstance.
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(configuration);
	}

	/**
	 * 初始化各视图控件
	 *
	 * @param firstlayout
	 *            首页布局文件
	 */
	private void initViews(View firstlayout) {
		// ViewPager完成轮播图
		mBannerView = (BannerView) firstlayout.findViewById(R.id.bv_home_banner);
		mBannerView.initialize(getFragmentManager(), 2.0f);

		// 设置ViewPager的高为：屏幕宽度 ／ 2
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ViewGroup.LayoutParams lp = mBannerView.getLayoutParams();
		// A view with no layout params gets new ones here so the height below can still be set.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// Gives the carousel a 2:1 frame; for example a 1080 px wide screen makes it 540 px tall.
		lp.height = dm.widthPixels / 2;
		mBannerView.setLayoutParams(lp);

		// 获取轮播图片
		if (mBannerList.isEmpty()) {
			// First creation requests all three slots: 1 for the top carousel, 2 for the left
			// flipper, 3 for the right one.
			loadBannerData(1);
			loadBannerData(2);
			loadBannerData(3);
		} else {
			// In this branch the bottom lists are not requested again; setUpAdViewFlipper later
			// builds new adapters over the same lists.
			mBannerView.addData(mBannerList);
		}

		// 主界面菜单
		gv_main_menu = (GridView) firstlayout
				.findViewById(R.id.gv_main_menu);
		// 获取菜单数据
		List<AppConfigData.AppMenu> menuDatas = mConfigData.getMainMenuArray();
		MemberInfo memberInfo = MemberInfoManager.getInstance()
				.getCurrentMemberInfo();
		// Cleared first so a rebuilt view does not add the menu items a second time.
		menuArray.clear();
		for (AppConfigData.AppMenu menu : menuDatas) {
			// An item is hidden only when a member is logged in, that member's is_store is
			// non-empty and equals "0", and the item's is_store is "1"; every other case,
			// including no member, keeps it.
			if (memberInfo == null
					|| StringUtils.isEmpty(memberInfo.getIs_store())
					|| !memberInfo.getIs_store().equals("0") || !"1"
							.equals(menu.getIs_store())) {
				menuArray.add(menu);

			}
		}
		// 补齐菜单为3的倍数
		if (menuArray.size() % 3 > 0) {
			// Fills the last row; for example 7 items give 7 % 3 = 1, so 2 empty items are added
			// for a total of 9.
			int emptyItemCount = 3 - menuArray.size() % 3;
			for (int i = 0; i < emptyItemCount; i++) {
				menuArray.add(new AppConfigData.AppMenu());
			}
		}
		gv_main_menu.setNumColumns(3);
		mMainMenuAdapter = new MainMenuAdapter(getActivity(),
				dm.widthPixels / 5, menuArray);
		gv_main_menu.setAdapter(mMainMenuAdapter);
		gv_main_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The login check comes before any routing, so a logged-out tap only shows a
				// toast.
				if (!util.isLogin(getActivity())) {
					Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT)
							.show();
				} else {
					String type = mMainMenuAdapter.getItem(position)
							.getUrlType();
					// Index in the full config list, not the grid position, since the filter can
					// drop items; it relies on AppMenu equality, and an item not found there gives
					// -1.
					int menuIndex = mConfigData.getMainMenuArray().indexOf(mMainMenuAdapter.getItem(position));
					// Type "3" items are routed by their id; any id not matched below opens
					// ImagePlaceHolderActivity with the item's image URL and phone string.
					if ("3".equals(type)) {
						String itemId = mMainMenuAdapter.getItem(position)
								.getId();
						if (itemId.equalsIgnoreCase("1001")) { //购买加油卡
							callBuyOilCad();
						} else if (itemId.equals("1008")) { //业务中心
							Intent intent = new Intent(getActivity(),
									BusinessCenterActivity.class);
							intent.putExtra("position", menuIndex);
							startActivity(intent);
						} else if (itemId.equals("1009")) { //车主服务
							Intent intent = new Intent(getActivity(),
									CarOwnerFacilitatorActivity.class);
							Bundle bundle = new Bundle();
							intent.putExtra("title", mMainMenuAdapter.getItem(position).getTitle());
							startActivity(intent);
						} else if ("1024".equals(itemId)) {
							Intent intent = new Intent(getActivity(), WebViewActivity.class);
							intent.putExtra("extra_title_str", mMainMenuAdapter.getItem(position).getTitle());
							String url = mMainMenuAdapter.getItem(position)
									.getUrl();
							// An empty menu URL falls back to a fixed page address.
							if (StringUtils.isEmpty(url)) {
								url = "http://app.shop.example//wap/tmpl/zero/list.html";
							}
							intent.putExtra("extra_url",
									url);
							startActivity(intent);
						} else if ("1010".equals(itemId)) { //爱车专场
							Intent intent = new Intent(getActivity(),
									CarMarketActivity.class);
							intent.putExtra("position", menuIndex);
							startActivity(intent);
						} else if ("1011".equals(itemId)) { //爱房专场
							Intent intent = new Intent(getActivity(),
									HouseMarketActivity.class);
							intent.putExtra("position", menuIndex);
							startActivity(intent);

						} else if ("1022".equals(itemId)) {
							Intent i = new Intent(getActivity(),
									CrowdfundingActivity.class);
							i.putExtra("position", menuIndex);
							startActivity(i);
						} else if ("1032".equals(itemId)) {
							showShortToast(getResources().getString(R.string.str_coming_soon));
						} else if ("1020".equals(itemId)) { //房车露营
							Intent i = new Intent(getActivity(),
									MotorHomesActivity.class);
							i.putExtra("position", menuIndex);
							startActivity(i);
						} else {
							Intent intent = new Intent(getActivity(),
									ImagePlaceHolderActivity.class);
							Bundle data = new Bundle();
							data.putString("imageurl", mMainMenuAdapter
									.getItem(position).getImageUrl());
							data.putString("tel",
									mMainMenuAdapter.getItem(position)
											.getTelString());

							intent.putExtras(data);
							startActivity(intent);
						}
					} else if ("2".equals(type)) { // 商城处理
						String url = mMainMenuAdapter.getItem(position)
								.getUrl();
						// A mall item with a null URL does nothing when tapped.
						if (url != null) {
							Intent i = new Intent(getActivity(),
									MallActivity.class);
							i.putExtra("url", url);
							i.putExtra("title", mMainMenuAdapter.getItem(position)
									.getTitle());
							startActivity(i);
						}
					} else if ("1".equals(type)
							|| mMainMenuAdapter.getItem(position).getSubItems() != null) {
						// 一二级菜单统一处理方式
						if ("1023".equals(mMainMenuAdapter
								.getItem(position).getId())) {//车辆服务
							Intent i = new Intent(getActivity(),
									CarServicesSecondLevelActivity.class);
							i.putExtra("position", menuIndex);
							startActivity(i);
						} else if ("1002".equals(mMainMenuAdapter.getItem(position)
								.getId())) {//专场活动
							Intent i = new Intent(getActivity(),
									ActivitiesSecondLevelActivity.class);
							i.putExtra("position", menuIndex);
							startActivity(i);
						} else {
							Intent i = new Intent(getActivity(),
									SecondLevelMenuActivity.class);
							i.putExtra("position", menuIndex);
							startActivity(i);
						}
					}

				}

			}
		});
		// Measures the first cell with unspecified size specs (0) and sets the grid to exactly
		// three cell heights, so the grid does not rely on its own scrolling.
		View item = mMainMenuAdapter.getView(0, null, null);
		item.measure(0, 0);
		gv_main_menu.getLayoutParams().height = 3 * item.getMeasuredHeight();

		// 左右panner广告处理
		setUpAdViewFlipper(firstlayout);
	}

	/**
	 * Binds the two flippers to their adapters, sizes them as two equal half-width panels and
	 * gives each a vertical slide animation.
	 */
	private void setUpAdViewFlipper(View firstlayout) {
		avf_home_left = (AdapterViewFlipper) firstlayout
				.findViewById(R.id.avf_home_left);
		avf_home_right = (AdapterViewFlipper) firstlayout
				.findViewById(R.id.avf_home_right);

		mFlipperAdapterLeft = new AdapterViewFlipperAdapter(
				mBottomBannerList1, getActivity());
		mFlipperAdapterRight = new AdapterViewFlipperAdapter(
				mBottomBannerList2, getActivity());

		avf_home_left.setAdapter(mFlipperAdapterLeft);
		avf_home_right.setAdapter(mFlipperAdapterRight);

		// 设置ViewFlipper的宽度
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		float scale = getResources().getDisplayMetrics().density;
		int margins_pixels = 1;
		// Two panels share the width minus a 1 dp gap; for example 1080 px at density 3 gives
		// (1080 - (int)3.5) / 2 = 538 px wide and 269 px tall.
		int viewFlipperWidth = (screenWidth - (int) (margins_pixels * scale + 0.5f)) / 2;
		int viewFlipperHeight = viewFlipperWidth / 2;

		// 左边的Flipper宽度
		ViewGroup.LayoutParams lp = avf_home_left.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		lp.width = viewFlipperWidth;
		lp.height = viewFlipperWidth / 2;
		avf_home_left.setLayoutParams(lp);

		// 右边的Flipper宽度
		ViewGroup.LayoutParams lpRight = avf_home_right.getLayoutParams();
		if (lpRight == null) {
			lpRight = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		lpRight.width = viewFlipperWidth;
		lpRight.height = viewFlipperWidth / 2;
		avf_home_right.setLayoutParams(lpRight);

		// Animators are created without a target; AdapterViewFlipper sets the child view as target
		// when it plays them, the old ad sliding up out of the panel while the new one rises from
		// below.
		ObjectAnimator outValueAnimator = ObjectAnimator.ofFloat(null, "y",
				0.0f, -viewFlipperHeight);
		outValueAnimator.setDuration(300);
		ObjectAnimator inValueAnimator = ObjectAnimator.ofFloat(null, "y",
				viewFlipperHeight, 0.0f);
		inValueAnimator.setDuration(300);

		// Each flipper gets its own animator pair, since an animator holds only one target at a
		// time.
		ObjectAnimator outValueAnimator2 = ObjectAnimator.ofFloat(null, "y",
				0.0f, -viewFlipperHeight);
		outValueAnimator.setDuration(300);
		ObjectAnimator inValueAnimator2 = ObjectAnimator.ofFloat(null, "y",
				viewFlipperHeight, 0.0f);
		inValueAnimator.setDuration(300);
		avf_home_left.setInAnimation(inValueAnimator);
		avf_home_left.setOutAnimation(outValueAnimator);

		avf_home_right.setInAnimation(inValueAnimator2);
		avf_home_right.setOutAnimation(outValueAnimator2);
	}

	@Override
	public void onClick(View v) {
		// No view ids are handled, so any click falls through.
		switch (v.getId()) {
			default:
				break;

		}
	}

	private void callBuyOilCad() {
		Intent i = new Intent(getActivity(), OilCardListActivity.class);
		startActivity(i);
	}

	/**
	 * 加载首页广告轮播图
	 */
	private void loadBannerData(final int position) {
		// Each request carries a timestamp, a token computed from that timestamp and the current
		// member key; the position picks which slot's ads come back.
		long t = PublicUtils.getCurrentTimestamp();
		ProjectHomeListReq reqParam = new ProjectHomeListReq(t, PublicUtils.getToken(t), MemberInfoManager.getInstance().getCurrentMemberKey());
		reqParam.setProject_type("app_home");
		reqParam.setPosition(position);
		String url = "https://app.shop.example//m/index.php?act=activity"
				+ "&op=home_list";
		HttpAsyncTask<HomeBannerResp> task = new HttpAsyncTask<HomeBannerResp>();
		task.execute(url, reqParam, HomeBannerResp.class, new HttpAsyncTask.Callback<HomeBannerResp>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onCanceled(AsyncTask task) {
				// Both the cancel and result paths remove the task registered by addTask below.
				removeTask(task);
			}

			@Override
			public void onResult(AsyncTask task, HomeBannerResp result) {
				removeTask(task);
				// A null reply, missing data or a non-empty error string leaves all lists and
				// views with their previous content.
				if (result != null) {
					HomeBannerResp.HomeBannerRespData data = result.getDatas();
					if (data != null && StringUtils.isEmpty(data.getError())) {
						List<Banner> bannerList = data.getList();
						if (position == 1) {
							if (bannerList != null) {
								mBannerList.clear();
								mBannerList.addAll(bannerList);
							}
							// 顶部轮播不足3项时，用默认图补齐
							if (mBannerList.size() < 1) {
								mBannerList.add(new Banner(-1, "img_home_banner_default1"));
								mBannerList.add(new Banner(-1, "img_home_banner_default2"));
								mBannerList.add(new Banner(-1, "img_home_banner_default3"));
							} else if (mBannerList.size() < 2) {
								mBannerList.add(new Banner(-1, "img_home_banner_default1"));
								mBannerList.add(new Banner(-1, "img_home_banner_default2"));
							} else if (mBannerList.size() < 3) {
								mBannerList.add(new Banner(-1, "img_home_banner_default1"));
							}
							// The carousel is cleared before adding so repeated replies replace
							// its pages instead of adding to them.
							mBannerView.clear();
							mBannerView.addData(mBannerList);
						} else if (position == 2) {
							if (bannerList != null) {
								mBottomBannerList1.clear();
								mBottomBannerList1.addAll(bannerList);
								// The left flipper redraws from the refilled list; a null list
								// keeps the old ads and skips the refresh.
								mFlipperAdapterLeft.notifyDataSetChanged();
							}
						} else if (position == 3) {
							if (bannerList != null) {
								mBottomBannerList2.clear();
								mBottomBannerList2.addAll(bannerList);
								mFlipperAdapterRight.notifyDataSetChanged();
							}
						}
					}
				}
			}
		});
		// Registered with the fragment's task tracking; the callbacks above take it out again when
		// it finishes or is cancelled.
		addTask(task.getTask());
	}
}
