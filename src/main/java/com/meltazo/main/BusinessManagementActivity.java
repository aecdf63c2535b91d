/*
 * Hosts a BusinessManagementFragment under a title bar, reusing the business-apply layout and its
 * tb_business_apply and fl_content ids. Unlike the apply screen, onCreate does not look up a
 * restored fragment. Each call commits a new fragment with replace, which removes any fragment
 * already in fl_content, and the title bar's left button finishes the activity.
 */
package com.meltazo.main;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cybezo.R;
import com.meltazo.main.fragment.BusinessManagementFragment;
import com.meltazo.widget.TitleBar;

/**
 * 
 * <p>Description: 商家管理</p>
 *
 */
public class BusinessManagementActivity extends BaseActivity {
	/** 片段管理器 */
	private FragmentManager fragmentManager;
		
	/** 商家管理 */
	private BusinessManagementFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_apply);
		
		TitleBar titleBar = (TitleBar) findViewById(R.id.tb_business_apply);
		titleBar.setTitleText(R.string.str_company_manage);
		titleBar.setLeftButton(R.drawable.ic_arrow_left_pressed, this);
		titleBar.setTitleTextColor(R.color.color_text_black);
				
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		fragment = new BusinessManagementFragment();
		// Example: when the activity is recreated, the restored fragment is swapped out by this
		// new one, so the container still holds a single fragment.
		transaction.replace(R.id.fl_content, fragment, "first");
		transaction.commit();
	}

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
