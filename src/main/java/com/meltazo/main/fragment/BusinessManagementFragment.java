/*
 * Builds a merchant management screen whose root view is inflated once, cached in layout and
 * handed back on later onCreateView calls. The header shows the current member's info with its
 * right arrow hidden. Four rows register this fragment as their click listener, and onClick maps
 * each row's view id to the activity it starts.
 */
package com.meltazo.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.R;
import com.meltazo.main.BaseFragment;
import com.meltazo.main.CompanyGoodsListActivity;
import com.meltazo.main.CompanyInfoActivity;
import com.meltazo.main.CompanyLocationActivity;
import com.meltazo.main.CompanyServiceActivity;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.widget.UserIntroView;

/**
 * 商家管理页
 */
public class BusinessManagementFragment extends BaseFragment{

    /**
     * Root view kept for the life of the fragment instance, so inflation and the listener setup in
     * initViews run only once even when the view is recreated.
     */
    private View layout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(layout == null) {
            layout = inflater.inflate(R.layout.fragment_seller, null);
            initViews(layout);
        } else {
            // A view can have only one parent, so the cached root is detached from its previous
            // container before it is returned again. Returning it still attached would make the
            // framework's addView fail.
            ViewGroup parent = (ViewGroup) layout.getParent();
            if(parent != null)
                parent.removeView(layout);
        }
        loadData();
        return layout;
    }

    private void initViews(View layout){

        //顶部用户信息
        UserIntroView userIntroView = (UserIntroView) layout.findViewById(R.id.view_fragment_seller_intro);
        // Reads the member held by MemberInfoManager when the view is first inflated. Because
        // inflation happens once, a later change of member is not shown by this instance.
        userIntroView.setUserInfo(MemberInfoManager.getInstance().getCurrentMemberInfo());
        userIntroView.findViewById(R.id.iv_user_right_arrow).setVisibility(View.GONE);

        //我的车辆
        layout.findViewById(R.id.ll_product_management).setOnClickListener(this);

        //企业信息
        layout.findViewById(R.id.ll_company_info).setOnClickListener(this);

        //企业地址
        layout.findViewById(R.id.ll_company_address).setOnClickListener(this);

        //企业服务
        layout.findViewById(R.id.ll_company_service).setOnClickListener(this);

    }

    private void loadData() {



    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first. Any id not matched below falls to default,
        // starts nothing, and leaves the Intent unused.
        super.onClick(v);
        int vId = v.getId();

        Intent intent = new Intent();

        switch (vId) {
            case R.id.ll_product_management://我的车辆
                intent.setClass(getActivity(), CompanyGoodsListActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_company_info://企业信息
                intent.setClass(getActivity(), CompanyInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_company_address://企业地址
                intent.setClass(getActivity(), CompanyLocationActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_company_service://企业服务
                intent.setClass(getActivity(), CompanyServiceActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
