/*
 * Collects a feedback message and at most one picture, then posts them as a request with the
 * member's key and token. The phone field is prefilled from the current member, and the content is
 * capped at 300 characters. Tapping the picture slot records it in currentUpdateImageView and
 * opens a bottom dialog to pick from the gallery, take a photo, or delete the current picture. A
 * chosen image is shrunk, compressed, saved as a new file and stored as an ImageItem in the slot's
 * view tag. On submit, non-blank content is required, the first slot's tag supplies the file to
 * attach, and the response shows the server's message or error.
 */
package com.meltazo.main.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cybezo.R;
import com.meltazo.bean.BaseReq;
import com.meltazo.bean.resp.EmptyResp;
import com.meltazo.http.HttpMultipleEntityAsyncTask;
import com.meltazo.main.BaseFragment;
import com.meltazo.utils.FileUtils;
import com.meltazo.utils.ImageItem;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PicOperation;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UserSuggestionFragment extends BaseFragment {

    /**
     * Content view of the chooser dialog, inflated again on every showDialog call.
     */
    private View view;
    /**
     * Chooser dialog, recreated by each showDialog; the image-result handler dismisses it once a
     * picture has been set.
     */
    private Dialog dialog;
    private Uri imgUri;
    private static final int REQUEST_CODE_GALLERY = 1;
    private static final int REQUEST_CODE_CAMERA = 2;

    /**
     * Reassigned in submitSuggestion from the first slot's tag; setImageItem uses its own local of
     * the same name and leaves this field alone.
     */
    private ImageItem takePhoto=new ImageItem();
    /**
     * Written by photo() before the camera starts and read back when the camera result arrives,
     * because the camera writes the full-size picture to this file.
     */
    private String capturedImagePath;

    private Button mSubmitButton;
    private EditText mEtPhone,mEtContent;

    /**
     * Holds only the banner1 slot; submitSuggestion reads index 0 from it.
     */
    private List<ImageView> bannerList;

    /**
     * Built once on first delete and reused afterwards, so its confirm handler always acts on
     * whatever currentUpdateImageView holds at that moment.
     */
    private AlertDialog deleteDialog;
    /**
     * Set in onClick before showDialog; the delete, gallery and camera paths all act on this view.
     */
    private ImageView currentUpdateImageView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getArguments();
    }

    /**
     * Cached root view, so initViews and its listeners run only on the first onCreateView.
     */
    private View layout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        if(layout==null){
            layout = inflater.inflate(R.layout.fragment_user_suggestion, null);
            initViews(layout);
        }
        else {
            // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }
        // Runs on every onCreateView, so the phone field is reset to the member value each time
        // the view is returned, even when it comes from the cache.
        loadData();

        return layout;
    }

    private void initViews(View layout) {
        mSubmitButton=(Button) layout.findViewById(R.id.btn_suggestion_submit);
        mSubmitButton.setOnClickListener(this);

        mEtPhone=(EditText) layout.findViewById(R.id.et_user_suggestion_phone);
        mEtContent=(EditText) layout.findViewById(R.id.et_user_suggestion_content);

        ImageView iv_banner1 = (ImageView) layout.findViewById(R.id.banner1);
        bannerList = new ArrayList<>();
        bannerList.add(iv_banner1);

        for (ImageView iv : bannerList) {
            iv.setOnClickListener(this);
        }
        // Banner height is one third of the screen width, for example 1080 px wide gives 360 px.
        layout.findViewById(R.id.iv_user_suggestion_banner).getLayoutParams().height = getResources().getDisplayMetrics().widthPixels / 3;

        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Deleting inside afterTextChanged fires it again, but the length is then exactly
                // 300, so it stops; pasting 350 characters keeps the first 300.
                if(s.length()>300){
                    s.delete(300,s.length());
                    showShortToast("字数已超过300");
                }
            }
        });

    }

    private void loadData(){
        // Prefills the phone box with the current member's member_name value; the user can still
        // edit it before submitting.
        String phone = MemberInfoManager.getInstance().getCurrentMemberInfo().getMember_name();
        mEtPhone.setText(phone);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id=v.getId();
        switch (id){
            case R.id.btn_suggestion_submit:
                if(checkForm()){
                    submitSuggestion();
                }
                break;
            case R.id.banner1:
                // Remember which slot was tapped; the chooser and the result handler both work on
                // it.
                currentUpdateImageView=(ImageView)v;
                showDialog();
                break;
            default:
                break;
        }
    }

    private void showDialog() {
        view = getActivity().getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
        Button btn_camera = (Button) view.findViewById(R.id.btn_camera);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btn_select = (Button) view.findViewById(R.id.btn_select);
        Button btn_delete = (Button) view.findViewById(R.id.btn_delete);

        // A tag exists only after setImageItem stored an image, so the delete button appears only
        // for a filled slot.
        if(currentUpdateImageView.getTag()!=null) {
            btn_delete.setVisibility(View.VISIBLE);
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the chooser first so only the confirmation dialog is visible.
                    dialog.dismiss();
                    if (deleteDialog == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                .setTitle("提示").setMessage("确定删除图片？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Clearing the tag means submit attaches no file and the
                                        // next chooser hides the delete button.
                                        currentUpdateImageView.setTag(null);
                                        currentUpdateImageView.setImageResource(R.drawable.icon_addpic_unfocused);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        deleteDialog = builder.create();
                    }
                    deleteDialog.show();
                }
            });
        }else{
            btn_delete.setVisibility(View.GONE);
        }

        // 从相册中选取
        btn_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gllary();

            }
        });
        // 点击拍照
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
        // Bottom sheet: full width, content height, y set to the display height so it sits at the
        // bottom, and a tap outside dismisses it.
        dialog = new Dialog(getActivity(), R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 设置显示位置
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void gllary() {
        //激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    public void photo() {
        //激活相机
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file=null;
        try {
            // If no file can be created, a toast is shown and the camera is not launched.
            file= FileUtils.createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
            showShortToast(R.string.error_msg);
            return;
        }
        Uri outputFileUri = Uri.fromFile(file);
        capturedImagePath=file.getAbsolutePath();
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(openCameraIntent, REQUEST_CODE_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_GALLERY) {
            // 相册
            if (resultCode == Activity.RESULT_OK) {
                // Current milliseconds name the saved copy, so each pick writes a new file instead
                // of overwriting the last.
                String fileName = String.valueOf(System.currentTimeMillis());
                imgUri = data.getData();
                // Turns the content URI into a file path, since the shrinking helper works on a
                // path.
                String originalPath = FileUtils.getPath(getActivity(), imgUri);

                // Shrink with a limit of 800, compress, then save; the saved path, not the gallery
                // original, is what gets uploaded.
                Bitmap smallerImage = PicOperation.getMicroImage(originalPath, 800);
                smallerImage = PicOperation.compressImage(smallerImage);
                String path = FileUtils.saveBitmap(smallerImage, fileName);

                setImageItem(smallerImage, path);
                // Only a successful pick closes the chooser; a cancelled pick leaves it open.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }


        } else if (requestCode == REQUEST_CODE_CAMERA) {
            // 拍照
            if (resultCode == Activity.RESULT_OK) {

                String fileName = String.valueOf(System.currentTimeMillis());
                // Reads the file the camera wrote through EXTRA_OUTPUT, since the result intent is
                // not used here.
                Bitmap photoBitMap = PicOperation.getMicroImage(capturedImagePath, 800);
                photoBitMap = PicOperation.compressImage(photoBitMap);
                String path = FileUtils.saveBitmap(photoBitMap, fileName);
                setImageItem(photoBitMap, path);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } 
    }


    private void setImageItem(Bitmap bm,String path){
        // A new ImageItem per image, so the tag never points at a stale bitmap.
        ImageItem takePhoto = new ImageItem();
        takePhoto.setBitmap(bm);
        takePhoto.setImagePath(path);
        currentUpdateImageView.setImageBitmap(bm);
        // Carries over the server URL of the image being replaced so it is not lost when the slot
        // is refilled.
        if (currentUpdateImageView.getTag() != null) {
            String oldUrlOnServer = ((ImageItem) currentUpdateImageView.getTag()).getImageUrl();
            takePhoto.setImageUrl(oldUrlOnServer);
        }
        currentUpdateImageView.setTag(takePhoto);
    }

    private boolean checkForm(){
        boolean validate=true;
        // Whitespace-only content counts as empty, for example "   " trims to length 0 and fails.
        if(mEtContent.getText()==null||mEtContent.getText().toString().trim().length()==0){
            showShortToast(R.string.str_suggestion_empty_hint);
            validate=false;
        }
        return validate;
    }

    private void submitSuggestion() {

        // Token derives from the same timestamp that is sent, and the member key comes from the
        // member manager.
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();

        UserFeedBackReq req=new UserFeedBackReq(timestamp, token, key);
        // Phone is sent as typed and may be an empty string.
        if(mEtPhone.getText()!=null){
            req.setPhone(mEtPhone.getText().toString());
        }
        if(mEtContent.getText()!=null) {
            req.setContent(mEtContent.getText().toString());
        }

        if (bannerList != null && bannerList.size() > 0) {
            // Null when no image was set or it was deleted, and then no file is attached.
            takePhoto =(ImageItem)bannerList .get(0).getTag();
        }
        if(takePhoto!=null&&takePhoto.getImagePath()!=null) {
            File logoFile = new java.io.File(takePhoto.getImagePath());
            req.setImage(logoFile);
        }
        HttpMultipleEntityAsyncTask<EmptyResp> task=new HttpMultipleEntityAsyncTask<>();
        task.execute("https://app.example//m/index.php?act=feedback&op=store_lbs",req,EmptyResp.class,new HttpMultipleEntityAsyncTask.Callback<EmptyResp>(){

            @Override
            public void onPreExecute() {

            }

            // Cancel and result both unregister the task that addTask registered after execute.
            @Override
            public void onCanceled(AsyncTask task) {
                removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, EmptyResp result) {
                removeTask(task);
                // Success needs code 200 and a datas block; an empty error string shows msg,
                // otherwise the error text is shown.
                if(result!=null&&result.getCode()==200&&result.getDatas()!=null){
                    if (StringUtils.isEmpty(result.getDatas().getError())) {
                        showShortToast(result.getDatas().getMsg());
                    }else{
                        showShortToast(result.getDatas().getError());
                    }
                }else{
                    showShortToast(R.string.error_msg);
                }
            }
        });
        addTask(task.getTask());
    }
    //用户反馈
    public class UserFeedBackReq extends BaseReq {
        private String phone;
        private String content;
        private File image;

        public UserFeedBackReq(long t,String token, String key) {
            super(t,token, key);
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setImage(File image) {
            this.image = image;
        }
    }
}
