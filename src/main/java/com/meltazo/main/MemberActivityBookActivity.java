/*
 * Runs a booking form for one project: it loads the area tree from assets, takes the ProjectBean
 * passed in the "extra_data" extra, and fills in contact and location from the current member. The
 * province, city and region buttons open chained list dialogs that keep the selected area objects
 * and the name arrays shown by the next dialog in step with each other. Submit checks the fields
 * in order and then either sends the request at once or, for a paid project, asks for confirmation
 * and compares the member's balance with the price first. On success the project is marked as no
 * longer open to apply, and the updated bean is returned to the caller with RESULT_OK.
 */
package com.meltazo.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.BaseData;
import com.meltazo.bean.MemberInfo;
import com.meltazo.bean.ProjectBean;
import com.meltazo.bean.req.ActivityBookReq;
import com.meltazo.bean.resp.ProjectBookResp;
import com.meltazo.entity.City;
import com.meltazo.entity.Province;
import com.meltazo.entity.Region;
import com.meltazo.entity.Root;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.TitleBar;

import java.util.List;

/**
 * Each name array is built from the matching list in the area tree in the same order, so a
 * dialog's position index also picks the entry from getCity() or getRegion().
 */
public class MemberActivityBookActivity extends BaseActivity {
	
	/** 地区数据 */
	private Root mAreaData;
	/** 省级别名称集合 */
	private String[] mProvinceName;
	/** 市级别名称集合 */
	private String[] mCityName;
	/** 区级别名称集合  */
	private String[] mRegionName;
	/** 省按钮 */
	private Button mBtnProvince;
	/** 市按钮 */
	private Button mBtnCity;
	/** 区按钮 */
	private Button mBtnRegion;
	/** 联系人编辑框 */
	private EditText mEtContact;
	/** 联系人电话编辑框 */
	private EditText mEtPhone;
	/** 省数据 */
	private Province mProvinceData;
	/** 市数据 */
	private City mCityData;
	/** 区数据 */
	private Region mRegionData;
	/** 详细地址编辑框 */
	private EditText mEtAddress;
	/** 项目数据 */
	private ProjectBean mProjectBean;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_act_book);
		// If the area data fails to load, the activity ends with an error toast, and none of the
		// views or name arrays are set up.
		mAreaData = PublicUtils.loadAreaDataFromAssets(this);
		if (mAreaData == null) {
			showShortToast(R.string.str_app_error);
			finish(0, null);
		} else {
			initView();
			List<Province> provinces = mAreaData.getProvince();
			// Province names are built once here; the province dialog passes the chosen index back
			// to getSheng, so this array must keep the order of getProvince().
			mProvinceName = new String[provinces.size()];
			for (int i = 0; i < provinces.size(); i++) {
				mProvinceName[i] = provinces.get(i).getArea_name();
			}
		}
	}
	
	
	
	@Override
	public void onBackPressed() {
		// Back only finishes the activity, so any result set by an earlier successful booking is
		// kept.
		finish();
	}



	@Override
	public void onClick(View view) {
		// Dispatches by view id; the title bar's left button finishes the activity just like back
		// does.
		switch (view.getId()) {
		case R.id.btn_activity_book_province:
			showProvinceDialog();
			break;
		case R.id.btn_activity_book_city:
			showCityDialog();
			break;
		case R.id.btn_activity_book_region:
			showRegionDialog();
			break;
		case R.id.btn_activity_book_submit:
			submit();
			break;
		case R.id.btn_titlebar_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		Intent intent = getIntent();
		if (intent == null) {
			showShortToast(R.string.str_app_error);
			finish();
			return;
		}
		
		// The project bean is required, and a missing extra or a null parcel ends the activity
		// with an error toast.
		if (intent.hasExtra("extra_data")) {
			mProjectBean = intent.getParcelableExtra("extra_data");
			if (mProjectBean == null) {
				showShortToast(R.string.str_app_error);
				finish();
				return;
			}
		} else {
			showShortToast(R.string.str_app_error);
			finish();
			return;
		}
		// 初始化标题栏
		TitleBar titleBar = (TitleBar)findViewById(R.id.tb_activity_book);
		// 根据项目类型设置不同的标题
		if ("buy_lift".equals(mProjectBean.getProject_type())) {
			titleBar.setTitleText(R.string.str_motor_homes_book_title);
		} else {
			titleBar.setTitleText(R.string.str_apply_member_activity_title);
		}
		titleBar.setLeftButton(R.drawable.ic_title_back, this);
		// 初始化图标
		ImageView ivImg = (ImageView)findViewById(R.id.iv_activity_book_img);
		// The image is made square at one third of the screen width; on a 1080 px wide screen that
		// is 360 by 360.
		int dmWidth = getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams lp = ivImg.getLayoutParams();
		// When the view has no layout params yet, new ones are created so the width and height can
		// still be set.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		lp.width = dmWidth / 3;
		lp.height = dmWidth / 3;
		ivImg.setLayoutParams(lp);
		loadImage(ivImg, mProjectBean.getProject_pic());
		// 初始化标题
		TextView tvTitle = (TextView)findViewById(R.id.tv_activity_book_title);
		tvTitle.setText(mProjectBean.getProject_name());
		// 初始化描述
		TextView tvDesc = (TextView)findViewById(R.id.tv_activity_book_desc);
		tvDesc.setText(mProjectBean.getProject_desc());
		// 初始化提示信息
		TextView tvNotice = (TextView)findViewById(R.id.tv_activity_book_notice);
		// 如果项目费用大于0，那么就显示项目费用和提示信息
		if (mProjectBean.getProject_price() > 0) {
			EditText etPrice = (EditText)findViewById(R.id.et_activity_book_fee);
			etPrice.setEnabled(false);
			etPrice.setText(String.valueOf(mProjectBean.getProject_price()));
			tvNotice.setText(String.format(getString(R.string.str_project_book_notice), String.valueOf(mProjectBean.getProject_price())));
		} else {
			// 否则就隐藏项目费用
			View v = findViewById(R.id.ll_activity_book_fee);
			v.setVisibility(View.GONE);
		}
		// 初始化联系人
		mEtContact = (EditText)findViewById(R.id.et_activity_book_contact_name);
		// 初始化联系电话
		mEtPhone = (EditText)findViewById(R.id.et_activity_book_contact_phone);
		// 初始化详细地址
		mEtAddress = (EditText)findViewById(R.id.et_activity_book_detailed_address);
		
		// The member's member_name is prefilled into the phone field, and the true name into the
		// contact field.
		MemberInfo memberInfo = MemberInfoManager.getInstance().getCurrentMemberInfo();
		if (memberInfo != null) {
			mEtContact.setText(memberInfo.getMember_truename());
			mEtPhone.setText(memberInfo.getMember_name());
		}
		
		mBtnProvince = (Button)findViewById(R.id.btn_activity_book_province);
		mBtnCity = (Button)findViewById(R.id.btn_activity_book_city);
		mBtnRegion = (Button)findViewById(R.id.btn_activity_book_region);
		mBtnProvince.setOnClickListener(this);
		mBtnCity.setOnClickListener(this);
		mBtnRegion.setOnClickListener(this);
		
		// The location is filled level by level from the member's ids. Each level is resolved only
		// if the one above was found, and the city and region name arrays are built only when
		// their parent is known.
		if (memberInfo != null) {
			// 初始化省
			mProvinceData = mAreaData.getShengById(memberInfo.getMember_provinceid());
			if (mProvinceData != null) {
				mBtnProvince.setText(mProvinceData.getArea_name());
				// 初始化市
				List<City> citys = mProvinceData.getCity();
				mCityName = new String[citys.size()];
				for (int i = 0; i < citys.size(); i++) {
					mCityName[i] = citys.get(i).getArea_name();
				}
				// 根据ID获取市
				mCityData = mProvinceData.getCityById(memberInfo.getMember_cityid());
				if (mCityData != null) {
					mBtnCity.setText(mCityData.getArea_name());
					// 初始化区县
					List<Region> regions = mCityData.getRegion();
					mRegionName = new String[regions.size()];
					for (int i = 0; i < regions.size(); i++) {
						mRegionName[i] = regions.get(i).getArea_name();
					}
					// 根据ID获取区县
					mRegionData = mCityData.getRegionById(memberInfo.getMember_areaid());
					if (mRegionData != null) {
						mBtnRegion.setText(mRegionData.getArea_name());
					}
				}
			}
		}
		// 初始化提交按钮
		findViewById(R.id.btn_activity_book_submit).setOnClickListener(this);
	}
	/**
	 * 显示省的对话框
	 */
	private void showProvinceDialog() {
		AlertDialog.Builder provinceBuilder = new AlertDialog.Builder(this);
		provinceBuilder.setTitle(R.string.str_choose_province);
		provinceBuilder.setItems(mProvinceName, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picking a province clears the city and region, then selects the first city and
				// that city's first region, so all three buttons show a matching choice. If the
				// province has no cities, mCityData stays null and submit asks for a city.
				mBtnProvince.setText(mProvinceName[which]);
				mProvinceData = mAreaData.getSheng(which);
				mCityData = null;
				mRegionData = null;
				// An empty region list stops the region dialog from offering names that belong to
				// the previous province's city.
				mRegionName = new String[0];
				if (mProvinceData != null) {
					List<City> citys = mProvinceData.getCity();
					mCityName = new String[citys.size()];
					for (int i = 0; i < citys.size(); i++) {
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
					for (int i = 0; i < regions.size(); i++) {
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
	 * 显示市的对话框
	 */
	private void showCityDialog() {
		AlertDialog.Builder cityBuilder = new AlertDialog.Builder(this);
		cityBuilder.setTitle(R.string.str_choose_city);
		
		cityBuilder.setItems(mCityName, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mBtnCity.setText(mCityName[which]);
				// The chosen index is looked up in the current province's city list; the length
				// check keeps it inside the name array built from that same list.
				if (mProvinceData != null) {
					List<City> citys = mProvinceData.getCity();
					if (mCityName.length > which) {
						mCityData = citys.get(which);
					}
				}
				// After a city is chosen, the region names are rebuilt for it and its first region
				// is selected automatically.
				if (mCityData != null) {
					List<Region> regions = mCityData.getRegion();
					mRegionName = new String[regions.size()];
					for (int i = 0; i < regions.size(); i++) {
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
	 * 显示区县对话框
	 */
	private void showRegionDialog() {
		AlertDialog.Builder cityBuilder = new AlertDialog.Builder(this);
		cityBuilder.setTitle(R.string.str_please_choose_region);
		
		cityBuilder.setItems(mRegionName, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mBtnRegion.setText(mRegionName[which]);
				// The region is taken by index from the current city's list, the same list
				// mRegionName was built from.
				if (mCityData != null) {
					List<Region> regions = mCityData.getRegion();
					if (mRegionName.length > which) {
						mRegionData = regions.get(which);
					}
				}
			}
		});
		
		cityBuilder.create().show();
	}
	/**
	 * 提交操作
	 */
	private void submit() {
		// Allow_apply is set to 0 after a successful booking further down, so a second submit in
		// the same screen shows the already-booked dialog.
		if (mProjectBean.getAllow_apply() == 0) {
			showBookedDialog();
			return;
		}
		MemberInfo memberInfo = MemberInfoManager.getInstance().getCurrentMemberInfo();
		if (memberInfo == null) {
			showShortToast(R.string.str_please_login);
			return;
		}
		// If the balance text cannot be parsed, the balance stays 0.0, so any paid project will
		// then show the insufficient-funds dialog.
		double balance = 0.0;
		try {
			balance = Double.parseDouble(memberInfo.getAvailable_predeposit());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		// The fields are checked in the order name, phone, province, city, region and address; the
		// first one that fails shows its toast and stops the submit.
		final String name = mEtContact.getText().toString().trim();
		if (StringUtils.isEmpty(name)) {
			showShortToast(R.string.str_please_input_name);
			return;
		}
		final String phone = mEtPhone.getText().toString().trim();
		if (StringUtils.isEmpty(phone)) {
			showShortToast(R.string.str_please_input_phone);
			return;
		}
		// 如果省为NULL
		if (mProvinceData == null) {
			showShortToast(R.string.str_please_choose_province);
			return;
		}
		// 如果市为NULL
		if (mCityData == null) {
			showShortToast(R.string.str_please_choose_city);
			return;
		}
		// 如果区为NULL
		if (mRegionData == null) {
			showShortToast(R.string.str_please_choose_region);
			return;
		}
		final String address = mEtAddress.getText().toString().trim();
		if (StringUtils.isEmpty(address)) {
			showShortToast(R.string.str_detailed_address_hint);
			return;
		}
		
		// 如果项目费用大于0，那么检测余额
		if (mProjectBean.getProject_price() > 0) {
			// 弹出提交对话框
			showSubmitDialog(balance, name, phone, address);
		} else {
			// 直接发送请求
			sendRequest(name, phone, address);
		}
	}
	
	/**
	 * Tells the member the project is already booked; its only button just closes the dialog.
	 */
	private void showBookedDialog() {
		new AlertDialog.Builder(this)
					.setTitle(R.string.str_tips)
					.setMessage(R.string.str_project_booked)
					.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					})
					.create()
					.show();
	}
	
	/**
	 * The balance passed in is the value read when submit ran, not one read again when the member
	 * confirms.
	 */
	private void showSubmitDialog(final double balance, final String name, final String phone, 
			final String addr) {
		new AlertDialog.Builder(this)
					.setTitle(R.string.str_tips)
					.setMessage(String.format(getString(R.string.str_project_book_submit_notice), String.valueOf(mProjectBean.getProject_price())))
					.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 如果余额不足
							if (balance < mProjectBean.getProject_price()) {
								showNotSufficientFundsDialog();
							} else {
								// 否则发送请求
								sendRequest(name, phone, addr);
							}
						}
					})
					.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					})
					.create()
					.show();
	}
	
	private void showNotSufficientFundsDialog() {
		new AlertDialog.Builder(this)
					.setTitle(R.string.str_tips)
					.setMessage(R.string.str_project_book_submit_not_sufficient_funds)
					.setPositiveButton(R.string.str_recharge, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// This opens the recharge screen only; the booking is not retried when
							// the member comes back.
							Intent intent = new Intent(MemberActivityBookActivity.this, SetCashActivity.class);
							startActivity(intent);
						}
					})
					.setNegativeButton(R.string.str_back, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					})
					.create()
					.show();
	}
	/**
	 * 发送请求
	 * @param name 联系人名字
	 * @param phone 联系人电话
	 * @param addr 联系人地址
	 */
	private void sendRequest(String name, String phone, String addr) {
		// The token is made from the same timestamp that is sent in the request, so both must come
		// from this one value of t.
		long t = PublicUtils.getCurrentTimestamp();
		ActivityBookReq reqParam = new ActivityBookReq(t, PublicUtils.getToken(t), MemberInfoManager.getInstance().getCurrentMemberKey());
		reqParam.setProject_id(mProjectBean.getProject_id());
		reqParam.setProject_name(mProjectBean.getProject_name());
		MemberInfo memberInfo = MemberInfoManager.getInstance().getCurrentMemberInfo();
		// The member is read again here; submit already returned early when it was null.
		reqParam.setMember_id(memberInfo.getMember_id());
		reqParam.setMember_name(memberInfo.getMember_name());
		StringBuffer contentSb = new StringBuffer();
		// The remark is one string of "label：value" lines joined by <br/>, holding contact, phone,
		// province, city, region and address. It relies on the province, city and region that
		// submit checked were not null.
		contentSb.append(getString(R.string.str_contact)).append("：").append(name).append("<br/>")
			.append(getString(R.string.str_contact_phone)).append("：").append(phone).append("<br/>")
			.append(getString(R.string.str_province)).append("：").append(mProvinceData.getArea_name()).append("<br/>")
			.append(getString(R.string.str_city)).append("：").append(mCityData.getArea_name()).append("<br/>")
			.append(getString(R.string.str_region)).append("：").append(mRegionData.getArea_name()).append("<br/>")
			.append(getString(R.string.str_detailed_address)).append("：").append(addr).append("<br/>");
		reqParam.setApply_remark(contentSb.toString());
		HttpAsyncTask task = new HttpAsyncTask();
		task.execute("https://app.service-host.example//m/index.php?act=activity&op=apply", reqParam, ProjectBookResp.class, new HttpAsyncTask.Callback<ProjectBookResp>() {
			
			@Override
			public void onPreExecute() {
				
			}
			
			@Override
			public void onResult(AsyncTask task,ProjectBookResp result) {
				// A missing response or a missing datas object both show the generic error toast.
				if (result == null) {
					showShortToast(R.string.str_app_error);
				} else {
					BaseData data = result.getDatas();
					if (data == null) {
						showShortToast(R.string.str_app_error);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(MemberActivityBookActivity.this);
						builder.setTitle(R.string.str_tips);
						// An empty error field counts as success. In that case the server message
						// is shown, allow_apply is set to 0 so later submits show the booked
						// dialog, member info is refreshed, and the updated bean is set as the
						// result. Any other error text is shown as it is.
						if (StringUtils.isEmpty(data.getError())) {
							builder.setMessage(data.getMsg());
							mProjectBean.setAllow_apply(0);
							// 更新会员信息
							MemberInfoManager.getInstance().refreshMemberInfo();
							// 记录打开详情页面后是否预订
							Intent intent = new Intent();
							intent.putExtra("extra_data", mProjectBean);
							// The activity is not closed here; the result is delivered when the
							// member leaves by back or the title bar button.
							MemberActivityBookActivity.this.setResult(RESULT_OK, intent);
						} else {
							builder.setMessage(data.getError());
						}
						builder.setPositiveButton(getString(R.string.str_confirm), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.create()
						.show();
					}
				}
			}

			@Override
			public void onCanceled(AsyncTask task) {
				
			}
		});
		// The task created above is passed to addTask from the base activity.
		addTask(task.getTask());
	}
	
	

}
