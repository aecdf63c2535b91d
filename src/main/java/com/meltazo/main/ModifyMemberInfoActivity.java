/*
 * Lets the signed-in member edit their profile: real name, nickname, ID card number, gender and a
 * province, city and region picked from area data loaded from assets. onCreate loads the area tree
 * first and closes the screen if it is missing. initViews then fills the form from the current
 * MemberInfo and builds the name arrays that the three picker dialogs show. The pickers share
 * mProvinceData, mCityData and mRegionData with those arrays, and picking a higher level resets
 * the lower levels to their first entries. submit checks the selections and fields, sends an
 * UpdateProfileReq through HttpAsyncTask, and on a success code shows a dialog and refreshes the
 * cached member info.
 */
package com.meltazo.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.MemberInfo;
import com.meltazo.bean.req.UpdateProfileReq;
import com.meltazo.bean.resp.UpdateProfileResp;
import com.meltazo.entity.City;
import com.meltazo.entity.Province;
import com.meltazo.entity.Region;
import com.meltazo.entity.Root;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.utils.LogUtils;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.utils.util;
import com.meltazo.widget.TitleBar;
import com.meltazo.widget.round.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * Relies on inherited members for toasts, finish(int, Intent), TAG and task tracking through
 * addTask/removeTask; onClick first passes each click to the superclass before handling this
 * screen's ids.
 */
public class ModifyMemberInfoActivity extends BaseActivity {

    private TextView mTvProvince;// 选择省

    private TextView mTvCity;// 选择市

    private TextView mTvRegion;// 选择县

    private EditText mEtName;// 真实姓名

    private EditText mEtNickname;// 昵称

    private EditText mEtIDCard;// 身份证号

    private RoundImageView mIvAvatar;// 用户头像

    private RadioGroup mRgGender;

    private ImageLoader mImageLoader;

    /**
     * Province, city and region tree; initViews only runs once it is non-null, because a failed
     * load finishes the activity in onCreate.
     */
    private Root mAreaData;// 地区信息

    // 省数据
    private Province mProvinceData;

    /**
     * The current selections; each stays null until it is matched from the member's saved ids in
     * initViews or picked in a dialog, and submit refuses to send while any of them is null.
     */
    private City mCityData;

    private Region mRegionData;

    // 省名称数组
    private String[] mProvinceName;

    /**
     * City names of mProvinceData in the same order as mProvinceData.getCity(), so a dialog's
     * index maps straight back to the City object; stays null until a province is known.
     */
    private String[] mCityName;

    /**
     * Region names of mCityData in the same order as mCityData.getRegion(), rebuilt whenever the
     * city changes.
     */
    private String[] mRegionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_updateprofile);
        // Without area data the pickers cannot work, so the screen closes at once and
        // initImageLoader and initViews are skipped.
        mAreaData = PublicUtils.loadAreaDataFromAssets(this);
        if (mAreaData == null) {
            showShortToast(R.string.str_app_error);
            finish(0, null);
        } else {
            // Must run before initViews, which uses mImageLoader to show the avatar.
            initImageLoader(this);
            initViews();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_update_profile_province:
                showProvinceDialog();
                break;

            case R.id.tv_update_profile_city:
                showCityDialog();
                break;

            case R.id.tv_update_profile_region:
                showRegionDialog();
                break;

            case R.id.btn_update_profile_submit:
                submit();
                break;
            case R.id.btn_titlebar_left:
                finish(0, null);

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the title bar's left button, closing through finish(0, null).
        finish(0, null);
    }

    /**
     * 初始化UI控件
     */
    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_update_profile);
        titleBar.setLeftButton(R.drawable.ic_arrow_left_pressed, this);
        titleBar.setTitleText(R.string.str_edit_profile);
        titleBar.setTitleTextColor(R.color.color_text_black);
        mTvProvince = (TextView) findViewById(R.id.tv_update_profile_province);
        mTvCity = (TextView) findViewById(R.id.tv_update_profile_city);
        mTvRegion = (TextView) findViewById(R.id.tv_update_profile_region);
        mEtName = (EditText) findViewById(R.id.et_update_profile_name);
        mEtNickname = (EditText) findViewById(R.id.et_update_profile_nickname);
        mEtIDCard = (EditText) findViewById(R.id.et_update_profile_id_card);
        mIvAvatar = (RoundImageView) findViewById(R.id.iv_user_avatar);
        mRgGender = (RadioGroup) findViewById(R.id.rg_update_profile_gender);
        // 如果usersex的值是1就为男性
        // 男性
        RadioButton rbMale = (RadioButton) findViewById(R.id.rb_update_profile_male);
        // 女性
        RadioButton rbFemale = (RadioButton) findViewById(R.id.rb_update_profile_female);
        // The submit button is always wired, but the three location views only get listeners
        // further down when member info exists.
        findViewById(R.id.btn_update_profile_submit).setOnClickListener(this);
        // 读出当前会员信息填入界面
        MemberInfo memberInfo = MemberInfoManager.getInstance().getCurrentMemberInfo();
        // With no current member the form stays empty and the location pickers get no click
        // listeners, so submit then stops at the province check.
        if (memberInfo != null) {
            String ava = memberInfo.getMember_avatar();
            // A null avatar URL falls back to the bundled default image instead of going through
            // the loader.
            if (ava != null)
                mImageLoader.displayImage(ava, mIvAvatar);
            else
                mIvAvatar.setImageResource(R.drawable.default_user_avatar);

            // 省
            List<Province> provinceList = mAreaData.getProvince();
            // Every province name goes into the picker array, while the member's saved province id
            // picks mProvinceData; if no id matches it stays null and the city and region steps
            // below are skipped.
            mProvinceName = new String[provinceList.size()];
            for (int i = 0; i < provinceList.size(); i++) {
                Province province = provinceList.get(i);
                mProvinceName[i] = province.getArea_name();

                if (province.getArea_id().equals(memberInfo.getMember_provinceid())) {
                    mProvinceData = province;
                }
            }
            if (mProvinceData != null) {
                mTvProvince.setText(mProvinceData.getArea_name());
                // 市
                List<City> cities = mProvinceData.getCity();
                // City names are only built for the matched province, so mCityName stays null when
                // the saved province id is not found.
                mCityName = new String[cities.size()];
                for (int i = 0; i < cities.size(); i++) {
                    City city = cities.get(i);
                    mCityName[i] = city.getArea_name();
                    if (city.getArea_id().equals(memberInfo.getMember_cityid())) {
                        mCityData = city;
                    }
                }
            }

            if (mCityData != null) {
                mTvCity.setText(mCityData.getArea_name());
                // 区
                List<Region> regions = mCityData.getRegion();
                // Same pattern one level down: all region names of the matched city are listed and
                // the saved area id selects mRegionData.
                mRegionName = new String[regions.size()];
                for (int i = 0; i < regions.size(); i++) {
                    Region region = regions.get(i);
                    mRegionName[i] = region.getArea_name();
                    if (region.getArea_id().equals(memberInfo.getMember_areaid())) {
                        mRegionData = region;
                    }
                }
            }

            if (mRegionData != null) {
                mTvRegion.setText(mRegionData.getArea_name());
            }

            mEtName.setText(memberInfo.getMember_truename());
            mEtNickname.setText(memberInfo.getMember_nickname());
            mEtIDCard.setText(memberInfo.getMember_idcard());
            // A sex value of "1" checks male; any other value, including null, checks female.
            if ("1".equals(memberInfo.getMember_sex())) {
                mRgGender.check(R.id.rb_update_profile_male);
            } else {
                mRgGender.check(R.id.rb_update_profile_female);
            }

            mEtIDCard.setText(memberInfo.getMember_idcard());
            // 选择地区的时候弹出选择对话框
            mTvProvince.setOnClickListener(this);
            mTvCity.setOnClickListener(this);
            mTvRegion.setOnClickListener(this);

            mEtName.setEnabled(true);
            mEtNickname.setEnabled(true);
            rbMale.setEnabled(true);
            rbFemale.setEnabled(true);
            mEtIDCard.setEnabled(true);
        }
    }

    /**
     * 提交信息
     */
    private void submit() {
        // Checks run in a fixed order (province, city, region, then name, nickname, ID card), and
        // the first failure shows its toast and stops without sending.
        String name, nickname, idCard;
        // 判断省市区县是否都已选择
        if (mProvinceData == null) {
            showShortToast(R.string.str_please_choose_province);
            return;
        }

        if (mCityData == null) {
            showShortToast(R.string.str_please_choose_city);
            return;
        }

        if (mRegionData == null) {
            showShortToast(R.string.str_please_choose_region);
            return;
        }

        // 判断输入是否为空
        name = mEtName.getText().toString().trim();
        // Each value is trimmed first, so input of only spaces counts as empty.
        if (StringUtils.isEmpty(name)) {
            showShortToast(R.string.str_please_input_name);
            return;
        }

        nickname = mEtNickname.getText().toString().trim();
        if (StringUtils.isEmpty(nickname)) {
            showShortToast(R.string.str_please_input_nickname);
            return;
        }

        idCard = mEtIDCard.getText().toString().trim();
        if (StringUtils.isEmpty(idCard)) {
            showShortToast(R.string.str_please_input_id_card);
            return;
        }

        // The token is computed from the string form of the same timestamp the request carries, so
        // both come from this one value.
        long timestamp = PublicUtils.getCurrentTimestamp();
        UpdateProfileReq reqParam = new UpdateProfileReq(timestamp, util.getToken(String.valueOf(timestamp)), util
                .getKey(this));
        // The request sends area ids, not display names, taken from the selected tree nodes.
        reqParam.setMember_province(mProvinceData.getArea_id());// 省份
        reqParam.setMember_city(mCityData.getArea_id());// 城市
        reqParam.setMember_region(mRegionData.getArea_id());// 地区
        reqParam.setName(name);
        reqParam.setNikename(nickname);
        // Gender is sent as 1 for the male button and 2 otherwise, which also covers no checked
        // button, since getCheckedRadioButtonId then returns -1.
        reqParam.setSex((R.id.rb_update_profile_male == mRgGender.getCheckedRadioButtonId()) ? 1 : 2);
        reqParam.setIdcard(idCard);

        HttpAsyncTask<UpdateProfileResp> task;
        task = new HttpAsyncTask<UpdateProfileResp>();
        // The task is given UpdateProfileResp.class as its result type and reports back through
        // the callback below.
        task.execute("https://app.example//m/index.php?act=member_info&op=modify", reqParam, UpdateProfileResp.class,
                new HttpAsyncTask.Callback<UpdateProfileResp>() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onCanceled(AsyncTask task) {
                        // Each finished or cancelled task is removed again, matching the addTask
                        // call after execute.
                        ModifyMemberInfoActivity.this.removeTask(task);
                    }

                    @Override
                    public void onResult(AsyncTask task, UpdateProfileResp result) {
                        ModifyMemberInfoActivity.this.removeTask(task);
                        // A reply without datas counts as failure and only shows a toast.
                        UpdateProfileResp.UpdateProfileData data = result.getDatas();
                        if (data == null) {
                            showShortToast(R.string.str_update_profile_failed);
                            return;
                        }
                        String code = data.getCode();
                        String msg = data.getMsg();
                        // Only the exact code "success" counts as success; the server's msg is
                        // shown when present, else a local success string.
                        if ("success".equals(code)) {
                            // 修改成功
                            AlertDialog.Builder builder = new AlertDialog.Builder(ModifyMemberInfoActivity.this)
                                    .setCancelable(false).setTitle(R.string.str_tips);
                            if (StringUtils.isEmpty(msg)) {
                                msg = getString(R.string.str_update_profile_success);
                            }
                            builder.setMessage(msg).setPositiveButton(R.string.str_confirm,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                            LogUtils.e(TAG, "修改信息成功，会员信息更新成功");
                            // 更新会员信息
                            MemberInfoManager.getInstance().refreshMemberInfo();

                        } else {
                            // 修改失败
                            String message = data.getError();
                            // On failure the server's error text is preferred, with a local
                            // failure string when it is empty.
                            if (StringUtils.isEmpty(message)) {
                                message = getString(R.string.str_update_profile_failed);
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    ModifyMemberInfoActivity.this).setCancelable(false).setTitle(R.string.str_tips);
                            builder.setMessage(message).setPositiveButton(R.string.str_confirm,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                    }
                });
        // Registers the running task so the base activity can track it until a callback removes
        // it.
        addTask(task.getTask());
    }

    /**
     * 选择省的对话框
     */
    private void showProvinceDialog() {
        // Picking a province rebuilds mCityName and defaults the city to its first entry, then
        // does the same for regions. For example, picking the third row sets mTvCity to that
        // province's first city and mTvRegion to that city's first region.
        AlertDialog.Builder provinceBuilder = new AlertDialog.Builder(ModifyMemberInfoActivity.this);
        provinceBuilder.setTitle(R.string.str_choose_province);
        provinceBuilder.setItems(mProvinceName, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTvProvince.setText(mProvinceName[which]);
                // mProvinceName was filled in getProvince() order, so which is a position in that
                // list.
                mProvinceData = mAreaData.getSheng(which);
                if (mProvinceData != null) {
                    List<City> citys = mProvinceData.getCity();
                    mCityName = new String[citys.size()];
                    for (int i = 0; i < citys.size(); i++) {
                        mCityName[i] = citys.get(i).getArea_name();
                    }

                    // A province with no cities clears the city and region selection.
                    if (mCityName.length > 0) {
                        mTvCity.setText(mCityName[0]);
                        mCityData = citys.get(0);
                    } else {
                        mTvCity.setText("");
                        mCityData = null;
                        mTvRegion.setText("");
                        mRegionName = new String[0];
                        mRegionData = null;
                    }
                }

                if (mCityData != null) {
                    List<Region> regions = mCityData.getRegion();
                    mRegionName = new String[regions.size()];
                    for (int i = 0; i < regions.size(); i++) {
                        mRegionName[i] = regions.get(i).getArea_name();
                    }

                    if (mRegionName.length > 0) {
                        mTvRegion.setText(mRegionName[0]);
                        mRegionData = regions.get(0);
                    }
                }
            }
        });
        provinceBuilder.create().show();

    }

    /**
     * 选择城市的对话框
     */
    private void showCityDialog() {

        // Lists the cities of the current province; the picked index maps into
        // mProvinceData.getCity() because mCityName shares its order, and the region then resets
        // to the new city's first region.
        AlertDialog.Builder cityBuilder = new AlertDialog.Builder(ModifyMemberInfoActivity.this);
        cityBuilder.setTitle(R.string.str_choose_city);
        cityBuilder.setItems(mCityName, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                mTvCity.setText(mCityName[which]);
                if (mProvinceData != null) {
                    List<City> citys = mProvinceData.getCity();
                    // The index can only be used on the city list while it stays inside mCityName.
                    if (mCityName.length > which) {
                        mCityData = citys.get(which);
                    }
                }

                if (mCityData != null) {
                    List<Region> regions = mCityData.getRegion();
                    mRegionName = new String[regions.size()];
                    for (int i = 0; i < regions.size(); i++) {
                        mRegionName[i] = regions.get(i).getArea_name();
                    }

                    if (mRegionName.length > 0) {
                        mTvRegion.setText(mRegionName[0]);
                        mRegionData = regions.get(0);
                    }
                }
            }
        });
        cityBuilder.create().show();

    }

    /**
     * 选择地区的对话框
     */
    private void showRegionDialog() {
        // Only changes the region; the picked index maps into mCityData.getRegion(), which
        // mRegionName mirrors in order.
        AlertDialog.Builder cityBuilder = new AlertDialog.Builder(ModifyMemberInfoActivity.this);
        cityBuilder.setTitle(R.string.str_please_choose_region);
        cityBuilder.setItems(mRegionName, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTvRegion.setText(mRegionName[which]);
                if (mCityData != null) {
                    List<Region> regions = mCityData.getRegion();
                    if (mRegionName.length > which) {
                        // Province and city are left untouched, so choosing a region never resets
                        // anything else.
                        mRegionData = regions.get(which);
                    }
                }
            }
        });
        cityBuilder.create().show();
    }

    /**
     * Sets up the shared ImageLoader singleton and keeps a reference to it for the avatar.
     */
    private void initImageLoader(Context context) {
        // 配置image加载器
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(100)).build();

        // Memory-cached bitmaps are capped at 640x480, three threads load images, the memory cache
        // size is 1024 bytes, and only one size per image is kept in memory.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(640, 480)
                .threadPoolSize(3)
                .memoryCacheSize(1024)
                .denyCacheImageMultipleSizesInMemory().defaultDisplayImageOptions(options).build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(configuration);
        // Display options default to memory and disk caching with a 100 ms fade-in, so
        // displayImage needs no options of its own.
        this.mImageLoader = ImageLoader.getInstance();
    }
}
