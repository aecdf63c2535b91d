/*
 * A dialog with three linked wheels for province, city and district. Area data comes from the
 * constructor or setAreaDataSource, or is loaded from assets in onCreate when neither supplied
 * any. A change cascades downward: the province rebuilds the city list and the city rebuilds the
 * district list. Each level keeps the previous choice when its area id exists in the new list and
 * otherwise takes the first item. Confirm joins the three names with spaces and passes them, with
 * an AreaData, to OnConfirmListener.
 */
package com.meltazo.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cybezo.R;
import com.meltazo.adapter.AreaWheelAdapter;
import com.meltazo.entity.Area;
import com.meltazo.entity.City;
import com.meltazo.entity.Province;
import com.meltazo.entity.Region;
import com.meltazo.entity.Root;
import com.meltazo.utils.PublicUtils;
import com.meltazo.widget.wheel.OnWheelChangedListener;
import com.meltazo.widget.wheel.WheelView;

import java.util.List;

public class AreaWheelDialog extends Dialog implements View.OnClickListener, OnWheelChangedListener {
    private Root mAreaData;
    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;
    private Button mBtnConfirm, mBtnCancel;


    /**
     * These are the lists bound to each wheel; the city and district lists are replaced whenever
     * the level above changes.
     */
    List<Province> mProvinceList;
    List<City> mCitisDatasList;
    List<Region> mDistrictDatasList;
    /**
     * These hold the current choices; setCurrentAreaData can preset them before the dialog is
     * shown, and onStart rebuilds the wheels from them.
     */
    private Province selectedProvince;
    private City selectedCity;
    private Region selectedRegion;
    private AreaData mSavedArea;

    private OnConfirmListener mOnConfirmListener;

    public AreaWheelDialog(Context context) {
        this(context, R.style.WheelDialogTheme);
    }

    public AreaWheelDialog(Context context, int theme) {
        super(context, theme);
    }

    public AreaWheelDialog(Context context, Root areaDataList, OnConfirmListener onConfirmListener) {
        super(context, R.style.WheelDialogTheme);

        this.mOnConfirmListener = onConfirmListener;
        this.mAreaData = areaDataList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("AreaWheelDialog","onCreate");
        View view = getLayoutInflater().inflate(R.layout.layout_address_wheel, null);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The order matters: views must be found before listeners attach, and setUpData needs the
        // province wheel.
        setUpViews();
        setUpListener();
        setUpData();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This runs each time the dialog is shown. With no preset the first province is taken;
        // otherwise its index is found by id. updateCities already ends with updateRegion, so the
        // second call repeats the district lookup with the same state.
        if (selectedProvince == null) {
            mViewProvince.setCurrentItem(0);
            selectedProvince = mProvinceList.get(0);
        } else {
            int index = getIndexInAreaList(selectedProvince, mProvinceList);
            mViewProvince.setCurrentItem(index);
            selectedProvince = mProvinceList.get(index);
        }

        updateCities();
        updateRegion();
    }

    private int getIndexInAreaList(Area area, List<? extends Area> list) {
        // Matching is by area_id, not by object, so a preset from another list still finds its
        // entry; an id that is not found falls back to index 0.
        int index = 0;

        String areaId = area.getArea_id();
        for (Area areaItem : list) {
            if (areaItem.getArea_id().equals(areaId)) {
                return index;
            }
            ++index;
        }
        return 0;
    }

    /**
     * 初始化View组件
     */
    private void setUpViews() {
        mViewProvince = (WheelView) findViewById(R.id.id_province);
        mViewCity = (WheelView) findViewById(R.id.id_city);
        mViewDistrict = (WheelView) findViewById(R.id.id_district);
        mBtnConfirm = (Button) findViewById(R.id.btn_wheel_confirm);
        mBtnCancel = (Button) findViewById(R.id.btn_wheel_cancel);
    }

    /**
     * 设置View监听事件
     */
    private void setUpListener() {
        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        mViewDistrict.addChangingListener(this);

        mBtnConfirm.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void setUpData() {
        if (mAreaData == null) {
            // mAreaData is null only when no data was supplied, and then the assets loader fills
            // it.
            mAreaData = PublicUtils.loadAreaDataFromAssets(getContext());
        }

        mProvinceList = mAreaData.getProvince();
        mViewProvince.setViewAdapter(new AreaWheelAdapter(getContext(), mProvinceList));
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        mViewDistrict.setVisibleItems(7);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A province change rebuilds cities and, through that, districts; a city change rebuilds
        // districts; a district change only records the choice.
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateRegion();
        } else if (wheel == mViewDistrict) {
            selectedRegion = mDistrictDatasList.get(newValue);
        }
    }

    /**
     * 更新区
     */
    private void updateRegion() {
        int pCurrent = mViewCity.getCurrentItem();
        // selectedCity is taken from the wheel position here, which also covers the updateCities
        // branch that moves the wheel without reassigning selectedCity. If the old district's id
        // is absent from the new city's list, index 0 selects its first district.
        selectedCity = mCitisDatasList.get(pCurrent);
        mDistrictDatasList = selectedCity.getRegion();
        mViewDistrict.setViewAdapter(new AreaWheelAdapter(getContext(), mDistrictDatasList));

        if (selectedRegion == null) {
            mViewDistrict.setCurrentItem(0);
            selectedRegion = mDistrictDatasList.get(0);
        } else {
            int index = getIndexInAreaList(selectedRegion, mDistrictDatasList);
            mViewDistrict.setCurrentItem(index);
            selectedRegion = mDistrictDatasList.get(index);
        }
    }

    /**
     * 更新城市
     */
    private void updateCities() {
        int pCurrent = mViewProvince.getCurrentItem();
        selectedProvince = mProvinceList.get(pCurrent);
        mCitisDatasList = selectedProvince.getCity();
        mViewCity.setViewAdapter(new AreaWheelAdapter(getContext(), mCitisDatasList));

        // The old city is kept if its id exists in the new province's list; otherwise
        // getIndexInAreaList returns 0 and the wheel moves to the first city.
        if (selectedCity == null) {
            mViewCity.setCurrentItem(0);
            selectedCity = mCitisDatasList.get(0);
        } else {
            int index = getIndexInAreaList(selectedCity, mCitisDatasList);
            mViewCity.setCurrentItem(index);
        }

        updateRegion();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_wheel_confirm:
            	
            	//当选中时，获取当前选中的地区信息
            	getCurrentAreaString();
                dismiss();
                break;
            case R.id.btn_wheel_cancel:
                dismiss();
                break;
        }
    }

    /**
     * 获取当前选中的地区信息
     */
    public void getCurrentAreaString() {
        // The string is built on every confirm, but it is delivered, with a new AreaData holding
        // the three choices, only when a listener is set.
        StringBuffer sb = new StringBuffer();
        sb.append(selectedProvince.getArea_name());
        sb.append(" ").append(selectedCity.getArea_name());
        sb.append(" ").append(selectedRegion.getArea_name());
        if (mOnConfirmListener != null) {
            mSavedArea = new AreaData();
            mSavedArea.province = selectedProvince;
            mSavedArea.city = selectedCity;
            mSavedArea.region = selectedRegion;
            mOnConfirmListener.onConfirm(AreaWheelDialog.this, sb.toString(), mSavedArea);
        }
    }

    public AreaWheelDialog setOnConfirmListener(OnConfirmListener listener) {
        mOnConfirmListener = listener;
        return this;
    }

    public void setAreaDataSource(Root areaDataRoot) {
        mAreaData = areaDataRoot;
    }

    public interface OnConfirmListener {

       public void onConfirm(DialogInterface dialog, String areaString, AreaData areaData);
    }

    public void setCurrentAreaData(Province p, City c, Region r) {
        selectedProvince = p;
        selectedCity = c;
        selectedRegion = r;

        // The three values become the starting selection the next time onStart runs.
        mSavedArea = new AreaData(p, c, r);
    }

    /**
     * This is an inner, non-static class, so each instance keeps a reference to its dialog; its
     * fields are plain public values.
     */
    public class AreaData {
        public Province province;
        public City city;
        public Region region;

        public AreaData(Province p, City c, Region r) {
            province = p;
            city = c;
            region = r;
        }

        public AreaData() {}
    }
}
