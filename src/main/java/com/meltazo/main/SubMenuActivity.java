/*
 * Shows one level of a configurable menu passed in through the Intent and sends each tap to a
 * native screen, a web page or another SubMenuActivity holding that item's children. Each item's
 * urlType selects the branch: "3" is native, where a few fixed ids open dedicated screens and any
 * other id opens an image placeholder; "2" is a URL; "1" is a nested submenu. Before display,
 * items marked is_store "1" are dropped for a logged-in member whose is_store is "0". One native
 * entry first fetches an insurance project list and opens the first project's detail screen.
 */
package com.meltazo.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cybezo.R;
import com.meltazo.adapter.SubMenuAdapter;
import com.meltazo.bean.AppConfigData;
import com.meltazo.bean.MemberInfo;
import com.meltazo.bean.ProjectBean;
import com.meltazo.bean.req.InsuranceReq;
import com.meltazo.bean.resp.ProjectListResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.TitleBar;

import java.util.List;

public class SubMenuActivity extends BaseActivity {

    private SubMenuAdapter mAdapter;

    /**
     * Request code used when opening ProjectDetailActivity from callCurrentInsurance.
     */
    private static final int RC_PROJECT_DETAIL = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_menu);

        initViews();
    }

    private void initViews() {
        TitleBar tb_submenu = (TitleBar) findViewById(R.id.tb_sub_menu);
        tb_submenu.setLeftButton(R.drawable.ic_title_back, this);

        Intent intent = getIntent();
        // Without "extra_data" the screen shows an error toast and returns before the list and
        // adapter are set up, so it stays empty with only the back button working.
        if (!intent.hasExtra("extra_data")) {
            showShortToast(R.string.str_app_error);
            return;
        } else {
            // The menu arrives as a Parcelable list under "extra_data" with its title under
            // "extra_title_str"; the "1" branch below passes a child menu on under the same two
            // keys.
            List<AppConfigData.AppMenuData> menuData = intent.getParcelableArrayListExtra("extra_data");
            tb_submenu.setTitleText(intent.getStringExtra("extra_title_str"));

            ListView lv_submenu = (ListView) findViewById(R.id.lv_sub_menu);
            mAdapter = new SubMenuAdapter(this);
            lv_submenu.setAdapter(mAdapter);
            lv_submenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The tapped index is used directly as the adapter index, since only adapter
                    // rows are in this ListView.
                    AppConfigData.AppMenuData menu = mAdapter.getItem(i);
                    String urlType = menu.getUrlType();
                    if ("3".equals(urlType)) {
                        String menuId = menu.getId();
                        // Inside urlType "3", the ids "1001", "1025", "3001" and "3002" have
                        // dedicated screens; any other id opens ImagePlaceHolderActivity with the
                        // item's image URL, phone text and title.
                        if ("1001".equals(menuId)) {
                            callBuyOilCad();
                        } else if ("1025".equals(menuId)) {
                            callCarInsurance();
                        } else if ("3001".equals(menuId)) {
                            callNormalInsurance();
                        } else if ("3002".equals(menuId)) {
                            callCurrentInsurance();
                        } else {
                            Intent it = new Intent(SubMenuActivity.this, ImagePlaceHolderActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("imageurl", menu.getImageUrl());
                            bundle.putString("tel", menu.getTelString());
                            bundle.putString("title", menu.getTitle());
                            it.putExtras(bundle);
                            startActivity(it);
                        }
                    } else if ("2".equals(urlType)) {
                        Intent it = new Intent(SubMenuActivity.this, WebViewActivity.class);
                        it.putExtra("extra_title_str", menu.getTitle());
                        it.putExtra("extra_url", menu.getUrl());
                        startActivity(it);
                    } else if ("1".equals(urlType)) {
                        // Opens this same activity again for the item's sub-items, so menus of any
                        // depth are walked one level per screen.
                        Intent it = new Intent(SubMenuActivity.this, SubMenuActivity.class);
                        it.putExtra("extra_title_str", menu.getTitle());
                        it.putParcelableArrayListExtra("extra_data", menu.getSubItems());
                        startActivity(it);
                    }
                }
            });

            // The current member is read once, so the filter below reflects the login state when
            // the screen was created.
            MemberInfo mi = MemberInfoManager.getInstance().getCurrentMemberInfo();
            for (AppConfigData.AppMenuData data : menuData) {
                // An item is hidden only when all three hold: a member is logged in, the member's
                // is_store is exactly "0", and the item's is_store is "1". For example, is_store
                // "0" with item "1" is skipped, while no member, an empty is_store, or an item
                // with any other value is kept.
                if (mi == null || StringUtils.isEmpty(mi.getIs_store()) || !mi.getIs_store().equals("0") || !"1".equals(data.getIs_store())) {
                    mAdapter.add(data, false);
                }
            }
            // The adapter is notified once after all add calls, which pass false.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_titlebar_left:
                finish();
                break;
        }
    }

    private void callBuyOilCad() {
        Intent intent = new Intent(this, OilCardListActivity.class);
        startActivity(intent);
    }

    private void callCarInsurance() {
        Intent intent = new Intent(this, CarInsuranceActivity.class);
        startActivity(intent);
    }

    private void callNormalInsurance() {
        Intent intent = new Intent(this, NormalInsuranceActivity.class);
        startActivity(intent);
    }

    private void callCurrentInsurance() {
        // Builds a signed request for page 1 of insurance class "2", using the current member's
        // key.
        long time = PublicUtils.getCurrentTimestamp();
        String tk = PublicUtils.getToken(time);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        final InsuranceReq reqParam = new InsuranceReq(time, tk, key);

        reqParam.setCurpage(1);
        reqParam.setClass_id("2");

        HttpAsyncTask<ProjectListResp> task = new HttpAsyncTask<ProjectListResp>();
        task.execute("https://app.example//m/index.php?act=activity&op=baoxian&class_id=2", reqParam,
                ProjectListResp.class,
                new HttpAsyncTask.Callback<ProjectListResp>() {

                    @Override
                    public void onPreExecute() {
                        // 请求前
                    }

                    @Override
                    public void onCanceled(final AsyncTask task) {
                        // 取消
                        removeTask(task);
                    }

                    @Override
                    public void onResult(final AsyncTask task,
                                         ProjectListResp result) {
                        // 请求完毕
                        removeTask(task);
                        // A null result and a null datas both show the generic error. A non-empty
                        // error string is shown as is. Only an empty error leads on to the project
                        // list.
                        if (result != null) {
                            ProjectListResp.ProjectListRespData data = result.getDatas();
                            if (data == null) {
                                showShortToast(R.string.str_app_error);
                            } else if (StringUtils.isEmpty(data.getError())) {
                                List<ProjectBean> list = data.getProject_list();

                                // An empty project list means no current insurance offer.
                                // Otherwise only the first project is opened, using
                                // RC_PROJECT_DETAIL.
                                if (list.isEmpty()) {
                                    showShortToast(R.string.str_current_apply_insurance_not_available);
                                } else {
                                    Intent intent = new Intent(SubMenuActivity.this, ProjectDetailActivity.class);
                                    intent.putExtra("extra_data", list.get(0));
                                    startActivityForResult(intent, RC_PROJECT_DETAIL);
                                }
                            }else{
                                showShortToast(data.getError());
                            }
                        }else{
                            showShortToast(R.string.str_app_error);
                        }
                    }
                });
        this.addTask(task.getTask());
    }
}
