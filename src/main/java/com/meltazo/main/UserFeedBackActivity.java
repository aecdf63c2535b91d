/*
 * Hosts the user feedback form. It uses the business-apply layout with a black-titled bar and a
 * back arrow, and places a UserSuggestionFragment in the fl_content container under the tag
 * "first". The back button closes the activity after the base class has also handled the click.
 */
package com.meltazo.main;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cybezo.R;
import com.meltazo.main.fragment.UserSuggestionFragment;
import com.meltazo.widget.TitleBar;

public class UserFeedBackActivity extends BaseActivity{

    private FragmentManager fragmentManager;

    private UserSuggestionFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_apply);

        TitleBar tb_busi_apply = (TitleBar) findViewById(R.id.tb_business_apply);
        tb_busi_apply.setTitleText(R.string.str_contact_us_feedback);
        tb_busi_apply.setLeftButton(R.drawable.ic_arrow_left_pressed, this);
        tb_busi_apply.setTitleTextColor(R.color.color_text_black);

        fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragment = new UserSuggestionFragment();

        // Uses replace rather than add, so the container holds only this fragment after each
        // onCreate.
        fragmentTransaction.replace(R.id.fl_content, fragment, "first");
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then this class closes the activity for the left
        // title button.
        super.onClick(v);
        int id = v.getId();

        switch (id) {
            case R.id.btn_titlebar_left:
                finish();
                break;
        }
    }
}
