/*
 * Lets a member apply for a fuel card: it fills a form from the member profile or from an OilCard
 * passed in the intent, asks the server which step the application is at, and submits the form as
 * a multipart request. The server step is stored as the confirm button's tag; onClick and
 * buyOilCard read it back to choose between upgrading, submitting or modifying. Card type "2" also
 * needs a vehicle licence photo, which comes from the camera or gallery through onActivityResult
 * into slot 0 of pic. After a successful submission the member profile is refreshed, and the
 * registered observer closes the activity once the refresh arrives.
 */
package com.meltazo.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.MemberInfo;
import com.meltazo.bean.OilCard;
import com.meltazo.bean.req.BuyBPOilCardReq;
import com.meltazo.bean.req.BuyOilCardCheckReq;
import com.meltazo.bean.req.BuyOilCardReq;
import com.meltazo.bean.resp.BuyOilCardResp;
import com.meltazo.bean.resp.CheckOilCardResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.http.HttpMultipleEntityAsyncTask;
import com.meltazo.observer.MemberInfoObserver;
import com.meltazo.utils.FileUtils;
import com.meltazo.utils.ImageItem;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PicOperation;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.view.SelectPicPopupWindow;
import com.meltazo.widget.TitleBar;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 充值加油卡
 */
public class BuyOilActivity extends BaseActivity {
	public static final String TAG = "BuyOilActivity";

	private EditText et_phone, et_name, et_idcard, et_address;
	private TextView tv_oil_card_tips;
	private Button btn_confirm;
	/**
	 * Holds the chosen photos by slot. initViews puts two null entries in it so that set(0, ...)
	 * in setImageItem has an index to replace; only slot 0 is written and read.
	 */
	private List<ImageItem> pic = new ArrayList<ImageItem>();
	private RelativeLayout rl_idcard1, rl_idcard2;
	private ImageView iv_idcard1, iv_idcard2;
	private int currentIdCardNumber = 0;
	private Button btn_camera, btn_cancel, btn_select; // 照相机 取消按钮

	/**
	 * Request code for the upgrade screen started when the server says the member's level is too
	 * low; this activity does not handle its result.
	 */
	public static final int REQUEST_CODE_LEVELUP = 3;
	private static final int REQUEST_CODE_GALLERY = 1;
	private static final int REQUEST_CODE_CAMERA = 2;

	private String phone;
	private String name;
	private String idcard;
	private String addressdetail;
	private String timestamp;
	private String token;
	private String key;
	private Dialog dialog; // 照相机或相册dialog
	private View ll_vehicle_license;
	private ImageView iv_vehicle_license;
	private Uri imgUri;
	/**
	 * Path of the file the camera app writes into. It is saved in onSaveInstanceState and restored
	 * in onCreate, because the activity can be recreated while the camera app is in front.
	 */
	private String capturedImagePath = null;
	private HttpMultipleEntityAsyncTask<BuyOilCardResp> buyOilCardTask;
	private Dialog upAccDialog;
	private OilCard mOilCardData;

	private ProgressDialog waitDialog;

	/**
	 * Image view that a newly picked or captured photo is shown in; it starts as the vehicle
	 * licence view and onClick sets it again before opening the picker.
	 */
	private ImageView currentImageView;
	/**
	 * Card type sent to the server as oc_type: "1", "2" or "3". It comes from the intent, from the
	 * passed-in OilCard, or from the selected pager page, and "2" is the type that needs the
	 * licence photo.
	 */
	private String oilcard_type = null;
	private LinearLayout ll_buy_oilcard;

	private ArrayList<OilCardDataItem> oilCardList;
	private LinearLayout cardContainer;
	private OilCardViewAdapter oilCardViewAdapter;
	private ViewPager viewPager;
	/**
	 * Inflated card views, in the same order as oilCardList; the pager adapter and setCurrentType
	 * both index into it by position.
	 */
	private ArrayList<View> oilCardLayoutList = new ArrayList<View>();

	private View view;
	private SelectPicPopupWindow popupWindow;

	/**
	 * Set only after the member confirms the success dialog, so that ordinary profile updates do
	 * not close this screen.
	 */
	private boolean isWaitingRefreshMemberInfoToFinish = false;
	/**
	 * Runs on every member info change. It finishes the activity only when a submission has
	 * succeeded and the refresh started from the success dialog has delivered non-null data.
	 */
	private MemberInfoObserver mMemberInfoObserver = new MemberInfoObserver() {
		@Override
		public void onMemberInfoChanged(MemberInfo memberInfo) {
			if (memberInfo != null) {
				if (isWaitingRefreshMemberInfoToFinish) {
					waitDialog.dismiss();
					finish();
				}
			}
		}
	};

	/**
	 * Builds a bottom sheet with camera, gallery and cancel buttons. Each button dismisses the
	 * sheet first, so the picker opens with nothing covering it.
	 */
	private void showCameraDialog() {
		View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
		btn_camera = (Button) view.findViewById(R.id.btn_camera);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_select = (Button) view.findViewById(R.id.btn_select);
		btn_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				gllary();
			}
		});
		btn_camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				photo();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		// Setting y to the full display height pushes the dialog to the bottom edge, and the width
		// is made to fill the screen.
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 设置显示位置
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, and initViews needs the
		// content view to find its widgets.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buyoil);
		// Brings back the camera target path after recreation; without it the REQUEST_CODE_CAMERA
		// branch would log and decode a null path.
		if (savedInstanceState != null) {
			capturedImagePath = savedInstanceState.getString("captured_image_path");
		}
		MemberInfoManager.getInstance().registerMemberInfoObserver(
				mMemberInfoObserver);
		initViews();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the observer so the manager stops calling back into a destroyed activity.
		MemberInfoManager.getInstance().unregisterMemberInfoObserver(
				mMemberInfoObserver);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("captured_image_path", capturedImagePath);
	}

	/**
	 * Asks the server for the member's application step for the current oilcard_type. Timestamp,
	 * token and member key are built fresh for each call. A non-null result updates the stored oil
	 * card and relabels the confirm button. An error string in the data is shown as a toast, and
	 * the button keeps its earlier tag.
	 */
	private void checkOilCard() {
		long timestamp = PublicUtils.getCurrentTimestamp();
		String token = PublicUtils.getToken(timestamp);
		String key = MemberInfoManager.getInstance().getCurrentMemberKey();

		BuyOilCardCheckReq reqParam = new BuyOilCardCheckReq(timestamp, token,
				key);
		reqParam.setOc_type(oilcard_type);

		HttpAsyncTask task = new HttpAsyncTask<>();
		task.execute("https://app.service.example//m/index.php?act=oil&op=check", reqParam,
				CheckOilCardResp.class,
				new HttpAsyncTask.Callback<CheckOilCardResp>() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onCanceled(AsyncTask task) {
						removeTask(task);
					}

					@Override
					public void onResult(AsyncTask task, CheckOilCardResp result) {
						removeTask(task);
						if (result == null || result.getDatas() == null) {
							showShortToast(getString(R.string.error_msg));
						} else {
							Log.d(TAG, result.toString());
							// A server-side error takes priority; the card and step are only used
							// when no error is present.
							if (result.getDatas().getError() != null) {
								showShortToast(result.getDatas().getError());
							} else {
								MemberInfoManager
										.getInstance()
										.updateCurrentMemberOilCard(
												result.getDatas().getCard());
								Integer step = result.getDatas().getStep();
								// 1 ： 用户等级过低，不允许激活
								// 2 ： 用户未提交审核
								// 3 ： 用户提交审核，待审核
								// 4 ： 审核失败，用户重新提交数据
								btn_confirm.setTag(step);
								// The step stored as the tag just before this switch is what
								// onClick and buyOilCard later read. A step outside the four cases
								// keeps the tag but leaves the button text unchanged.
								switch (step) {
								case CheckOilCardResp.CheckOilCardData.STEP_NEED_VIP:
									btn_confirm
											.setText(R.string.str_please_update_vip);
									break;
								case CheckOilCardResp.CheckOilCardData.STEP_CAN_SUBMIT:
									btn_confirm.setText(R.string.str_submit);
									break;
								case CheckOilCardResp.CheckOilCardData.STEP_VERIFYING:
									btn_confirm
											.setText(R.string.str_content_verifying);
									break;
								case CheckOilCardResp.CheckOilCardData.STEP_MODIFYING:
									btn_confirm
											.setText(R.string.str_submit_modify);
									break;
								}

								// A message from the server is shown whatever the step is.
								if (result.getDatas().getMsg() != null) {
									showShortToast(result.getDatas().getMsg());
								}
							}
						}
					}
				});
		addTask(task.getTask());
	}

	/**
	 * Copies a stored card into the form and rebuilds the single-card view for its type.
	 */
	private void fillOilCardData(OilCard oilCard) {
		et_phone.setText(oilCard.getOc_mobile());
		et_name.setText(oilCard.getOc_idcard_name());
		et_idcard.setText(oilCard.getOc_idcard_number());
		et_address.setText(oilCard.getOc_address());
		// oilcard_type has to be set before initSingleOilCard, because that method branches on it.
		oilcard_type = oilCard.getOc_type();
		initSingleOilCard();
		// A stored state of "1" locks every input, and the licence view is shown as a dimmed check
		// mark instead of a photo slot.
		if (oilCard.getOc_state().equals("1")) { // 审核通过
			et_phone.setEnabled(false);
			et_name.setEnabled(false);
			et_idcard.setEnabled(false);
			et_address.setEnabled(false);
			rl_idcard1.setClickable(false);
			rl_idcard2.setClickable(false);
			iv_vehicle_license.setClickable(false);
			iv_vehicle_license.setImageResource(R.drawable.ic_check_checked);
			iv_vehicle_license.setAlpha(0.5f);
		}
	}

	/**
	 * 相册选择
	 */
	public void gllary() {
		// The picked image's content Uri comes back in onActivityResult under
		// REQUEST_CODE_GALLERY.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_CODE_GALLERY);
	}

	/**
	 * 调用相机
	 */
	public void photo() {
		// Asks a camera app to write the full-size photo into a new file rather than return a
		// thumbnail.
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File file = null;
		try {
			// If the file cannot be created, the camera is not started and capturedImagePath keeps
			// its previous value.
			file = FileUtils.createImageFile();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// The same path is kept in capturedImagePath because the camera result intent is not used
		// to locate the image.
		Uri uri = Uri.fromFile(file);
		// 读取相机写入的同一文件
		capturedImagePath = file.getAbsolutePath();
		// 将拍照结果保存至该文件的Uri中
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(openCameraIntent, REQUEST_CODE_CAMERA);
	}

	/**
	 * Both branches decode the source image with getMicroImage(…, 800), compress it, save a copy
	 * named by the current millisecond time, and hand the saved path to setImageItem. A cancelled
	 * pick or capture leaves everything as it was.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_GALLERY) {
			if (resultCode == RESULT_OK) { // 从SD卡上传图片
				String fileName = String.valueOf(System.currentTimeMillis());
				imgUri = data.getData();
				String originalPath = FileUtils.getPath(BuyOilActivity.this,
						imgUri);
				Log.d(TAG, originalPath);
				// The gallery branch first resolves the content Uri to a file path through
				// FileUtils.getPath.
				Bitmap bitmap = PicOperation.getMicroImage(originalPath, 800);
				bitmap = PicOperation.compressImage(bitmap);
				String path = FileUtils.saveBitmap(bitmap, fileName);

				setImageItem(bitmap, path);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		} else if (requestCode == REQUEST_CODE_CAMERA) { // 拍摄照片上传
			if (resultCode == RESULT_OK) {
				// The camera branch reads the file chosen in photo(), which works even after
				// recreation because the path is restored in onCreate.
				String fileName = String.valueOf(System.currentTimeMillis());
				Log.d(TAG, capturedImagePath);
				Bitmap bitmap = PicOperation.getMicroImage(capturedImagePath,
						800);
				bitmap = PicOperation.compressImage(bitmap);
				String path = FileUtils.saveBitmap(bitmap, fileName);

				setImageItem(bitmap, path);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	}

	/**
	 * Wraps the bitmap in a new ImageItem in slot 0 and shows it in currentImageView. checkNull
	 * later requires this item's path to point to an existing file when the card type is "2".
	 */
	private void setImageItem(Bitmap bitmap, String path) {
		ImageItem takePhoto = new ImageItem();
		takePhoto.setBitmap(bitmap);
		Log.e(TAG, "path" + path + "key 为" + takePhoto.getKey());
		// The item is stored in slot 0 before its path is set; checkNull reads the path from this
		// same object.
		pic.set(0, takePhoto);
		takePhoto.setImagePath(path);
		currentImageView.setImageBitmap(bitmap);
	}

	/**
	 * Finds the widgets and fills the form. An OilCard passed in the intent takes priority;
	 * without one, the type comes from the "oilCardType" extra and the fields come from the
	 * current member. It ends with updateViewByGrade, which decides whether the form is usable and
	 * may start the server check.
	 */
	private void initViews() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.tb_buy_oil);
		titleBar.setTitleText(R.string.str_recharge_oil_title);
		titleBar.setLeftButton(R.drawable.ic_title_back, this);

		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);

		et_phone = (EditText) findViewById(R.id.et_phone);
		et_name = (EditText) findViewById(R.id.et_name);
		et_idcard = (EditText) findViewById(R.id.et_idcard);
		et_address = (EditText) findViewById(R.id.et_address);
		rl_idcard1 = (RelativeLayout) findViewById(R.id.rl_idcard1);
		rl_idcard2 = (RelativeLayout) findViewById(R.id.rl_idcard2);
		iv_idcard1 = (ImageView) findViewById(R.id.iv_idcard1);
		iv_idcard2 = (ImageView) findViewById(R.id.iv_idcard2);
		// These two placeholders let setImageItem replace index 0 instead of failing on an empty
		// list.
		pic.add(0, null);
		pic.add(1, null);

		ll_vehicle_license = findViewById(R.id.ll_vehicle_license);
		iv_vehicle_license = (ImageView) findViewById(R.id.iv_vehicle_license);
		// The licence view is the only image target that is clickable here, so it is the default.
		currentImageView = iv_vehicle_license;
		iv_vehicle_license.setOnClickListener(this);

		tv_oil_card_tips = (TextView) findViewById(R.id.tv_oil_card_tips);

		ll_buy_oilcard = (LinearLayout) findViewById(R.id.ll_buy_oilcard);
		findViewById(R.id.tv_recharge_oil_agreement).setOnClickListener(this);

		MemberInfo memberInfo = MemberInfoManager.getInstance()
				.getCurrentMemberInfo();
		cardContainer = (LinearLayout) findViewById(R.id.ll_oil_card_container);
		// The ID number field is always disabled, so its value can only come from the member
		// profile or the stored card.
		mOilCardData = (OilCard) getIntent().getParcelableExtra("extra_data");
		// 不允许用户直接录入身份证号码
		et_idcard.setEnabled(false);

		if (mOilCardData != null) {// 从加油卡信息跳转过来
			fillOilCardData(mOilCardData);
		} else {
			oilcard_type = getIntent().getStringExtra("oilCardType");
			// Only non-empty profile values are copied, so empty fields keep the layout's
			// defaults.
			String name = memberInfo.getMember_truename();
			if (name != null && name.length() > 0) { // 会员已填写真实姓名
				et_name.setText(name);
			}
			String idcard = memberInfo.getMember_idcard();
			if (idcard != null && idcard.length() > 0) {
				et_idcard.setText(idcard);
			}
			// When the member has no mobile number, the member name is put into the phone field
			// instead.
			String tel = memberInfo.getMember_mobile();
			if (tel != null && tel.length() > 0) {
				et_phone.setText(tel);
			} else {
				et_phone.setText(memberInfo.getMember_name());
			}
			initSingleOilCard();
		}

		// Passing true makes a member above grade "0" also trigger the server step check.
		updateViewByGrade(memberInfo.getGrade_id(), true);
	}

	/**
	 * Grade "0" sets tag 1 (the step the comments in checkOilCard describe as level too low) and
	 * disables input. Any other grade sets tag 2 as a default until checkOilCard replies, and
	 * attaches the click listeners.
	 */
	private void updateViewByGrade(String gradeID, boolean updateOilCardState) {
		// "0".equals(...) also handles a null grade id, which goes to the else branch.
		if ("0".equals(gradeID)) {
			showShortToast(R.string.str_need_update_vip);

			btn_confirm.setText(R.string.str_please_update_vip);
			btn_confirm.setTag(1);

			et_phone.setEnabled(false);
			et_name.setEnabled(false);
			et_idcard.setEnabled(false);
			et_address.setEnabled(false);
		} else {
			// Tag 2 lets the member submit right away, before or without a server answer;
			// checkOilCard overwrites it when it succeeds.
			btn_confirm.setTag(2);
			if (updateOilCardState){
				checkOilCard();
			}
			rl_idcard1.setOnClickListener(this);
			rl_idcard2.setOnClickListener(this);
			btn_confirm.setOnClickListener(this);
		}
	}

	/**
	 * Builds a one-entry card list for oilcard_type, inflates its view and puts it alone in
	 * cardContainer. Only type "2" shows the licence section. For example, type "3" gives the
	 * third card's title, image and instructions URL and hides the licence row.
	 */
	private void initSingleOilCard() {
		oilCardList = new ArrayList<OilCardDataItem>();
		OilCardDataItem cardItem = null;
		// oilcard_type must be non-null here. A value other than "1" to "3" leaves cardItem null,
		// and inflateCardView would then fail on dataItem.titleRes.
		if (oilcard_type.equals("1")) {// 中石化加油卡
			cardItem = new OilCardDataItem("1",
					R.string.str_sinopec_card,
					R.drawable.card_sinopec,
					"http://app.service.example//m/index.php?act=document&op=oil_zsh");
			ll_vehicle_license.setVisibility(View.GONE);
			tv_oil_card_tips.setText(getString(R.string.str_oil_card_tips_sinopec));
		} else if (oilcard_type.equals("2")) {// 中石油加油卡
			cardItem = new OilCardDataItem("2",
					R.string.str_petrochina_bp_card,
					R.drawable.card_oil_bp,
					"http://app.service.example//m/index.php?act=document&op=oil_bp");
			ll_vehicle_license.setVisibility(View.VISIBLE);
			tv_oil_card_tips.setText(getString(R.string.str_oil_card_tips_bp));
		} else if (oilcard_type.equals("3")) {
			cardItem = new OilCardDataItem("3",
					R.string.str_petrochina_gd_card,
					R.drawable.card_oil,
					"http://app.service.example//m/index.php?act=document&op=oil_gd");
			ll_vehicle_license.setVisibility(View.GONE);
			tv_oil_card_tips.setText(getString(R.string.str_oil_card_tips_gd));
		}
		oilCardList.add(cardItem);

		inflateCardView();

		// Takes the first inflated view, which is the one just built when the list started out
		// empty.
		View child = oilCardLayoutList.get(0);
		cardContainer.removeAllViews();
		cardContainer.addView(child);

		// addView gives the child default layout params; here their width is set to fill the
		// container.
		child.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
	}

	/**
	 * Inflates one card view for each entry of oilCardList and appends it to oilCardLayoutList
	 * without clearing the list first. Each card's instructions text opens that card's document
	 * URL in WebViewActivity.
	 */
	private void inflateCardView() {
		for (int i = 0; i < oilCardList.size(); i++) {
			LinearLayout cardLayout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.item_oil_card, null);

			final OilCardDataItem dataItem = oilCardList.get(i);
			TextView titleTextView = (TextView) cardLayout
					.findViewById(R.id.tv_card_titil);
			titleTextView.setText(getString(dataItem.titleRes));

			ImageView imageView = (ImageView) cardLayout
					.findViewById(R.id.iv_oil_card);
			imageView.setImageResource(dataItem.imageRes);

			TextView instructionTextView = (TextView) cardLayout
					.findViewById(R.id.tv_card_instruction);
			// dataItem is final so that each listener keeps its own card's URL instead of the
			// loop's last one.
			instructionTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(BuyOilActivity.this,
							WebViewActivity.class);
					intent.putExtra(
							"extra_title_str",
							BuyOilActivity.this
									.getString(R.string.str_oil_card_instructions));
					intent.putExtra("extra_url",
							dataItem.instructionUrl);
					startActivity(intent);
				}
			});

			oilCardLayoutList.add(cardLayout);
			// Measuring with spec 0 (unspecified) fills getMeasuredHeight before layout, which
			// initOilCardSelector needs to size the pager.
			cardLayout.measure(0, 0);
		}
	}

	/**
	 * Shows all three card types in a ViewPager. Its height is the tallest card's measured height,
	 * the selected page sets oilcard_type through setCurrentType, and touches on the surrounding
	 * container are forwarded to the pager.
	 */
	private void initOilCardSelector() {
		oilCardList = new ArrayList<OilCardDataItem>();
		OilCardDataItem sinopec = new OilCardDataItem("1",
				R.string.str_sinopec_card,
				R.drawable.card_sinopec,
				"http://app.service.example//m/index.php?act=document&op=oil_zsh");
		OilCardDataItem bpcard = new OilCardDataItem("2",
				R.string.str_petrochina_bp_card,
				R.drawable.card_oil_bp,
				"http://app.service.example//m/index.php?act=document&op=oil_bp");
		OilCardDataItem gdcard = new OilCardDataItem("3",
				R.string.str_petrochina_gd_card,
				R.drawable.card_oil,
				"http://app.service.example//m/index.php?act=document&op=oil_gd");
		// The add order sets the page order, so position 0 is type "3", position 1 is "1" and
		// position 2 is "2".
		oilCardList.add(gdcard);
		oilCardList.add(sinopec);
		oilCardList.add(bpcard);

		inflateCardView();

		viewPager = (ViewPager) findViewById(R.id.vp_oil_cards);
		int childMaxHeight = 0;
		// For example, measured heights 300, 320 and 310 give a pager height of 320, so no card is
		// clipped.
		for (int i = 0; i < oilCardList.size(); i++) {
			int itemHeight = oilCardLayoutList.get(i).getMeasuredHeight();
			if (childMaxHeight < itemHeight) {
				childMaxHeight = itemHeight;
			}
		}

		// Selects page 0 at the start, so oilcard_type is "3" before the user swipes.
		setCurrentType(0);

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager
				.getLayoutParams();
		layoutParams.height = childMaxHeight;

		oilCardViewAdapter = new OilCardViewAdapter();
		viewPager.setAdapter(oilCardViewAdapter);
		// A limit of 3 keeps all three cards attached, so the adapter does not remove the shared
		// views while swiping.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setPageMargin(20);
		cardContainer = (LinearLayout) findViewById(R.id.ll_oil_card_container);
		// Forwarding touches lets swipes that start in the container but outside the pager still
		// turn pages.
		cardContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return viewPager.dispatchTouchEvent(arg1);
			}
		});
		viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		// Each page change sets a new oilcard_type and moves the selected marker.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				setCurrentType(arg0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * The confirm button acts on the step stored in its tag: step 1 opens the upgrade screen;
	 * steps 2 and 4 validate the form and submit it; step 3 (under review) does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// The tag is set either by updateViewByGrade or by checkOilCard.
			Integer step = (Integer) v.getTag();
			switch (step) {
			case CheckOilCardResp.CheckOilCardData.STEP_NEED_VIP:// 升级vip
				btn_confirm.setText("请升级vip");
				Intent intent = new Intent(this, LevelUpActivity.class);
				startActivityForResult(intent, REQUEST_CODE_LEVELUP);
				break;
			case CheckOilCardResp.CheckOilCardData.STEP_CAN_SUBMIT:
			case CheckOilCardResp.CheckOilCardData.STEP_MODIFYING:// 用户未提交审核
				// checkNull also copies the trimmed inputs into the fields that buyOilCard reads,
				// so it has to run first.
				boolean isComplete = checkNull();
				if (isComplete) {
					buyOilCard();
				}
				break;
			case CheckOilCardResp.CheckOilCardData.STEP_VERIFYING:// 用户提交审核，待审核
				break;
			}
			break;

		case R.id.iv_vehicle_license:
			currentImageView = iv_vehicle_license;
			showCameraDialog();
			break;

		case R.id.tv_recharge_oil_agreement:
			Intent intentAgreement = new Intent(this, WebViewActivity.class);
			intentAgreement.putExtra("extra_title_str",
					getString(R.string.str_oil_agreement));
			intentAgreement.putExtra("extra_url",
					"http://app.service.example//m/index.php?act=document&op=oil");
			startActivity(intentAgreement);
			break;
		case R.id.btn_titlebar_left:
			finish();
			break;
		case R.id.iv_back:
			finish();
			break;
		}
	}

	/**
	 * Reads and trims every input into the name, idcard, phone and addressdetail fields. It stops
	 * at the first missing value and shows a toast, checking in this order: phone, name, ID,
	 * address, and then the licence photo for type "2". It returns true only when all checks pass.
	 */
	private boolean checkNull() {
		name = et_name.getText().toString().trim();
		idcard = et_idcard.getText().toString().trim();
		phone = et_phone.getText().toString().trim();
		addressdetail = et_address.getText().toString().trim();
		if (phone == null || phone.length() < 1) {
			showShortToast(R.string.str_please_input_phone);
			return false;
		}
		if (name == null || name.length() < 1) {
			showShortToast(R.string.str_please_input_name);
			return false;
		}

		if (idcard.equals("") || idcard == null) {
			showShortToast(R.string.str_please_input_id_card);
			return false;
		}

		if (addressdetail == null || addressdetail.length() < 1) {
			showShortToast("请输入地址");
			return false;
		}

		// For type "2", the photo in slot 0 has to exist both as an item with a path and as a file
		// on disk.
		if (oilcard_type.equals("2")) {
			if (pic.get(0) == null || pic.get(0).getImagePath() == null) {
				showShortToast("请上传机动车行驶证照片");
				return false;
			}
			File vehicle_license = new File(pic.get(0).getImagePath());
			if (!vehicle_license.exists()) {
				showShortToast("请上传机动车行驶证照片");
				return false;
			}
		}
		return true;
	}

	/**
	 * Shows a progress dialog and sends the form as a multipart request. Type "2" gets the request
	 * variant that carries the licence file. The response data is either shown as a plain message
	 * or converted into BuyOilCardData, which holds an error, an order number or a message.
	 */
	private void buyOilCard() {
		waitDialog = ProgressDialog.show(this, "提示", "请稍候");

		BuyOilCardReq buyOilCardReq = null;
		long timestamp = PublicUtils.getCurrentTimestamp();
		String token = PublicUtils.getToken(timestamp);
		String key = MemberInfoManager.getInstance().getCurrentMemberKey();

		// pic slot 0 is non-null here only because checkNull already checked it for type "2".
		if (oilcard_type.equals("2")) {
			File vehicle_license = new File(pic.get(0).getImagePath());
			buyOilCardReq = new BuyBPOilCardReq(name, addressdetail, idcard,
					phone, oilcard_type, vehicle_license, timestamp, token,
					key);
		} else {
			buyOilCardReq = new BuyOilCardReq(name, addressdetail, idcard,
					phone, oilcard_type, timestamp, token, key);
		}

		// A tag of step 4 (resubmission after review failure) sends to the modify endpoint; any
		// other tag, or no tag, sends to buy.
		String url = null;
		if (btn_confirm.getTag() != null) {
			int value = Integer.valueOf(btn_confirm.getTag().toString());
			if (value == CheckOilCardResp.CheckOilCardData.STEP_MODIFYING) {
				url = "https://app.service.example//m/index.php?act=oil&op=modify";
			} else {
				url = "https://app.service.example//m/index.php?act=oil&op=buy";
			}
		} else {
			url = "https://app.service.example//m/index.php?act=oil&op=buy";
		}

		buyOilCardTask = new HttpMultipleEntityAsyncTask<BuyOilCardResp>();
		buyOilCardTask
				.execute(
						url,
						buyOilCardReq,
						BuyOilCardResp.class,
						new HttpMultipleEntityAsyncTask.Callback<BuyOilCardResp>() {

							@Override
							public void onPreExecute() {
							}

							@Override
							public void onCanceled(AsyncTask task) {
								removeTask(task);
							}

							@Override
							public void onResult(AsyncTask task,
									BuyOilCardResp result) {
								removeTask(task);
								waitDialog.dismiss();
								if (result == null) {
									showShortToast(R.string.error_msg);
								} else {
									// getDatas can hold a plain string or a parsed JSON object, so
									// the branches below check its runtime type.
									Object obj = result.getDatas();
									if (obj == null) {
										showShortToast("无提示信息");
									} else if (obj instanceof String) {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												BuyOilActivity.this);
										builder.setTitle("提示")
												.setMessage(obj.toString())
												.setPositiveButton(
														"确定",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																upAccDialog
																		.dismiss();
															}
														});
										upAccDialog = builder.create();
										upAccDialog.show();
									} else {
										// Serialising the generic object back to JSON and parsing
										// it as BuyOilCardData turns the untyped map into the
										// typed response.
										Gson gson = new Gson();
										BuyOilCardResp.BuyOilCardData resp = gson
												.fromJson(
														gson.toJson(obj),
														BuyOilCardResp.BuyOilCardData.class);

										if (!StringUtils
												.isEmpty(resp.getError())) {
											AlertDialog.Builder builder = new AlertDialog.Builder(
													BuyOilActivity.this);
											builder.setTitle("提示")
													.setMessage(resp.getError())
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																}
															});
											upAccDialog = builder.create();
											upAccDialog.show();
										} else {
											// The result is set to OK before the dialog is shown,
											// so the caller sees success whatever happens to the
											// refresh. Only a response with an order number gets
											// an OK button that starts the refresh; a message-only
											// response shows the text without it.
											setResult(RESULT_OK);
											AlertDialog.Builder builder = new AlertDialog.Builder(
													BuyOilActivity.this);
											builder.setTitle("提示");
											if (!StringUtils.isEmpty(resp
													.getOc_sn())) {
												builder.setMessage("资料申请成功，请等待审核。\n购买单号："
														+ resp.getOc_sn());
												builder.setPositiveButton(
														"确定",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface arg0,
																	int arg1) {
																upAccDialog
																		.dismiss();
																// The flag is set before refreshMemberInfo, so the
																// observer treats the coming update as the signal to
																// close the progress dialog and finish.
																isWaitingRefreshMemberInfoToFinish = true;
																waitDialog = ProgressDialog
																		.show(BuyOilActivity.this,
																				"提示",
																				"更新用户信息");
																MemberInfoManager
																		.getInstance()
																		.refreshMemberInfo();
															}
														});
											} else if (!StringUtils.isEmpty(resp
													.getMsg())) {
												builder.setMessage(resp
														.getMsg());
											}
											upAccDialog = builder.create();
											upAccDialog.show();
										}
									}
								}
							}
						});
		addTask(buyOilCardTask.getTask());
	}

	/**
	 * Sets oilcard_type from the card at position, shows the selected marker only on that card's
	 * view, and updates the licence section and tips text for the type.
	 */
	private void setCurrentType(int position) {
		oilcard_type = oilCardList.get(position).cardType;

		// Runs over every inflated view, so exactly one marker is visible when the list matches
		// oilCardList.
		for (int i = 0; i < oilCardLayoutList.size(); i++) {
			View marker = oilCardLayoutList.get(i).findViewById(
					R.id.iv_oil_card_selected_marker);
			if (i == position) {
				marker.setVisibility(View.VISIBLE);
			} else {
				marker.setVisibility(View.GONE);
			}
		}

		if ("1" == oilcard_type) { // 中石化
			ll_vehicle_license.setVisibility(View.GONE);
			tv_oil_card_tips.setText(getString(R.string.str_oil_card_tips_sinopec));
		} else if ("3" == oilcard_type) {
			ll_vehicle_license.setVisibility(View.GONE);
			tv_oil_card_tips.setText(getString(R.string.str_oil_card_tips_gd));
		} else if ("2" == oilcard_type) {
			ll_vehicle_license.setVisibility(View.VISIBLE);
			tv_oil_card_tips.setText(getString(R.string.str_oil_card_tips_bp));
		}
		Log.d(TAG, " selected type: " + oilcard_type);
	}

	/**
	 * Serves the prebuilt views in oilCardLayoutList, with one page for each oilCardList entry.
	 * Each page's key object is its own view.
	 */
	public class OilCardViewAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The removed view stays in oilCardLayoutList, so instantiateItem can attach it again
			// later.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view instance is reused each time, so it must not still have a parent when
			// it is added.
			View view = oilCardLayoutList.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public int getCount() {
			return oilCardList.size();
		}

	}

	/**
	 * Describes one card choice: the type code sent as oc_type, string and drawable resource ids,
	 * and the instructions page URL.
	 */
	public class OilCardDataItem {
		public String cardType;
		public Integer titleRes;
		public Integer imageRes;
		public String instructionUrl;

		public OilCardDataItem(String type, Integer title, Integer image,
				String instructionUrl) {
			this.cardType = type;
			this.titleRes = title;
			this.imageRes = image;
			this.instructionUrl = instructionUrl;
		}
	}

	/**
	 * Shrinks and fades pages as they move away from the centre, down to half size and half
	 * opacity, and pulls them toward the middle.
	 */
	public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
		private float MIN_SCALE = 0.5f;
		private float MIN_ALPHA = 0.5f;

		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();

			// A page more than one width to either side is held at the minimum scale and alpha,
			// with no translation.
			if (position < -1) { // [-Infinity,-1)
									// This page is way off-screen to the left.
				view.setAlpha(MIN_ALPHA);
				view.setTranslationX(0);
				view.setScaleX(MIN_SCALE);
				view.setScaleY(MIN_SCALE);

			} else if (position <= 1) { // [-1,1]
				// Modify the default slide transition to shrink the page as
				// well
				float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
				// For example, position 0.25 gives scale 0.75. With a 400×200 page that is a
				// horizontal margin of 50 and a vertical margin of 25, so the translation is -50 +
				// 12.5 = -37.5.
				float vertMargin = pageHeight * (1 - scaleFactor) / 2;
				float horzMargin = pageWidth * (1 - scaleFactor) / 2;
				// The sign flips so that pages on both sides are pulled toward the centre.
				if (position < 0) {
					view.setTranslationX(horzMargin - vertMargin / 2);
				} else {
					view.setTranslationX(-horzMargin + vertMargin / 2);
				}

				// Scale the page down (between MIN_SCALE and 1)
				view.setScaleX(scaleFactor);
				// Alpha is mapped linearly from scale: scale 0.75 gives 0.5 + (0.25 / 0.5) × 0.5 =
				// 0.75, and scale 0.5 gives 0.5.
				view.setScaleY(scaleFactor);

				// Fade the page relative to its size.
				view.setAlpha(MIN_ALPHA
						+ (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE)
						* (1 - MIN_ALPHA));

			} else { // (1,+Infinity]
						// This page is way off-screen to the right.
				view.setAlpha(MIN_ALPHA);
				view.setScaleX(MIN_SCALE);
				view.setScaleY(MIN_SCALE);
				view.setTranslationX(0);
			}
		}
	}
}
