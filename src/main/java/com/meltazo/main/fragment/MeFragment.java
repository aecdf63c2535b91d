/*
 * Shows the member's profile screen: a title bar with bill and share buttons, a user intro header,
 * a balance line and a list of menu entries built from the app's config data. Member data comes
 * from the MemberInfoManager singleton. An observer is registered when the view is created and
 * unregistered when it is destroyed, and each non-null change reruns refreshUI to redraw the
 * header and balance. Clicks from the header, balance buttons and title bar all reach one onClick
 * switch, which checks login (and, for some targets, store or VIP flags) before starting the
 * matching activity. The avatar click opens a bottom dialog for gallery or camera, and the camera
 * path hands the chosen file Uri to any registered GetUri listener.
 */
package com.meltazo.main.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cybezo.R;
import com.meltazo.bean.AppConfigData;
import com.meltazo.bean.MemberInfo;
import com.meltazo.main.ApplyToMallActivity;
import com.meltazo.main.BaseFragment;
import com.meltazo.main.BillActivity;
import com.meltazo.main.BusinessApplyActivity;
import com.meltazo.main.BusinessManagementActivity;
import com.meltazo.main.ContactUsActivity;
import com.meltazo.main.GetCashActivity;
import com.meltazo.main.GetCashFromOtherActivity;
import com.meltazo.main.JoinAsAgentActivity;
import com.meltazo.main.LevelUpActivity;
import com.meltazo.main.LoginActivity;
import com.meltazo.main.ManageStoreInfoActivity;
import com.meltazo.main.MyCardActivity;
import com.meltazo.main.MyRecommendationActivity;
import com.meltazo.main.MyWalletActivity;
import com.meltazo.main.PayCashActivity;
import com.meltazo.main.SetCashActivity;
import com.meltazo.main.SettingActivity;
import com.meltazo.main.StarActivity;
import com.meltazo.main.VIPEquityActivity;
import com.meltazo.observer.MemberInfoObserver;
import com.meltazo.utils.CzbApplication;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.ShareUtils;
import com.meltazo.utils.util;
import com.meltazo.widget.TitleBar;
import com.meltazo.widget.UserIntroView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MeFragment extends BaseFragment {
	/**
	 * Request code handled in onActivityResult; a RESULT_OK reply redraws the UI and then opens
	 * the login page.
	 */
	public static final int REFRESH_SETTING_MSG = 10;

	private static final String TAG = "MeFragment";

	/**
	 * Request code for camera capture; the gallery pick uses REQUESTCODE_CLIPFROMGALLERY (0). Both
	 * are started through the host activity, so the activity, not this fragment, receives those
	 * results.
	 */
	public static final int REQUESTCODE_CLIPFROMCAMERA = 1;

	/**
	 * Request code for SettingActivity; it is started with the fragment's own
	 * startActivityForResult, so the reply lands in this fragment's onActivityResult.
	 */
	public static final int RC_SETTINGS = 256;

	private Button btn_select;
	private Button btn_camera;
	private Button btn_cancel;

	/**
	 * Maps a menu id from the config data to its icon drawable; an id not in the map yields a null
	 * icon for that row.
	 */
	private static HashMap<String, Integer> menuIconMapping = new HashMap<>();

	/**
	 * Maps a menu id to the activity it opens; a null value (as for "1102") or an unknown id makes
	 * a list tap show a "coming soon" toast.
	 */
	private static HashMap<String, Class> menuTargetClassMapping;

	private View view;

	/**
	 * Menu entries in config order; a row's list position equals its index here, which the item
	 * click handler relies on.
	 */
	private List<AppConfigData.AppMenuData> menuDataList;

	public static final int REQUESTCODE_CLIPFROMGALLERY = 0;

	/**
	 * File Uri the camera writes its photo to; replaced each time the camera button is pressed.
	 */
	private Uri uri;

	/**
	 * Editor for the private "data" preferences, created in onCreate.
	 */
	private SharedPreferences.Editor editor;

	private UserIntroView mUserIntroView;

	private TextView mTvBalance;

	private ToggleButton mTBntOpenHandPwd;
	private ListView mLvMeFunctionList;
	private SimpleAdapter mMeListAdapter;
	/**
	 * Backing rows for the SimpleAdapter, each map holding "icon" and "title"; cleared before
	 * refilling so a recreated view does not duplicate rows.
	 */
	private ArrayList<HashMap<String, Object>> mLvMeFunctionData = new ArrayList<>();

	private Dialog cannotOpendDialog;

	/**
	 * Photo-source dialog; it is only created by showDialog, so dismissdialog requires showDialog
	 * to have run first.
	 */
	private Dialog dialog;

	/**
	 * Receives the camera output Uri; set through setListener.
	 */
	private GetUri getUri;

	static {
		// Ids "1101" to "1108" appear in both maps, so a config entry with one of these ids gets
		// both an icon and a target entry.
		menuIconMapping.put("1101", R.drawable.selector_ic_me_vip_upgrade);
		menuIconMapping.put("1102", R.drawable.selector_ic_me_pension_bill);
		menuIconMapping.put("1103", R.drawable.selector_ic_me_wallet);
		menuIconMapping.put("1104", R.drawable.selector_ic_me_vip_equity);
		menuIconMapping.put("1105", R.drawable.selector_ic_me_my_recommendation);
		menuIconMapping.put("1106", R.drawable.selector_ic_me_business_center);
		menuIconMapping.put("1107", R.drawable.selector_ic_me_join_in);
		menuIconMapping.put("1108", R.drawable.selector_ic_me_contact_us);

		menuTargetClassMapping = new HashMap<>();
		menuTargetClassMapping.put("1101", LevelUpActivity.class);
		menuTargetClassMapping.put("1102", null);
		menuTargetClassMapping.put("1103", MyWalletActivity.class);
		menuTargetClassMapping.put("1104", VIPEquityActivity.class);
		menuTargetClassMapping.put("1105", MyRecommendationActivity.class);
		menuTargetClassMapping.put("1106", BusinessApplyActivity.class);
		menuTargetClassMapping.put("1107", JoinAsAgentActivity.class);
		menuTargetClassMapping.put("1108", ContactUsActivity.class);
	}

	private RequestQueue queue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needs an attached activity, which holds in onCreate; MODE_PRIVATE is the Context
		// constant reached through the activity instance.
		editor = getActivity().getSharedPreferences("data",
				getActivity().MODE_PRIVATE).edit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_me, container, false);
		// A new Volley queue for each created view; onDestroyView stops it, so it lives no longer
		// than the view.
		queue = Volley.newRequestQueue(getActivity());
		// register member info observer
		MemberInfoManager.getInstance().registerMemberInfoObserver(mMemberInfoObserver);
		// initViews ends with refreshUI, so the view shows the current member data even before any
		// change notification arrives.
		initViews(contentView);
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView; without it the manager would keep calling
		// refreshUI on views that no longer exist.
		MemberInfoManager.getInstance().unregisterMemberInfoObserver(mMemberInfoObserver);
		queue.stop();
	}

	/**
	 * Only non-null member info triggers a redraw; a null notification leaves the old header and
	 * balance on screen.
	 */
	private MemberInfoObserver mMemberInfoObserver = new MemberInfoObserver() {
		@Override
		public void onMemberInfoChanged(MemberInfo memberInfo) { // update ui
			if (memberInfo != null) {
				refreshUI();
			}
		}
	};

	/**
	 * Every clickable part here gets this fragment as listener, so taps on the header, avatar,
	 * balance buttons and title buttons all route to onClick.
	 */
	private void initViews(View contentView) {
		TitleBar titleBar = (TitleBar) contentView.findViewById(R.id.tb_fragment_me);
		titleBar.setTitleText(R.string.pe_title);
		// The left and right buttons get the ids btn_titlebar_left and btn_titlebar_right, which
		// are the title bar cases handled in onClick.
		titleBar.setLeftButtonWithText(R.drawable.selector_ic_me_bill, 0 , R.string.pe_bill , this);
		titleBar.setRightButtonWithText(R.drawable.selector_ic_me_share, 0 ,R.string.str_share,this);
		titleBar.setTitleTextColor(R.color.color_text_black);

		Button btn_left = (Button)titleBar.findViewById(R.id.btn_titlebar_left);
		btn_left.setTextColor(getResources().getColor(R.color.color_text_black));
		Button btn_right = (Button)titleBar.findViewById(R.id.btn_titlebar_right);
		btn_right.setTextColor(getResources().getColor(R.color.color_text_black));

		mUserIntroView = (UserIntroView) contentView.findViewById(R.id.view_fragment_me_user_intro);
		mUserIntroView.setRightArrowVisibility(View.VISIBLE);
		mUserIntroView.setOnAvatarClickListener(this);
		mUserIntroView.setOnClickListener(this);

		mTvBalance = (TextView) contentView.findViewById(R.id.tv_me_balance);
		contentView.findViewById(R.id.btn_me_recharge).setOnClickListener(this);
		contentView.findViewById(R.id.btn_me_withdraw).setOnClickListener(this);

		mLvMeFunctionList = (ListView) contentView.findViewById(R.id.lv_me_list);
		// The menu comes from the application's config data; the cast means the hosting
		// Application must be a CzbApplication.
		menuDataList = ((CzbApplication) getActivity().getApplication()).getConfigData().getSettingMenuArray();
		mLvMeFunctionData.clear();
		for (AppConfigData.AppMenuData menuItem : menuDataList) {
			HashMap<String, Object> map = new HashMap<>();
			map.put("icon", menuIconMapping.get(menuItem.getId()));
			map.put("title", menuItem.getTitle());
			mLvMeFunctionData.add(map);
		}
		mMeListAdapter = new SimpleAdapter(getActivity(), mLvMeFunctionData,
				R.layout.item_me_list, new String[] { "icon", "title" },
				new int[] { R.id.iv_me_item_icon, R.id.iv_me_item_title });
		mLvMeFunctionList.setAdapter(mMeListAdapter);
		mLvMeFunctionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The check excludes the footer added below, which sits at position
				// menuDataList.size(); e.g. with 8 entries, tapping the footer gives position 8
				// and does nothing.
				if (position < menuDataList.size()) {
					Class target = menuTargetClassMapping.get(menuDataList.get(position).getId());
					if (target == null) { // target class not defined
						showShortToast(getString(R.string.str_coming_soon));
					} else {


                        // A member whose is_store is "1" already runs a store, so this entry opens
                        // management instead of the apply screen; missing member info keeps the
                        // apply screen.
                        if(target==BusinessApplyActivity.class){
                            MemberInfo memberInfo = MemberInfoManager.getInstance().getCurrentMemberInfo();
                            String is_store = memberInfo == null ? null : memberInfo.getIs_store();
                            if("1".equals(is_store)){
                                target=BusinessManagementActivity.class;
                            }
                        }

						Intent intent = new Intent(getActivity(), target);
						startActivity(intent);

					}
				}
			}
		});
		// Empty footer of minimum height 50 pixels that leaves space below the last row.
		View footerMargin = new View(getActivity());
		footerMargin.setMinimumHeight(50);
		mLvMeFunctionList.addFooterView(footerMargin);

		refreshUI();
	}

	/**
	 * Reads the member from the manager rather than from the observer argument, so it can be
	 * called from anywhere with the same result.
	 */
	public void refreshUI() {
		MemberInfo memberInfo = MemberInfoManager.getInstance().getCurrentMemberInfo();
		if (memberInfo  != null) {
			mUserIntroView.setUserInfo(memberInfo);

			// The predeposit string is parsed as a double and printed with two decimals plus a
			// trailing space, e.g. "12.5" becomes "12.50 "; a null or non-numeric value throws
			// here.
			String balance = String.format(Locale.getDefault(), "%.2f ", Double.parseDouble(memberInfo.getAvailable_predeposit()));

			String amount = String.format(getString(R.string.str_balance_format), balance);

			SpannableString amountL = new SpannableString(amount);

			// Colours from the start of the balance text up to the first "元" in the formatted
			// string, so the format resource must place 元 after the balance; if it is absent
			// indexOf gives -1 and setSpan throws.
			amountL.setSpan(
					new ForegroundColorSpan(getResources().getColor(R.color.color_orange)),
					amount.indexOf(balance), amount.indexOf("元"),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			mTvBalance.setText(amountL);

		} else { // logged off
			// Only the header is reset when logged off; the balance view keeps its last text.
			mUserIntroView.setUserInfo(null);
		}

	}

	/**
	 * Builds a new dialog on each call, replacing the dialog field, with three buttons: gallery
	 * pick, camera capture and cancel.
	 */
	private void showDialog() {

		view = ( getActivity()).getLayoutInflater().inflate(
				R.layout.photo_choose_dialog, null);
		btn_select = (Button) view.findViewById(R.id.btn_select);
		btn_camera = (Button) view.findViewById(R.id.btn_camera);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_select.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//设置点击选择后的动作
				Toast.makeText(getActivity(), "select", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				 // Started on the host activity, so the picked image returns to the activity's
				 // onActivityResult with request code 0, not to this fragment.
				 getActivity().startActivityForResult(intent,
						REQUESTCODE_CLIPFROMGALLERY);
				dialog.dismiss();
			}
		});
		btn_camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//调用系统相机

				Toast.makeText(getActivity(), "camera", Toast.LENGTH_SHORT)
						.show();

				// External cache is used when storage is mounted, otherwise internal cache; the
				// photo goes to a myphoto subfolder named by the current millis, e.g.
				// cache/myphoto/123.jpg.
				boolean sdCardExist = Environment.getExternalStorageState()
						.equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
				String dirPath = null;
				if (sdCardExist) {
					dirPath = getActivity().getExternalCacheDir().getPath();
					Log.e(TAG, "存储卡可用");
				} else if (!sdCardExist) {
					dirPath = getActivity().getCacheDir().getPath();
					Log.e(TAG, "存储卡不可用");
				}
				String toUriPath = dirPath+"/myphoto/"+System.currentTimeMillis()+".jpg";  //获取图片的路径，并以时间命名
				File fileDir = new File(dirPath,"myphoto");
				// The folder is created only when missing, so the camera has a directory to write
				// into.
				if(!fileDir.exists()&&!fileDir.isDirectory()) {
					fileDir.mkdir();
					Log.e(TAG,"文件夹不存在，文件夹创建成功");
				}
				else{
					Log.e(TAG,"文件夹已存在");
				}
				// A file Uri passed as EXTRA_OUTPUT, so the camera writes the full image to this
				// path instead of returning a thumbnail.
				uri = Uri.fromFile(new File(toUriPath));
				//拍摄的照片保存在uri对应的文件中
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
				Log.e(TAG,"照片存储在："+ uri +",启动相机");
				getActivity().startActivityForResult(intent,REQUESTCODE_CLIPFROMCAMERA);
				// The listener gets the Uri right after the camera starts, so the host can find
				// the file once the result arrives; unlike the gallery and cancel paths, this one
				// does not dismiss the dialog.
				if (getUri!=null)
				{
					getUri.getUri(uri);
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(getActivity(), "cancel", Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();   //隐藏dialog
			}
		});
		dialog = new Dialog( getActivity(),
				R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		// Full-width, wrap-height window whose y offset is the whole display height;
		// onWindowAttributesChanged applies these attributes before show.
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y =  getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * The OK button unchecks mTBntOpenHandPwd and closes the alert through cannotOpendDialog,
	 * which is assigned before show, so the field is set by the time it is clicked.
	 */
	private void showCantOpenDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("您未设置过手势密码，请先设置手势密码");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				mTBntOpenHandPwd.setChecked(false);
				cannotOpendDialog.dismiss();
			}
		});
		cannotOpendDialog = builder.create();
		cannotOpendDialog.show();
	}

	@Override
	public void onClick(View v) {
		// Most cases follow one pattern: without a login a login toast is shown, otherwise the
		// target page starts.
		switch (v.getId()) {
			case R.id.iv_user_avatar: //头像

				// Without a login, the login page opens through the host activity with request
				// code 8; with one, the photo-source dialog opens.
				if (!util.isLogin(getActivity())){ //未成功登陆，跳转登陆页面

					Intent intent = new Intent(getActivity(), LoginActivity.class);

					getActivity().startActivityForResult(intent, 8);
				}
				else
				{
					showDialog();
				}
				break;

			case R.id.view_fragment_me_user_intro://user info
				if (!util.isLogin(getActivity())){
					showShortToast(R.string.str_please_login);
				} else {
					// Started from the fragment with RC_SETTINGS so a logout reply comes back to
					// this fragment's onActivityResult.
					startActivityForResult(new Intent(getActivity(), SettingActivity.class), RC_SETTINGS);
				}

				break;
			case R.id.btn_me_recharge:
				if (!util.isLogin(getActivity())) {
					showShortToast(R.string.str_please_login);
				} else {
					// Recharge page
					Intent intent = new Intent(getActivity(), SetCashActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.btn_me_withdraw:
				if (!util.isLogin(getActivity())) {
					showShortToast(R.string.str_please_login);
				} else {
					// Withdraw page
					Intent intent = new Intent(getActivity(), GetCashActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.ll_me_menu_collect_cash:
				if (!util.isLogin(getActivity())) {
					showShortToast(R.string.str_please_login);
				} else {
					// The store flag here comes from util.getMemberinfo, not from the manager;
					// only "1" opens collect cash, and any other value shows a toast.
					if("1".equals(util.getMemberinfo(getActivity()).getIs_store())){

						// Collect cash page
						Intent intent = new Intent(getActivity(), GetCashFromOtherActivity.class);
						startActivity(intent);

					}else{

						Toast.makeText(getActivity(), "请开通商户功能来能体验收款功能哦", Toast.LENGTH_SHORT).show();
					}

				}
				break;
			case R.id.ll_me_menu_pay_cash:
				if (!util.isLogin(getActivity())) {
					showShortToast(R.string.str_please_login);
				} else {
					// Pay cash page
					startActivity(new Intent(getActivity(), PayCashActivity.class));
				}
				break;
			case R.id.ll_me_menu_vip_upgrade:
				// Jump to VIP page
				if (!util.isLogin(getActivity())) {
					showShortToast(R.string.str_please_login);
				} else {
					startActivity(new Intent(getActivity(), LevelUpActivity.class));
				}
				break;
			case R.id.ll_me_menu_vip_equity:
				// Jump to VIP equity page
				if (!util.isLogin(getActivity())) {
					showShortToast(R.string.str_please_login);
				} else {
					// Grade id "0" counts as non-VIP; the current member info is dereferenced
					// directly, relying on isLogin having passed.
					if("0".equals(MemberInfoManager.getInstance().getCurrentMemberInfo().getGrade_id())){
						showShortToast(R.string.str_not_vip_user);
					}else{
						startActivity(new Intent(getActivity(), VIPEquityActivity.class));
					}

				}
				break;
			case R.id.ll_me_menu_bank_card:
				if (!util.isLogin(getActivity())) {
					showShortToast(R.string.str_please_login);
				} else {
					// Bank card list page
					Intent intent = new Intent(getActivity(), MyCardActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.ll_me_menu_my_recommendation:
				if (!util.isLogin(getActivity())) {
					showShortToast(R.string.str_please_login);
				} else {
					Intent intent = new Intent(getActivity(), StarActivity.class);
					startActivity(intent);
				}
				break;

			case R.id.ll_me_menu_business_center:
				if (!util.isLogin(getActivity())) {
					showShortToast(R.string.str_please_login);
				} else {

					// "1" opens the store info page; any other value, including null, opens the
					// mall apply page.
					String is_store=MemberInfoManager.getInstance().getCurrentMemberInfo().getIs_store();
					if("1".equals(is_store)){
						// Store management page
						Intent intent = new Intent(getActivity(), ManageStoreInfoActivity.class);
						startActivity(intent);
					}
					else {
						Intent intent = new Intent(getActivity(), ApplyToMallActivity.class);
						startActivity(intent);
					}

				}
				break;
			case R.id.ll_me_menu_join_in:
				if (!util.isLogin(getActivity())) {
					showShortToast(R.string.str_please_login);
				} else {
					Intent intent = new Intent(getActivity(), JoinAsAgentActivity.class);
					startActivity(intent);
				}
				break;
                case R.id.btn_titlebar_left:
                    if (!util.isLogin(getActivity())) {
                        showShortToast(R.string.str_please_login);
                    } else {
                        Intent intent = new Intent(getActivity(), BillActivity.class);
                        // BillActivity is opened with extra_int set to 1.
                        intent.putExtra("extra_int", 1);
                        startActivity(intent);
                    }
                    break;
			case R.id.btn_titlebar_right:
				// The share button checks login and VIP through the manager, not through
				// util.isLogin as the other cases do.
				if (!MemberInfoManager.getInstance().isLoggedOn()) {
					showShortToast(R.string.str_please_login);
				} else if (!MemberInfoManager.getInstance().isVIP()) {
					showShortToast(R.string.str_please_update_vip);
				} else {
					String qrCodeURL = ShareUtils.getCachedURL(getActivity());
					// With no cached QR URL, a request is sent and the user is asked to try later;
					// the share sheet opens only once a URL is cached.
					if (qrCodeURL == null) { // request for the QR code
						ShareUtils.requestQRCode(null, getActivity());
						showShortToast("请稍后尝试");
					} else { // show share
						ShareUtils.showShare(getActivity()
								, getString(R.string.share_qrcode)
								, getString(R.string.str_qr_code_text)
								, qrCodeURL
								,"http://cdn.example/image/view/app_icons/120");
					}
				}
				break;
		}
	}

	/**
	 * The upgrade button dismisses the alert, opens LevelUpActivity and calls refreshUI at once,
	 * before that page returns; cancel only dismisses.
	 */
	private void showNonVIPBlockQRCodeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("温馨提示");
		builder.setMessage("开通VIP即享分享功能");
		builder.setPositiveButton("马上升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				startActivity(new Intent(getActivity(), LevelUpActivity.class));
				refreshUI();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Single listener slot; a later call replaces the earlier listener, and null turns the camera
	 * callback off.
	 */
	public void setListener(GetUri getUri)
	{
		this.getUri=getUri;
	}

	public interface GetUri
	{
		void getUri(Uri uri);
	}

	/**
	 * Shows the new avatar at once, then stores it in the current member info; this requires a
	 * current member, because the returned object is dereferenced without a check.
	 */
	public void showNewImage(String newImagehead)
	{

		Log.e(TAG,"开始设置新的头像");
		mUserIntroView.updateAvatar(newImagehead);
		Log.e(getTag(),"上传新的头像后，清理缓存，去缓存新的头像");
		MemberInfo memberInfo= MemberInfoManager.getInstance().getCurrentMemberInfo();
		memberInfo.setMember_avatar(newImagehead);
		MemberInfoManager.getInstance().updateCurrentMemberInfo(memberInfo);
	}

	//dialog隐藏掉
	public void dismissdialog()
	{
		// The isShowing check lets this be called when the dialog is already closed; the dialog
		// itself must already exist.
		if (dialog.isShowing())
		{
			dialog.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//Here handle back from activity with result.
		switch (requestCode){
			// On RESULT_OK the UI is redrawn, and then login always opens with extra_data true,
			// through the host activity under request code 8.
			case REFRESH_SETTING_MSG:
				if (resultCode == Activity.RESULT_OK) {
					refreshUI();
					{
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						intent.putExtra("extra_data", true);
						getActivity().startActivityForResult(intent, 8);
					}
				}
				break;
			case RC_SETTINGS:
				if (resultCode == Activity.RESULT_OK){
					// Only a reply that carries extra_int equal to SettingActivity.RESULT_LOGOUT
					// acts: the login page opens and the host activity finishes, so Back cannot
					// return to the logged-out screen.
					if (data != null && data.hasExtra("extra_int")) {
						switch (data.getIntExtra("extra_int", -1)) {
							case SettingActivity.RESULT_LOGOUT: // show login page
								startActivity(new Intent(getActivity(), LoginActivity.class));
								getActivity().finish();
								break;
							default:
								break;
						}
					}
				}
				break;
		}
	}
}
