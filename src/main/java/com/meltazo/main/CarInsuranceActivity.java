/*
 * Car insurance entry screen with two actions. The normal button opens NormalInsuranceActivity;
 * the current-apply button fetches page 1 of the class 2 insurance activities. When that list has
 * entries, the first project goes to ProjectDetailActivity under "extra_data" for a result; a null
 * response, a server error or an empty list only shows a toast. The request task is passed to
 * addTask when started and to removeTask from both the cancel and the result callbacks.
 */
package com.meltazo.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.cybezo.R;
import com.meltazo.bean.ProjectBean;
import com.meltazo.bean.req.InsuranceReq;
import com.meltazo.bean.resp.ProjectListResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.TitleBar;

import java.util.List;

/**
 * CarInsuranceActivity即保险订购页面
 */
public class CarInsuranceActivity extends BaseActivity {
    /**
     * Request code used when opening ProjectDetailActivity with startActivityForResult.
     */
    private static final int RC_PROJECT_DETAIL = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_insurance);
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_car_insurance_normal:
                Intent normalInsuranceIntent = new Intent(this, NormalInsuranceActivity.class);
                startActivity(normalInsuranceIntent);
                break;
            case R.id.btn_car_insurance_current_apply:
                // Always requests page 1, and only the first project on that page is used.
                loadData(1);
                break;
            case R.id.btn_titlebar_left:
                finish();
                break;
            default:
                break;
        }
    }

    private void initView() {
        TitleBar titleBar = (TitleBar)findViewById(R.id.tb_car_insurance);
        titleBar.setTitleText(R.string.str_car_insurance);
        titleBar.setLeftButton(R.drawable.ic_title_back, this);
        findViewById(R.id.btn_car_insurance_normal).setOnClickListener(this);
        findViewById(R.id.btn_car_insurance_current_apply).setOnClickListener(this);
    }

    /**
     * 获取当前报名活动
     * @param page 页码
     */
    private void loadData(int page) {
        long t = PublicUtils.getCurrentTimestamp();
        InsuranceReq reqParam = new InsuranceReq(t, PublicUtils.getToken(t), MemberInfoManager.getInstance().getCurrentMemberKey());
        reqParam.setCurpage(page);
        // Class id 2 is sent both as a request field and in the URL query.
        reqParam.setClass_id("2");
        HttpAsyncTask task = new HttpAsyncTask();
        task.execute("https://app.carshop.example//m/index.php?act=activity&op=baoxian&class_id=2", reqParam, ProjectListResp.class, new HttpAsyncTask.Callback<ProjectListResp>() {
            @Override
            public void onPreExecute() {}

            @Override
            public void onCanceled(AsyncTask task) {
                removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, ProjectListResp result) {
                // Removed before the result is handled, so the task leaves the list whatever the
                // outcome.
                removeTask(task);
                if (null == result) {
                    showShortToast(R.string.str_app_error);
                } else {
                    ProjectListResp.ProjectListRespData datas = result.getDatas();
                    if (null == datas) {
                        showShortToast(R.string.str_app_error);
                    } else {
                        if (!StringUtils.isEmpty(datas.getError())) {
                            showShortToast(datas.getError());
                        } else {
                            List<ProjectBean> list = datas.getProject_list();
                            // An empty list shows the not-available toast instead of opening the
                            // detail screen.
                            if (list.isEmpty()) {
                                showShortToast(R.string.str_current_apply_insurance_not_available);
                            } else {
                                Intent intent = new Intent(CarInsuranceActivity.this, ProjectDetailActivity.class);
                                intent.putExtra("extra_data", list.get(0));
                                startActivityForResult(intent, RC_PROJECT_DETAIL);
                            }
                        }
                    }
                }
            }
        });
        addTask(task.getTask());
    }
}
