/*
 * Shows a store list under a title bar, with a dropdown filter for province, city and region. On
 * startup the dropdown's current selection is copied into selectedAddress. Each later change
 * builds a new Address from the dropdown's data map and then calls loadData. The list view reads
 * from the same ArrayList that backs StoreListAdapter, and item clicks map a list-view position
 * back to an index in that list.
 */
package com.meltazo.main;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.cybezo.R;
import com.meltazo.adapter.StoreListAdapter;
import com.meltazo.entity.City;
import com.meltazo.entity.ItemForStoreList;
import com.meltazo.entity.Province;
import com.meltazo.entity.Region;
import com.meltazo.widget.TitleBar;
import com.meltazo.widget.dropdownselector.DropdownSelector;
import com.meltazo.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 公司地址
 */
public class CompanyLocationActivity extends BaseActivity {
    private int currentPage = 1;
    private XListView xl_stores_list;
    private StoreListAdapter adapter;
    private DropdownSelector dropdownSelector;

    /**
     * The adapter receives this same instance, so appending to or clearing it and then notifying
     * the adapter changes the rows shown. Assigning a new list to the field would leave the
     * adapter holding the old one.
     */
    private ArrayList<ItemForStoreList> list = new ArrayList<ItemForStoreList>();
    /**
     * Starts with all three parts null and is filled from the dropdown at the end of initView.
     */
    private Address selectedAddress = new Address();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_titlebar_left:
                finish();
                break;
            default:
                break;
        }
    }

    private void initView() {
        setContentView(R.layout.activity_company_location);
        TitleBar tb_main = (TitleBar) findViewById(R.id.tb_company_location);

        tb_main.setTitleText(getString(R.string.str_company_location));
        tb_main.setTitleTextColor(R.color.color_text_black);
        tb_main.setLeftButton(R.drawable.ic_arrow_left_pressed, this);

        xl_stores_list = (XListView) findViewById(R.id.xl_stores_list);
        xl_stores_list.setPullLoadEnable(true);
        xl_stores_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
            }
        });
        xl_stores_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position p maps to list index p - 1, so the first entry of list is reported at
                // position 1.
                Log.d(TAG, "click position = " + (position - 1));

                ItemForStoreList item = list.get(position - 1);
            }

        });
        adapter = new StoreListAdapter(this, list);
        xl_stores_list.setAdapter(adapter);

        dropdownSelector = (DropdownSelector) findViewById(R.id.ds_store_list_filter);
        dropdownSelector.setOnDataChangedListener(new DropdownSelector.OnDataChangedListener() {
            @Override
            public void onDataChanged(View view, int category, HashMap<String, Object> data) {
                // A fresh Address is built on each change so no part of an earlier selection
                // carries over. A key missing from data leaves that part null.
                selectedAddress = new Address();
                selectedAddress.province = (Province) data.get("province");
                selectedAddress.city = (City) data.get("city");
                selectedAddress.region = (Region) data.get("region");
                loadData();
            }
        });
        // Seeds the selection from the dropdown's initial state. Unlike the listener above, this
        // does not call loadData.
        HashMap<String, Object> data = dropdownSelector.getCurrentSeletedData();
        selectedAddress.province = (Province) data.get("province");
        selectedAddress.city = (City) data.get("city");
        selectedAddress.region = (Region) data.get("region");
    }

    private void loadData() {
    }

    /**
     * Plain holder for the three-level filter choice. Being an inner class, each instance keeps a
     * reference to the activity.
     */
    public class Address {
        public Province province;
        public City city;
        public Region region;
    }
}
