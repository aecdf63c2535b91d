/*
 * Shows a StarVipFragment under a title bar whose back button closes the activity. initView sets
 * the layout and then replaces the contents of fl_content with a new fragment tagged "first".
 */
package com.meltazo.main;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cybezo.R;
import com.meltazo.main.fragment.StarVipFragment;
import com.meltazo.widget.TitleBar;

public class MyRecomListActivity extends BaseActivity {
	private StarVipFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private FragmentManager fragmentManager;
	private void initView() {
		setContentView(R.layout.activity_my_recom_list);
		TitleBar titleBar = (TitleBar) findViewById(R.id.tb_my_recommendation);
		titleBar.setLeftButton(R.drawable.ic_title_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		titleBar.setTitleText(R.string.str_my_recommendation);
		
		fragmentManager = getSupportFragmentManager();		
		FragmentTransaction transaction= fragmentManager.beginTransaction();
		fragment = new StarVipFragment();
		transaction.replace(R.id.fl_content,fragment,"first");
		// Commit is asynchronous, so the fragment is attached after onCreate returns rather than
		// at this line.
		transaction.commit();		
	}

}
