/*
 * Menu screen without a title bar offering a back control and two entries that open
 * RoundCachToMallActivity and GetCashActivity.
 */
package com.meltazo.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cybezo.R;

public class RoundCashActivity extends BaseActivity implements View.OnClickListener {
	/** 返回 */
	private ImageView iv_back;
	private LinearLayout ll_tomall, ll_toidcard, ll_toaccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_roundcash);
		initViews();
	}

	/**
	 * Binds the back icon and two rows, each using this activity as its click listener.
	 */
	private void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ll_tomall = (LinearLayout) findViewById(R.id.ll_tomall);
		ll_toidcard = (LinearLayout) findViewById(R.id.ll_toidcard);
		iv_back.setOnClickListener(this);
		ll_tomall.setOnClickListener(this);
		ll_toidcard.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed fall through with no action; each entry starts a new screen and leaves
		// this one on the back stack.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_tomall:
			intent = new Intent(RoundCashActivity.this,
					RoundCachToMallActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_toidcard:
			intent = new Intent(RoundCashActivity.this,
					GetCashActivity.class);
			startActivity(intent);
			break;
		}
	}

}
