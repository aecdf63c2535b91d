/*
 * Shows one coupon tab, unused when mUsable is 1 and used when it is 2, taken from the "extra_int"
 * argument (default 1). The list data and adapters belong to the host ElectronicCouponsActivity;
 * this fragment only plugs the matching adapter into its list. Pull-to-refresh asks the host for a
 * first load and load-more asks it for page mPage+1. The host reports results through a
 * CouponsObserver that is registered while the view exists. That observer acts only on results for
 * this tab, recording the page and stopping the list's indicators.
 */
package com.meltazo.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cybezo.R;
import com.meltazo.bean.Coupons;
import com.meltazo.bean.resp.CouponsResp;
import com.meltazo.main.BaseFragment;
import com.meltazo.main.CouponsQRDetailActivity;
import com.meltazo.main.ElectronicCouponsActivity;
import com.meltazo.observer.CouponsObserver;
import com.meltazo.xlistview.XListView;

public class CouponsFragment extends BaseFragment {

    private XListView mLvCoupons;

    /**
     * Tab selector: 1 is unused coupons, 2 is used coupons. Any other value leaves the list
     * without an adapter and makes item clicks do nothing.
     */
    private int mUsable = 1;

    /**
     * Last page reported by the host for this tab; load-more asks for the next one.
     */
    private int mPage = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(null!=args){
            if(args.containsKey("extra_int")){
                mUsable = args.getInt("extra_int");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_coupons, container, false);
        Activity activity = getActivity();
        // The observer is registered with each view and removed in onDestroyView, so it never
        // outlives the list it stops.
        if(activity instanceof ElectronicCouponsActivity){
            ((ElectronicCouponsActivity)getActivity()).registerCouponsObserver(mObserver);
        }
        initView(contentView);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Activity activity = getActivity();
        if(activity instanceof ElectronicCouponsActivity){
            ((ElectronicCouponsActivity)getActivity()).unRegisterCouponsObserver(mObserver);
        }
    }

    private void initView(View contentView) {
        mLvCoupons = (XListView)contentView.findViewById(R.id.lv_coupons);
        mLvCoupons.setPullLoadEnable(false);
        mLvCoupons.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                Activity activity = getActivity();
                if(activity instanceof ElectronicCouponsActivity){
                    ((ElectronicCouponsActivity)getActivity()).firstLoad();
                }
            }

            @Override
            public void onLoadMore() {
                Activity activity = getActivity();
                if(activity instanceof ElectronicCouponsActivity){
                    ((ElectronicCouponsActivity)getActivity()).loadData(mPage+1, mUsable);
                }
            }
        });
        Activity activity = getActivity();
        if(activity instanceof ElectronicCouponsActivity){
            if(1==mUsable){
                mLvCoupons.setAdapter(((ElectronicCouponsActivity)getActivity()).getUnUseAdapter());
            }else if(2==mUsable){
                mLvCoupons.setAdapter(((ElectronicCouponsActivity)getActivity()).getUsedAdapter());
            }
        }
        mLvCoupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(1 == mUsable) {
                    Activity activity = getActivity();
                    if (activity instanceof ElectronicCouponsActivity) {
                        // Subtracts the header count from the clicked position; the list's
                        // positions include header rows but the adapter's indexes do not.
                        Coupons coupons = ((ElectronicCouponsActivity) getActivity()).getUnUseAdapter().getItem(position - mLvCoupons.getHeaderViewsCount());
                        if (coupons != null) {
                            Intent intent = new Intent(getActivity(), CouponsQRDetailActivity.class);
                            intent.putExtra("extra_data", coupons);
                            // Started from the host activity with its request code, so the result
                            // comes back to the activity, not to this fragment.
                            getActivity().startActivityForResult(intent, ElectronicCouponsActivity.RC_COUPONS_QR_DETAIL);
                        }
                    }
                }
            }
        });
    }

    private CouponsObserver mObserver = new CouponsObserver() {
        @Override
        public void onDataResult(int page,int usable,CouponsResp result) {
            // Both tabs share one host, so results for the other tab are ignored here.
            if(usable == mUsable) {
                mPage = page;
                mLvCoupons.stopRefresh();
                mLvCoupons.stopLoadMore();
            }
        }
    };

}
