/*
 * Screen where the signed-in member views and edits their store profile: name, description, intro,
 * detailed address, province/city/region and a logo image. onCreate builds the views and an area
 * wheel dialog from bundled area data, fills parallel name/id arrays for provinces, then fetches
 * the stored profile, whose result fillStoreInfo writes into the fields and maps back onto the
 * area tree. The chosen area objects (mProvinceData, mCityData, mRegionData) and the picked logo
 * in takePhoto are shared state that submitApply reads when it builds the edit request. Both
 * network calls reuse the waitDialog field, showing it before the request and dismissing it in
 * their result callbacks.
 */
package com.meltazo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseReq;
import com.meltazo.bean.Store;
import com.meltazo.bean.req.EditCompanyInfoReq;
import com.meltazo.bean.resp.EditStoreInfoResp;
import com.meltazo.bean.resp.GetStoreInfoResp;
import com.meltazo.entity.City;
import com.meltazo.entity.Province;
import com.meltazo.entity.Region;
import com.meltazo.entity.Root;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.http.HttpMultipleEntityAsyncTask;
import com.meltazo.utils.FileUtils;
import com.meltazo.utils.ImageItem;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PicOperation;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.AreaWheelDialog;
import com.meltazo.widget.TitleBar;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CompanyInfoActivity extends BaseActivity {
    private TextView mTvCompanyLogoHint;
    private EditText mCompanyIntro;
    private EditText mDetailAddress;
    private Button mBtnLogoSubmit;
    private Button mBtnInfoSubmit;
    private EditText mEtCompanyName;
    private EditText mEtCompanyDesc;

    private AlertDialog upAccDialog;
    private ProgressDialog waitDialog;

    private Button mBtnProvince;
    private Button mBtnCity;
    private Button mBtnRegion;

    /**
     * Parallel arrays: provinceName[i] and provinceNumber[i] hold the name and id of
     * provinceList.get(i); the city and region triples below follow the same index rule and are
     * rebuilt whenever a parent level changes.
     */
    private List<Province> provinceList;
    private String[] provinceName;
    private String[] provinceNumber;
    private List<City> cityList;
    private String[] cityName;
    private String[] cityNumber;
    private List<Region> regionList;
    private String[] regionName;
    private String[] regionNumber;
    /**
     * Area tree loaded in initData that feeds the province arrays; the wheel dialog uses its own
     * copy in mAreaData, loaded in initView.
     */
    private Root root;
    private Dialog provinceDialog;
    private Dialog cityDialog;

    private Dialog picDialog;
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    private static final int REQUEST_CODE_GALLERY = 1;
    private static final int REQUEST_CODE_CAMERA = 2;
    /**
     * Holds the chosen logo's bitmap and saved file path; submitApply attaches the logo only once
     * this path is non-null, that is after a successful pick or capture.
     */
    private ImageItem takePhoto = new ImageItem();

    private LinearLayout mLlCompanyLogo;
    private ImageView mIvCompanyLogo;
    private Uri imgUri;
    /**
     * Set by photo() before the camera starts and read back in the camera branch of
     * onActivityResult.
     */
    private String capturedImagePath;

    private AreaWheelDialog mAreaWheelDialog;
    private Root mAreaData;
    /**
     * Area objects chosen in the wheel or matched in fillStoreInfo; they stay null until then, and
     * submitApply leaves out the matching id for any level that is still null.
     */
    private Province mProvinceData;
    private City mCityData;
    private Region mRegionData;

    /**
     * String ids filled by fillStoreInfo and the list dialogs; submitApply does not read them, it
     * takes ids from the area objects above.
     */
    private String provinceId, cityId, regionId;//省 市 区ID

    private Store mStoreInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and the wheel dialog must exist, and initData must have built the province arrays,
        // before getStoreInfo runs, because its result handler fillStoreInfo reads provinceNumber
        // and calls mAreaWheelDialog.
        initView();
        initData();
        getStoreInfo();
    }

    /**
     * Inflates the layout, routes button taps to this activity's onClick, and creates the area
     * wheel dialog once so every area button reuses it.
     */
    private void initView() {
        setContentView(R.layout.activity_company_info);
        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_company_info);
        titleBar.setTitleText(R.string.str_company_info_title);
        titleBar.setLeftButton(R.drawable.ic_arrow_left_pressed, this);
        titleBar.setTitleTextColor(R.color.color_text_black);
        mEtCompanyName = (EditText) findViewById(R.id.et_company_name);
        mLlCompanyLogo = (LinearLayout) findViewById(R.id.ll_company_logo);
        mIvCompanyLogo = (ImageView) findViewById(R.id.iv_company_logo);
        mTvCompanyLogoHint = (TextView) findViewById(R.id.tv_company_logo_hint);
        mEtCompanyDesc = (EditText) findViewById(R.id.et_company_desc);
        mBtnProvince = (Button) findViewById(R.id.btn_company_province);
        mBtnCity = (Button) findViewById(R.id.btn_company_city);
        mBtnRegion = (Button) findViewById(R.id.btn_company_region);
        mDetailAddress = (EditText) findViewById(R.id.et_company_detailed_address);
        mCompanyIntro = (EditText) findViewById(R.id.et_company_intro);
        mBtnLogoSubmit = (Button) findViewById(R.id.btn_company_logo_submit);
        mBtnInfoSubmit = (Button) findViewById(R.id.btn_company_info_submit);


        mBtnProvince.setOnClickListener(this);
        mBtnCity.setOnClickListener(this);
        mBtnRegion.setOnClickListener(this);
        mBtnLogoSubmit.setOnClickListener(this);
        mBtnProvince.setOnClickListener(this);
        mBtnInfoSubmit.setOnClickListener(this);

        // 加载地址数据，初始化省市区选择弹出框
        mAreaData = PublicUtils.loadAreaDataFromAssets(this);
        // On confirm the wheel hands back its three selected levels; a null areaData leaves the
        // current selection and button labels unchanged, otherwise all three objects are replaced
        // and their names shown.
        mAreaWheelDialog = new AreaWheelDialog(this, mAreaData, new AreaWheelDialog.OnConfirmListener() {
            @Override
            public void onConfirm(DialogInterface dialog, String areaString, AreaWheelDialog.AreaData areaData) {
                if (areaData != null) {
                    mProvinceData = areaData.province;
                    mCityData = areaData.city;
                    mRegionData = areaData.region;
                    mBtnProvince.setText(mProvinceData.getArea_name());
                    mBtnCity.setText(mCityData.getArea_name());
                    mBtnRegion.setText(mRegionData.getArea_name());
                }
            }
        });

        // Configures the wheel's window as a full-width bottom sheet: animation style, no decor
        // padding, width taken from the display size.
        Window window = mAreaWheelDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);  // 添加动画
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();

        //获取默认显示
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = mAreaWheelDialog.getWindow().getAttributes();

        //获取点对象
        Point size = new Point();
        // getSize fills size with the display's width and height in pixels; on a 1080x1920 display
        // the dialog becomes 1080 wide and its y offset is set to 1920, which places it at the
        // bottom edge.
        display.getSize(size);
        //设置dialog的宽度为当前手机屏幕的宽度
        lp.width = size.x;
        mAreaWheelDialog.getWindow().setAttributes(lp);
        wl.x = 0;
        wl.y = size.y;
        mAreaWheelDialog.onWindowAttributesChanged(wl);
        mAreaWheelDialog.setCanceledOnTouchOutside(true);

    }


    /**
     * Copies each province's name and id into the two parallel arrays; an empty province list
     * yields zero-length arrays, and fillStoreInfo then finds no match.
     */
    private void initData() {
        //初始化省
        root = PublicUtils.loadAreaDataFromAssets(this);
        provinceList = root.getProvince();
        provinceName = new String[provinceList.size()];
        provinceNumber = new String[provinceList.size()];
        for (int i = 0; i < provinceList.size(); i++) {
            provinceName[i] = provinceList.get(i).getArea_name();
            provinceNumber[i] = provinceList.get(i).getArea_id();

        }
    }
    /**
     * Accepts every form, so each tap on the submit button goes straight to submitApply.
     */
    private boolean checkForm() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's handler runs first, then this one acts on the views it registered in
        // initView.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_titlebar_left:
                finish();
                break;
            case R.id.btn_company_info_submit:
                if (checkForm()){
                    submitApply();
                }
                break;
            case R.id.btn_company_logo_submit:
                showPicDialog();
                break;
            // All three area buttons open the same wheel, which sets all three levels at once.
            case R.id.btn_company_province:
            case R.id.btn_company_city:
            case R.id.btn_company_region:
                mAreaWheelDialog.show();
                break;
        }

    }

    /**
     * Builds a new bottom-sheet chooser on each call and keeps it in picDialog; choosing camera or
     * gallery leaves it open, and onActivityResult closes it only after a successful result.
     */
    private void showPicDialog() {
        View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
        Button btn_camera = (Button) view.findViewById(R.id.btn_camera);
        Button btn_select = (Button) view.findViewById(R.id.btn_select);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gllary();
            }
        });
        btn_camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                photo();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                picDialog.dismiss();
            }
        });
        // The dialog is created after the button listeners are set, but the cancel listener reads
        // picDialog only when tapped, so by then it refers to this dialog.
        picDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        picDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = picDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);  // 添加动画
        WindowManager.LayoutParams wl = window.getAttributes();

        wl.x = 0;
        // 获取默认显示
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 使用ViewGroup.LayoutParams.MATCH_PARENT设置弹出菜单的宽度为屏幕宽度
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        picDialog.onWindowAttributesChanged(wl);
        picDialog.setCanceledOnTouchOutside(true);
        picDialog.show();
    }

    /**
     * 从相冊获取
     */
    public void gllary() {
        // The picked image comes back as a content URI in the result intent's data, which
        // onActivityResult turns into a file path.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /**
     * 从相机获取
     */
    public void photo() {
        // Creates the target file first; if that throws, the error is printed and the camera is
        // not started, so capturedImagePath keeps its previous value.
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = null;
        try {
            file = FileUtils.createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Uri uri = Uri.fromFile(file);
        // 相机把照片写入 file，返回后从同一路径读取
        capturedImagePath = file.getAbsolutePath();
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(openCameraIntent, REQUEST_CODE_CAMERA);
    }

    /**
     * Stores the bitmap, a fixed key and the saved path in takePhoto and shows the bitmap as the
     * logo preview, making the image view visible.
     */
    private void setImageItem(Bitmap bm, String path) {
        takePhoto.setBitmap(bm);
        takePhoto.setKey("live_store_logo");
        takePhoto.setImagePath(path);
        mIvCompanyLogo.setImageBitmap(bm);
        mIvCompanyLogo.setVisibility(View.VISIBLE);
    }

    /**
     * List dialog over the current cityName array, which a province choice or fillStoreInfo must
     * have built first; choosing a city sets its label and cityId and rebuilds the region arrays
     * from that city, but does not change mCityData.
     */
    private void showCityDialog() {
        AlertDialog.Builder shiBuilder = new AlertDialog.Builder(this);
        shiBuilder.setTitle("选择市");
        shiBuilder.setItems(cityName, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mBtnCity.setText(cityName[which]);
                cityId = cityNumber[which];
                regionList = cityList.get(which).getRegion();
                regionName = new String[regionList.size()];
                regionNumber = new String[regionList.size()];
                for (int j = 0; j < regionList.size(); j++) {
                    regionName[j] = regionList.get(j).getArea_name();
                    regionNumber[j] = regionList.get(j).getArea_id();
                }
                cityDialog.dismiss();
            }
        });
        cityDialog = shiBuilder.create();
        cityDialog.show();
    }

    /**
     * Choosing a province rebuilds the city arrays and preselects the first city, so the province
     * needs at least one city for cityName[0] to exist; for a province with cities [A, B], the
     * city button shows A and cityId becomes A's id.
     */
    private void showProvinceDialog() {
        AlertDialog.Builder shengBuilder = new AlertDialog.Builder(this);
        shengBuilder.setTitle("选择省");
        shengBuilder.setItems(provinceName, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mBtnProvince.setText(provinceName[which]);
                provinceId = provinceNumber[which];
                cityList = provinceList.get(which).getCity();
                cityName = new String[cityList.size()];
                cityNumber = new String[cityList.size()];
                for (int j = 0; j < cityList.size(); j++) {
                    cityName[j] = cityList.get(j).getArea_name();
                    cityNumber[j] = cityList.get(j).getArea_id();
                }
                mBtnCity.setText(cityName[0]);
                cityId = cityNumber[0];
                // Region arrays are rebuilt only when the first city has regions; otherwise they
                // keep the contents from the previous choice.
                if (cityList.get(0).getRegion().size() > 0) {
                    regionList = cityList.get(0).getRegion();
                    regionName = new String[regionList.size()];
                    regionNumber = new String[regionList.size()];
                    for (int j = 0; j < regionList.size(); j++) {
                        regionName[j] = regionList.get(j).getArea_name();
                        regionNumber[j] = regionList.get(j).getArea_id();
                    }

                }
                provinceDialog.dismiss();
            }
        });
        provinceDialog = shengBuilder.create();
        provinceDialog.show();
    }

    /**
     * Only RESULT_OK is handled; a cancelled pick or capture leaves takePhoto, the preview and the
     * chooser dialog as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                // The current time in milliseconds becomes the file name for the saved copy of the
                // processed image.
                String fileName = String.valueOf(System.currentTimeMillis());
                imgUri = data.getData();
                // Both branches follow the same steps: resolve a file path, scale the image with
                // getMicroImage, quality-compress it, save it, then store the saved path and
                // bitmap through setImageItem, so the upload uses the processed copy.
                String originalPath = FileUtils.getPath(this, imgUri);
                Bitmap smallerImage = PicOperation.getMicroImage(originalPath, 100);
                smallerImage = PicOperation.compressImage(smallerImage);// 质量压缩方法
                String path = FileUtils.saveBitmap(smallerImage, fileName);
                setImageItem(smallerImage, path);
                if (picDialog != null && picDialog.isShowing()) {
                    picDialog.dismiss();
                }
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                String fileName = String.valueOf(System.currentTimeMillis());
                // The camera returns no data here; the full image is in the file that photo()
                // passed as EXTRA_OUTPUT.
                Bitmap smallerImage = PicOperation.getMicroImage(capturedImagePath, 100);
                smallerImage = PicOperation.compressImage(smallerImage);// 质量压缩方法
                String path = FileUtils.saveBitmap(smallerImage, fileName);
                setImageItem(smallerImage, path);
                if (picDialog != null && picDialog.isShowing()) {
                    picDialog.dismiss();
                }
            }
        }
    }

    /**
     * Sends the edited profile. The request carries a timestamp, a token derived from that same
     * timestamp and the member key. Each field is set only when its source is non-null, so area
     * ids are present only after a wheel choice or a match in fillStoreInfo, and the logo only
     * after an image was picked.
     */
    private void submitApply() {
        waitDialog = ProgressDialog.show(this, "提示", "请稍候");
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        EditCompanyInfoReq editCompanyInfoReq = new EditCompanyInfoReq(timestamp, token, key);
        String url = "https://app.shop-service.example//m/index.php?act=store&op=lbs_edit";
        StringBuffer sb = new StringBuffer();
        if (mProvinceData != null){
            editCompanyInfoReq.setProvince_id(mProvinceData.getArea_id());
        }
        if (mCityData != null){
            editCompanyInfoReq.setCity_id(mCityData.getArea_id());
         }
        if (mRegionData != null){
            editCompanyInfoReq.setRegion_id(mRegionData.getArea_id());
        }
        if (mDetailAddress.getText() != null){
            editCompanyInfoReq.setLive_store_address(mDetailAddress.getText().toString());
        }
        if (mCompanyIntro.getText() != null){
            editCompanyInfoReq.setLive_store_content(mCompanyIntro.getText().toString());
        }
        // The logo goes in as a File object, so this request uses the multiple-entity task rather
        // than the plain HttpAsyncTask used for loading.
        if (takePhoto != null && takePhoto.getImagePath() != null) {
            File logoFile = new File(takePhoto.getImagePath());
            editCompanyInfoReq.setLive_store_logo(logoFile);
        }
        if (mEtCompanyName.getText() != null){
            editCompanyInfoReq.setLive_store_name(mEtCompanyName.getText().toString());
        }
        if (mEtCompanyDesc.getText() != null){
            editCompanyInfoReq.setLive_store_remark(mEtCompanyDesc.getText().toString());
        }

        HttpMultipleEntityAsyncTask companyInfoSubmitTask = new HttpMultipleEntityAsyncTask<EditStoreInfoResp>();
        companyInfoSubmitTask.execute(url, editCompanyInfoReq, EditStoreInfoResp.class, new HttpMultipleEntityAsyncTask.Callback<EditStoreInfoResp>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCanceled(AsyncTask task) {

            }

            @Override
            public void onResult(AsyncTask task, EditStoreInfoResp result) {
                waitDialog.dismiss();
                if (result == null) {
                    showShortToast(R.string.error_msg);
                } else {
                    Object data = result.getDatas();
                    if (data == null) {
                        showShortToast("无提示信息");
                    } else {
                        String dialogMsg = null;
                        // datas may be a plain string, which is shown as is, or an object, which
                        // is re-serialized with Gson and read as BaseData; a non-empty error wins
                        // over msg, and if both are empty the dialog opens with a null message.
                        if (data instanceof String) {
                            dialogMsg = data.toString();
                        } else {
                            String dataString = new Gson().toJson(data);
                            BaseData resp = new Gson().fromJson(dataString, BaseData.class);
                            if (!StringUtils.isEmpty(resp.getError())) {
                                dialogMsg = resp.getError();
                            }else if (!StringUtils.isEmpty(resp.getMsg())){
                                dialogMsg = resp.getMsg();
                            }
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(CompanyInfoActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage(dialogMsg);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        });
                        upAccDialog = builder.create();
                        upAccDialog.show();
                    }
                }
            }
        });
        // Hands the running task to BaseActivity through addTask.
        addTask(companyInfoSubmitTask.getTask());
    }

    /**
     * Loads the member's stored profile with the same timestamp, token and key triple and shows
     * the wait dialog until the callback runs.
     */
    private void getStoreInfo() {
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        BaseReq baseReq = new BaseReq(timestamp, token, key);
        HttpAsyncTask getStoreInfoAsyncTask = new HttpAsyncTask<GetStoreInfoResp>();
        addTask(getStoreInfoAsyncTask.getTask());
        waitDialog = ProgressDialog.show(this, "提示", "请稍候");
        getStoreInfoAsyncTask.execute("https://app.shop-service.example//m/index.php?act=store&op=info", baseReq,
                GetStoreInfoResp.class, new HttpAsyncTask.Callback<GetStoreInfoResp>() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onCanceled(AsyncTask task) {
                    }

                    @Override
                    public void onResult(AsyncTask task, GetStoreInfoResp result) {
                        waitDialog.dismiss();
                        // A null response or null datas shows the generic error toast; a non-empty
                        // error is shown in a dialog; only an error-free response reaches
                        // fillStoreInfo.
                        if (result == null || result.getDatas() == null) {
                            showShortToast(R.string.error_msg);
                        } else {
                            GetStoreInfoResp.GetStoreInfoData data = result.getDatas();
                            if (!StringUtils.isEmpty(data.getError())) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(CompanyInfoActivity.this);
                                builder.setTitle("提示").setMessage(data.getError())
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                upAccDialog = builder.create();
                                upAccDialog.show();
                            } else {
                                fillStoreInfo(data.getStoreInfo());
                            }
                        }
                    }
                });
        addTask(getStoreInfoAsyncTask.getTask());
    }

    /**
     * Copies each non-empty stored text into its field, so empty server values leave whatever the
     * field already shows, then resolves the stored area ids against the loaded area tree.
     */
    private void fillStoreInfo(Store info) {
        mStoreInfo = info;
        String storeInfo = info.live_store_content;
        if (!StringUtils.isEmpty(storeInfo)){
            mCompanyIntro.setText(storeInfo);
        }
        String storeRemark = info.live_store_remark;
        if (!StringUtils.isEmpty(storeRemark)){
            mEtCompanyDesc.setText(storeRemark);
        }
        String storeName = info.live_store_name;
        if (!StringUtils.isEmpty(storeName)){
            mEtCompanyName.setText(storeName);
        }
        // The live address takes priority; if it is empty, the store address is used, as long as
        // it is not null.
        String storeAddress = info.live_store_address;
        if (!StringUtils.isEmpty(storeAddress)){
            mDetailAddress.setText(storeAddress);
        }else if (info.store_address != null){
            mDetailAddress.setText(info.store_address);
        }
        String storeLogoThumb = info.live_store_logo;
        if (!StringUtils.isEmpty(storeLogoThumb)){
            if (!storeLogoThumb.toLowerCase().startsWith("http")){
                storeLogoThumb = "http://app.shop-service.example//data/upload/m/store_joinin/" + storeLogoThumb;
            }
            Picasso.with(this).load(storeLogoThumb).into(mIvCompanyLogo);
        }
        // For each level the live id wins and the plain id is the fallback.
        if (!StringUtils.isEmpty(info.live_province_id)){
            provinceId = info.live_province_id;
        }else {
            provinceId = info.province_id;
        }
        if (!StringUtils.isEmpty(provinceId)){
            // Linear scan by id; when no province matches, provincePosition stays 0, so the city
            // arrays below come from the first province while the province label and mProvinceData
            // are left unchanged.
            int provinceCount = provinceNumber.length;
            int provincePosition = 0;
            for (int i = 0; i < provinceCount; i++) {
                if (provinceNumber[i].equals(provinceId)) {
                    mBtnProvince.setText(provinceName[i]);
                    provincePosition = i;
                    mProvinceData = provinceList.get(i);
                    break;
                }
            }
            //初始化市
            cityList = provinceList.get(provincePosition).getCity();
            cityName = new String[cityList.size()];
            cityNumber = new String[cityList.size()];
            for (int j = 0; j < cityList.size(); j++) {
                cityName[j] = cityList.get(j).getArea_name();
                cityNumber[j] = cityList.get(j).getArea_id();
            }
            // Region lookup runs only inside this block, so an empty city id skips region matching
            // entirely.
            if (!StringUtils.isEmpty(info.live_city_id)){
                cityId =info.live_city_id;
            }else {
                cityId =info.city_id;
            }

            int cityCount = cityNumber.length;
            if (!StringUtils.isEmpty(cityId)) {
                for (int k = 0; k < cityCount; k++) {
                    if (cityNumber[k].equals(cityId)) {
                        mBtnCity.setText(cityName[k]);
                        mCityData = cityList.get(k);
                        break;
                    }
                }

            //初始化区
            if (!StringUtils.isEmpty(info.live_region_id)){
                regionId =info.live_region_id;
            }else {
                regionId =info.region_id;
            }
            // Regions are built only when a city actually matched; an unmatched city id leaves
            // mCityData and the region arrays as they were.
            if (mCityData != null){
                regionList = mCityData.getRegion();
                if (regionList != null){
                    regionName = new String[regionList.size()];
                    regionNumber = new String[regionList.size()];
                    for (int j = 0; j < regionList.size(); j++) {
                        regionName[j] = regionList.get(j).getArea_name();
                        regionNumber[j] = regionList.get(j).getArea_id();
                    }
                    int regionCount = regionNumber.length;
                    if (!StringUtils.isEmpty(regionId)){
                        for (int k = 0; k < regionCount; k++) {
                            if (regionNumber[k].equals(regionId)) {
                                mBtnRegion.setText(regionName[k]);
                                mRegionData = regionList.get(k);
                                break;
                            }
                        }
                    }

                }

            }
            }
            // Syncs the wheel's starting position with whatever was matched; any level may be null
            // here. This call is reached only when a province id was present.
            mAreaWheelDialog.setCurrentAreaData(mProvinceData,mCityData,mRegionData);
        }

    }
}
