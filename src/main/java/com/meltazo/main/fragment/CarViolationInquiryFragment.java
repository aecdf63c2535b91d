/*
 * Lets the user add a car for violation lookup. The add button starts AddCarForViolationActivity
 * for a result, and the car panel becomes visible only when that activity returns RESULT_OK under
 * this fragment's request code.
 */
package com.meltazo.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.R;
import com.meltazo.main.AddCarForViolationActivity;
import com.meltazo.main.BaseFragment;

/**
 * 违章查询（车务服务二级页的标签 1031）：添加车辆后显示车辆违章面板
 */
public class CarViolationInquiryFragment extends BaseFragment {
    /**
     * Request code that pairs the add-car launch with its result in onActivityResult.
     */
    private static final int RC_ADD_CAR = 1;

    private View mCarPanel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_violations_inquiry, container, false);
        mCarPanel = layout.findViewById(R.id.ll_car_violation_panel);
        layout.findViewById(R.id.btn_violation_inquiry_add_car).setOnClickListener(this);
        return layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_violation_inquiry_add_car:
                startActivityForResult(new Intent(getActivity(), AddCarForViolationActivity.class), RC_ADD_CAR);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or unrelated results leave the panel as it was; nothing here hides it again.
        if (requestCode == RC_ADD_CAR && resultCode == Activity.RESULT_OK) {
            mCarPanel.setVisibility(View.VISIBLE);
        }
    }
}
