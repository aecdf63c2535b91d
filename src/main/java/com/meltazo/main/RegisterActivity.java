/*
 * Drives the sign-up screen: the user enters a phone number, requests a verification code, picks
 * province, city and district from an area wheel dialog, enters an inviter's phone and accepts the
 * rules, then sends the register request. Area data is loaded from assets in onCreate, and the
 * screen closes as cancelled if that fails. Requesting a code starts a countdown driven by
 * handleMessage on mHandler, which keeps the code button disabled until it runs out or a failure
 * reply stops it. The cache key from the code reply is carried into the register request, and on
 * success the phone number is returned in the result extras.
 */
package com.meltazo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.req.RegisterReq;
import com.meltazo.bean.req.VerificationCodeReq;
import com.meltazo.bean.resp.RegisterResp;
import com.meltazo.bean.resp.VerificationCodeResp;
import com.meltazo.entity.City;
import com.meltazo.entity.Province;
import com.meltazo.entity.Region;
import com.meltazo.entity.Root;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.utils.LogUtils;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.utils.util;
import com.meltazo.widget.AreaWheelDialog;
import com.meltazo.widget.TitleBar;

import java.util.List;

public class RegisterActivity extends BaseActivity implements Handler.Callback {

	/**
	 * Only message type posted to mHandler; each one advances the resend countdown by one second.
	 */
	private static final int MSG_TIME_CHANGED = 0;
	
	/**
	 * Bound to this activity as its Callback, so countdown messages are delivered to handleMessage
	 * on the thread that created the activity.
	 */
	private final Handler mHandler = new Handler(this);
	
	private EditText mEtPhone, mEtCode, mEtInviteePhone, mEtAddressHint;
	private Button mBtnGetCode, mBtnRegister, mBtnProvince, mBtnCity, mBtnRegion;
	private TextView mTvAddress;
	private RelativeLayout mRlAddress;
	private CheckBox mCbRules;
	
	/**
	 * Name arrays parallel to the province, city and district lists, rebuilt by the pick-list
	 * dialogs so that index which maps to the same entry in the data list.
	 */
	private String[] mProvinceName, mCityName, mRegionName;
	private Root mAreaData;
	/**
	 * Current area selection; registe requires all three levels to be non-null, while
	 * updateRegisterButtonStatus only looks at the province.
	 */
	private Province mProvinceData;
	private City mCityData;
	private Region mRegionData;
	/**
	 * Seconds left on the resend countdown; reset to 60 by startCountDown and decremented once per
	 * tick.
	 */
	private int mTime = 60;
	/**
	 * Format with one %d for the remaining seconds; replaced from resources in onCreate before any
	 * countdown can run.
	 */
	private String mCodeResendFormatStr = "重发(%d秒)";
	
	/**
	 * Shared by the phone, code and inviter fields so any edit re-evaluates the register button
	 * style.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			updateRegisterButtonStatus();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	/**
	 * Reply data from the last code request that returned 200; registe sends its cache key, or an
	 * empty string if no such reply exists.
	 */
	private VerificationCodeResp.VerificationCodeData mVerificationCodeData;
	/**
	 * Created in initViews, so it stays null when area data fails to load; the address click in
	 * onClick relies on initViews having run.
	 */
	private AreaWheelDialog mAreaWheelDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		mCodeResendFormatStr = getResources().getString(R.string.str_code_resend_with_time);
		mAreaData = PublicUtils.loadAreaDataFromAssets(this);
		// On a failed load initViews is skipped, leaving every view field null, and the screen
		// finishes as cancelled.
		if (mAreaData == null) {
			showShortToast(R.string.str_app_error);
			finish(Activity.RESULT_CANCELED, null);
		} else {
			initViews();
		}
		
	}

	@Override
	protected void onDestroy() {
		// Drops pending countdown ticks so handleMessage never touches views after the activity is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_register_get_code:
			sendVerificationCode();
			break;

		case R.id.rl_register_select_address:
			mAreaWheelDialog.show();
			break;

		case R.id.btn_register_regist:
			registe();
			break;

		case R.id.tv_register_user_rule:
		{
			// Opens the user agreement in a web page screen, passing the title resource and page
			// address as extras.
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("extra_title_res", R.string.str_register_agreement);
			intent.putExtra("extra_url", "http://app.shop.example//m/index.php?act=document");
			startActivity(intent);
		}
			break;
			
		case R.id.btn_titlebar_left:
			finish(Activity.RESULT_CANCELED, null);
			break;
			
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_TIME_CHANGED:
			// Shows the current value, then decrements and re-posts in one second; starting from
			// 60 the button reads 60 down to 1, and the tick that finds 0 calls stopCountDown,
			// about 60 seconds after startCountDown.
			if (mTime > 0) {
				mBtnGetCode.setText(String.format(mCodeResendFormatStr, mTime));
				mTime --;
				mHandler.sendEmptyMessageDelayed(MSG_TIME_CHANGED, 1000);
			} else {
				stopCountDown();
			}
			break;

		default:
			break;
		}
		// Returning true marks the message as handled.
		return true;
	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.tb_register);
		titleBar.setLeftButton(R.drawable.ic_title_back, this);
		titleBar.setTitleText(R.string.register);
		
		mEtPhone = (EditText) findViewById(R.id.et_register_phone);
		mEtCode = (EditText) findViewById(R.id.et_register_code);
		mBtnGetCode = (Button) findViewById(R.id.btn_register_get_code);
		mEtInviteePhone = (EditText) findViewById(R.id.et_register_invitor_phone);
		mBtnRegister = (Button) findViewById(R.id.btn_register_regist);
		mTvAddress = (TextView) findViewById(R.id.tv_register_address);
		mEtAddressHint = (EditText) findViewById(R.id.et_register_address);
		mRlAddress = (RelativeLayout) findViewById(R.id.rl_register_select_address);
		
		// The text watchers and the checkbox listener below all funnel into
		// updateRegisterButtonStatus.
		mEtPhone.addTextChangedListener(mTextWatcher);
		mEtCode.addTextChangedListener(mTextWatcher);
		mEtInviteePhone.addTextChangedListener(mTextWatcher);
		
		mBtnGetCode.setOnClickListener(this);
		mRlAddress.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
		findViewById(R.id.tv_register_user_rule).setOnClickListener(this);
		
		mCbRules = (CheckBox) findViewById(R.id.cb_register_agree_rules);
		// Called once here so the button starts with the disabled style before any input.
		updateRegisterButtonStatus();
		mCbRules.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateRegisterButtonStatus();
			}
		});
		
		mAreaWheelDialog = new AreaWheelDialog(this, mAreaData, new AreaWheelDialog.OnConfirmListener() {
			
			@Override
			public void onConfirm(DialogInterface dialog, String areaString, AreaWheelDialog.AreaData datas) {
				// A null selection leaves the previous area untouched; a confirmed one replaces
				// all three levels, shows the area text and darkens the hint text color.
				if (datas != null) {
					mProvinceData = datas.province;
					mCityData = datas.city;
					mRegionData = datas.region;
					mTvAddress.setText(areaString);
					updateRegisterButtonStatus();
					mEtAddressHint.setTextColor(getResources().getColor(R.color.color_text_black));	
				}
			}
		});
		
		// Stretches the dialog to the full screen width and sets y to the screen height with no
		// decor padding, so it sits along the bottom edge; outside taps dismiss it.
		Window window = mAreaWheelDialog.getWindow();
		
		window.setWindowAnimations(R.style.main_menu_animstyle);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams wl = window.getAttributes();
		
		Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
		android.view.WindowManager.LayoutParams lp = mAreaWheelDialog.getWindow().getAttributes();  //获取对话框当前的参数值
		Point point = new Point();
		d.getSize(point);
		lp.width = point.x;
		mAreaWheelDialog.getWindow().setAttributes(lp);
		
		wl.x = 0;
		wl.y = point.y;
		
		// 设置显示位置
		mAreaWheelDialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		mAreaWheelDialog.setCanceledOnTouchOutside(true); 
	}

	/**
	 * 检查手机号是否可用并发送验证码
	 */
	private void sendVerificationCode() {
		String phone = mEtPhone.getText().toString().trim();
		if (StringUtils.isEmpty(phone)) {
			showShortToast(R.string.str_phone_not_null);
		} else {
			mEtCode.setText("");	//再次获取验证码时清空验证码输入框
			
			// Each request carries the current timestamp and a token derived from that timestamp's
			// string form.
			long timestamp = PublicUtils.getCurrentTimestamp();
			VerificationCodeReq codeReq = new VerificationCodeReq(timestamp, util.getToken(String.valueOf(timestamp)));
			codeReq.setMobile_phone(phone);
			
			// The countdown starts before the reply arrives; the failure branches below call
			// stopCountDown to re-enable the button early.
			startCountDown();
			
			// The task is registered through addTask and removed in both onCanceled and onResult,
			// so it is tracked only while it runs.
			HttpAsyncTask task = new HttpAsyncTask<>();
			task.execute("https://app.shop.example//m/index.php?act=login&op=check_phone", codeReq, VerificationCodeResp.class, new HttpAsyncTask.Callback<VerificationCodeResp>() {
				
				@Override
				public void onPreExecute() {
					
				}

				@Override
				public void onCanceled(AsyncTask task) {
					removeTask(task);
				}

				@Override
				public void onResult(AsyncTask task, VerificationCodeResp result) {
					removeTask(task);
					if (result == null) {
						showShortToast(R.string.str_phone_error_or_send_failed);
						stopCountDown();
						return;
					}
					
					// A 200 code branches on the status string in the reply data; any other code,
					// or a status not listed, is shown as a send failure.
					switch (result.getCode()) {
					case 200:
						mVerificationCodeData = result.getDatas();
						String resultCode = mVerificationCodeData.getCode();
						
						if ("success".equals(resultCode)) {
							LogUtils.d(TAG, "Verivication code send succed");
							AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
							builder.setTitle(R.string.str_tips);
							builder.setMessage(R.string.str_code_send_success);
							builder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
							
						} else if ("exist".equals(resultCode)) {
							// An already registered number stops the countdown so another number
							// can be tried at once.
							showShortToast(R.string.str_phone_had_registed);
							stopCountDown();
							
						} else if ("out_times".equals(resultCode)) {
							// The send-limit case keeps the countdown running, so the button stays
							// disabled until it expires.
							showShortToast(R.string.str_code_send_three_times_limit);
							
						} else if ("error".equals(resultCode)) {
							// The error and empty statuses show the message text from the reply
							// itself.
							showShortToast(mVerificationCodeData.getMsg());
							stopCountDown();
							
						} else if ("empty".equals(resultCode)) {
							showShortToast(mVerificationCodeData.getMsg());
							stopCountDown();
							
						} else {
							showShortToast(R.string.str_phone_error_or_send_failed);
							stopCountDown();
						}
						break;

					default:
						showShortToast(R.string.str_phone_error_or_send_failed);
						stopCountDown();
						break;
					}
				}
			});
			addTask(task.getTask());
			
		}
	}
	
	/**
	 * 开始倒数计时
	 */
	private void startCountDown() {
		// Disables the button and posts the first tick with no delay, so the label changes at
		// once.
		mTime = 60;
		mBtnGetCode.setEnabled(false);
		mHandler.sendEmptyMessageDelayed(MSG_TIME_CHANGED, 0);
	}
	
	/**
	 * 停止倒数计时
	 */
	private void stopCountDown() {
		// Works whether or not a tick is pending; the button label and enabled state are restored
		// in every case.
		if (mHandler.hasMessages(MSG_TIME_CHANGED)) {
			mHandler.removeMessages(MSG_TIME_CHANGED);
		}
		mBtnGetCode.setEnabled(true);
		mBtnGetCode.setText(R.string.str_get_code);
	}

	/**
	 * 显示省份选择对话框
	 */
	private void showProvinceDialog() {
		// Choosing a province rebuilds the city names and selects the first city, then rebuilds
		// the district names from the current city and selects its first district; an empty list
		// leaves the previous city or district selection in place.
		AlertDialog.Builder provinceBuilder = new AlertDialog.Builder(this);
		provinceBuilder.setTitle(R.string.str_choose_province);
		provinceBuilder.setItems(mProvinceName, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mBtnProvince.setText(mProvinceName[which]);
				mProvinceData = mAreaData.getSheng(which);
				
				if (mProvinceData != null) {
					List<City> citys = mProvinceData.getCity();
					mCityName = new String[citys.size()];
					
					for (int i = 0; i < citys.size(); i ++) {
						mCityName[i] = citys.get(i).getArea_name();
					}
					
					if (mCityName.length > 0) {
						mBtnCity.setText(mCityName[0]);
						mCityData = citys.get(0);
					}
				}
				
				if (mCityData != null) {
					List<Region> regions = mCityData.getRegion();
					mRegionName = new String[regions.size()];
					
					for (int i = 0; i < regions.size(); i ++) {
						mRegionName[i] = regions.get(i).getArea_name();
					}
					
					if (mRegionName.length > 0) {
						mBtnRegion.setText(mRegionName[0]);
						mRegionData = regions.get(0);
					}
				}
				
			}
		});
		provinceBuilder.create().show();
	}

	/**
	 * 显示城市选择对话框
	 */
	private void showCityDialog() {
		AlertDialog.Builder cityBuilder = new AlertDialog.Builder(this);
		cityBuilder.setTitle(R.string.str_choose_city);
		cityBuilder.setItems(mCityName, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mBtnCity.setText(mCityName[which]);
				
				if (mProvinceData != null) {
					List<City> citys = mProvinceData.getCity();
					// which indexes mCityName, built from this same city list, so the bound check
					// keeps get within range.
					if (mCityName.length > which) {
						mCityData = citys.get(which);
					}
				}
				
				if (mCityData != null) {
					List<Region> regions = mCityData.getRegion();
					mRegionName = new String[regions.size()];
					
					for (int i = 0; i < regions.size(); i ++) {
						mRegionName[i] = regions.get(i).getArea_name();
					}
					
					if (mRegionName.length > 0) {
						mBtnRegion.setText(mRegionName[0]);
						mRegionData = regions.get(0);
					}
				}
				
			}
		});
		cityBuilder.create().show();
	}
	
	/**
	 * 显示区县选择对话框
	 */
	private void showRegionDialog() {
		AlertDialog.Builder cityBuilder = new AlertDialog.Builder(this);
		cityBuilder.setTitle(R.string.str_please_choose_region);
		cityBuilder.setItems(mRegionName, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mBtnRegion.setText(mRegionName[which]);
				
				if (mCityData != null) {
					List<Region> regions = mCityData.getRegion();
					// Same bound check as for cities: mRegionName was built from this city's
					// district list.
					if (mRegionName.length > which) {
						mRegionData = regions.get(which);
					}
				}
			}
		});
		cityBuilder.create().show();
	}
	
	/**
	 * 更新注册按钮的显示状态
	 */
	private void updateRegisterButtonStatus() {
		// Only switches the background between the disabled and green styles; the button stays
		// clickable, so registe repeats the checks and reports the first field that fails.
		String phone = mEtPhone.getText().toString().trim();
		
		if (StringUtils.isEmpty(phone)) {
			mBtnRegister.setBackgroundResource(R.drawable.shape_btn_disabled);
			return;
		}
		
		String verificationCode = mEtCode.getText().toString().trim();
		if (StringUtils.isEmpty(verificationCode)) {
			mBtnRegister.setBackgroundResource(R.drawable.shape_btn_disabled);
			return;
		}
		
		// Only the province is checked here; registe also requires city and district.
		if (mProvinceData == null) {
			mBtnRegister.setBackgroundResource(R.drawable.shape_btn_disabled);
			return;
		}
		
		String invitePhone = mEtInviteePhone.getText().toString().trim();
		if (StringUtils.isEmpty(invitePhone)) {
			mBtnRegister.setBackgroundResource(R.drawable.shape_btn_disabled);
			return;
		}
		
		if (!mCbRules.isChecked()) {
			mBtnRegister.setBackgroundResource(R.drawable.shape_btn_disabled);
			return;
		}
		
		mBtnRegister.setBackgroundResource(R.drawable.selector_btn_green);
		
	}
	
	/**
	 * 注册
	 */
	private void registe() {
		// Checks run in field order and stop at the first failure, each with its own toast.
		String phone = mEtPhone.getText().toString().trim();
		if (StringUtils.isEmpty(phone)) {
			showShortToast(R.string.str_phone_not_null);
			return;
		}
		
		String verificationCode = mEtCode.getText().toString().trim();
		if (StringUtils.isEmpty(verificationCode)) {
			showShortToast(R.string.str_please_input_code);
			return;
		}
		
		if (mProvinceData == null) {
			showShortToast(R.string.str_no_adress_infomation);
			return;
		}
		
		if (mCityData == null) {
			showShortToast(R.string.str_no_adress_infomation);
			return;
		}
		
		if (mRegionData == null) {
			showShortToast(R.string.str_no_adress_infomation);
			return;
		}
		
		String invitePhone = mEtInviteePhone.getText().toString().trim();
		if (StringUtils.isEmpty(invitePhone)) {
			showShortToast(R.string.str_invite_phone_not_null);
			return;
		}
		
		// Same timestamp and token scheme as the code request.
		long timestamp = PublicUtils.getCurrentTimestamp();
		RegisterReq registReq = new RegisterReq(timestamp, util.getToken(String.valueOf(timestamp)));
		registReq.setMobile_phone(phone);
		registReq.setIdentifying_code(verificationCode);
		registReq.setMember_province(mProvinceData.getArea_id());
		registReq.setMember_city(mCityData.getArea_id());
		registReq.setMember_region(mRegionData.getArea_id());
		registReq.setInvite_code(invitePhone);
		// Pairs this registration with the code reply that issued the cache key.
		registReq.setCache_key(mVerificationCodeData == null ? "" : mVerificationCodeData.getCache_key());
		
		HttpAsyncTask task = new HttpAsyncTask<>();
		task.execute("https://app.shop.example//m/index.php?act=login&op=register", registReq, RegisterResp.class, new HttpAsyncTask.Callback<RegisterResp>() {
			
			@Override
			public void onPreExecute() {
				
			}

			@Override
			public void onCanceled(AsyncTask task) {
				removeTask(task);
			}

			@Override
			public void onResult(AsyncTask task, RegisterResp result) {
				removeTask(task);
				if (result == null) {
					showShortToast(R.string.str_phone_error_or_send_failed);
					// Also resets the code button, so a new code can be requested after a failed
					// registration.
					stopCountDown();
					return;
				}
				
				switch (result.getCode()) {
				case 200:
					RegisterResp.RegisterData data = result.getDatas();
					// A null error in a 200 reply marks success: the phone number goes back to the
					// caller under extra_data and the screen closes with RESULT_OK.
					if (data.getError() == null) {
						LogUtils.i(TAG, "注册成功，跳转到主页面");
						showLongToast("注册成功，请登录,密码将于短信形式发送到您手机");
						Bundle extras = new Bundle();
						extras.putString("extra_data", phone);
						finish(Activity.RESULT_OK, extras);
					} else {
						// Otherwise the error text from the reply is shown and the screen stays
						// open for correction.
						showShortToast(data.getError());
					}
					break;

				default:
					showShortToast(R.string.str_phone_error_or_send_failed);
					break;
				}
			}
		});
		addTask(task.getTask());
	}
	
}
