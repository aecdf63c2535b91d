/*
 * Shows insurance products in an image flipper, filters them through a four-category dropdown
 * selector, and sends a booking request for the product on show. On first creation the fragment
 * fetches the filter properties. When they arrive, it fills the selector and then fetches the
 * product list, so the list request waits for the filters. The network callbacks post message
 * codes to mHandler, which rebuilds the selector, refreshes the flipper or reloads the list. The
 * flipper position drives mSelectedInsurance, and that field, with three required text fields,
 * decides whether the book button is enabled.
 */
package com.meltazo.main.fragment;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.adapter.ImageOnlyVFAdapter;
import com.meltazo.bean.Banner;
import com.meltazo.bean.BaseData;
import com.meltazo.bean.FilterProperties;
import com.meltazo.bean.MemberInfo;
import com.meltazo.bean.ProjectBean;
import com.meltazo.bean.req.ActivityBookReq;
import com.meltazo.bean.req.GetFilterPropertiesListReq;
import com.meltazo.bean.req.InsuranceReq;
import com.meltazo.bean.resp.ProjectBookResp;
import com.meltazo.bean.resp.ProjectListResp;
import com.meltazo.bean.resp.PropertiesFilterResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.main.BaseActivity;
import com.meltazo.main.BaseFragment;
import com.meltazo.main.Config;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.dropdownselector.SimpleDropdownSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InsuranceFragment extends BaseFragment {
    private AdapterViewFlipper mInsuranceFlipper;
    /**
     * The adapter is built on mInsuranceImageList itself, so updateViewFlipper refills that same
     * list in place and then notifies the adapter instead of creating a new adapter.
     */
    private ImageOnlyVFAdapter mInsuranceViewFlipperAdapter;
    private List<Banner> mInsuranceImageList = new ArrayList<Banner>();

    private ImageButton mBtnFpLeft;

    private ImageButton mBtnFpRight;

    private Button mBtnConsult;

    private Button mBtnBook;

    private EditText mETBookCarNum;

    private EditText mETBookCarVin;

    private EditText mETBookCarEngine;

    private EditText mETBookCarTime;

    private EditText mETBookCarBrand;

    private EditText mETBookName;

    private RadioGroup mRgBookGender;

    private EditText mETBookPhone;

    private TextView mTvBookArea;

    private TextView mTvBookCarRegion;

    private LinearLayout mLlCarRegionSelector;

    /**
     * The most recently fetched products, in server order. Index i here matches banner i in
     * mInsuranceImageList and child i of the flipper.
     */
    private List<ProjectBean> mInsuranceList;

    /**
     * Set only by onSelectedInsuranceChanged and null when the position is outside the list. The
     * consult button needs it non-null, and the book button is enabled only when it is non-null.
     */
    private ProjectBean mSelectedInsurance;

    private SimpleDropdownSelector mInsuranceFilter;

    /**
     * The order of these titles fixes the slot order everywhere: 0 category, 1 area, 2 company, 3
     * class, in mPropertiesList and in the data array read by getIdFromData.
     */
    private static final String[] propertiesTitle = new String[]{"保险分类", "地区", "保险公司", "险种"};

    /**
     * Display names only, one list per title. Position k in each list is position k in the
     * matching FilterProperties list, which lets getIdFromData map a picked index back to an id.
     */
    private ArrayList<String>[] mPropertiesList;

    private static final int GET_PROPERTIES_LIST_FINISH_MSG = 1; // 获取保险筛选属性列表结束
    private static final int GET_INSURANCE_LIST_FINISH_MSG = 2; // 获取保险列表结束
    private static final int GET_INSURANCE_BOOK_FINISH_MSG = 3; // 预约保险结束

    /**
     * Kept after the names are extracted, because getIdFromData later reads the id keys from these
     * same maps.
     */
    private FilterProperties mFilterProperties;

    protected static final String TAG = "InsuranceFragment";

    /**
     * A Handler built with no looper argument runs its messages on the looper of the thread that
     * constructed the fragment. The network callbacks send codes here, and the view updates happen
     * in these cases.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_PROPERTIES_LIST_FINISH_MSG:
                    // Rebuilt from scratch each time. All four lists exist even when a category is
                    // missing from the response, so the selector always gets four arrays that line
                    // up with the four titles.
                    mPropertiesList = new ArrayList[4];
                    mPropertiesList[0] = new ArrayList<String>();
                    mPropertiesList[1] = new ArrayList<String>();
                    mPropertiesList[2] = new ArrayList<String>();
                    mPropertiesList[3] = new ArrayList<String>();
                    if (mFilterProperties != null) {
                        List<HashMap<String, String>> cateList = mFilterProperties.getCate_list();
                        if (cateList != null && cateList.size() > 0) {
                            for (HashMap<String, String> ateProperty : cateList) {
                                mPropertiesList[0].add(ateProperty.get("cate_name"));
                            }
                        }
                        List<HashMap<String, String>> areaList = mFilterProperties.getArea_list();
                        if (areaList != null && areaList.size() > 0) {
                            for (HashMap<String, String> areaProperty : areaList) {
                                mPropertiesList[1].add(areaProperty.get("area_name"));
                            }
                        }
                        List<HashMap<String, String>> companyList = mFilterProperties.getCompany_list();
                        if (companyList != null && companyList.size() > 0) {
                            for (HashMap<String, String> companyProperty : companyList) {
                                mPropertiesList[2].add(companyProperty.get("company_name"));
                            }
                        }
                        List<HashMap<String, String>> classList = mFilterProperties.getClass_list();
                        if (classList != null && classList.size() > 0) {
                            for (HashMap<String, String> classProperty : classList) {
                                mPropertiesList[3].add(classProperty.get("class_name"));
                            }
                        }
                    }
                    // The list is fetched only after the selector has its data, and no filter id
                    // is set yet, so the first list request carries no filters.
                    mInsuranceFilter.setData(propertiesTitle, mPropertiesList);
                    // 加载保险列表数据
                    getInsuranceListData();
                    break;
                case GET_INSURANCE_LIST_FINISH_MSG:
                    updateViewFlipper();
                    break;
                case GET_INSURANCE_BOOK_FINISH_MSG:
                    // A successful booking changes the server-side apply status, so the list is
                    // reloaded to show the new state.
                    getInsuranceListData();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * These stay null until the user picks in the selector. getInsuranceListData copies only the
     * non-null ones into the request.
     */
    private String selectedCateId;
    private String selectedAreaId;
    private String selectedCompanyId;
    private String selectedClassId;

    /**
     * Cached across view destruction so the inflated form and its contents are reused when the
     * fragment's view is recreated.
     */
    private View layout;

    private AlertDialog dropdownListDialog;

    /**
     * Runs on every edit of the VIN, name and phone fields, so the book button follows those three
     * required inputs as the user types.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateRegisterButtonStatus();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates, wires the views and starts the filter fetch. Later calls
        // reuse the cached view without fetching again.
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_insurance, null);
            // 初始化控件
            initViews(layout);
            // 获取保险筛选属性数据
            getFilterPropertiesData();
        } else {
            // A View can have only one parent, so the cached layout is detached from its old
            // container before it is returned for reattachment.
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }
        return layout;
    }

    private void initViews(View layout) {
        mInsuranceFlipper = (AdapterViewFlipper) layout.findViewById(R.id.vf_insurance);
        mBtnFpLeft = (ImageButton) layout.findViewById(R.id.btn_insurance_left);
        mBtnFpRight = (ImageButton) layout.findViewById(R.id.btn_insurance_right);
        mBtnConsult = (Button) layout.findViewById(R.id.btn_insurance_consult);
        mBtnBook = (Button) layout.findViewById(R.id.btn_insurance_book);
        mTvBookArea = (TextView) layout.findViewById(R.id.tv_insurance_book_area);
        mETBookCarNum = (EditText) layout.findViewById(R.id.et_insurance_book_car_num);
        mLlCarRegionSelector = (LinearLayout) layout.findViewById(R.id.ll_car_num_region_selector);
        mTvBookCarRegion = (TextView) layout.findViewById(R.id.tv_car_num_region_selector);
        mETBookCarVin = (EditText) layout.findViewById(R.id.et_insurance_book_vin);
        mETBookCarEngine = (EditText) layout.findViewById(R.id.et_insurance_book_engine);
        mETBookCarTime = (EditText) layout.findViewById(R.id.et_insurance_book_time);
        mETBookCarBrand = (EditText) layout.findViewById(R.id.et_insurance_book_brand);
        mETBookName = (EditText) layout.findViewById(R.id.et_insurance_book_name);
        mRgBookGender = (RadioGroup) layout.findViewById(R.id.rg_insurance_book_gender);
        mETBookPhone = (EditText) layout.findViewById(R.id.rg_insurance_book_phone);

        // All four buttons route to this fragment's onClick below.
        mBtnFpLeft.setOnClickListener(this);
        mBtnFpRight.setOnClickListener(this);
        mBtnConsult.setOnClickListener(this);
        mBtnBook.setOnClickListener(this);

        // Only these three fields are watched because only they are checked in
        // updateRegisterButtonStatus. The other car fields are optional.
        mETBookCarVin.addTextChangedListener(mTextWatcher);
        mETBookName.addTextChangedListener(mTextWatcher);
        mETBookPhone.addTextChangedListener(mTextWatcher);

        mInsuranceFilter = (SimpleDropdownSelector) layout.findViewById(R.id.ds_insurance);
        mInsuranceFilter.setDropdownListPlaceHolder((ViewGroup) layout.findViewById(R.id.dropdown_placeholder_insurance));
        // Any change in the selector recomputes the four selected ids and then refetches the list
        // with them.
        mInsuranceFilter.setOnDataChangedListener(new SimpleDropdownSelector.OnDataChangedListener() {
            @Override
            public void onDataChanged(View view, int category, SimpleDropdownSelector.CategoryData[] data) {
                getIdFromData(data);
                getInsuranceListData();
            }
        });


        mLlCarRegionSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropdownListDialog.show();
            }
        });

        // At this point the image list is empty, and it is filled later by updateViewFlipper.
        mInsuranceViewFlipperAdapter = new ImageOnlyVFAdapter(mInsuranceImageList, getActivity());
        mInsuranceFlipper.setAdapter(mInsuranceViewFlipperAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.str_tips);
        // Picking an entry writes it into the region text view. bookInsurance places that text
        // right before the car-number label in the remark.
        builder.setItems(Config.CAR_AREA, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mTvBookCarRegion.setText(Config.CAR_AREA[which]);
            }
        });

        // Built once here and only shown by the region selector's click listener.
        dropdownListDialog = builder.create();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The flipper's current width sets the slide distance. The animators are created with a
        // null target because the flipper applies them to the child view being shown or hidden.
        int width = mInsuranceFlipper.getWidth();
        switch (id) {
            case R.id.btn_insurance_left:
                // Previous direction: the outgoing card slides right and the incoming one enters
                // from the left. For a width of 1080, out goes x 0→1080 and in goes x −1080→0,
                // each over 300 ms.
                ObjectAnimator rightOutValueAnimator = ObjectAnimator.ofFloat(null, "x", 0, width);
                rightOutValueAnimator.setDuration(300);
                ObjectAnimator leftInValueAnimator = ObjectAnimator.ofFloat(null, "x", -width, 0);
                leftInValueAnimator.setDuration(300);
                mInsuranceFlipper.setInAnimation(leftInValueAnimator);
                mInsuranceFlipper.setOutAnimation(rightOutValueAnimator);
                // The index is read before the flip, and the new selection is computed as current
                // minus one. From child 2, for example, the selection becomes 1.
                int currentIndex = mInsuranceFlipper.getDisplayedChild();
                mInsuranceFlipper.showPrevious();
                onSelectedInsuranceChanged(currentIndex - 1);
                break;
            case R.id.btn_insurance_right:
                // Next direction mirrors the previous one: in goes x width→0, out goes x 0→−width.
                ObjectAnimator rightInValueAnimator = ObjectAnimator.ofFloat(null, "x", width, 0);
                rightInValueAnimator.setDuration(300);
                ObjectAnimator leftOutValueAnimator = ObjectAnimator.ofFloat(null, "x", 0, -width);
                leftOutValueAnimator.setDuration(300);
                mInsuranceFlipper.setInAnimation(rightInValueAnimator);
                mInsuranceFlipper.setOutAnimation(leftOutValueAnimator);
                int currentIndex1 = mInsuranceFlipper.getDisplayedChild();
                mInsuranceFlipper.showNext();
                onSelectedInsuranceChanged(currentIndex1 + 1);
                break;
            case R.id.btn_insurance_consult:
                if (mSelectedInsurance != null) {
                    String phoneNum = mSelectedInsurance.getProject_phone();
                    if (!StringUtils.isEmpty(phoneNum)) {
                        // The dial intent needs a tel: URI, so a bare number such as "12345"
                        // becomes "tel:12345". ACTION_DIAL opens the dialer with the number filled
                        // in and does not place the call.
                        if (!phoneNum.startsWith("tel")) {
                            phoneNum = "tel:" + phoneNum;
                        }
                        Uri uri = Uri.parse(phoneNum);
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.btn_insurance_book:
                // This click is reachable only while the button is enabled, and
                // updateRegisterButtonStatus enables it only when mSelectedInsurance is non-null.
                bookInsurance();
                break;
        }
    }

    /**
     * Maps a flipper position to the selected product and the arrow visibility. With three
     * products, position 0 hides the left arrow, 2 hides the right arrow and 1 shows both. A
     * negative or too-large position clears the selection, which then disables booking.
     */
    private void onSelectedInsuranceChanged(int position) {
        if (position < 0 || mInsuranceList == null || mInsuranceList.size() < position + 1) {
            mSelectedInsurance = null;
        } else {
            mSelectedInsurance = mInsuranceList.get(position);
        }
        if (position == 0) {
            mBtnFpLeft.setVisibility(View.INVISIBLE);
        } else {
            mBtnFpLeft.setVisibility(View.VISIBLE);
        }
        if (mInsuranceList == null || position == mInsuranceList.size() - 1) {
            mBtnFpRight.setVisibility(View.INVISIBLE);
        } else {
            mBtnFpRight.setVisibility(View.VISIBLE);
        }
        // The selection may have changed, so the book button's state is checked again.
        updateRegisterButtonStatus();
    }

    /**
     * Loads the filter options for project type "baoxian". Each request is signed with the current
     * timestamp, a token derived from it and the current member key.
     */
    private void getFilterPropertiesData() {
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        GetFilterPropertiesListReq req = new GetFilterPropertiesListReq(timestamp, token, key);
        req.setProject_type("baoxian");

        HttpAsyncTask task = new HttpAsyncTask();
        task.execute("https://app.carservice.example//m/index.php?act=activity&op=property_list", req, PropertiesFilterResp.class, new HttpAsyncTask.Callback<PropertiesFilterResp>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onCanceled(AsyncTask task) {
                removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, PropertiesFilterResp result) {
                removeTask(task);
                // A null response, a code other than 200 or missing data all fall back to the
                // generic error toast, and nothing is posted to the handler.
                if (result == null || result.getCode() != 200 || result.getDatas() == null) {
                    showShortToast(R.string.error_msg);
                    return;
                }
                // An empty error string means success. Otherwise the server's own error text is
                // shown.
                if (StringUtils.isEmpty(result.getDatas().getError())) {
                    mFilterProperties = result.getDatas().getProperty_list();
                    if (mFilterProperties != null) {
                        // The selector is filled through the handler rather than directly in this
                        // callback.
                        mHandler.sendEmptyMessage(GET_PROPERTIES_LIST_FINISH_MSG);
                    } else {
                        showShortToast(R.string.error_msg);
                    }
                } else {
                    showShortToast(result.getDatas().getError());
                }

            }
        });
        // The task is registered here and removed by removeTask in both onResult and onCanceled.
        addTask(task.getTask());
    }


    /**
     * Fetches the product list with whichever filter ids are set. It runs after the filters load,
     * after any selector change and after a successful booking.
     */
    private void getInsuranceListData() {
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        InsuranceReq req = new InsuranceReq(timestamp, token, key);
        if (selectedAreaId != null) {
            req.setArea_id(selectedAreaId);
        }
        if (selectedCateId != null) {
            req.setCate_id(selectedCateId);
        }
        if (selectedCompanyId != null) {
            req.setCompany_id(selectedCompanyId);
        }
        if (selectedClassId != null) {
            req.setClass_id(selectedClassId);
        }
        ((BaseActivity) getActivity()).showLoadingDialog();
        HttpAsyncTask task = new HttpAsyncTask();
        task.execute("https://app.carservice.example//m/index.php?act=activity&op=baoxian", req, ProjectListResp.class, new HttpAsyncTask.Callback<ProjectListResp>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onCanceled(AsyncTask task) {
                removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, ProjectListResp result) {
                // The loading dialog is dismissed before the result is checked, so each onResult
                // path hides it, including error paths.
                removeTask(task);
                ((BaseActivity) getActivity()).dismissLoadingDialog();
                if (result == null || result.getCode() != 200 || result.getDatas() == null) {
                    showShortToast(R.string.error_msg);
                    return;
                }
                if (StringUtils.isEmpty(result.getDatas().getError())) {
                    // A success replaces the whole list, and the handler then rebuilds the banners
                    // and resets the selection to the first item.
                    mInsuranceList = result.getDatas().getProject_list();
                    mHandler.sendEmptyMessage(GET_INSURANCE_LIST_FINISH_MSG);
                } else {
                    showShortToast(result.getDatas().getError());
                }

            }
        });
        addTask(task.getTask());
    }

    /**
     * Books the selected product. The form fields are joined into one remark in which each line is
     * a label from string resources followed by its value and ended by "<br/>".
     */
    private void bookInsurance() {
        long t = PublicUtils.getCurrentTimestamp();
        ActivityBookReq reqParam = new ActivityBookReq(t, PublicUtils.getToken(t), MemberInfoManager.getInstance().getCurrentMemberKey());
        reqParam.setProject_id(mSelectedInsurance.getProject_id());
        reqParam.setProject_name(mSelectedInsurance.getProject_name());
        MemberInfo memberInfo = MemberInfoManager.getInstance().getCurrentMemberInfo();
        reqParam.setMember_id(memberInfo.getMember_id());
        reqParam.setMember_name(memberInfo.getMember_name());
        // The gender value is the visible text of the checked radio button, not an id.
        RadioButton rb = (RadioButton) mRgBookGender.findViewById(mRgBookGender.getCheckedRadioButtonId());
        CharSequence gender = rb.getText();
        StringBuffer contentSb = new StringBuffer();
        // The region text comes before the car-number label, so the picked region prefixes that
        // line.
        contentSb.append(getString(R.string.str_insurance_book_city)).append(mTvBookArea.getText()).append("<br/>")
                .append(mTvBookCarRegion.getText()).append(getString(R.string.str_insurance_book_car_number)).append(mETBookCarNum.getText()).append("<br/>")
                .append(getString(R.string.str_insurance_book_vin)).append(mETBookCarVin.getText()).append("<br/>")
                .append(getString(R.string.str_insurance_book_engine)).append(mETBookCarEngine.getText()).append("<br/>")
                .append(getString(R.string.str_insurance_book_time)).append(mETBookCarTime.getText()).append("<br/>")
                .append(getString(R.string.str_insurance_book_brand)).append(mETBookCarBrand.getText()).append("<br/>")
                .append(getString(R.string.str_insurance_book_name)).append(mETBookName.getText()).append("<br/>")
                .append(getString(R.string.str_insurance_book_gender)).append(gender).append("<br/>")
                .append(getString(R.string.str_insurance_book_phone)).append(mETBookPhone.getText()).append("<br/>");
        reqParam.setApply_remark(contentSb.toString());
        HttpAsyncTask task = new HttpAsyncTask();
        task.execute("https://app.carservice.example//m/index.php?act=activity&op=apply", reqParam, ProjectBookResp.class, new HttpAsyncTask.Callback<ProjectBookResp>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onCanceled(AsyncTask task) {
                removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, ProjectBookResp result) {
                removeTask(task);
                // A missing response or missing data shows the app-error toast and no dialog.
                if (result == null) {
                    showShortToast(R.string.str_app_error);
                    return;
                }
                BaseData data = result.getDatas();
                if (data == null) {
                    showShortToast(R.string.str_app_error);
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.str_tips);
                // The outcome is reported in a dialog. On success it shows the server message,
                // marks the local bean as booked and triggers a list reload. On failure it shows
                // the server error.
                if (StringUtils.isEmpty(data.getError())) {
                    builder.setMessage(data.getMsg());
                    // This updates the bean in place until the reload replaces the list.
                    mSelectedInsurance.setAllow_apply(ProjectBean.APPLY_STATUS_BOOKED);
                    mHandler.sendEmptyMessage(GET_INSURANCE_BOOK_FINISH_MSG);
                } else {
                    builder.setMessage(data.getError());
                }
                builder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        addTask(task.getTask());
    }

    /**
     * Turns the selector's picks into ids. Each non-null slot's index is looked up in the
     * FilterProperties list at the same position as the name list built in the handler. For
     * example, data[1].index 2 gives the "area_id" of the third area map. A null slot leaves its
     * previous id unchanged.
     */
    private void getIdFromData(SimpleDropdownSelector.CategoryData[] data) {
        if (data == null) {
            return;
        }
        if (data[0] != null) {
            selectedCateId = mFilterProperties.getCate_list().get(data[0].index).get("cate_id");
        }
        if (data[1] != null) {
            selectedAreaId = mFilterProperties.getArea_list().get(data[1].index).get("area_id");
        }

        if (data[2] != null) {
            selectedCompanyId = mFilterProperties.getCompany_list().get(data[2].index).get("company_id");
        }

        if (data[3] != null) {
            selectedClassId = mFilterProperties.getClass_list().get(data[3].index).get("class_id");
        }
    }

    private void updateViewFlipper() {
        // The list is cleared in place because the adapter holds this same list object.
        mInsuranceImageList.clear();
        for (ProjectBean insuranceItem : mInsuranceList) {
            Banner banner = new Banner();
            // Each banner uses the product picture as its image and the project content as its
            // url, with type 0.
            banner.setType(0);
            banner.setImage_name(insuranceItem.getProject_pic());
            banner.setUrl(insuranceItem.getProject_content());
            mInsuranceImageList.add(banner);
        }
        mInsuranceViewFlipperAdapter.notifyDataSetChanged();
        // Resets the selection to the first product, which also updates the arrows and the book
        // button.
        onSelectedInsuranceChanged(0);
    }


    /**
     * The book button is enabled only when a product is selected, its allow_apply equals
     * APPLY_STATUS_ALLOW, and phone, VIN and name are all non-empty after trimming. A name of only
     * spaces, for example, trims to empty and keeps the button disabled.
     */
    private void updateRegisterButtonStatus() {
        if (mSelectedInsurance == null || mSelectedInsurance.getAllow_apply() != ProjectBean.APPLY_STATUS_ALLOW) {
            mBtnBook.setEnabled(false);
            return;
        }
        String phone = mETBookPhone.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            mBtnBook.setEnabled(false);
            return;
        }
        String vinCode = mETBookCarVin.getText().toString().trim();
        if (StringUtils.isEmpty(vinCode)) {
            mBtnBook.setEnabled(false);
            return;
        }
        String name = mETBookName.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            mBtnBook.setEnabled(false);
            return;
        }
        mBtnBook.setEnabled(true);
    }

}
