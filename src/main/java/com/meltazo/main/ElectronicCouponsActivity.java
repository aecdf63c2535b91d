/*
 * Shows the member's coupons in two tabs, each hosting a CouponsFragment that learns which set it
 * shows from the extra_int argument, 1 or 2. loadData fetches one set per call, keyed by that
 * usable value. On the result, it first notifies every registered CouponsObserver, then fills the
 * matching adapter and updates that tab's count label. Fragments can reach the data through the
 * adapter getters or by registering as observers, and all observers are dropped in onDestroy.
 */
package com.meltazo.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import com.cybezo.R;
import com.meltazo.adapter.CouponsAdapter;
import com.meltazo.bean.req.CouponsReq;
import com.meltazo.bean.resp.CouponsResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.main.fragment.CouponsFragment;
import com.meltazo.observer.CouponsObservable;
import com.meltazo.observer.CouponsObserver;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.TabItemTextView;
import com.meltazo.widget.TitleBar;

public class ElectronicCouponsActivity extends BaseActivity {

    public static final int RC_COUPONS_QR_DETAIL = 0x64;

    /**
     * Receives results for usable value 1, while mUsedAdapter receives those for value 2.
     */
    private CouponsAdapter mUnUseAdapter;

    private CouponsAdapter mUsedAdapter;

    private FragmentTabHost mTabHost;

    /**
     * 可使用
     */
    private TabItemTextView mTabUsable;
    /**
     * 不可使用
     */
    private TabItemTextView mTabUnusable;

    /**
     * Passes every coupon response to the registered observers; it lives as long as the activity
     * and is emptied in onDestroy.
     */
    private final CouponsObservable mObservable = new CouponsObservable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_electronic_coupons);

        initView();

        mUnUseAdapter = new CouponsAdapter(this);
        mUsedAdapter = new CouponsAdapter(this);

        // Requests page 1 of both sets as two independent requests, either of which may finish
        // first.
        firstLoad();
    }

    public CouponsAdapter getUnUseAdapter() {
        return mUnUseAdapter;
    }

    public CouponsAdapter getUsedAdapter() {
        return mUsedAdapter;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_titlebar_left:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mObservable.unregisterAll();
    }

    public void registerCouponsObserver(CouponsObserver observer) {
        mObservable.registerObserver(observer);
    }

    public void unRegisterCouponsObserver(CouponsObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    private void initView() {

        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_electronic_coupons);
        titleBar.setTitleText(R.string.str_coupon);
        titleBar.setLeftButton(R.drawable.ic_title_back, this);

        mTabHost = (FragmentTabHost) findViewById(R.id.fth_coupons_tabs);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.fl_coupons_container);
        mTabHost.getTabWidget().setDividerDrawable(null);

        mTabUsable = new TabItemTextView(this);
        // Both labels show a count of 0 until the first response for their set arrives.
        mTabUsable.setText(String.format(getString(R.string.str_usable_format), Integer.valueOf(0)));
        mTabUnusable = new TabItemTextView(this);
        mTabUnusable.setText(String.format(getString(R.string.str_unusable_format), Integer.valueOf(0)));

        Bundle args = new Bundle();
        args.putInt("extra_int", 1);
        // The tab tags "1" and "2" equal the usable values, which is what isCurrentTab compares
        // against.
        mTabHost.addTab(mTabHost.newTabSpec("1").setIndicator(mTabUsable),
                CouponsFragment.class, args);
        // A new Bundle is made for the second tab so each tab gets its own argument set.
        args = new Bundle();
        args.putInt("extra_int", 2);
        mTabHost.addTab(
                mTabHost.newTabSpec("2").setIndicator(mTabUnusable),
                CouponsFragment.class, args);
    }

    public boolean isCurrentTab(int usable) {
        // For example, usable 2 counts as current when the selected tab's tag is "2".
        return String.valueOf(usable).equals(mTabHost.getCurrentTabTag());
    }

    public void firstLoad() {
        loadData(1, 1);
        loadData(1, 2);
    }

    public void loadData(final int page, final int usable) {
        long t = PublicUtils.getCurrentTimestamp();

        CouponsReq reqParam = new CouponsReq(t, PublicUtils.getToken(t),
                MemberInfoManager.getInstance().getCurrentMemberKey());

        // usable selects the set: 1 for the first tab and 2 for the second.
        reqParam.setUseable(usable);

        HttpAsyncTask<CouponsResp> task = new HttpAsyncTask<CouponsResp>();

        task.execute("https://app.example//m/index.php?act=coupons", reqParam, CouponsResp.class,
                new HttpAsyncTask.Callback<CouponsResp>() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onCanceled(AsyncTask task) {
                        removeTask(task);
                    }

                    @Override
                    public void onResult(AsyncTask task, CouponsResp result) {

                        removeTask(task);

                        // Observers hear every outcome, including a null response, before any of
                        // the checks below.
                        mObservable.notifyCouponsDataUpdate(page, usable, result);

                        // Errors are toasted only for the tab on screen, so a failed load of the
                        // other set stays silent.
                        if (null == result) {
                            if (isCurrentTab(usable)) showShortToast(R.string.error_msg);
                            return;
                        }

                        CouponsResp.CouponsData data = result.getDatas();

                        // Nothing happens when data is missing, or when there is no error and also
                        // no list.
                        if (null == data || (StringUtils.isEmpty(data.getError()) && null == data.getList())) return;

                        if (StringUtils.isEmpty(data.getError())) {
                            if (1 == usable) {
                                if (1 == page) mUnUseAdapter.clear(false);
                                mUnUseAdapter.addAll(data.getList(), true);
                                // The label shows the size of the list in this response, filled
                                // into the tab's format string.
                                mTabUsable
                                        .setText(String.format(getString(R.string.str_usable_format),
                                                Integer.valueOf(data.getList().size())));
                            } else if (2 == usable) {
                                if (1 == page) mUsedAdapter.clear(false);
                                mUsedAdapter.addAll(data.getList(), true);
                                mTabUnusable.setText(String.format(
                                        getString(R.string.str_unusable_format),
                                        Integer.valueOf(data.getList().size())));
                            }
                        } else {
                            if (isCurrentTab(usable)) showShortToast(data.getError());
                        }
                    }
                });

        addTask(task.getTask());
    }

    /**
     * Carries the page, the usable value and the response, the same three values passed to
     * notifyCouponsDataUpdate.
     */
    public interface Callback {
        void onResult(int page, int useable, CouponsResp result);
    }
}
