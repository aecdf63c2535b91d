/*
 * Shows a sale-request form whose layout (car or house) is picked from the "extra_data" argument
 * read in onCreate, so that argument must be set before onCreateView runs. The user picks a
 * location from an area wheel dialog, which fills the province, city and region fields and the
 * location button text. Submitting checks that the phone field is filled, then joins every field
 * into one labelled text and posts it with an HttpAsyncTask. A progress dialog covers the request
 * and is replaced by an alert holding the server's message. A separate category request stores its
 * list and posts a message so the handler can rebuild a list of category names.
 */
package com.meltazo.main.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cybezo.R;
import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseReq;
import com.meltazo.bean.Category;
import com.meltazo.bean.req.SellCarReq;
import com.meltazo.bean.resp.EmptyResp;
import com.meltazo.bean.resp.GetCategoryListResp;
import com.meltazo.entity.City;
import com.meltazo.entity.Province;
import com.meltazo.entity.Region;
import com.meltazo.entity.Root;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.main.BaseFragment;
import com.meltazo.utils.ImageItem;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.AreaWheelDialog;
import com.meltazo.widget.SimpleWheelDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its inflated view between onCreateView calls, so the form contents and wheel dialog
 * survive the view being torn down and rebuilt.
 */
public class CarSellFragment extends BaseFragment {


    private View layout;

    private Button mButtonApply;

    /**
     * Held so the running submit request can be reached after execute; it is registered with
     * addTask and removed again in its callbacks.
     */
    private HttpAsyncTask<EmptyResp> sellCarTask;

    private EditText mSellCarPhone;

    /**
     * Value of the "extra_data" argument; "car_half_price" selects the car layout and "car_sale"
     * type, "house_half_price" the "house_sale" type.
     */
    private String mActivityType;

    private ProgressDialog waitDialog;

    private EditText mCarBrand;

    private EditText mCarDrivenMiles;

    private EditText mCarSoldTimes;

    private EditText mCarStatus;

    private Button mCarLocation;

    private AreaWheelDialog mAreaWheelDialog = null;

    /**
     * Area tree loaded from assets once, on first view creation, and handed to the area wheel
     * dialog.
     */
    private Root mAreaData;

    /**
     * The province, city and region chosen in the area dialog are kept together; they are replaced
     * only when a confirm delivers non-null data.
     */
    private Province mProvinceData;

    private City mCityData;

    private Region mRegionData;

    private String[] mProvinceName;

    private String[] mCityName;

    private String[] mRegionName;

    private SimpleWheelDialog mCategoryWheelDialog ;

    private List<Category> mCategoryList;

    private Category mSelectedCategory;

    private ImageItem takePhoto = new ImageItem();

    private AlertDialog upAccDialog;

    /**
     * The what code the category request posts so the handler rebuilds the category name list.
     */
    private static final int CATEGORY_LIST_MSG = 0x2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            // Without the key, mActivityType stays unset.
            if(args.containsKey("extra_data")) {
                mActivityType = args.getString("extra_data");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is built only on the first call. Later calls reuse it, which also keeps what
        // the user has typed.
        if(layout == null){
            // Any value other than "car_half_price" falls through to the house layout.
            if (mActivityType.equals("car_half_price")){
                layout = inflater.inflate(R.layout.fragment_sell_car, null);
            }else{
                layout = inflater.inflate(R.layout.fragment_sell_house, null);
            }


            mAreaData = PublicUtils.loadAreaDataFromAssets(getActivity());
            initViews(layout);

        }else {
            // A view can have only one parent, so the cached view is detached from its old
            // container before it is returned again.
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }

        return layout;
    }

    /**
     * Finds the form fields, sets the banner height, wires the click listeners and builds the area
     * dialog once, then pre-fills the phone field.
     */
    private void initViews(View layout) {
        int maxSize = getResources().getDisplayMetrics().widthPixels;
        ImageView mBannerView = (ImageView) layout.findViewById(R.id.bv_cell_car);
        ViewGroup.LayoutParams bannerLp = mBannerView.getLayoutParams();
        if(bannerLp == null){
            bannerLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
        }
        // Banner height is one third of the screen width; a 1080 px wide screen gives a 360 px
        // tall banner.
        bannerLp.height = maxSize/3;
        mBannerView.setLayoutParams(bannerLp);

        mSellCarPhone = (EditText)layout.findViewById(R.id.et_sell_car_phone);
        mButtonApply = (Button) layout.findViewById(R.id.btn_sell_car_submit);
        mButtonApply.setOnClickListener(this);

        mCarBrand = (EditText)layout.findViewById(R.id.et_sell_car_brand);
        mCarDrivenMiles = (EditText)layout.findViewById(R.id.et_sell_car_driven_miles);
        mCarSoldTimes = (EditText)layout.findViewById(R.id.et_sell_car_sold_time);
        mCarStatus = (EditText)layout.findViewById(R.id.et_sell_car_status);
        mCarLocation = (Button) layout.findViewById(R.id.btn_sell_car_location);
        mCarLocation.setOnClickListener(this);
        mCarSoldTimes.setOnClickListener(this);
        mCarStatus.setOnClickListener(this);

        // The confirm listener copies the chosen province, city and region and shows the area text
        // on the location button. A null data object leaves the previous choice untouched.
        mAreaWheelDialog = new AreaWheelDialog(getActivity(), mAreaData, new AreaWheelDialog.OnConfirmListener() {
            @Override
            public void onConfirm(DialogInterface dialog, String areaString, AreaWheelDialog.AreaData data) {
                if (data != null) {
                    mProvinceData = data.province;
                    mCityData = data.city;
                    mRegionData = data.region;
                    mCarLocation.setText(areaString);
                }
            }
        });
        // The dialog window gets the menu animation style and zero padding, so its content can
        // span the full width set below.
        Window window = mAreaWheelDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        Display display= getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = mAreaWheelDialog.getWindow().getAttributes();
        Point point = new Point();
        display.getSize(point);
        // Width is set to the full display width; with a 1080x1920 display the width becomes 1080,
        // x 0 and y 1920.
        lp.width = point.x;
        mAreaWheelDialog.getWindow().setAttributes(lp);
        wl.x = 0;
        wl.y = point.y;
        mAreaWheelDialog.onWindowAttributesChanged(wl);
        mAreaWheelDialog.setCanceledOnTouchOutside(true);

        // The phone field starts out with the current member's name from MemberInfoManager.
        mSellCarPhone.setText(MemberInfoManager.getInstance().getCurrentMemberInfo().getMember_name());
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that creates the fragment, so
     * the name list is rebuilt on that thread, not inside the network callback.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case CATEGORY_LIST_MSG:
                    // The list is cleared first, so a repeated fetch replaces the names rather
                    // than appending duplicates. Name i matches category i in mCategoryList.
                    mCategoryStrList.clear();
                    for (int i=0;i<mCategoryList.size();i++){
                        mCategoryStrList.add(mCategoryList.get(i).getCate_name());
                    }
                    break;
            }
        }
    };

    private List<String> mCategoryStrList = new ArrayList<String>();

    private void loadData() {
        getCategoryListData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id){
            case R.id.btn_sell_car_submit:
                // Only the phone is checked, so the request can go out with the other fields
                // empty.
                if(checkForm()){
                    submitApply();
                }else{
                    showShortToast("请完善资料");
                }
                break;
            case R.id.btn_sell_car_location:
                mAreaWheelDialog.show();
                break;
            default:
                break;
        }
    }

    private boolean checkForm() {
        // True only when the phone text is non-null and StringUtils reports it non-empty.
        return mSellCarPhone.getText()!=null && !StringUtils.isEmpty(mSellCarPhone.getText().toString());
    }

    /**
     * Builds and sends the sale request. The progress dialog opened here is dismissed in onResult
     * or in onDestroy.
     */
    private void submitApply() {
        waitDialog = ProgressDialog.show(getActivity(), "提示", "请稍候");
        long timestamp = PublicUtils.getCurrentTimestamp();
        // The token is derived from the same timestamp that is sent in the request, so both values
        // must come from this single call.
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();

        SellCarReq sellCarReq = new SellCarReq(timestamp, token, key);
        String url = "https://app.example//m/index.php?act=feedback";
        // An activity type matching neither value leaves fb_type unset on the request.
        if (mActivityType.equals("car_half_price")){
            sellCarReq.setFb_type("car_sale");
        }else if (mActivityType.equals("house_half_price")){
            sellCarReq.setFb_type("house_sale");
        }

        // Each line is label, full-width colon, field value, then a "<br/>" separator. Mileage
        // also gets its unit string after the value, as in "label：120unit<br/>".
        StringBuffer contentSb = new StringBuffer();
        contentSb.append(getString(R.string.str_contact_phone)).append("：").append(mSellCarPhone.getText()).append("<br/>")
                .append(getString(R.string.str_car_brands)).append("：").append(mCarBrand.getText()).append("<br/>")
                .append(getString(R.string.str_driven_miles)).append("：").append(mCarDrivenMiles.getText()).append(getString(R.string.str_driven_miles_unit)).append("<br/>")
                .append(getString(R.string.str_car_location)).append("：").append(mCarLocation.getText()).append("<br/>")
                .append(getString(R.string.str_sold_time)).append("：").append(mCarSoldTimes.getText()).append("<br/>")
                .append(getString(R.string.str_car_status)).append("：").append(mCarStatus.getText()).append("<br/>");
        sellCarReq.setContent(contentSb.toString());

        sellCarTask = new HttpAsyncTask<EmptyResp>();
        sellCarTask.execute(url, sellCarReq,
                EmptyResp.class, new HttpAsyncTask.Callback<EmptyResp>() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onCanceled(AsyncTask task) {
                        removeTask(task);
                    }

                    @Override
                    public void onResult(AsyncTask task, EmptyResp result) {
                        // The task is unregistered before anything else, in both the cancel and
                        // result paths.
                        removeTask(task);
                        waitDialog.dismiss();
                        // A null response, or one without datas, gets only the generic error
                        // toast.
                        if (result != null && result.getDatas() != null) {
                            BaseData data = result.getDatas();
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("提示");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            // Message priority is the data msg, then the data error, then the
                            // top-level msg. If all three are empty, the alert shows only its
                            // title and OK button.
                            if (!StringUtils.isEmpty(data.getMsg())) {
                                builder.setMessage(data.getMsg());
                            } else if (!StringUtils.isEmpty(data.getError())) {
                                builder.setMessage(data.getError());
                            } else if (!StringUtils.isEmpty(result.getMsg())) {
                                builder.setMessage(result.getMsg());
                            }
                            upAccDialog = builder.create();
                            upAccDialog.show();

                        } else {
                            showShortToast(getString(R.string.error_msg));
                        }
                    }
                });
        addTask(sellCarTask.getTask());
    }

    /**
     * Fetches the category list with the member key and a token signed from the current timestamp.
     * A successful result is stored and the handler is signalled to build the name list.
     */
    private void getCategoryListData() {
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();

        String url ="https://app.example//m/index.php?act=store&op=lbs_cate_list";
        HttpAsyncTask<GetCategoryListResp> task = new HttpAsyncTask<GetCategoryListResp>();
        task.execute(url, new BaseReq(timestamp, token, key),
                GetCategoryListResp.class, new HttpAsyncTask.Callback<GetCategoryListResp>() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onCanceled(AsyncTask task) {
                        removeTask(task);
                    }

                    @Override
                    public void onResult(AsyncTask task, GetCategoryListResp result) {
                        removeTask(task);
                        // Needs code 200 and non-null datas; otherwise the generic error toast is
                        // shown. A non-empty error inside datas is shown as a toast instead of
                        // storing the list.
                        if (result != null && result.getCode() == 200 &&
                                result.getDatas() != null) {
                            if (StringUtils.isEmpty(result.getDatas().getError())) {
                                mCategoryList = result.getDatas().getCate_list();
                                handler.sendEmptyMessage(CATEGORY_LIST_MSG);
                            } else {
                                showShortToast(result.getDatas().getError());
                            }
                        } else {
                            showShortToast(R.string.error_msg);
                        }
                    }
                });
        addTask(task.getTask());
    }

    @Override
    public void onDestroy() {
        // Dismisses a still-visible progress dialog before the fragment goes away, for example
        // when it is destroyed mid-request, so its window does not outlive the fragment.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        super.onDestroy();
    }
}
