/*
 * Lets a member apply to open a store: they pick an area, a category and a licence photo, enter
 * address and ID number, and submit all of it as one multipart request. When the view is first
 * built, area data is loaded from assets, the category list is fetched, and the member's audit
 * state decides whether the apply button is enabled. Network callbacks put their results in fields
 * and then post to the Handler, which updates the lists and shows dialogs. The photo path goes
 * from the camera or gallery result, through downscaling and saving, into takePhoto, which
 * submitApply then uploads.
 */
package com.meltazo.main.fragment;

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
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseReq;
import com.meltazo.bean.Category;
import com.meltazo.bean.req.BusinessApplyReq;
import com.meltazo.bean.resp.ApplyToMallResp;
import com.meltazo.bean.resp.GetCategoryListResp;
import com.meltazo.entity.City;
import com.meltazo.entity.Province;
import com.meltazo.entity.Region;
import com.meltazo.entity.Root;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.http.HttpMultipleEntityAsyncTask;
import com.meltazo.main.BaseFragment;
import com.meltazo.utils.FileUtils;
import com.meltazo.utils.ImageItem;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PicOperation;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.view.SelectPicPopupWindow;
import com.meltazo.widget.AreaWheelDialog;
import com.meltazo.widget.SimpleWheelDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BusinessApplyFragment extends BaseFragment {

    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell gallery results
     * from camera results.
     */
    private final static int REQUEST_CODE_GALLERY = 1;
    private final static int REQUEST_CODE_CAMERA = 2;

    private AreaWheelDialog mAreaWheelDialog = null;
    private SimpleWheelDialog mCategoryWheelDialog = null;
    private ImageView mIvProgress;
    private Button mButtonConsult;
    private Button mButtonApply;
    private TextView mTvCompanyCondition;
    private ImageButton mIvCompanyCondition;
    private EditText mEtCompanyCategory;
    private EditText mEtCompanyAddress;
    private EditText mEtCompanyIdCard;
    private ImageView mIvCompanyLicense;
    private TextView mTvCompanyLicenseHint;
    private LinearLayout mLlCompanyLicense;
    private EditText mEtCompanyPhone;
    private EditText mEtCompanyManager;
    private EditText mEtProvince;

    /**
     * Categories from the server; index i matches index i of mCategoryStrList, and the category
     * dialog's confirm callback relies on that to map a picked position back to a Category.
     */
    private List<Category> mCategoryList;
    private List<String> mCategoryStrList = new ArrayList<>();

    private Category mSelectedCategory;

    private Root mAreaData;
    /**
     * Set together by the area dialog's confirm callback; checkForm tests only mProvinceData, and
     * submitApply reads the area ids of all three.
     */
    private Province mProvinceData;
    private City mCityData;
    private Region mRegionData;
    private String[] mProvinceName;
    private String[] mCityName;
    private String[] mRegionName;

    private ProgressDialog waitDialog;
    private final static int APPLY_MSG = 1;
    private final static int CATEGORY_LIST_MSG = 2;
    /**
     * Handler created with no Looper argument, so it runs messages on the looper of the thread
     * that constructs the fragment; the network callbacks post here instead of touching the views
     * themselves.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case APPLY_MSG:
                    // APPLY_MSG reads the response from the resp field, which onResult sets just
                    // before sending the message.
                    if (resp == null || resp.getDatas() == null) {
                        showShortToast(getString(R.string.error_msg));
                    } else {
                        String msgStr = resp.getDatas().getMsg();
                        // Success is recognised only when the message text equals one fixed server
                        // string; any other text counts as a failure.
                        if (!StringUtils.isEmpty(msgStr) && "资料提交成功".equals(msgStr)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("提示");
                            builder.setMessage("资料申请成功，请等待审核");
                            builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                                public void onClick(android.content.DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            upAccDialog = builder.create();
                            upAccDialog.show();

                            // Same state that checkApplyStatus sets for an audit value of "1": the
                            // apply button is disabled and the second progress image is shown,
                            // without waiting for the member info to reload.
                            store_audit = "1";
                            mButtonApply.setEnabled(false);
                            mIvProgress.setImageResource(R.drawable.ic_apply_progress2);

                            MemberInfoManager.getInstance().refreshMemberInfo();//刷新个人信息
                        } else {
                            // The server's error text is preferred over its message text; the
                            // generic error toast is shown only when both are empty.
                            String err = resp.getDatas().getError();
                            if (StringUtils.isEmpty(err)
                                    && StringUtils.isEmpty(msgStr)) {
                                showShortToast(R.string.error_msg);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("提示");
                                builder.setMessage(!StringUtils.isEmpty(err) ? err : msgStr);
                                builder.setPositiveButton("确定",
                                        new android.content.DialogInterface.OnClickListener() {
                                            public void onClick(android.content.DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });

                                upAccDialog = builder.create();
                                upAccDialog.show();
                            }
                        }
                    }
                    break;
                case CATEGORY_LIST_MSG:
                    // Clears and refills the same list object that initViews gave to
                    // mCategoryWheelDialog, keeping names in the same order as mCategoryList.
                    mCategoryStrList.clear();
                    for (int i = 0; i < mCategoryList.size(); i++) {
                        mCategoryStrList.add(mCategoryList.get(i).getCate_name());
                    }
                    break;
            }
        }
    };

    /**
     * Root view kept across onCreateView calls so initViews and loadData run once per fragment
     * instance.
     */
    private View layout;
    /**
     * Member audit state; "1" disables applying.
     */
    private String store_audit;
    private AlertDialog upAccDialog;

    /**
     * Last submit response, shared between the network callback and the Handler.
     */
    private ApplyToMallResp resp;

    private SelectPicPopupWindow popupWindow;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On later calls the cached view may still be attached to the old container, so it is
        // detached before being returned; otherwise adding it to the new container would fail
        // because a view can have only one parent.
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_business_apply, null);

            // Area data must be loaded before initViews, because the area dialog is built from
            // mAreaData there.
            mAreaData = PublicUtils.loadAreaDataFromAssets(getActivity());

            initViews(layout);
            loadData();
        } else {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }
        return layout;
    }

    private void initViews(View layout) {
        mButtonApply = (Button) layout.findViewById(R.id.btn_business_apply_submit);
        mButtonApply.setOnClickListener(this);
        mEtCompanyManager = (EditText) layout.findViewById(R.id.et_company_manager);
        mEtCompanyPhone = (EditText) layout.findViewById(R.id.et_company_phone_num);
        mLlCompanyLicense = (LinearLayout) layout.findViewById(R.id.ll_company_license);
        mTvCompanyLicenseHint = (TextView) layout.findViewById(R.id.tv_company_license_hint);
        mIvCompanyLicense = (ImageView) layout.findViewById(R.id.iv_company_license);
        mEtCompanyIdCard = (EditText) layout.findViewById(R.id.et_company_phone_id_card);
        mEtCompanyAddress = (EditText) layout.findViewById(R.id.et_company_address);
        mEtCompanyCategory = (EditText) layout.findViewById(R.id.et_company_category);
        mEtCompanyCategory.setOnClickListener(this);
        mLlCompanyLicense.setOnClickListener(this);
        View view = layout.findViewById(R.id.iv_business_apply_banner);
        // Banner height is a third of the screen width, for example 1080 px wide gives 360 px.
        view.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels / 3;
        mIvCompanyCondition = (ImageButton) layout.findViewById(R.id.btn_company_apply_conditions);
        mIvCompanyCondition.setOnClickListener(this);
        mTvCompanyCondition = (TextView) layout.findViewById(R.id.tv_company_apply_conditions);
        mButtonConsult = (Button) layout.findViewById(R.id.btn_business_apply_consult);
        mButtonConsult.setOnClickListener(this);
        mIvProgress = (ImageView) layout.findViewById(R.id.iv_business_apply_progress);

        mEtProvince = (EditText) layout.findViewById(R.id.et_company_province);
        // The confirm callback stores province, city and region together and shows the area text;
        // a null data leaves the earlier choice unchanged.
        mAreaWheelDialog = new AreaWheelDialog(getActivity(), mAreaData, new AreaWheelDialog
                .OnConfirmListener() {
            @Override
            public void onConfirm(DialogInterface dialog, String areaString, AreaWheelDialog.AreaData data) {
                if (data != null) {
                    mProvinceData = data.province;
                    mCityData = data.city;
                    mRegionData = data.region;
                    mEtProvince.setText(areaString);
                }
            }
        });
        mEtProvince.setOnClickListener(this);

        //以下代码用来显示dialog在屏幕底部
        Window window = mAreaWheelDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams wl = window.getAttributes();
        // Sizes the area dialog to the full screen width and sets its y to the screen height so it
        // sits at the bottom of the screen.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = mAreaWheelDialog.getWindow().getAttributes();
        Point point = new Point();
        display.getSize(point);
        lp.width = point.x; // 设置窗口宽度为充满全屏
        mAreaWheelDialog.getWindow().setAttributes(lp);
        wl.x = 0;
        wl.y = point.y;

        mAreaWheelDialog.onWindowAttributesChanged(wl);
        mAreaWheelDialog.setCanceledOnTouchOutside(true);

        // Built with mCategoryStrList while that list may still be empty; the names arrive later
        // through CATEGORY_LIST_MSG.
        mCategoryWheelDialog = new SimpleWheelDialog(getActivity(), mCategoryStrList, new SimpleWheelDialog
                .OnConfirmListener() {
            @Override
            public void onConfirm(DialogInterface dialog, String categoryName, int position) {
                mEtCompanyCategory.setText(categoryName);
                mSelectedCategory = mCategoryList.get(position);
            }
        });
        // Reuses lp and wl from the area dialog, so the category dialog gets the same full width
        // and bottom position.
        mCategoryWheelDialog.getWindow().setAttributes(lp);
        mCategoryWheelDialog.onWindowAttributesChanged(wl);
        mCategoryWheelDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Starts the category request and sets the apply button from the member's stored audit state;
     * the category result arrives later through the Handler.
     */
    private void loadData() {
        getCategoryListData();
        checkApplyStatus();
    }

    private void checkApplyStatus(){
        store_audit = MemberInfoManager.getInstance().getCurrentMemberInfo().getStore_audit();

        // Only the exact value "1" disables the button; null or any other value enables it and
        // shows the first progress image.
        if ("1".equals(store_audit)){
            mButtonApply.setEnabled(false);
            mIvProgress.setImageResource(R.drawable.ic_apply_progress2);
        }else {
            mButtonApply.setEnabled(true);
            mIvProgress.setImageResource(R.drawable.ic_apply_progress1);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first; the switch then handles only this fragment's own
        // view ids.
        super.onClick(v);

        int id = v.getId();
        switch (id) {
            case R.id.ll_company_license:
                showDialog();
                break;
            case R.id.et_company_province:
                mAreaWheelDialog.show();
                break;
            case R.id.et_company_category:
                mCategoryWheelDialog.show();
                break;
            case R.id.btn_business_apply_submit:
                // checkForm gates the request; nothing is sent while a field is missing.
                if (checkForm()) {
                    submitApply();
                } else {
                    showShortToast("请完善资料");
                }
                break;
            case R.id.btn_company_apply_conditions:
                // Toggles the conditions text; the arrow image changes with it so the arrow shows
                // the current state.
                if (mTvCompanyCondition.getVisibility() == View.GONE) {
                    mTvCompanyCondition.setVisibility(View.VISIBLE);
                    mIvCompanyCondition.setBackgroundResource(R.drawable.ic_arrow_down_pressed);
                } else {
                    mTvCompanyCondition.setVisibility(View.GONE);
                    mIvCompanyCondition.setBackgroundResource(R.drawable.ic_arrow_up_pressed);
                }
                break;
            case R.id.btn_business_apply_consult:
                PublicUtils.makePhoneCall(getString(R.string.str_company_apply_consult_phone), getActivity());
                break;
        }
    }

    private View view;
    private Button btn_camera, btn_cancel;// 照相 关闭
    private Dialog dialog;

    private Uri imgUri;
    private ImageItem takePhoto = new ImageItem();
    private String capturedImagePath;

    /**
     * Builds a new chooser dialog on each call and keeps it in the dialog field so
     * onActivityResult can close it after a photo is chosen; it is placed at the bottom of the
     * screen at full width.
     */
    private void showDialog() {
        view = getActivity().getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
        btn_camera = (Button) view.findViewById(R.id.btn_camera);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_select = (Button) view.findViewById(R.id.btn_select);

        btn_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                dialog.dismiss();
            }
        });

        dialog = new Dialog(getActivity(), R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager
                .LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private Button btn_select;

    /**
     * 从相册获取
     */
    public void gllary() {
        // Opens the system gallery; the picked image arrives as a content URI in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /**
     * 拍照类
     */
    public void photo() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File file = null;
        try {
            // The output file is created before the camera starts; if that fails the user sees the
            // error toast and the camera is not opened.
            file = FileUtils.createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
            showShortToast(R.string.error_msg);
            return;
        }
        Uri outputFileUri = Uri.fromFile(file);

        // The path is stored now because the camera writes to the EXTRA_OUTPUT file, and
        // onActivityResult reads it back from capturedImagePath instead of from the result intent.
        capturedImagePath = file.getAbsolutePath();

        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(openCameraIntent, REQUEST_CODE_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result other than RESULT_OK changes nothing, and the chooser dialog stays open.
        if (requestCode == REQUEST_CODE_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                // The current time in milliseconds names the saved file, so each pick gets a new
                // file name.
                String name = String.valueOf(System.currentTimeMillis());

                imgUri = data.getData();
                // The gallery URI is turned into a file path because getMicroImage works from a
                // path.
                String originalPath = FileUtils.getPath(getActivity(), imgUri);

                Bitmap smallerImage = PicOperation.getMicroImage(originalPath, 800);

                smallerImage = PicOperation.compressImage(smallerImage);

                String path = FileUtils.saveBitmap(smallerImage, name);

                setImageItem(smallerImage, path);

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                String name = String.valueOf(System.currentTimeMillis());

                // Same downscale, compress and save steps as the gallery branch, but starting from
                // the file the camera wrote.
                Bitmap smallerImage = PicOperation.getMicroImage(capturedImagePath, 800);

                smallerImage = PicOperation.compressImage(smallerImage);

                String path = FileUtils.saveBitmap(smallerImage, name);

                setImageItem(smallerImage, path);

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Stores the processed bitmap and its saved path in takePhoto, the single licence image that
     * submitApply uploads, then shows the preview and hides the hint; INVISIBLE keeps the hint's
     * space in the layout.
     */
    private void setImageItem(Bitmap bm, String path) {
        takePhoto.setBitmap(bm);
        takePhoto.setKey("business_licence_number_electronic");
        takePhoto.setImagePath(path);
        mIvCompanyLicense.setImageBitmap(bm);
        mIvCompanyLicense.setVisibility(View.VISIBLE);
        mTvCompanyLicenseHint.setVisibility(View.INVISIBLE);
    }

    private boolean checkForm() {
        // takePhoto is set at construction, so the photo check comes down to whether an image path
        // has been set; the phone and manager fields are not checked.
        return takePhoto != null && takePhoto.getImagePath() != null && mProvinceData != null && !StringUtils.isEmpty(mEtCompanyAddress.getText
                ().toString()) && !StringUtils.isEmpty(mEtCompanyIdCard.getText().toString()) && mSelectedCategory != null;
    }

    private void submitApply() {
        // The wait dialog stays up until onResult dismisses it.
        waitDialog = ProgressDialog.show(getActivity(), "提示", "请稍候");
        // Token is derived from the same timestamp that goes into the request, together with the
        // member key.
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        BusinessApplyReq businessApplyReq = new BusinessApplyReq(timestamp, token, key);

        String url = "https://app.shop.example//m/index.php?act=store&op=joinin";
        // Sends the saved, downscaled file from setImageItem, not the original gallery or camera
        // image.
        businessApplyReq.setBusiness_licence_number_electronic(new File(takePhoto.imagePath));
        businessApplyReq.setCompany_province(mProvinceData.getArea_id());
        businessApplyReq.setCompany_city(mCityData.getArea_id());
        businessApplyReq.setCompany_region(mRegionData.getArea_id());
        businessApplyReq.setCompany_address_detail(mEtCompanyAddress.getText().toString());
        businessApplyReq.setIdcard_no(mEtCompanyIdCard.getText().toString());
        businessApplyReq.setStore_lbs_cate_id(mSelectedCategory.getCate_id());
        businessApplyReq.setStore_lbs_cate_name(mSelectedCategory.getCate_name());

        businessApplyTask = new HttpMultipleEntityAsyncTask<>();
        // The request object carries the file, so it is sent through the multipart task instead of
        // HttpAsyncTask.
        businessApplyTask.execute(url, businessApplyReq, ApplyToMallResp.class, new HttpMultipleEntityAsyncTask
                .Callback<ApplyToMallResp>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCanceled(AsyncTask task) {
                // Each task is registered with addTask and removed with removeTask when it
                // finishes or is cancelled.
                removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, ApplyToMallResp response) {
                removeTask(task);

                // The response, which may be null, is stored in resp before the message is sent,
                // so the Handler reads this response.
                waitDialog.dismiss();
                resp = response;

                Message msg = new Message();
                msg.what = APPLY_MSG;
                handler.sendMessage(msg);
            }
        });
        addTask(businessApplyTask.getTask());
    }

    private HttpMultipleEntityAsyncTask<ApplyToMallResp> businessApplyTask;

    private void getCategoryListData() {
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();

        // Sends only timestamp, token and member key; the response carries the category list.
        HttpAsyncTask<GetCategoryListResp> getCategoryListTask = new HttpAsyncTask<>();
        getCategoryListTask.execute("https://app.shop.example//m/index.php?act=store&op=lbs_cate_list",
                new BaseReq(timestamp, token, key),
                GetCategoryListResp.class, new HttpAsyncTask.Callback<GetCategoryListResp>() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onCanceled(AsyncTask task) {
                        removeTask(task);
                    }

                    @Override
                    public void onResult(AsyncTask task, GetCategoryListResp resp) {
                        removeTask(task);
                        // A list is accepted only when the response exists, its code is 200, it
                        // has data and the data's error is empty; a server error text is shown as
                        // a toast, and anything else gives the generic error.
                        if (resp != null && resp.getCode() == 200 && resp.getDatas() != null) {
                            if (StringUtils.isEmpty(resp.getDatas().getError())) {
                                // Only the reference is stored here; the name list used by the
                                // dialog is rebuilt in the Handler.
                                mCategoryList = resp.getDatas().getCate_list();

                                handler.sendEmptyMessage(CATEGORY_LIST_MSG);
                            } else {
                                showShortToast(resp.getDatas().getError());
                            }
                        } else {
                            showShortToast(R.string.error_msg);
                        }
                    }
                });
        addTask(getCategoryListTask.getTask());
    }

    @Override
    public void onDestroy() {
        // Closes a still-open wait dialog, which a pending submit could leave showing, so it is
        // not left on a window that is going away.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        super.onDestroy();
    }
}
