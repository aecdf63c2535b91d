/*
 * Hosts a BusinessApplyFragment in fl_content under a title bar whose left button closes the
 * activity. onCreate looks up the fragment by the tag "first" before creating one. A fragment the
 * manager restores after recreation is therefore reused instead of being joined by a second one.
 */
package com.meltazo.main;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cybezo.R;
import com.meltazo.main.fragment.BusinessApplyFragment;
import com.meltazo.widget.TitleBar;

/**
 * 
 * <p>Description: 商家入驻</p>
 *
 */
public class BusinessApplyActivity extends BaseActivity {
	/** 片段管理器 */
	private FragmentManager fragmentManager;
		
	/** 商家入驻 */
	private BusinessApplyFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_apply);
		
		TitleBar titleBar = (TitleBar) findViewById(R.id.tb_business_apply);
		titleBar.setTitleText(R.string.str_company_apply_title);
		titleBar.setLeftButton(R.drawable.ic_arrow_left_pressed, this);
		titleBar.setTitleTextColor(R.color.color_text_black);
				
		fragmentManager = getSupportFragmentManager();
		fragment = (BusinessApplyFragment) fragmentManager.findFragmentByTag("first");
		if (fragment == null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			fragment = new BusinessApplyFragment();
			// The tag "first" identifies the fragment in fl_content. A fresh fragment is added
			// only when the manager restored none.
			transaction.replace(R.id.fl_content, fragment, "first");
			transaction.commit();
		}
	}

	/**
	 * The base class handles the click first. Then the title bar's left button, wired to this
	 * listener through setLeftButton, finishes the activity.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.btn_titlebar_left:
			finish();
			break;
		default:
			break;
		}
	}
}
