/*
 * Collects a car's plate region, plate number, city, VIN and engine number for a violation lookup,
 * then closes with RESULT_OK when the inquiry button is pressed. initView wires the views,
 * prefills the city from the application's current location when one is known, and builds a region
 * picker dialog from Config.CAR_AREA. A shared TextWatcher re-checks the inputs on each edit to
 * enable or disable the inquiry button.
 */
package com.meltazo.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.cybezo.R;
import com.meltazo.utils.CzbApplication;
import com.meltazo.widget.TitleBar;

public class AddCarForViolationActivity extends BaseActivity {
	private TextView mTvBookCarRegion; // 车牌地区
	private EditText mCarNum;
	private EditText mCarCity;
	private EditText mCarVin;
	private EditText mCarEngine;
	private Button mInquiryButton;
	/**
	 * Built once in initView and shown again on each tap of the region row.
	 */
	private AlertDialog dropdownListDialog; // 下拉列表Dialog

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
			case R.id.ll_inquiry_car_num_region_selector:
				dropdownListDialog.show();
				break;
			case R.id.btn_violation_inquiry_add:
				// 查询按钮
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.btn_titlebar_left:
				finish();
				break;
		}
	}

	private void initView() {
		setContentView(R.layout.activity_violation_add_car);
		TitleBar titleBar = (TitleBar) findViewById(R.id.tb_violation);
		titleBar.setTitleText(R.string.str_violate_title);
		titleBar.setLeftButton(R.drawable.ic_arrow_left_pressed, this);
		titleBar.setTitleTextColor(R.color.color_text_black);

		mInquiryButton = (Button) (findViewById(R.id.btn_violation_inquiry_add));
		mInquiryButton.setOnClickListener(this);

		mTvBookCarRegion = (TextView) findViewById(R.id.tv_inquiry_car_num_region_selector);
		mCarNum = (EditText) findViewById(R.id.et_violation_car_num);
		mCarCity = (EditText) findViewById(R.id.et_violation_car_city);
		mCarVin = (EditText) findViewById(R.id.et_violation_car_vin);
		mCarEngine = (EditText) findViewById(R.id.et_violation_car_engine);

		//查找当前定位城市
		CzbApplication czbApplication = (CzbApplication) getApplication();
		BDLocation location = czbApplication.getCurrentLocation();
		if (location != null) {
			String city = location.getCity();
			if (city != null) {
				// This runs before the watchers are added below, so the prefilled city does not
				// trigger the button check.
				mCarCity.setText(city);
			}
		}

		mCarNum.addTextChangedListener(mTextWatcher);
		mCarCity.addTextChangedListener(mTextWatcher);
		mCarVin.addTextChangedListener(mTextWatcher);
		mCarEngine.addTextChangedListener(mTextWatcher);

		// 给车牌地区设置监听
		findViewById(R.id.ll_inquiry_car_num_region_selector).setOnClickListener(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.str_tips);
		builder.setItems(Config.CAR_AREA, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// which is the tapped row index, so it indexes the same CAR_AREA array the dialog
				// items were built from.
				mTvBookCarRegion.setText(Config.CAR_AREA[which]);
			}
		});
		dropdownListDialog = builder.create();
	}

	private void updateInquiryButtonStatus() {
		// Plate number, VIN and city must all be non-empty; the engine field has a watcher but
		// does not affect the outcome.
		if (!TextUtils.isEmpty(mCarNum.getText()) && !TextUtils.isEmpty(mCarVin.getText()) && !TextUtils.isEmpty(mCarCity.getText())) {
			mInquiryButton.setEnabled(true);
		} else {
			mInquiryButton.setEnabled(false);
		}
	}

	/**
	 * Assigned by the field initializer when the activity object is constructed, before onCreate,
	 * so it is already set when initView attaches it to the fields.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			updateInquiryButtonStatus();
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		public void afterTextChanged(Editable s) {}
	};
}
