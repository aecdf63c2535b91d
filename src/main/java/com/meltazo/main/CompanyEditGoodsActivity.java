/*
 * Provides a form for adding a new goods listing or editing an existing one. The starting intent
 * supplies the mode ("goods_type"), an optional Goods to prefill and the category list. A bottom
 * wheel dialog picks the category. A gallery or camera picture is shrunk, saved to a file and kept
 * in takePhoto. On submit the form becomes a GoodsEditReq, posted as a multipart request to the
 * add or edit operation with shelf state "1" or "0". A successful reply shows an alert whose
 * button sets RESULT_OK and closes the activity.
 */
package com.meltazo.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cybezo.R;
import com.meltazo.bean.Category;
import com.meltazo.bean.Goods;
import com.meltazo.bean.req.GoodsEditReq;
import com.meltazo.bean.resp.EmptyResp;
import com.meltazo.http.HttpMultipleEntityAsyncTask;
import com.meltazo.utils.FileUtils;
import com.meltazo.utils.ImageItem;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PicOperation;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.SimpleWheelDialog;
import com.meltazo.widget.TitleBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CompanyEditGoodsActivity extends BaseActivity {

    /**
     * Built in initViews and given mCategoryStrList while that list is still empty; loadData later
     * fills the same list object in place with clear and add.
     */
    private SimpleWheelDialog mCategoryWheelDialog;
    private EditText mEtTitle, mEtPrice, mEtStorage, mEtDesc;
    private Button mOnSubmitButton, mOffSubmitButton, mCategoryButton;
    /**
     * Parallel to mCategoryStrList: entry i of the name list is the cate_name of entry i here,
     * which lets onConfirm turn a wheel position back into a Category.
     */
    private ArrayList<Category> mCategoryList;
    /**
     * Null until the user confirms a category or fillFormWithData finds a matching id; an
     * on-shelves submit needs it non-null.
     */
    private Category mSelectedCategory;
    /**
     * "add" selects the add endpoint; any other value selects the edit endpoint, which reads the
     * goods id from mGoods.
     */
    private String mGoodManageType;
    /**
     * Set only when the intent carries a "goods" extra.
     */
    private Goods mGoods;
    private ImageView mIvPicture;
    private static final int REQUEST_CODE_GALLERY = 1;
    private static final int REQUEST_CODE_CAMERA = 2;
    /**
     * Photo chooser; a new one is created on every image tap and the field always points to the
     * latest, which the cancel button and onActivityResult dismiss.
     */
    private Dialog dialog;
    private Uri imgUri;
    /**
     * Absolute path of the file handed to the camera; the camera result is read back from this
     * path, not from the returned intent.
     */
    private String capturedImagePath;
    /**
     * Current picture: for existing goods it holds only the stored image path; after a pick it
     * also holds the bitmap and key, and the upload happens only then.
     */
    private ImageItem takePhoto = new ImageItem();
    private List<String> mCategoryStrList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_goods);

        // Views must exist before loadData, because loadData and fillFormWithData write into them.
        initViews();
        loadData();
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_goods_info);
        titleBar.setTitleText(R.string.str_product_management);
        titleBar.setLeftButton(R.drawable.ic_arrow_left_pressed, this);
        titleBar.setTitleTextColor(R.color.color_text_black);
        mOffSubmitButton = (Button) findViewById(R.id.btn_goods_off_shelves);
        mOffSubmitButton.setOnClickListener(this);
        mOnSubmitButton = (Button) findViewById(R.id.btn_goods_on_shelves);
        mOnSubmitButton.setOnClickListener(this);
        mCategoryButton = (Button) findViewById(R.id.btn_goods_category);
        mCategoryButton.setOnClickListener(this);

        mEtTitle = (EditText) findViewById(R.id.et_my_goods_title);
        mEtPrice = (EditText) findViewById(R.id.et_my_goods_price);
        mEtStorage = (EditText) findViewById(R.id.et_my_goods_storage);
        mEtDesc = (EditText) findViewById(R.id.et_my_goods_desc);
        mIvPicture = (ImageView) findViewById(R.id.iv_goods_image_upload);
        mIvPicture.setOnClickListener(this);
        mCategoryButton.setOnClickListener(this);
        mCategoryWheelDialog = new SimpleWheelDialog(this, mCategoryStrList,
            new SimpleWheelDialog.OnConfirmListener() {
                @Override
                public void onConfirm(DialogInterface dialog, String areaString,
                    int position) {
                    mCategoryButton.setText(areaString);
                    // The position indexes mCategoryList directly, so both lists must keep the
                    // same order and length.
                    mSelectedCategory = mCategoryList.get(position);
                }
            });
        // Shapes the wheel dialog as a full-width window: width becomes the display width in
        // pixels, x is zero and y is the display height.
        Window window = mCategoryWheelDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        wl.width = point.x; //设置宽度
        wl.x = 0;
        wl.y = point.y;
        mCategoryWheelDialog.getWindow().setAttributes(wl);
        mCategoryWheelDialog.onWindowAttributesChanged(wl);
        mCategoryWheelDialog.setCanceledOnTouchOutside(true);
    }

    private void loadData() {
        mGoodManageType = getIntent().getStringExtra("goods_type");
        if (getIntent().hasExtra("goods")) {
            mGoods = getIntent().getParcelableExtra("goods");
        }
        try {
            // If the extra is missing, mCategoryList is null and size() throws; the catch logs it
            // and leaves the name list empty, so the wheel has nothing to show.
            mCategoryList = getIntent().getParcelableArrayListExtra("category_list");
            mCategoryStrList.clear();
            for (int i = 0; i < mCategoryList.size(); i++) {
                mCategoryStrList.add(mCategoryList.get(i).getCate_name());
            }
        } catch (Exception e) {
            Log.e("goods", "can't get category: " + e.getMessage());
        }

        // Prefill happens only in edit flows that pass a Goods; in add mode the form stays blank.
        if (mGoods != null) {
            fillFormWithData(mGoods);
        }
    }

    private void fillFormWithData(Goods goods) {
        mEtTitle.setText(goods.getGoods_name());
        String cateId = goods.getGoods_cate_id();
        if (cateId != null && mCategoryList != null) {
            // There is no break, so if several categories share the id the last one wins both the
            // selection and the button text.
            for (Category cate : mCategoryList) {
                if (cateId.equals(cate.getCate_id())) {
                    mSelectedCategory = cate;
                    mCategoryButton.setText(cate.getCate_name());
                }
            }
        }
        mEtPrice.setText(goods.getGoods_price());
        mEtStorage.setText(goods.getGoods_storage());
        mEtDesc.setText(goods.getGoods_content());
        // The existing image URL goes into takePhoto for display; only a newly picked picture
        // (with its bitmap) is sent.
        if (!StringUtils.isEmpty(goods.getGoods_image())) {
            takePhoto.setImagePath(goods.getGoods_image());
            loadImage(mIvPicture, takePhoto.getImagePath());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            // The image view opens the gallery/camera chooser, and the category button opens the
            // wheel.
            case R.id.iv_goods_image_upload:
                showDialog();
                break;
            case R.id.btn_goods_category:
                mCategoryWheelDialog.show();
                break;
            case R.id.btn_titlebar_left:
                finish();
                break;
            // Taking goods off the shelf submits without checkForm, so an incomplete form can
            // still be sent with state "0"; only putting goods on the shelf requires every field.
            case R.id.btn_goods_off_shelves:
                submitGoodsEdit(false);
                break;
            case R.id.btn_goods_on_shelves:
                if (checkForm()) {
                    submitGoodsEdit(true);
                } else {
                    showShortToast("请完善信息");
                }
                break;
        }
    }

    private void showDialog() {
        View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog,
            null);
        Button btn_camera = (Button) view.findViewById(R.id.btn_camera);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btn_select = (Button) view.findViewById(R.id.btn_select);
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
                dialog.dismiss();
            }
        });

        // Styled dialog sized MATCH_PARENT by WRAP_CONTENT and offset by the display height, with
        // the same animation as the category wheel.
        dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(
            view,
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void gllary() {
        Intent intent = new Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    public void photo() {
        Intent openCameraIntent = new Intent(
            MediaStore.ACTION_IMAGE_CAPTURE);
        // If the image file cannot be created, the camera is not launched and nothing else
        // changes.
        File file = null;
        try {
            file = FileUtils.createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Uri outputFileUri = Uri.fromFile(file);
        // Stored before launching the camera so the result handler knows where the full-size photo
        // was written.
        capturedImagePath = file.getAbsolutePath();
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
            outputFileUri);
        startActivityForResult(openCameraIntent, REQUEST_CODE_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches run the same pipeline: decode a reduced bitmap from the source path with
        // limit 800, compress it, save it under a millisecond-timestamp file name, then store
        // bitmap and saved path via setImageItem.
        if (requestCode == REQUEST_CODE_GALLERY) {
            if (resultCode == RESULT_OK) {
                String fileName = String.valueOf(System.currentTimeMillis());
                imgUri = data.getData();
                // The gallery returns a content Uri, which FileUtils.getPath resolves to a file
                // path for decoding.
                String originalPath = FileUtils.getPath(this, imgUri);
                Bitmap smallerImage = PicOperation.getMicroImage(originalPath, 800);
                smallerImage = PicOperation.compressImage(smallerImage);
                String path = FileUtils.saveBitmap(smallerImage, fileName);
                setImageItem(smallerImage, path);

                // The chooser is dismissed only when a picture arrives; a cancelled pick leaves it
                // open.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == RESULT_OK) {
                String fileName = String.valueOf(System.currentTimeMillis());
                Bitmap smallerImage = PicOperation.getMicroImage(capturedImagePath, 800);
                smallerImage = PicOperation.compressImage(smallerImage);
                String path = FileUtils.saveBitmap(smallerImage, fileName);
                setImageItem(smallerImage, path);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    private void setImageItem(Bitmap bm, String path) {
        takePhoto.setBitmap(bm);
        // Key and path become the multipart part; setting the bitmap is what marks the picture as
        // new for submitGoodsEdit.
        takePhoto.setKey("attached_picture");
        takePhoto.setImagePath(path);
        mIvPicture.setImageBitmap(bm);
    }

    /**
     * Title, price, storage and description must be non-empty per StringUtils.isEmpty, and a
     * category must be selected.
     */
    private boolean checkForm() {
        return (!StringUtils.isEmpty(mEtTitle.getText().toString())
            && mSelectedCategory != null
            && !StringUtils.isEmpty(mEtPrice.getText().toString())
            && !StringUtils.isEmpty(mEtStorage.getText().toString())
            && !StringUtils.isEmpty(mEtDesc.getText().toString()));
    }

    private void submitGoodsEdit(boolean onShelves)//true出售
    {

        // Each request carries a fresh timestamp, a token derived from it and the current member
        // key.
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        GoodsEditReq req = new GoodsEditReq(timestamp, token, key);

        String url;
        // Calls equals on the mode, so the "goods_type" extra must be present.
        if (mGoodManageType.equals("add")) {
            url = "https://api.example//m/index.php?act=store_lbs_goods&op=add";
        } else {
            url = "https://api.example//m/index.php?act=store_lbs_goods&op=edit";
            // Edit mode reads the id from mGoods, so it depends on the "goods" extra having been
            // passed.
            req.setGoods_id(mGoods.getGoods_id());
        }


        // Each optional field is copied only when present; empty strings from the EditTexts are
        // still sent as empty values.
        if (mEtTitle.getText() != null) {
            req.setGoods_name(mEtTitle.getText().toString());
        }
        if (mSelectedCategory != null) {
            req.setGoods_cate_id(mSelectedCategory.getCate_id());
        }
        if (mEtPrice.getText() != null) {
            req.setGoods_price(mEtPrice.getText().toString());
        }
        if (mEtStorage.getText() != null) {
            req.setGoods_storage(mEtStorage.getText().toString());
        }
        if (mEtDesc.getText() != null) {
            req.setGoods_content(mEtDesc.getText().toString());
        }
        //image
        if (takePhoto.getBitmap() != null && takePhoto.getImagePath() != null) {
            File logoFile = new File(takePhoto.getImagePath());
            req.setGoods_image(logoFile);
        }
        // The flag maps to "1" for on shelves and "0" for off shelves.
        if (onShelves) {
            req.setGoods_state("1");
        } else {
            req.setGoods_state("0");
        }
        HttpMultipleEntityAsyncTask<EmptyResp> task = new HttpMultipleEntityAsyncTask<EmptyResp>();
        task.execute(
            url,
            req,
            EmptyResp.class,
            new HttpMultipleEntityAsyncTask.Callback<EmptyResp>() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onCanceled(AsyncTask task) {
                    // Cancel and result both unregister the task that addTask registered after
                    // execute.
                    removeTask(task);
                }

                @Override
                public void onResult(AsyncTask task, EmptyResp result) {
                    removeTask(task);
                    // A missing reply, a code other than 200 or absent datas all show the generic
                    // error toast and leave the form open.
                    if (result == null || result.getCode() != 200 || result.getDatas() == null) {
                        showShortToast(R.string.error_msg);
                        return;
                    }
                    // An empty error string counts as success: the server message is shown, and
                    // confirming returns RESULT_OK to the caller and finishes; otherwise the error
                    // text is toasted and editing can continue.
                    if (StringUtils.isEmpty(result.getDatas().getError())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CompanyEditGoodsActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage(result.getDatas().getMsg());
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        showShortToast(result.getDatas().getError());
                    }
                }
            });

        // Registered so the base activity tracks the running task until a callback removes it.
        addTask(task.getTask());
    }

}
