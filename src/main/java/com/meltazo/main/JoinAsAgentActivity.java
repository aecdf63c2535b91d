/*
 * Collects a join request (contact name, phone, a province/city/region chosen from bundled area
 * data, a free-text note and one photo) and posts it to the server as a multipart request.
 * onCreate loads the area tree and pre-fills the name and phone from the saved login. The three
 * area buttons open cascading pickers that share the selected Province/City/Region fields and
 * their parallel name arrays. The photo row opens a bottom sheet that starts the gallery or
 * camera, and onActivityResult downscales, compresses and saves the image into mUploadPhoto.
 * Confirm runs validate, builds a line-separated content string and sends it; the server's message
 * appears in a dialog whose OK button closes the screen only when the response code is 200.
 */
package com.meltazo.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybezo.R;
import com.meltazo.bean.BaseData;
import com.meltazo.bean.req.JoinAsAgentReq;
import com.meltazo.bean.resp.JoinAsAgentResp;
import com.meltazo.entity.City;
import com.meltazo.entity.DataForLogin;
import com.meltazo.entity.Member_info;
import com.meltazo.entity.Province;
import com.meltazo.entity.Region;
import com.meltazo.entity.ResultForLogin;
import com.meltazo.entity.Root;
import com.meltazo.http.HttpMultipleEntityAsyncTask;
import com.meltazo.utils.FileUtils;
import com.meltazo.utils.ImageItem;
import com.meltazo.utils.PicOperation;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.utils.util;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class JoinAsAgentActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private EditText et_contactname;
	private EditText et_contactphone;
	private Button btn_agent_area_province;
	private Button btn_agent_area_city;
	private Button btn_agent_area_region;
	private LinearLayout ll_photo_selector;
	private EditText et_additional;
	private Button btn_confirm;
	
	private ImageView iv_upload_photo;
	private TextView tv_upload_photo_hint;
	
	/**
	 * Whole area tree loaded once in initData; picker indexes are mapped back into its lists.
	 */
	private Root mAreaData;
	/**
	 * Current picks. Choosing a higher level resets the lower ones and then preselects their first
	 * entries, so the three always belong to one chain.
	 */
	private Province mProviceData;
	private City mCityData;
	private Region mRegionData;
	
	/**
	 * Display names kept index-aligned with the matching list, so a dialog's which also indexes
	 * that list.
	 */
	private String[] mProvinceName;
	private String[] mCityName;
	private String[] mRegionName;
	
	/**
	 * Set only by setImageItem; validate refuses to submit while it is null.
	 */
	private ImageItem mUploadPhoto;
	
	/**
	 * Separator placed between the lines of the content string sent to the server.
	 */
	private static final String BR = "<br/>";
	/**
	 * Request codes that onActivityResult uses to tell the gallery result from the camera result.
	 */
	private static final int REQUEST_CODE_GALLERY = 1;
	private static final int REQUEST_CODE_CAMERA = 2;
	private static final String TAG = "JoinAsAgentActivity";
	private String key;
	private String timestamp;
	private String token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
		setContentView(R.layout.activity_joinasagent);
		 key = util.getKey(this);
		
		// Views must be bound before initData, because supply writes into the contact EditTexts.
		initViews();
		initData();
	}

	private void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		et_contactname = (EditText) findViewById(R.id.et_contactname);
		et_contactphone = (EditText) findViewById(R.id.et_contactphone);
		btn_agent_area_province = (Button) findViewById(R.id.btn_agent_area_province);
		btn_agent_area_city = (Button) findViewById(R.id.btn_agent_area_city);
		btn_agent_area_region = (Button) findViewById(R.id.btn_agent_area_region);
		ll_photo_selector = (LinearLayout) findViewById(R.id.ll_photo_selector);
		et_additional = (EditText) findViewById(R.id.et_additional);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		
		btn_agent_area_province.setOnClickListener(this);
		btn_agent_area_city.setOnClickListener(this);
		btn_agent_area_region.setOnClickListener(this);
		ll_photo_selector.setOnClickListener(this);
		
		iv_upload_photo = (ImageView)findViewById(R.id.iv_upload_photo);
		tv_upload_photo_hint = (TextView)findViewById(R.id.tv_upload_photo_hint);
	}
	
	private void initData(){
		mAreaData = PublicUtils.loadAreaDataFromAssets(this);
		// Without area data the pickers have nothing to list, so the screen closes with
		// RESULT_CANCELED.
		if (mAreaData == null) {
			showShortToast(R.string.str_app_error);
			finish(RESULT_CANCELED, null);
		}
		else{
			// Names are copied in list order, so index i in the province dialog refers to the i-th
			// province.
			List<Province> l = mAreaData.getProvince();
			mProvinceName = new String[l.size()];
			for(int i = 0; i < l.size(); i++){
				mProvinceName[i] = l.get(i).getArea_name();
			}
			
			// Pre-filling happens only when a saved login exists; otherwise both fields stay empty
			// for manual entry.
			ResultForLogin resultForLogin = util.getUserFromSP(this);
			  if (resultForLogin != null) {
			   supply(resultForLogin);
			  }
		}
	}
	 /**
	  * Walks result, datas, then member info, stopping at the first null. It copies the true name
	  * into the contact field and member_name into the phone field, each only when non-empty, so
	  * existing text is never overwritten with blanks.
	  */
	 private void supply(ResultForLogin resultForLogin) {
		  DataForLogin dataLogin = resultForLogin.getDatas();
		    if (dataLogin != null) {
		     Member_info userInfo = dataLogin.getMember_info();
		     if (userInfo != null) {
		    	  if(!StringUtils.isEmpty(userInfo.getMember_truename())){
		    		  et_contactname.setText(userInfo.getMember_truename());
		    	  }
		    	  if(!StringUtils.isEmpty(userInfo.getMember_name())){
		    		  et_contactphone.setText(userInfo.getMember_name());
		    	  }
		     }
		    }
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_confirm:
			// Nothing is sent unless validate passes; getContentString relies on that, because it
			// dereferences all three area picks.
			if(validate()){
				
				String content = getContentString();
				Log.d(TAG, "join as agent " + content);
				
				File file = null;
				// If the saved image path is null, new File throws; the toast is shown and break
				// skips the upload.
				try{
					file = new File(mUploadPhoto.getImagePath());
				}
				catch(Exception e){
					showShortToast("找不到图片文件");
					break;
				}
				// The request takes an array of files; this form always sends exactly one.
				File files[] = new File[1];
				files[0] = file;
				doJoinAsAgent(content, files);
			}
			break;
		case R.id.btn_agent_area_province:
			showProvinceDialog();
			break;
		case R.id.btn_agent_area_city:
			showCityDialog();
			break;
		case R.id.btn_agent_area_region:
			showRegionDialog();
			break;
		case R.id.ll_photo_selector:
			showDialog();
			break;
		}
	}
	
	private void showProvinceDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.str_choose_province);
		builder.setItems(mProvinceName, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picking a province clears the city and region, rebuilds the city names, then
				// preselects the first city and its first region. For example, a province with
				// three cities gives mCityName a length of 3, and the city button shows
				// mCityName[0]. A province with no cities leaves mCityData null, so validate later
				// rejects the form with the address toast.
				btn_agent_area_province.setText(mProvinceName[which]);
				mProviceData = mAreaData.getSheng(which);
				mCityData = null;
				mRegionData = null;
				if (mProviceData != null) {
					List<City> list = mProviceData.getCity();
					mCityName = new String[list.size()];
					for(int i = 0; i < list.size(); i++){
						mCityName[i] = list.get(i).getArea_name();
					}
					
					if (mCityName.length > 0) {
						btn_agent_area_city.setText(mCityName[0]);
						mCityData = list.get(0);
					}
				}
				
				if (mCityData != null) {
					List<Region> list = mCityData.getRegion();
					mRegionName = new String[list.size()];
					for(int i = 0; i < list.size(); i++){
						mRegionName[i] = list.get(i).getArea_name();
					}
					
					if (mRegionName.length > 0) {
						btn_agent_area_region.setText(mRegionName[0]);
						mRegionData = list.get(0);
					}
				}
			}
		});
		builder.create().show();
	}
	
	private void showCityDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.str_choose_city);
		builder.setItems(mCityName, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picking a city clears the region, maps which into the current province's city
				// list, then preselects that city's first region.
				btn_agent_area_city.setText(mCityName[which]);
				mRegionData = null;
				
				if (mProviceData != null) {
					List<City> list = mProviceData.getCity();
					
					// Guards the list lookup so an index outside the name array leaves mCityData
					// unchanged.
					if (mCityName.length > which) {
						mCityData = list.get(which);
					}
				}
				
				if (mCityData != null) {
					List<Region> list = mCityData.getRegion();
					
					mRegionName = new String[list.size()];
					for(int i = 0; i < list.size(); i++){
						mRegionName[i] = list.get(i).getArea_name();
					}
					
					if (mRegionName.length > 0) {
						btn_agent_area_region.setText(mRegionName[0]);
						mRegionData = list.get(0);
					}
				}
			}
		});
		builder.create().show();
	}
	
	private void showRegionDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.str_please_choose_region);
		builder.setItems(mRegionName, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the region changes here; the province and city picks stay as they were.
				btn_agent_area_region.setText(mRegionName[which]);
				
				if (mCityData != null) {
					List<Region> list = mCityData.getRegion();
					
					if (mRegionName.length > which) {
						mRegionData = list.get(which);
					}
				}
			}
		});
		builder.create().show();
	}
	
	/**
	 * Builds four labelled lines joined by BR. For example, name "N", phone "P", area "A B C" and
	 * note "X" give the contact label N, BR, the phone label P, BR, the region label "A B C", BR,
	 * then the note label X.
	 */
	public String getContentString(){
		String contactname= et_contactname.getText().toString().trim();
		String contactphone = et_contactphone.getText().toString().trim();
		// Area names are joined with single spaces, in province, city, region order.
		String area = mProviceData.getArea_name() + " " + mCityData.getArea_name() + " " + mRegionData.getArea_name(); // 地区
		String additional = et_additional.getText().toString().trim(); // 备注
		
		StringBuffer contentSb = new StringBuffer();
		contentSb.append("联系人：").append(contactname);
		contentSb.append(BR).append("联系电话：").append(contactphone);
		contentSb.append(BR).append("加盟区域：").append(area);
		contentSb.append(BR).append("备注：").append(additional);
		return contentSb.toString();
	}
	
	
	/**
	 * Checks name, phone, province, city, region and then photo, in that order. The first failure
	 * shows its toast and returns false, so the user sees one problem at a time. Any exception is
	 * logged and leaves isValidate false.
	 */
	public boolean validate(){
		boolean isValidate = false;
		try{
			
			if (et_contactname.getText() == null || et_contactname.getText().toString().trim().length() < 1) {
				Toast.makeText(this, "请输入联系人姓名", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (et_contactphone.getText() == null || et_contactphone.getText().toString().trim().length() < 1) {
				Toast.makeText(this, "请输入联系人电话", Toast.LENGTH_SHORT).show();
				return false;
			}
			
			if (mProviceData == null) {
				showShortToast(R.string.str_no_adress_infomation);
				return false;
			}
			
			if (mCityData == null) {
				showShortToast(R.string.str_no_adress_infomation);
				return false;
			}
			
			if (mRegionData == null) {
				showShortToast(R.string.str_no_adress_infomation);
				return false;
			}

			if (mUploadPhoto == null) {
				showShortToast("请上传照片");
				return false;
			}
			
			isValidate = true;
		}
		catch(Exception e){
			Log.e(TAG, "", e);
		}
		return isValidate;
	}

	/**
	 * Builds a fresh timestamp and a token derived from it on every submit, so each request
	 * carries its own pair alongside the key.
	 */
	public void doJoinAsAgent(String content, File files[]) {
		   String key = util.getKey(this);
		   long timestamp = util.toUnix(new Date());
		   String token = util.getToken(String.valueOf(timestamp));
		 JoinAsAgentReq joinAsAgentReq = new JoinAsAgentReq(content,files, timestamp,  token,  key);
		 HttpMultipleEntityAsyncTask<JoinAsAgentResp> task = new HttpMultipleEntityAsyncTask<JoinAsAgentResp>();
		 
		 task.execute("https://app.example//m/index.php?act=agent&op=feedback", joinAsAgentReq, JoinAsAgentResp.class,
			   new HttpMultipleEntityAsyncTask.Callback<JoinAsAgentResp>() {

			 @Override
			 public void onPreExecute() {

			 }

			 @Override
			 public void onCanceled(AsyncTask task) {
			 }

			 @Override
			 public void onResult(AsyncTask task, final JoinAsAgentResp result) {
				 // A null result means the request failed or could not be parsed, and only a
				 // generic error toast is shown.
				 if (result == null) {
					 showShortToast(R.string.error_msg);
				 }
				 else {
					 Object datas = result.getDatas(); 
					 if(datas == null){
						 showShortToast("无提示信息");
					 }else{
						 // A plain string payload is shown as is. Because OK finishes only on code
						 // 200, an error keeps the filled form open for another try.
						 if(datas instanceof String){
							 AlertDialog.Builder builder = new AlertDialog.Builder(JoinAsAgentActivity.this);
							 builder.setTitle("提示").setMessage(datas.toString())
							 .setPositiveButton("确定",  new AlertDialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									if(result.getCode()==200){
										 finish();
									}
								}
							});
							 builder.create().show();
						 }else{
							 // Any other payload is re-read as JSON into BaseData, and only its
							 // error text is displayed; when error is null, no message appears.
							 Gson gson = new Gson();
							 BaseData baseData = gson.fromJson(datas.toString(), BaseData.class);
							 if(baseData.getError()!=null){
								 AlertDialog.Builder builder = new AlertDialog.Builder(JoinAsAgentActivity.this);
								 builder.setTitle("提示").setMessage(baseData.getError())
								 .setPositiveButton("确定",  new AlertDialog.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										if(result.getCode()==200){
											 finish();
										}
									}
								});
				 				 builder.create().show();
							 }
							 
						 }
					 }
					
				 }
			 }
		 });
		 // Hands the underlying task to addTask so the base activity can track it.
		 addTask(task.getTask());
	}
	
	
	private Button btn_camera,btn_cancel,btn_select;
	private Uri imgUri;
	private Dialog mSelectPhotoDialog;
	/**
	 * The sheet is built on first use and reused afterwards, so its buttons and listeners are set
	 * up only once.
	 */
	private void showDialog() {
		if (mSelectPhotoDialog == null) {
			View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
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
					Toast.makeText(JoinAsAgentActivity.this, R.string.str_cancel, Toast.LENGTH_SHORT).show();
					mSelectPhotoDialog.dismiss();
				}
			});
			mSelectPhotoDialog = new Dialog(this, R.style.transparentFrameWindowStyle);

			mSelectPhotoDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			Window window = mSelectPhotoDialog.getWindow();
			// 设置显示动画
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			// Setting y to the display height pushes the window to the bottom edge.
			wl.y = getWindowManager().getDefaultDisplay().getHeight();
			// 以下这两句是为了保证按钮可以水平满屏
			wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			// 设置显示位置
			mSelectPhotoDialog.onWindowAttributesChanged(wl);
			// 设置点击外围解散
			mSelectPhotoDialog.setCanceledOnTouchOutside(true);
		}
		mSelectPhotoDialog.show();
	}
	/**
	 * 选择图库*
	 */
	public void gllary() {
		// Asks a gallery app to pick one image from external storage; the result arrives with
		// REQUEST_CODE_GALLERY.
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_CODE_GALLERY);
	}

	private String capturedImagePath = null;

	/**
	 * 拍照*
	 */
	public void photo() {
		// The target file is created before launching the camera, and its path is kept, because
		// the camera writes to EXTRA_OUTPUT and the result branch reads capturedImagePath rather
		// than the returned intent.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = null;
		 try {
			 file = FileUtils.createImageFile();
		} catch (IOException e) {
			 e.printStackTrace();
			 // If the file cannot be created, the camera is not started at all.
			 showShortToast(R.string.str_app_error);
			 return;
		}
		 Uri outputFileUri = Uri.fromFile(file);
		 capturedImagePath = file.getAbsolutePath();
		 openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		 startActivityForResult(openCameraIntent, REQUEST_CODE_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_GALLERY) {
			// Cancelled picks leave the current photo unchanged.
			if (resultCode == RESULT_OK) {
				// The current time in milliseconds is passed to saveBitmap as the new file's name,
				// so repeated picks do not share a name.
				String newStr = String.valueOf(System.currentTimeMillis());

				imgUri = data.getData();
				String selectedImagePath = FileUtils.getPath(this, imgUri);
				Log.d(TAG, selectedImagePath);
				// The picked image is downscaled with a limit of 800 and compressed, and the saved
				// copy, not the original, becomes the upload file.
				Bitmap bm = PicOperation.getMicroImage(selectedImagePath, 800);
				bm = PicOperation.compressImage(bm);
				String upLoadImagePath = FileUtils.saveBitmap(bm, newStr);
				
				setImageItem(bm, upLoadImagePath);
				// The chooser sheet is closed only after a successful pick; a cancelled pick
				// leaves it open.
				if (mSelectPhotoDialog != null && mSelectPhotoDialog.isShowing()) {
					mSelectPhotoDialog.dismiss();
				}
			}
		} else if (requestCode == REQUEST_CODE_CAMERA) {
			// Same pipeline as the gallery branch, but it reads the file path recorded in photo().
			if (resultCode == RESULT_OK) {
				String newStr = String.valueOf(System.currentTimeMillis());

				Log.d(TAG, capturedImagePath);
				Bitmap bm = PicOperation.getMicroImage(capturedImagePath, 800);
				bm = PicOperation.compressImage(bm);
				String upLoadImagePath = FileUtils.saveBitmap(bm, newStr);

				setImageItem(bm, upLoadImagePath);
				if (mSelectPhotoDialog != null && mSelectPhotoDialog.isShowing()) {
					mSelectPhotoDialog.dismiss();
				}
			}
		}
	}
	
	/**
	 * Replaces any earlier photo, so only the latest pick is uploaded. It also shows the preview
	 * and hides the hint text.
	 */
	private void setImageItem(Bitmap bm, String path){
		mUploadPhoto = new ImageItem();
		mUploadPhoto.setBitmap(bm);
		mUploadPhoto.setImagePath(path);
		
		
		iv_upload_photo.setImageBitmap(bm);
		iv_upload_photo.setVisibility(View.VISIBLE);
		tv_upload_photo_hint.setVisibility(View.GONE);
	}
}
