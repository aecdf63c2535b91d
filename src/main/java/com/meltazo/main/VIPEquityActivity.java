/*
 * Shows the current member's points and yesterday's redeemable subsidy, and opens the related
 * detail screens. The values are drawn once in initView from the member manager. They are redrawn
 * whenever the manager reports a change through the observer, which is registered in onCreate and
 * removed in onDestroy.
 */
package com.meltazo.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.MemberInfo;
import com.meltazo.observer.MemberInfoObserver;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.widget.TitleBar;

public class VIPEquityActivity extends BaseActivity {

	private TextView mTvIntegral;
	private TextView mTvSubsidy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_equity);

		// initView runs after setContentView because it looks up the layout's views. It also runs
		// before registration, so the text fields exist when the first change arrives.
		initView();

		MemberInfoManager.getInstance().registerMemberInfoObserver(mMemberInfoObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		MemberInfoManager.getInstance().unregisterMemberInfoObserver(mMemberInfoObserver);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		int id = v.getId();
		switch (id) {
			case R.id.ll_vip_equity_integral: {
				Intent integralIntent = new Intent(this, BillActivity.class);
				// The points and subsidy rows open the same BillActivity and differ only in
				// extra_int: 2 for points and 1 for subsidy.
				integralIntent.putExtra("extra_int", 2);
				startActivity(integralIntent);
				break;
			}

			case R.id.ll_vip_equity_subsidy: {
				Intent subsidyIntent = new Intent(this, BillActivity.class);
				subsidyIntent.putExtra("extra_int", 1);
				startActivity(subsidyIntent);
				break;
			}

			case R.id.ll_vip_equity_share_reward: {
				startActivity(new Intent(this, MyComissionActivity.class));
				break;
			}

			case R.id.btn_titlebar_left: {
				this.finish();
				break;
			}
		}
	}

	private void initView() {
		TitleBar title = (TitleBar) findViewById(R.id.tb_vip_equity);
		title.setLeftButton(R.drawable.ic_title_back, this);
		title.setTitleText(R.string.str_vip_equity);

		findViewById(R.id.ll_vip_equity_integral).setOnClickListener(this);
		findViewById(R.id.ll_vip_equity_subsidy).setOnClickListener(this);
		findViewById(R.id.ll_vip_equity_share_reward).setOnClickListener(this);

		mTvIntegral = (TextView) findViewById(R.id.tv_vip_equity_integral);
		mTvSubsidy = (TextView) findViewById(R.id.tv_vip_equity_subsidy);

		MemberInfo memberInfo = MemberInfoManager.getInstance().getCurrentMemberInfo();
		updateMemberInfo(memberInfo);
	}

	private void updateMemberInfo(MemberInfo memberInfo) {
		if (memberInfo != null) {
			// Both fields are strings parsed to double for the format patterns. A null member
			// leaves the text unchanged, while a null or non-numeric field makes the parse throw.
			mTvIntegral.setText(String.format(getString(R.string.str_integral_count_format), Double.parseDouble(memberInfo.getMember_points())));
			mTvSubsidy.setText(String.format(getString(R.string.str_integral_yesterday_subsidy_format), Double.parseDouble(memberInfo.getYestoday_redeemable())));
		}
	}

	/**
	 * Created by a field initializer, so the observer already exists when onCreate registers it,
	 * and onDestroy unregisters the same instance.
	 */
	private MemberInfoObserver mMemberInfoObserver = new MemberInfoObserver() {
		@Override
		public void onMemberInfoChanged(MemberInfo memberInfo) {
			updateMemberInfo(memberInfo);
		}
	};
}
