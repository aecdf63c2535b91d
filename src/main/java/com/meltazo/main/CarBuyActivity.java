/*
 * Shows an order form for one project passed in under "extra_data" and books it for the current
 * member. The contact fields and a province, city and region cascade are pre-filled from member
 * info, using an area tree loaded from assets. The three picker buttons open list dialogs, and
 * choosing a higher level rebuilds the lower-level name arrays and selects their first entry.
 * submit validates the form, then either asks for confirmation and checks the balance or sends
 * directly. On success sendRequest marks the project as booked and returns it with RESULT_OK.
 */
package com.meltazo.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.BaseData;
import com.meltazo.bean.MemberInfo;
import com.meltazo.bean.ProjectBean;
import com.meltazo.bean.req.ActivityBookReq;
import com.meltazo.bean.resp.ProjectBookResp;
import com.meltazo.entity.City;
import com.meltazo.entity.Province;
import com.meltazo.entity.Region;
import com.meltazo.entity.Root;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.TitleBar;

import java.util.List;
import java.util.Locale;

/**
 * CarBuyActivity汽车购买模块
 */

public class CarBuyActivity extends BaseActivity {
    /**项目数据对象**/
    private ProjectBean mProjectBean;

    /**
     * Buttons that open the province, city and region pickers; each one shows the name of the
     * current selection at its level.
     */
    private Button mBtnProvince;
    private Button mBtnCity;
    private Button mBtnRegion;

    private EditText mEtContact;
    private EditText mEtPhone;
    private EditText mEtAddress;

    /**
     * Full area tree loaded in onCreate; initView and the dialogs only run once it is non-null,
     * because onCreate closes the screen without building anything when loading fails.
     */
    private Root mAreaData;
    /**
     * Current province, city and region selections; submit stops with a toast while any of them is
     * null, and sendRequest copies their names into the remark.
     */
    private Province mProvinceData;
    private City mCityData;
    private Region mRegionData;

    /**
     * Display names in the same order as the province list, the selected province's city list and
     * the selected city's region list, so one dialog index picks the same entry in both; the city
     * and region arrays stay unset until a parent is restored in initView or chosen in a dialog.
     */
    private String[] mProvinceName;
    private String[] mCityName;
    private String[] mRegionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_buy);
        mAreaData = PublicUtils.loadAreaDataFromAssets(this);
        // Without area data the picker cascade cannot work, so the screen closes with
        // RESULT_CANCELED before any view is set up.
        if (null == mAreaData) {
            showShortToast(R.string.str_app_error);
            finish(RESULT_CANCELED, null);
        } else {
            initView();
            // Province names are built once here; their order must match getSheng(index), which
            // showProvinceDialog relies on to map a clicked row to a Province.
            List<Province> provinceList = mAreaData.getProvince();
            mProvinceName = new String[provinceList.size()];
            for (int i = 0; i < provinceList.size(); i++) {
                mProvinceName[i] = provinceList.get(i).getArea_name();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing here keeps any result already set by a successful booking in sendRequest, so
        // the caller still receives RESULT_OK with the updated project.
        finish();
    }

    @Override
    public void onClick(View v) {
        // Shared handler for the three picker buttons, the submit button and the title bar's left
        // button, all of which register this activity as their listener in initView.
        switch (v.getId()) {
            // 点击Button显示省份选择对话框
            case R.id.btn_project_book_province:
                showProvinceDialog();
                break;
            case R.id.btn_project_book_city:
                showCityDialog();
                break;
            case R.id.btn_project_book_region:
                showRegionDialog();
                break;
            case R.id.btn_project_book_submit:
                // 提交订单
                submit();
                break;
            case R.id.btn_titlebar_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化界面列表
     */
    private void initView() {
        // Requires a ProjectBean Parcelable under "extra_data"; a missing intent, a missing extra
        // or a null bean each show an error toast and close the screen.
        Intent intent = getIntent();
        if (null == intent) {
            showShortToast(R.string.str_app_error);
            finish();
        } else if (intent.hasExtra("extra_data")){
            mProjectBean = intent.getParcelableExtra("extra_data");
            if (null == mProjectBean) {
                showShortToast(R.string.str_app_error);
                finish();
            } else {
                TitleBar titleBar = (TitleBar)findViewById(R.id.tb_project_book);
                titleBar.setTitleText(R.string.str_place_order_title);
                titleBar.setLeftButton(R.drawable.ic_arrow_left_pressed, this);
                titleBar.setTitleTextColor(R.color.color_text_black);
                ImageView ivImg = (ImageView)findViewById(R.id.iv_project_book_img);
                loadImage(ivImg, mProjectBean.getProject_pic());
                TextView tvTitle = (TextView)findViewById(R.id.tv_project_book_title);
                tvTitle.setText(mProjectBean.getProject_name());
                TextView tvDesc = (TextView)findViewById(R.id.tv_project_book_desc);
                tvDesc.setText(mProjectBean.getProject_desc());
                TextView tvPrice = (TextView)findViewById(R.id.tv_order_price);
                String priceString = PublicUtils.getTenThousandFormatString(mProjectBean.getProject_price()) + "元";
                Spannable spannable = new SpannableString(priceString);
                // The enlarged part runs from index 1 up to the "万" sign, or up to the trailing
                // "元" when there is no "万". For example, a 6-character string with "万" at index 4
                // gets indices 1–3 set to 20dp, and a 5-character string without it also gets
                // indices 1–3. Index 0 always keeps its normal size.
                int end = priceString.indexOf("万");
                if (end < 0) {
                    end = priceString.length() - 1;
                }
                spannable.setSpan(new AbsoluteSizeSpan(20, true), 1, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                tvPrice.setText(spannable);
                TextView tvPaymentAmount = (TextView)findViewById(R.id.tv_payment_amount);
                // The payment line inserts the same ten-thousand formatted price into a format
                // string, and Locale.CHINA fixes how numbers are formatted.
                tvPaymentAmount.setText(String.format(Locale.CHINA, getString(R.string.str_payment_amount), PublicUtils.getTenThousandFormatString(mProjectBean.getProject_price())));
                mEtContact = (EditText)findViewById(R.id.et_project_book_contact_name);
                mEtPhone = (EditText)findViewById(R.id.et_project_book_contact_phone);
                mEtAddress = (EditText)findViewById(R.id.et_project_book_detailed_address);
                // A logged-in member gets the contact name from their real name and the phone from
                // their member name; without a member both fields start empty.
                MemberInfo memberInfo = MemberInfoManager.getInstance().getCurrentMemberInfo();
                if (null != memberInfo) {
                    mEtContact.setText(memberInfo.getMember_truename());
                    mEtPhone.setText(memberInfo.getMember_name());
                }
                mBtnProvince = (Button)findViewById(R.id.btn_project_book_province);
                mBtnCity = (Button)findViewById(R.id.btn_project_book_city);
                mBtnRegion = (Button)findViewById(R.id.btn_project_book_region);
                mBtnProvince.setOnClickListener(this);
                mBtnCity.setOnClickListener(this);
                mBtnRegion.setOnClickListener(this);
                // Restores the member's saved province, city and region by id, one level at a
                // time. A level's name array is filled only when its parent was found, so a miss
                // leaves that level and everything below it unselected.
                if (null != memberInfo) {
                    mProvinceData = mAreaData.getShengById(memberInfo.getMember_provinceid());
                    if (null != mProvinceData) {
                        mBtnProvince.setText(mProvinceData.getArea_name());
                        List<City> citys = mProvinceData.getCity();
                        mCityName = new String[citys.size()];
                        for (int i = 0; i < citys.size(); i++) {
                            mCityName[i] = citys.get(i).getArea_name();
                        }
                        mCityData = mProvinceData.getCityById(memberInfo.getMember_cityid());
                        if (null != mCityData) {
                            mBtnCity.setText(mCityData.getArea_name());
                            List<Region> regions = mCityData.getRegion();
                            mRegionName = new String[regions.size()];
                            for (int i = 0; i < regions.size(); i++) {
                                mRegionName[i] = regions.get(i).getArea_name();
                            }
                            mRegionData = mCityData.getRegionById(memberInfo.getMember_areaid());
                            if (null != mRegionData) {
                                mBtnRegion.setText(mRegionData.getArea_name());
                            }
                        }
                    }
                }
                findViewById(R.id.btn_project_book_submit).setOnClickListener(this);
                if (null != memberInfo) {
                    TextView tvAvailableBalance = (TextView)findViewById(R.id.tv_available_balance);
                    // This label shows the rc balance field, while submit compares the price
                    // against the predeposit field.
                    tvAvailableBalance.setText(String.format(Locale.CHINA, getString(R.string.str_available_balance_format), Float.parseFloat(memberInfo.getAvailable_rc_balance())));
                }
            }
        } else {
            showShortToast(R.string.str_app_error);
            finish();
        }
    }

    // 省份选择对话框
    private void showProvinceDialog() {
        AlertDialog.Builder provinceBuilder = new AlertDialog.Builder(CarBuyActivity.this);
        provinceBuilder.setTitle(R.string.str_choose_province); // 设置标题
        // Choosing a province resets the whole cascade: its first city and that city's first
        // region become the selection, so the city is never one from a different province.
        provinceBuilder.setItems(mProvinceName, new DialogInterface.OnClickListener() { // 设置列表
            public void onClick(DialogInterface dialog, int which) {
                mBtnProvince.setText(mProvinceName[which]); // 设置按钮的文本内容
                // which indexes mProvinceName and getSheng alike, because both follow the order of
                // getProvince().
                mProvinceData = mAreaData.getSheng(which);
                if (null != mProvinceData) {
                    List<City> citys = mProvinceData.getCity();
                    mCityName = new String[citys.size()];
                    for (int i = 0; i < citys.size(); i++) {
                        mCityName[i] = citys.get(i).getArea_name();
                    }
                    // 设置城市信息
                    if (mCityName.length > 0) {
                        mBtnCity.setText(mCityName[0]);
                        mCityData = citys.get(0);
                    } else {
                        // A province with no cities clears the city and region, so submit will ask
                        // for a city again.
                        mCityData = null;
                        mRegionData = null;
                        mRegionName = new String[0];
                    }
                }

                // Acts on the city just chosen above; when the new province has no cities,
                // mCityData is null and this block is skipped.
                if (null != mCityData) {
                    List<Region> regions = mCityData.getRegion();
                    mRegionName = new String[regions.size()];
                    for (int i = 0; i < regions.size(); i++) {
                        mRegionName[i] = regions.get(i).getArea_name();
                    }
                    // 设置地区信息
                    if (mRegionName.length > 0) {
                        mBtnRegion.setText(mRegionName[0]);
                        mRegionData = regions.get(0);
                    } else {
                        mRegionData = null;
                    }
                }
            }
        });
        provinceBuilder.create().show(); // 创建对话框并显示对话框
    }

    // 城市对话框的显示
    private void showCityDialog() {
        AlertDialog.Builder cityBuilder = new AlertDialog.Builder(CarBuyActivity.this);
        cityBuilder.setTitle(R.string.str_choose_city); // 设置标题
        // Picking a city replaces the region list with that city's regions and selects the first
        // one. For example, index 2 sets mCityData to the province's third city and mRegionData to
        // that city's first region, or to null when it has none.
        cityBuilder.setItems(mCityName, new DialogInterface.OnClickListener() { // 设置列表
            public void onClick(DialogInterface dialog, int which) {
                mBtnCity.setText(mCityName[which]); // 设置按钮的文本内容
                if (null != mProvinceData) {
                    List<City> citys = mProvinceData.getCity();
                    // Bounds check against the name array, which was built from this same city
                    // list, so the index is valid for both.
                    if (mCityName.length > which) {
                        mCityData = citys.get(which);
                    }
                }

                if (null != mCityData) {
                    // 设置地区信息
                    List<Region> regions = mCityData.getRegion();
                    mRegionName = new String[regions.size()];
                    for (int i = 0; i < regions.size(); i++) {
                        mRegionName[i] = regions.get(i).getArea_name();
                    }
                    if (mRegionName.length > 0) {
                        mBtnRegion.setText(mRegionName[0]);
                        mRegionData = regions.get(0);
                    } else {
                        mRegionData = null;
                    }
                }
            }
        });
        cityBuilder.create().show(); // 创建对话框并显示对话框
    }

    // 地区对话框的显示
    private void showRegionDialog() {
        AlertDialog.Builder cityBuilder = new AlertDialog.Builder(CarBuyActivity.this);
        cityBuilder.setTitle(R.string.str_please_choose_region); // 设置标题
        // A region choice only updates mRegionData, since no lower level depends on it.
        cityBuilder.setItems(mRegionName, new DialogInterface.OnClickListener() { // 设置列表
            public void onClick(DialogInterface dialog, int which) {
                mBtnRegion.setText(mRegionName[which]); // 设置按钮的文本内容
                if (null != mCityData) {
                    List<Region> regions = mCityData.getRegion();
                    if (mRegionName.length > which) {
                        mRegionData = regions.get(which);
                    }
                }
            }
        });
        cityBuilder.create().show(); // 创建对话框并显示对话框
    }

    /**
     * 提交订单
     */
    private void submit() {
        // Checks run in a fixed order and stop at the first failure, each with its own prompt:
        // already booked, not logged in, name, phone, province, city, region, then address.
        if (mProjectBean.getAllow_apply() == 0) {
            showBookedDialog();
        } else {
            MemberInfo memberInfo = MemberInfoManager.getInstance().getCurrentMemberInfo();
            if (null == memberInfo) {
                showShortToast(R.string.str_please_login);
            } else {
                double balance = 0;
                try {
                    // An unparseable predeposit leaves balance at 0, so any positive price ends in
                    // the insufficient-funds dialog.
                    balance = Double.parseDouble(memberInfo.getAvailable_predeposit());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                String name = mEtContact.getText().toString().trim();
                if (StringUtils.isEmpty(name)) {
                    showShortToast(R.string.str_please_input_name);
                } else {
                    String phone = mEtPhone.getText().toString().trim();
                    if (StringUtils.isEmpty(phone)) {
                        showShortToast(R.string.str_please_input_phone);
                    } else if (null == mProvinceData) {
                        showShortToast(R.string.str_please_choose_province);
                    } else if (null == mCityData) {
                        showShortToast(R.string.str_please_choose_city);
                    } else if (null == mRegionData) {
                        showShortToast(R.string.str_please_choose_region);
                    } else {
                        String addr = mEtAddress.getText().toString().trim();
                        if (StringUtils.isEmpty(addr)) {
                            showShortToast(R.string.str_detailed_address_hint);
                        } else {
                            // Free projects skip both the confirmation and the balance check. For
                            // example, a price of 0 sends at once, while a price of 8000 asks for
                            // confirmation first.
                            if (mProjectBean.getProject_price() > 0) {
                                showSubmitDialog(balance, name, phone, addr);
                            } else {
                                sendRequest(name, phone, addr);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示已订购提示框
     */
    private void showBookedDialog() {
        // Shown when allow_apply is 0, which sendRequest also sets after a successful booking, so
        // a second submit ends here.
        new AlertDialog.Builder(CarBuyActivity.this).setTitle(R.string.str_tips)
                .setMessage(R.string.str_project_booked)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    /**
     * 显示确认提交提示框
     * @param balance 当前账户可用余额
     * @param name 联系人
     * @param phone 联系电话
     * @param addr 详细地址
     */
    private void showSubmitDialog(final double balance, final String name, final String phone, final String addr) {
        new AlertDialog.Builder(CarBuyActivity.this).setTitle(R.string.str_tips)
                .setMessage(String.format(getString(R.string.str_place_order_submit_notice), String.valueOf(mProjectBean.getProject_price())))
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // balance was read when submit ran; for example, 5000 against a price of
                        // 8000 shows the recharge prompt and no request is sent.
                        if (balance < mProjectBean.getProject_price()) {
                            showNotSufficientFundsDialog();
                        } else {
                            sendRequest(name, phone, addr);
                        }
                    }
                }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    /**
     * 显示余额不足，需要充值提示框
     */
    private void showNotSufficientFundsDialog() {
        new AlertDialog.Builder(CarBuyActivity.this).setTitle(R.string.str_tips)
                .setMessage(R.string.str_project_book_submit_not_sufficient_funds)
                .setPositiveButton(R.string.str_recharge, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Recharge opens SetCashActivity over this screen; the balance is only
                        // read again on the next submit.
                        Intent intent = new Intent(CarBuyActivity.this, SetCashActivity.class);
                        startActivity(intent);
                    }
                }).setNegativeButton(R.string.str_back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    /**
     * 发送报名请求
     * @param name 联系人
     * @param phone 联系电话
     * @param addr 详细地址
     */
    private void sendRequest(String name, String phone, String addr) {
        // 发送活动报名请求
        long t = PublicUtils.getCurrentTimestamp();
        // The same timestamp goes both into the request and into PublicUtils.getToken.
        ActivityBookReq reqParam = new ActivityBookReq(t, PublicUtils.getToken(t), MemberInfoManager.getInstance().getCurrentMemberKey());
        reqParam.setProject_id(mProjectBean.getProject_id());
        reqParam.setProject_name(mProjectBean.getProject_name());
        MemberInfo memberInfo = MemberInfoManager.getInstance().getCurrentMemberInfo();
        // Member info and the three area selections are used without null checks; the only call
        // path comes from submit, which has already confirmed that all of them are set.
        reqParam.setMember_id(memberInfo.getMember_id());
        reqParam.setMember_name(memberInfo.getMember_name());
        StringBuffer contentSb = new StringBuffer();
        // The remark is one string of label：value pairs separated by <br/>, in this order:
        // contact, phone, province, city, region and detailed address.
        contentSb.append(getString(R.string.str_contact)).append("：").append(name).append("<br/>")
                .append(getString(R.string.str_contact_phone)).append("：").append(phone).append("<br/>")
                .append(getString(R.string.str_province)).append("：").append(mProvinceData.getArea_name()).append("<br/>")
                .append(getString(R.string.str_city)).append("：").append(mCityData.getArea_name()).append("<br/>")
                .append(getString(R.string.str_region)).append("：").append(mRegionData.getArea_name()).append("<br/>")
                .append(getString(R.string.str_detailed_address)).append("：").append(addr).append("<br/>");
        reqParam.setApply_remark(contentSb.toString());
        HttpAsyncTask task = new HttpAsyncTask();
        task.execute("https://app.carshop.example//m/index.php?act=activity&op=apply", reqParam, ProjectBookResp.class, new HttpAsyncTask.Callback<ProjectBookResp>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onCanceled(AsyncTask task) {
            }

            @Override
            public void onResult(AsyncTask task, ProjectBookResp result) {
                // A null response or null datas shows the generic error toast; a non-empty error
                // string becomes the dialog message in place of the success message.
                if (null == result) {
                    showShortToast(R.string.str_app_error);
                } else {
                    BaseData data = result.getDatas();
                    if (null == data) {
                        showShortToast(R.string.str_app_error);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CarBuyActivity.this);
                        builder.setTitle(R.string.str_tips);
                        if (!StringUtils.isEmpty(data.getError())) {
                            builder.setMessage(data.getError());
                        } else {
                            builder.setMessage(data.getMsg());
                            // On success the bean is marked as booked and returned with RESULT_OK
                            // under "extra_data". Member info is refreshed as well, since the
                            // balance may have changed.
                            mProjectBean.setAllow_apply(0);
                            MemberInfoManager.getInstance().refreshMemberInfo();
                            Intent intent = new Intent();
                            intent.putExtra("extra_data", mProjectBean);
                            setResult(RESULT_OK, intent);
                        }
                        builder.setPositiveButton(getString(R.string.str_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                }
            }
        });
        addTask(task.getTask());
    }
}
