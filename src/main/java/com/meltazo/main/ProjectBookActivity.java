/*
 * Shows a booking form for one project passed in through the launching intent, prefills the
 * contact and area from the logged-in member, and sends the booking to the server. Area choice
 * runs as a province, city, region cascade: each dialog rebuilds the name array of the next level
 * from the chosen item and selects its first entry. For the "zongcou" type with a positive price,
 * the quantity field, the plus and minus buttons and the text watcher all share quantityValue, and
 * each change recomputes the shown total. Submitting checks allow_apply, login and the form fields
 * in order, may confirm against the member's balance, and then posts the request. A successful
 * reply closes the page and returns the updated bean.
 */
package com.meltazo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

/**
 * 预约单页面.<br/>
 * 
 */
public class ProjectBookActivity extends BaseActivity {

    /**
     * Project being booked, read from the "extra_data" parcelable extra in initView; the activity
     * finishes if it is absent, so the other methods can use it without a null check.
     */
    private ProjectBean mProjectBean;

    /**
     * Full area tree loaded from assets in onCreate; the province names and the province for each
     * dialog pick are read from it.
     */
    private Root mAreaData;
    private Button mBtnProvince, mBtnCity, mBtnRegion;
    /**
     * Current selection at each level. submit requires all three to be non-null, and sendRequest
     * reads their names into the remark.
     */
    private Province mProvinceData;
    private City mCityData;
    private Region mRegionData;

    /**
     * Display names that run parallel to the matching lists, so a dialog index "which" is also the
     * index into the list of Province, City or Region objects.
     */
    private String[] mProvinceName;
    private String[] mCityName;
    private String[] mRegionName;

    private EditText mEtContact;
    private EditText mEtPhone;
    private EditText mEtAddress;
    private EditText mEtPrice;

    private ImageButton mAddBtn;
    private ImageButton mMinusBtn;
    private EditText mEtQuantity;
    private TextView mTvNotice;
    /**
     * Number of units ordered, shared by the watcher, both buttons, the focus listener, the
     * confirm dialog and sendRequest; it starts at 1 and stays 1 for types without a quantity row.
     */
    private int quantityValue = 1;
    private TextWatcher mTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Keeps the quantity text at most four digits and maps empty text or a lone "0" to 1, then
        // refreshes the total. Typing "12345" deletes back to "1234", so quantityValue becomes
        // 1234. Both clear and delete edit the Editable, which runs this watcher again on the
        // shortened text before the outer call goes on.
        public void afterTextChanged(Editable s) {
            int len = s.toString().length();
            String text = s.toString();
            // A single "0" is wiped instead of kept, so a zero quantity never reaches the total or
            // the request; the box shows empty while quantityValue is 1.
            if (len == 1 && text.equals("0")) {
                s.clear();
                quantityValue = 1;
            } else if (!StringUtils.isEmpty(text)) {
                if (len > 4) {
                    s.delete(4, text.length());
                }
                // Parsed after the truncation above, so the value has at most four digits.
                quantityValue = Integer.valueOf(s.toString());
            } else {
                quantityValue = 1;
            }
            updateTotalPrice(quantityValue);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_book);
        // The area data is required for the whole form, so it is loaded before any view setup.
        mAreaData = PublicUtils.loadAreaDataFromAssets(this);
        if (mAreaData == null) {
            showShortToast(R.string.str_app_error);
            // 缺少配置文件，直接退出
            finish(Activity.RESULT_CANCELED, null);
        } else {
            // initView may itself call finish() on a bad intent, but the province names below are
            // still built, because the area data is valid at this point.
            initView();
            // The province name array is filled once here; the province dialog shows these names
            // and looks up its pick by the same index.
            List<Province> mProvinceList = mAreaData.getProvince();
            mProvinceName = new String[mProvinceList.size()];
            for (int i = 0; i < mProvinceList.size(); i++) {
                mProvinceName[i] = mProvinceList.get(i).getArea_name();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always returns RESULT_CANCELED with no data; only a successful booking returns
        // RESULT_OK.
        finish(Activity.RESULT_CANCELED, null);
    }

    @Override
    public void onClick(View view) {
        // Province, city, region and submit clicks reach here through the listeners set in
        // initView; the title bar back button ends the page the same way the system Back key does.
        switch (view.getId()) {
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
            submit();
            break;
        case R.id.btn_titlebar_left:
            finish(Activity.RESULT_CANCELED, null);
            break;
        default:
            break;
        }
    }

    /**
     * 初始化.<br/>
     */
    private void initView() {
        // Each failure path shows the error toast and calls finish(), leaving the other fields
        // unset; the code after initView must not assume the views were found.
        Intent data = getIntent();
        if (data == null) {
            showShortToast(R.string.str_app_error);
            finish();
        } else if (data.hasExtra("extra_data")) {
            mProjectBean = data.getParcelableExtra("extra_data");
            if (mProjectBean == null) {
                showShortToast(R.string.str_app_error);
                finish();
            } else {
                TitleBar tb = (TitleBar) findViewById(R.id.tb_project_book);
                tb.setLeftButton(R.drawable.ic_title_back, this);
                ImageView iv = (ImageView) findViewById(R.id.iv_project_book_img);

                // The project image is made a square a third of the screen width wide, for example
                // 360 by 360 pixels on a screen 1080 pixels wide.
                int dmWidth = getResources().getDisplayMetrics().widthPixels;
                ViewGroup.LayoutParams params = iv.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                params.width = dmWidth / 3;
                params.height = dmWidth / 3;
                iv.setLayoutParams(params);
                loadImage(iv, mProjectBean.getProject_pic());

                TextView tv = (TextView) findViewById(R.id.tv_project_book_title);
                tv.setText(mProjectBean.getProject_name());
                tv = (TextView) findViewById(R.id.tv_project_book_desc);
                tv.setText(mProjectBean.getProject_desc());

                mEtPrice = (EditText) findViewById(R.id.et_project_book_prepay_money);
                // The money field is display only; updateTotalPrice writes to it and the user
                // can't edit it.
                mEtPrice.setEnabled(false);

                mEtContact = (EditText) findViewById(R.id.et_project_book_contact_name);
                mEtPhone = (EditText) findViewById(R.id.et_project_book_contact_phone);
                mEtAddress = (EditText) findViewById(R.id.et_project_book_detailed_address);

                // Prefills contact and phone from the logged-in member. The phone box gets
                // member_name, which is also sent as the member name in sendRequest.
                MemberInfo member = MemberInfoManager.getInstance().getCurrentMemberInfo();
                if (member != null) {
                    mEtContact.setText(member.getMember_truename());
                    mEtPhone.setText(member.getMember_name());
                }
                mBtnProvince = (Button) findViewById(R.id.btn_project_book_province);
                mBtnCity = (Button) findViewById(R.id.btn_project_book_city);
                mBtnRegion = (Button) findViewById(R.id.btn_project_book_region);
                mBtnProvince.setOnClickListener(this);
                mBtnCity.setOnClickListener(this);
                mBtnRegion.setOnClickListener(this);
                
                // Restores the member's saved province, city and region by id, building each
                // level's name array so the later dialogs have items. The chain stops at the first
                // id that finds no match, and the buttons for the lower levels keep their layout
                // text.
                if (member != null) {
                    mProvinceData = mAreaData.getShengById(member.getMember_provinceid());
                    if (mProvinceData != null) {
                        mBtnProvince.setText(mProvinceData.getArea_name());

                        List<City> mCityList = mProvinceData.getCity();
                        mCityName = new String[mCityList.size()];
                        for (int i = 0; i < mCityList.size(); i++) {
                            mCityName[i] = mCityList.get(i).getArea_name();
                        }
                        mCityData = mProvinceData.getCityById(member.getMember_cityid());
                        if (mCityData != null) {
                            mBtnCity.setText(mCityData.getArea_name());

                            List<Region> mRegionList = mCityData.getRegion();
                            mRegionName = new String[mRegionList.size()];
                            for (int i = 0; i < mRegionList.size(); i++) {
                                mRegionName[i] = mRegionList.get(i).getArea_name();
                            }

                            mRegionData = mCityData.getRegionById(member.getMember_areaid());
                            if (mRegionData != null) {
                                mBtnRegion.setText(mRegionData.getArea_name());
                            }
                        }
                    }
                }
                mTvNotice = (TextView) findViewById(R.id.tv_project_book_notice);
                View llMoney = findViewById(R.id.ll_project_book_prepay_money);
                // The title shows the project name only for the "baoxian" type; other types use
                // the generic booking title.
                if ("baoxian".equals(mProjectBean.getProject_type())) {
                    tb.setTitleText(mProjectBean.getProject_name());
                } else {
                    tb.setTitleText(R.string.str_book_now);
                }
                // For the "zongcou" type the money label is replaced by the support amount label.
                if ("zongcou".equals(mProjectBean.getProject_type())) {
                    TextView tvLabel = (TextView) findViewById(R.id.tv_prepay_book_money_label);
                    tvLabel.setText(R.string.str_support_amount_label);
                }

                // A positive price shows the notice with the unit price and the money row. A zero
                // or negative price hides the money row and uses the insurance notice instead, and
                // in that case no quantity controls are set up.
                if (mProjectBean.getProject_price() > 0.0d) {
                    mTvNotice.setText(String.format(getString(R.string.str_project_book_notice), String.valueOf(mProjectBean.getProject_price())));
                    mEtPrice.setText(String.valueOf(mProjectBean.getProject_price()));
                    llMoney.setVisibility(View.VISIBLE);

                    if ("zongcou".equals(mProjectBean.getProject_type())) {
                        View llQuantity = findViewById(R.id.ll_project_book_quantity);
                        llQuantity.setVisibility(View.VISIBLE);
                        mEtQuantity = (EditText) findViewById(R.id.et_project_book_quantity);
                        // The quantity is reset to 1 before the watcher is attached, so this first
                        // setText doesn't go through the watcher.
                        quantityValue = 1;
                        mEtQuantity.setText(String.valueOf(quantityValue));
                        mEtQuantity.addTextChangedListener(mTextWatcher);
                        mAddBtn = (ImageButton) findViewById(R.id.bt_quantity_add);
                        mMinusBtn = (ImageButton) findViewById(R.id.bt_quantity_minus);
                        mAddBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The plus button adds one with no upper limit. Its setText goes
                                // through the watcher, which parses the text back and cuts
                                // anything past four digits.
                                quantityValue += 1;
                                mEtQuantity.setText(String.valueOf(quantityValue));
                                updateTotalPrice(quantityValue);
                            }
                        });
                        mMinusBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The minus button stops at 1, so a click at 1 does nothing.
                                if (quantityValue > 1) {
                                    quantityValue -= 1;
                                    mEtQuantity.setText(String.valueOf(quantityValue));
                                    updateTotalPrice(quantityValue);
                                }
                            }

                        });
                        mEtQuantity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                // When the box loses focus while empty, it is written back as "1".
                                // This matches the value the watcher already set for empty text.
                                if (!hasFocus) {
                                    String num = mEtQuantity.getText().toString();
                                    if (StringUtils.isEmpty(num)) {
                                        quantityValue = 1;
                                        mEtQuantity.setText("1");
                                    }
                                }
                            }
                        });
                    }
                } else {
                    mTvNotice.setText(R.string.str_project_insurance_book_notice);
                    llMoney.setVisibility(View.GONE);
                }
                // The submit listener is only attached on the path where the bean was read, so
                // submit can rely on mProjectBean and the views.
                findViewById(R.id.btn_project_book_submit).setOnClickListener(this);
            }
        } else {
            showShortToast(R.string.str_app_error);
            finish();
        }
    }

    /**
     * The total is quantity times unit price, formatted to two decimals and written to both the
     * money field and the notice; for example, 3 × 12.5 gives "37.50".
     */
    private void updateTotalPrice(int quantity) {
        double totalPrice = quantity * mProjectBean.getProject_price();
        mEtPrice.setText(String.format("%.2f", totalPrice));
        mTvNotice.setText(String.format(getString(R.string.str_project_book_notice), String.format("%.2f", totalPrice)));
    }

    /**
     * 显示省Dialog.<br/>
     */
    private void showProvinceDialog() {
        AlertDialog.Builder provinceBuilder = new AlertDialog.Builder(this);
        provinceBuilder.setTitle(R.string.str_choose_province);
        // The dialog lists mProvinceName, which was filled in onCreate.
        provinceBuilder.setItems(mProvinceName, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The button text comes from the name array, while mProvinceData comes from the
                // area tree at the same index.
                mBtnProvince.setText(mProvinceName[which]);
                mProvinceData = mAreaData.getSheng(which);
                if (mProvinceData != null) {
                    List<City> mCityList = mProvinceData.getCity();
                    mCityName = new String[mCityList.size()];
                    for (int i = 0; i < mCityList.size(); i++) {
                        mCityName[i] = mCityList.get(i).getArea_name();
                    }
                    // Choosing a province selects its first city. If the province has no cities,
                    // mCityData keeps its earlier value.
                    if (mCityName.length > 0) {
                        mBtnCity.setText(mCityName[0]);
                        mCityData = mCityList.get(0);
                    }
                }
                // The region list is rebuilt from whichever city is now selected. Its first region
                // is selected, or null when that city has none, so submit then asks for a region.
                if (mCityData != null) {
                    List<Region> mRegionList = mCityData.getRegion();
                    mRegionName = new String[mRegionList.size()];
                    for (int i = 0; i < mRegionList.size(); i++) {
                        mRegionName[i] = mRegionList.get(i).getArea_name();
                    }
                    if (mRegionName.length > 0) {
                        mBtnRegion.setText(mRegionName[0]);
                        mRegionData = mRegionList.get(0);
                    } else {
                        mRegionData = null;
                    }
                }
            }
        });
        provinceBuilder.create().show();
    }

    /**
     * 显示市Dialog.<br/>
     */
    private void showCityDialog() {
        AlertDialog.Builder cityBuilder = new AlertDialog.Builder(this);
        cityBuilder.setTitle(R.string.str_choose_city);
        // Items come from mCityName, which exists only after a province was prefilled or chosen.
        cityBuilder.setItems(mCityName, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mBtnCity.setText(mCityName[which]);
                if (mProvinceData != null) {
                    List<City> mCityList = mProvinceData.getCity();
                    // The city object is taken at the same index as the chosen name, from the list
                    // of the current province.
                    if (mCityName.length > which) {
                        mCityData = mCityList.get(which);
                    }
                }
                if (mCityData != null) {
                    List<Region> mRegionList = mCityData.getRegion();
                    mRegionName = new String[mRegionList.size()];
                    for (int i = 0; i < mRegionList.size(); i++) {
                        mRegionName[i] = mRegionList.get(i).getArea_name();
                    }
                    // Changing the city selects its first region. When the city has no regions,
                    // mRegionData is left unchanged here.
                    if (mRegionName.length > 0) {
                        mBtnRegion.setText(mRegionName[0]);
                        mRegionData = mRegionList.get(0);
                    }
                }
            }
        });
        cityBuilder.create().show();
    }

    /**
     * 显示地区Dialog.<br/>
     */
    private void showRegionDialog() {
        AlertDialog.Builder cityBuilder = new AlertDialog.Builder(this);
        cityBuilder.setTitle(R.string.str_please_choose_region);
        // Items come from mRegionName, built when a city was prefilled or chosen.
        cityBuilder.setItems(mRegionName, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mBtnRegion.setText(mRegionName[which]);
                if (mCityData != null) {
                    List<Region> mRegionList = mCityData.getRegion();
                    // The region object is taken at the same index from the current city's list;
                    // the name array was built from that same list.
                    if (mRegionName.length > which) {
                        mRegionData = mRegionList.get(which);
                    }
                }
            }
        });
        cityBuilder.create().show();
    }

    /**
     * 提交.<br/>
     */
    private void submit() {
        // Hides the keyboard first, so the toasts and dialogs that follow aren't covered by it.
        hideSoftInputFromWindow(mBtnCity);
        // For types other than "baoxian", allow_apply 0 means already booked, and nothing further
        // is checked. A successful booking sets this to 0, so a second submit lands here.
        if (!"baoxian".equals(mProjectBean.getProject_type()) && mProjectBean.getAllow_apply() == 0) {
            showBookedDialog();
        } else {
            MemberInfo member = MemberInfoManager.getInstance().getCurrentMemberInfo();
            if (member == null) {
                showShortToast(R.string.str_please_login);
            } else {
                // If the predeposit text fails to parse, balance stays 0, so any positive total
                // later leads to the insufficient-funds dialog.
                double balance = 0;
                try {
                    balance = Double.parseDouble(member.getAvailable_predeposit());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Fields are checked in a fixed order: contact, phone, province, city, region,
                // then address. Only the first missing one is reported.
                String contact = mEtContact.getText().toString().trim();
                if (StringUtils.isEmpty(contact)) {
                    showShortToast(R.string.str_please_input_name);
                } else {
                    String phone = mEtPhone.getText().toString().trim();
                    if (StringUtils.isEmpty(phone)) {
                        showShortToast(R.string.str_please_input_phone);
                    } else if (mProvinceData == null) {
                        showShortToast(R.string.str_please_choose_province);
                    } else if (mCityData == null) {
                        showShortToast(R.string.str_please_choose_city);
                    } else if (mRegionData == null) {
                        showShortToast(R.string.str_please_choose_region);
                    } else {
                        String addr = mEtAddress.getText().toString().trim();
                        if (StringUtils.isEmpty(addr)) {
                            showShortToast(R.string.str_detailed_address_hint);
                        } else {
                            // The "baoxian" type is sent at once without a balance check; other
                            // types first go through the confirmation dialog, which compares the
                            // balance.
                            if ("baoxian".equals(mProjectBean.getProject_type())) {
                                sendRequest(contact, phone, addr);
                            } else {
                                showSubmitDialog(balance, contact, phone, addr);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示已经预约Dialog.<br/>
     */
    private void showBookedDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.str_tips).setMessage(R.string.str_project_booked)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    /**
     * 显示提交确认框.<br/>
     * 
     * @param balance 余额
     * @param contact 联系人
     * @param phone 联系电话
     * @param addr 详细地址
     */
    private void showSubmitDialog(final double balance, final String contact, final String phone, final String addr) {
        // The confirmation shows the total as unit price times quantityValue, the same figure the
        // positive button compares with the balance. For example, 50.0 × 2 shows "100.00", and a
        // balance of 80 then opens the insufficient-funds dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_tips)
                .setMessage(
                        String.format(getString(R.string.str_project_book_submit_notice),
                                String.format("%.2f", mProjectBean.getProject_price() * quantityValue)))
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (balance < mProjectBean.getProject_price() * quantityValue) {
                            showNotSufficientFundsDialog();
                        } else {
                            sendRequest(contact, phone, addr);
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
     * 余额不足.<br/>
     */
    private void showNotSufficientFundsDialog() {
        // The recharge button opens SetCashActivity. This page stays open, but balance is the
        // value captured when submit ran, so the user must submit again.
        new AlertDialog.Builder(this).setTitle(R.string.str_tips).setMessage(R.string.str_project_book_submit_not_sufficient_funds)
                .setPositiveButton(R.string.str_recharge, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ProjectBookActivity.this, SetCashActivity.class);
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
     * 发送请求.<br/>
     * 
     * @param contact 联系人
     * @param phone 联系电话
     * @param addr 详细地址
     */
    private void sendRequest(String contact, String phone, String addr) {
        // The timestamp is read once and used both as the request time and as the input to
        // getToken, so the two go together.
        long t = PublicUtils.getCurrentTimestamp();
        ActivityBookReq reqParam = new ActivityBookReq(t, PublicUtils.getToken(t), MemberInfoManager.getInstance().getCurrentMemberKey());
        reqParam.setProject_id(mProjectBean.getProject_id());
        reqParam.setProject_name(mProjectBean.getProject_name());
        MemberInfo member = MemberInfoManager.getInstance().getCurrentMemberInfo();
        reqParam.setMember_id(member.getMember_id());
        reqParam.setMember_name(member.getMember_name());
        // A quantity is attached only when it is above 1; otherwise the field is left unset.
        if (quantityValue > 1) {
            reqParam.setQuantity(String.valueOf(quantityValue));
        }

        // The address details go into the apply remark as one string of "label：value" pairs joined
        // by "<br/>". The labels come from string resources and the area names from the current
        // selection. submit's checks make the three area objects non-null here.
        StringBuffer contentSb = new StringBuffer();
        contentSb.append(getString(R.string.str_contact)).append("：").append(contact).append("<br/>")
                .append(getString(R.string.str_contact_phone)).append("：").append(phone).append("<br/>")
                .append(getString(R.string.str_province)).append("：").append(mProvinceData.getArea_name()).append("<br/>")
                .append(getString(R.string.str_city)).append("：").append(mCityData.getArea_name()).append("<br/>")
                .append(getString(R.string.str_region)).append("：").append(mRegionData.getArea_name()).append("<br/>")
                .append(getString(R.string.str_detailed_address)).append("：").append(addr).append("<br/>");
        reqParam.setApply_remark(contentSb.toString());

        HttpAsyncTask<ProjectBookResp> task = new HttpAsyncTask<ProjectBookResp>();
        task.execute("https://service.example//m/index.php?act=activity&op=apply", reqParam, ProjectBookResp.class, new HttpAsyncTask.Callback<ProjectBookResp>() {

            @Override
            public void onPreExecute() {
            };

            @Override
            public void onCanceled(AsyncTask task) {
                removeTask(task);
            };

            @Override
            public void onResult(AsyncTask task, ProjectBookResp result) {
                removeTask(task);
                // A null reply or null datas shows the generic error toast and leaves the page
                // open for another try.
                if (result == null) {
                    showShortToast(R.string.str_app_error);
                } else {
                    BaseData mData = result.getDatas();
                    if (mData == null) {
                        showShortToast(R.string.str_app_error);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ProjectBookActivity.this);
                        builder.setTitle(R.string.str_tips);
                        // An empty error field counts as success. The local bean is marked as
                        // booked and the member info is refreshed, so later checks see the new
                        // state.
                        if (StringUtils.isEmpty(mData.getError())) {
                            builder.setMessage(mData.getMsg());
                            mProjectBean.setAllow_apply(0);
                            MemberInfoManager.getInstance().refreshMemberInfo();
                            builder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The updated bean is returned to the caller as "extra_data"
                                    // with RESULT_OK, once the success dialog is confirmed.
                                    Bundle resultData = new Bundle();
                                    resultData.putParcelable("extra_data", mProjectBean);
                                    dialog.dismiss();
                                    finish(RESULT_OK, resultData);
                                }
                            });
                        } else {
                            // On a server error the message is shown, and its confirm button only
                            // closes the dialog, leaving the form as it was for another try.
                            builder.setMessage(mData.getError());
                            builder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                        }
                        builder.create().show();
                    }
                }
            };
        });
        // The task is registered after execute, and removed again in onCanceled or onResult.
        addTask(task.getTask());
    }

}
