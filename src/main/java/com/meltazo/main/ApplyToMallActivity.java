/*
 * Runs a seller-application form. The user picks province, city and district from cascading list
 * dialogs built from area data in assets, types a store name, legal person name and ID number, and
 * adds three photos (licence, ID front, ID back) from the gallery or camera into three
 * single-picture grids. selectedView records which grid opened the photo chooser, so
 * onActivityResult can send the new image to the matching list. On confirm, checkNull validates
 * the fields and copies them into fields, and the photo lists are checked. An upImageTask thread
 * then posts a multipart form, and the main-thread handler parses the JSON reply into a toast or
 * dialog, finishing the activity on success. A member whose store audit is already pending is
 * blocked from submitting.
 */
package com.meltazo.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybezo.R;
import com.meltazo.adapter.SinglePicAdapter;
import com.meltazo.bean.MemberInfo;
import com.meltazo.bean.resp.ApplyToMallResp;
import com.meltazo.entity.City;
import com.meltazo.entity.Province;
import com.meltazo.entity.Region;
import com.meltazo.entity.Root;
import com.meltazo.utils.FileUtils;
import com.meltazo.utils.ImageItem;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PicOperation;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.utils.util;
import com.meltazo.view.NoScrollGridView;
import com.meltazo.view.SelectPicPopupWindow;
import com.meltazo.widget.TitleBar;
import com.meltazo.widget.UserIntroView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@Deprecated
public class ApplyToMallActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "ApplyToMallActivity";

	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture; both
	 * feed the same resize-save-route pipeline.
	 */
	private static final int REQUEST_CODE_GALLERY = 1;
	private static final int REQUEST_CODE_CAMERA = 2;

	private UserIntroView view_applytomall_user_intro;

	private RelativeLayout rl_sheng;
	private RelativeLayout rl_shi;
	private RelativeLayout rl_qu;
	private TextView tv_sheng;
	private TextView tv_shi;
	private TextView tv_qu;
	private EditText et_mailname;
	private EditText et_legal_name;
	private EditText et_idcard;
	private Button btn_confirm;
	/**
	 * The name and number arrays are parallel: index i of each comes from the same area entry, so
	 * the index a list dialog reports maps straight to both the label and the id.
	 */
	private String[] shengName;
	private String[] quName;
	private String[] shiName;
	private String[] shengNum;
	private String[] quNum;
	private String[] shiNum;
	private Dialog shengDialog;
	private Dialog quDialog;
	private Dialog shiDialog;
	/**
	 * Selected area ids, sent as company_province, company_city and company_region; quId is set to
	 * an empty string when the chosen city has no regions.
	 */
	private String shengId;
	private String shiId;
	private String quId;
	private List<Province> provinceList;
	private List<City> shiList;
	private List<Region> quList;
	/**
	 * Filled at confirm time just before the upload thread starts; the token is derived from this
	 * timestamp.
	 */
	private String timestamp;
	private String token;// 令牌
	private String key; // 身份密钥
	private String companyname;
	private String addressdetail;
	private String legalname;
	private String idcard;
	private Root root;
	private ImageLoader imageLoader;
	/**
	 * Backing lists for the three grids; the upload reads only index 0 of each.
	 */
	private List<ImageItem> pic = new ArrayList<ImageItem>();
	private List<ImageItem> idcardpic1 = new ArrayList<ImageItem>();
	private List<ImageItem> idcardpic2 = new ArrayList<ImageItem>();
	private NoScrollGridView gv_photo;
	private SinglePicAdapter adapter;
	private NoScrollGridView gv_idcard_photo1;
	private NoScrollGridView gv_idcard_photo2;
	private SinglePicAdapter idcardAdapter1;
	private SinglePicAdapter idcardAdapter2;
	private ProgressDialog waitDialog;
	private Dialog upAccDialog;
	private SelectPicPopupWindow popupWindow;
	private Dialog dialog;
	private View view;
	private Button btn_camera;
	private Button btn_cancel;
	private Button btn_select;
	/**
	 * Set to the grid that was tapped before the chooser opens; onActivityResult compares it by
	 * reference to pick the destination list.
	 */
	View selectedView = null;

	/**
	 * Set by checkApplyStatus when the member's store audit is pending; the confirm button then
	 * only shows a toast.
	 */
	private boolean alreadyApplied = false;
	/**
	 * 68 scaled pixels in device pixels, e.g. scaledDensity 2.0 gives 136.
	 */
	private int imageWidth = 0;
	@Override
	protected void onCreate(Bundle arg0) {
		// Must run before setContentView, which the framework requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_applytomall);
		
		DisplayMetrics dm = new DisplayMetrics();		   
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.scaledDensity;
		imageWidth = (int) (68*density);

		// initViews must run before initData, because checkApplyStatus in initData writes to
		// btn_confirm.
		initImageLoader();
		initViews();
		initGridView();
		initIdCardPicView();
		initData();
		super.onCreate(arg0);
	}

	/**
	 * Sets up the ID front and back grids, each with its own list and adapter. A tap stores the
	 * position in that adapter, marks the grid as selectedView and opens the chooser.
	 */
	private void initIdCardPicView() {
		gv_idcard_photo1 = (NoScrollGridView) findViewById(R.id.gv_idcard_photo1);
		// A transparent selector removes the default press highlight on grid items.
		gv_idcard_photo1.setSelector(new ColorDrawable(0));
		idcardAdapter1 = new SinglePicAdapter(this, idcardpic1);
		idcardAdapter1.update();
		gv_idcard_photo1.setAdapter(idcardAdapter1);
		gv_idcard_photo1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				idcardAdapter1.setSelectedPosition(position);
				selectedView = gv_idcard_photo1;
				showDialog();

			}
		});

		gv_idcard_photo2 = (NoScrollGridView) findViewById(R.id.gv_idcard_photo2);
		gv_idcard_photo2.setSelector(new ColorDrawable(0));
		idcardAdapter2 = new SinglePicAdapter(this, idcardpic2);
		idcardAdapter2.update();
		gv_idcard_photo2.setAdapter(idcardAdapter2);
		gv_idcard_photo2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				idcardAdapter2.setSelectedPosition(position);
				selectedView = gv_idcard_photo2;
				showDialog();
			}
		});

	}

	/**
	 * Inflates a new chooser each time and replaces the dialog field. That dialog is closed by
	 * cancel, by a touch outside, or by onActivityResult after an OK result.
	 */
	private void showDialog() {
		view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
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
				Toast.makeText(ApplyToMallActivity.this, "cancel", Toast.LENGTH_SHORT).show();
				dialog.dismiss();

			}
		});

		// The chooser spans the screen width and is pushed down by the full display height, so it
		// shows along the bottom edge.
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 以下这两句是为了保证按钮可以水平满屏
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Opens the system image picker on external images; the chosen Uri comes back in
	 * onActivityResult under REQUEST_CODE_GALLERY.
	 */
	public void gllary() {
		Intent getAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		this.startActivityForResult(getAlbum, REQUEST_CODE_GALLERY);

	}

	/**
	 * Path of the file handed to the camera as EXTRA_OUTPUT; it is read back on the camera result,
	 * because the image lands in this file rather than in the returned intent.
	 */
	private String capturedImagePath = null;

	/**
	 * If the image file can't be created, the method returns without launching the camera and the
	 * chooser stays open.
	 */
	public void photo() {

		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		File file = null;
		try {
			file = FileUtils.createImageFile();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		Uri outputFileUri = Uri.fromFile(file);
		capturedImagePath = file.getAbsolutePath();
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		startActivityForResult(openCameraIntent, REQUEST_CODE_CAMERA);
	}

	// 营业执照
	private void initGridView() {
		// Grid for the business licence; the tap handler records the position and source grid in
		// the same way as the ID grids.
		gv_photo = (NoScrollGridView) findViewById(R.id.gv_photo);
		gv_photo.setSelector(new ColorDrawable(0));
		adapter = new SinglePicAdapter(this, pic);
		adapter.update();
		gv_photo.setAdapter(adapter);
		gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG, "arg2 " + position + " arg3" + id);
				selectedView = gv_photo;
				adapter.setSelectedPosition(position);
				showDialog();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_GALLERY) {
			if (resultCode == RESULT_OK) {
				String saveimage = String.valueOf(System.currentTimeMillis());
				imgUri = data.getData();// 获得图片的uri
				String imagePath = FileUtils.getPath(this, imgUri);
				Log.d(TAG, imagePath);
				Bitmap bp = PicOperation.getMicroImage(imagePath, 800);
				bp = PicOperation.compressImage(bp);
				String path = FileUtils.saveBitmap(bp, saveimage);

				// If selectedView matches none of the three grids, the saved image is dropped.
				if (selectedView == gv_photo) {
					setImageItem(bp, path);
				} else if (selectedView == gv_idcard_photo1) {
					setIdCardObverseImageItem(bp, path);
				} else if (selectedView == gv_idcard_photo2) {
					setIdCardReverseImageItem(bp, path);
				}

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

			}
		} else if (requestCode == REQUEST_CODE_CAMERA) {
			if (resultCode == RESULT_OK) {
				String saveimage = String.valueOf(System.currentTimeMillis());
				Log.d(TAG, capturedImagePath);
				Bitmap bp = PicOperation.getMicroImage(capturedImagePath, 800);
				bp = PicOperation.compressImage(bp);
				String path = FileUtils.saveBitmap(bp, saveimage);
				if (selectedView == gv_photo) {
					setImageItem(bp, path);
				} else if (selectedView == gv_idcard_photo1) {
					setIdCardObverseImageItem(bp, path);
				} else if (selectedView == gv_idcard_photo2) {
					setIdCardReverseImageItem(bp, path);
				}

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

			}
		}

	}

	/**
	 * Builds the item for the licence grid. Its upload key depends on the adapter's selected
	 * position: 0, 1 and 2 get distinct keys and the path, and any other position gets neither.
	 */
	private void setImageItem(Bitmap bm, String path) {
		ImageItem takePhoto = new ImageItem();
		takePhoto.setBitmap(bm);
		int position = adapter.getSelectedPosition();
		if (position == 0) {
			// 营业执照
			takePhoto.setKey("business_licence_number_electronic");
			takePhoto.setImagePath(path);
		}
		if (position == 1) {
			// 身份证正面
			takePhoto.setKey("idcard_front");
			takePhoto.setImagePath(path);
		}
		if (position == 2) {
			// 身份证反面
			takePhoto.setKey("idcard_back");
			takePhoto.setImagePath(path);
		}
		Log.e(TAG,"第" + position +"张，path" + path + "key 为" + takePhoto.getKey());
		// Inserts when the list is too short and otherwise replaces. The position must not exceed
		// the list size; e.g. an empty list with position 0 appends, and a one-item list with
		// position 0 overwrites.
		if (pic.size() <= position) {
			pic.add(position, takePhoto);
		} else {
			pic.set(position, takePhoto);

		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Stores the ID-front image at the obverse grid's selected position. The item key is not used
	 * by the upload, which names its parts itself and reads only the image path.
	 */
	private void setIdCardObverseImageItem(Bitmap bm, String path) {
		ImageItem takePhoto = new ImageItem();
		takePhoto.setBitmap(bm);
		takePhoto.setKey("organization_code_electronic");
		takePhoto.setImagePath(path);
		int position = idcardAdapter1.getSelectedPosition();
		Log.e(TAG, "第" + position +"张，path" + path + "key 为" + takePhoto.getKey());
		if (idcardpic1.size() <= position) {
			idcardpic1.add(position, takePhoto);
		} else {
			idcardpic1.set(position, takePhoto);
		}
		idcardAdapter1.notifyDataSetChanged();

	}

	/**
	 * Same as the obverse case, for the ID-back grid and its own list.
	 */
	private void setIdCardReverseImageItem(Bitmap bm, String path) {
		ImageItem takePhoto = new ImageItem();
		takePhoto.setBitmap(bm);
		int position = idcardAdapter2.getSelectedPosition();
		takePhoto.setKey("general_taxpayer");
		takePhoto.setImagePath(path);
		Log.e(TAG, "第" + position +"张，path" + path + "key 为" + takePhoto.getKey());
		if (idcardpic2.size() <= position) {
			idcardpic2.add(position, takePhoto);
		} else {
			idcardpic2.set(position, takePhoto);
		}
		idcardAdapter2.notifyDataSetChanged();
	}
	

	/**
	 * Loads the area tree and fills the province arrays that showShengDialog uses, then checks
	 * whether an application is already pending.
	 */
	private void initData() {
		new Gson();
		root = PublicUtils.loadAreaDataFromAssets(this);
		provinceList = root.getProvince();

		shengName = new String[provinceList.size()];
		shengNum = new String[provinceList.size()];
		for (int i = 0; i < provinceList.size(); i++) {
			shengName[i] = provinceList.get(i).getArea_name();
			shengNum[i] = provinceList.get(i).getArea_id();
		}
		
		checkApplyStatus();
	}

	/**
	 * Binds the form views. The title bar's back button reports its click to this activity's
	 * onClick under btn_titlebar_left. The user header is filled only when a current member
	 * exists.
	 */
	private void initViews() {
		TitleBar tb_apply_to_mall = (TitleBar) findViewById(R.id.tb_apply_to_mall);
		tb_apply_to_mall.setLeftButton(R.drawable.ic_title_back, this);
		tb_apply_to_mall.setTitleText(R.string.apply_to_seller);

		rl_sheng = (RelativeLayout) findViewById(R.id.rl_sheng);
		rl_shi = (RelativeLayout) findViewById(R.id.rl_shi);
		rl_qu = (RelativeLayout) findViewById(R.id.rl_qu);
		tv_sheng = (TextView) findViewById(R.id.tv_sheng);
		tv_shi = (TextView) findViewById(R.id.tv_shi);
		tv_qu = (TextView) findViewById(R.id.tv_qu);
		et_mailname = (EditText) findViewById(R.id.et_mailname);
		et_legal_name = (EditText) findViewById(R.id.et_legal_name);
		et_idcard = (EditText) findViewById(R.id.et_idcard);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);

		view_applytomall_user_intro = (UserIntroView) findViewById(R.id.view_applytomall_user_intro);

		rl_sheng.setOnClickListener(this);
		rl_shi.setOnClickListener(this);
		rl_qu.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);

		MemberInfo memberInfo = MemberInfoManager.getInstance().getCurrentMemberInfo();
		if (memberInfo != null) {
			view_applytomall_user_intro.setUserInfo(memberInfo);
		}
		
		findViewById(R.id.tv_apply_to_mall_agreement).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_titlebar_left:
			finish();
			break;
		case R.id.rl_sheng:
			showShengDialog();
			break;
		case R.id.rl_shi:
			// City and district lists open only after a province has been picked; quList is also
			// null when the picked province's first city has no regions.
			if (shiList != null) {
				showShiDialog();
			}

			break;
		case R.id.rl_qu:
			if (quList != null) {
				showQuDialog();
			}

			break;

		case R.id.btn_confirm:
			if(alreadyApplied){
				showShortToast("资料审核中");
				break;
			}
			// checkNull also stores the trimmed store name, legal name, ID number and the composed
			// address into fields that the upload task reads.
			boolean check = checkNull();
			if (check) {
				Log.e(TAG,"当前的ImageList中的size：" + String.valueOf(pic.size()));
				// 营业执照
				if (pic.size() < 1 || pic.get(0).getImagePath() == null) {
					Toast.makeText(this, "请上传营业执照", Toast.LENGTH_SHORT).show();
					break;
				}
				// 身份证
				if (idcardpic1.size() < 1 || idcardpic2.size() < 1
						|| idcardpic1.get(0).getImagePath() == null || idcardpic2.get(0).getImagePath() == null) {
					Toast.makeText(this, "请上传身份证照", Toast.LENGTH_SHORT).show();
					break;
				}

				// Key, timestamp and token are computed together so the token matches the
				// timestamp it was derived from.
				key = util.getKey(this);
				timestamp = String.valueOf(util.toUnix(new Date()));
				token = util.getToken(timestamp);

				// The progress dialog is assigned after the thread starts. This works because the
				// handler runs on the main thread only after onClick returns, so waitDialog is set
				// by the time it is dismissed.
				new Thread(new upImageTask(key, token, timestamp, shengId, shiId, quId, addressdetail, companyname, legalname, idcard, pic,
						idcardpic1, idcardpic2)).start();
				waitDialog = ProgressDialog.show(this, "提示", "请稍后");
			}
			break;
		case R.id.tv_apply_to_mall_agreement:
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("extra_title_res", R.string.str_mall_agreement);
			intent.putExtra("extra_url", "http://app.mall-service.example//m/index.php?act=document&op=store");
			startActivity(intent);
		default:
			break;
		}
	}

	// 上传资料任务
	public class upImageTask implements Runnable {

		/**
		 * Copies of the form values taken at confirm time, so later edits to the form do not
		 * change what gets posted.
		 */
		private String key;
		private String token;
		private String timestamp;
		private String shengId;
		private String shiId;
		private String quId;
		private String address;
		private String mailname;
		private String legalname;
		private String idcard;
		private List<ImageItem> pic;
		private File image1;
		private File image2;
		private File image3;

		/**
		 * Resolves the three image files right away, which requires each list to hold an item with
		 * a path at index 0, as onClick checks.
		 */
		public upImageTask(String key, String token, String timestamp, String shengId, String shiId, String quId, String address,
				String  mailname, String legalname, String idcard, List<ImageItem> pic, List<ImageItem> idcardObversePic,
				List<ImageItem> idcardReversePic) {
			this.key = key;
			this.token = token;
			this.timestamp = timestamp;
			this.shengId = shengId;
			this.shiId = shiId;
			this.quId = quId;
			this.address = address;
			this.mailname = mailname;
			this.legalname = legalname;
			this.idcard = idcard;
			this.pic = pic;
			Log.e(TAG,"当前的UpTask中的size：" + String.valueOf(pic.size()));
			this.image1 = new File(pic.get(0).getImagePath());// 营业执照
			this.image2 = new File(idcardObversePic.get(0).getImagePath());// 身份证照片正面
			this.image3 = new File(idcardReversePic.get(0).getImagePath());// 身份证照片反面
		}

		@Override
		public void run() {
			/*
			 * 需要上传 1 营业执照图片 business_licence_number_electronic 2 身份证正面图片 idcard_front
			 * 3 身份证反面图片 idcard_back 4 公司所在地的省代码 company_province 5 公司所在地的城市代码
			 * company_city 6 公司所在地的地区代码 company_region 7 公司法人代表名称 legal_name 8 公司详细地址
			 * company_address_detail 9 身份证号码 idcard_no 10 公司名称 store_name
			 */
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost("https://app.mall-service.example//m/index.php?act=store&op=joinin");

			try {
				MultipartEntity reqEntity = new MultipartEntity();
				// 设置上传文件
				FileBody file1 = new FileBody(image1);
				FileBody file2 = new FileBody(image2);
				FileBody file3 = new FileBody(image3);
				// 设置上传参数
				StringBody key_s = new StringBody(key, Charset.forName("utf-8"));
				StringBody timestamp_s = new StringBody(timestamp, Charset.forName("utf-8"));
				StringBody token_s = new StringBody(token, Charset.forName("utf-8"));
				StringBody shengId_s = new StringBody(shengId, Charset.forName("utf-8"));
				StringBody shiId_s = new StringBody(shiId, Charset.forName("utf-8"));
				StringBody quId_s = new StringBody(quId, Charset.forName("utf-8"));
				StringBody address_s = new StringBody(address, Charset.forName("utf-8"));
				StringBody mailname_s = new StringBody(mailname, Charset.forName("utf-8"));
				StringBody legalname_s = new StringBody(legalname, Charset.forName("utf-8"));
				StringBody idcard_s = new StringBody(idcard, Charset.forName("utf-8"));

				// Part names are the field names the endpoint reads, as the block comment above
				// lists.
				reqEntity.addPart("key", key_s);
				reqEntity.addPart("t", timestamp_s);
				reqEntity.addPart("token", token_s);
				reqEntity.addPart("business_licence_number_electronic", file1);
				reqEntity.addPart("idcard_front", file2);
				reqEntity.addPart("idcard_back", file3);
				reqEntity.addPart("company_province", shengId_s);
				reqEntity.addPart("company_city", shiId_s);
				reqEntity.addPart("company_region", quId_s);
				reqEntity.addPart("legal_name", legalname_s);
				reqEntity.addPart("company_address_detail", address_s);
				reqEntity.addPart("idcard_no", idcard_s);
				reqEntity.addPart("store_name", mailname_s);

				// 设置post实体
				httpPost.setEntity(reqEntity);
				// Blocking network call, which is why it runs on this worker thread and not on the
				// UI thread.
				HttpResponse response = httpClient.execute(httpPost);
				// A 200 reply sends its body as msg.obj. Any other status or exception sends what
				// 1 with a null obj, which the handler treats as an unreadable reply.
				if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
					Log.e(TAG,"获得了返回的结果");
					String result = EntityUtils.toString(response.getEntity());
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(1);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			} finally {
				// Runs on every path and releases the client's connections once the request
				// finishes or fails.
				httpClient.getConnectionManager().shutdown();
			}

		}

	}

	/**
	 * Created on the main thread with the activity, so messages from the upload thread are handled
	 * where UI calls are allowed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 申请响应
				String res = (String) msg.obj;
				Log.e(TAG,"主线程中接受到申请结果为：" + res);
				waitDialog.dismiss();
				Gson gson = new Gson();
				// Gson returns null for a null string, so a failed request falls through to the
				// generic error toast below.
				ApplyToMallResp resp = gson.fromJson(res, ApplyToMallResp.class);
				if (resp != null && resp.getDatas() != null) {
					String message = resp.getDatas().getMsg();
					// Success requires the message to equal the exact success text; anything else
					// is shown as an error. When both are present, error wins over message, and a
					// toast is used when both are empty.
					if(StringUtils.isEmpty(message)|| !("资料提交成功".equals(message))){
						
						String error = resp.getDatas().getError();
						if(StringUtils.isEmpty(error)&&StringUtils.isEmpty(message)){
							Toast.makeText(ApplyToMallActivity.this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
						}else{
							AlertDialog.Builder builder = new AlertDialog.Builder(ApplyToMallActivity.this);
							builder.setTitle("提示");
							builder.setMessage(StringUtils.isEmpty(error)?message:error);
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// upAccDialog is assigned right after create, before any
									// button can be tapped, so the listener sees the shown dialog.
									upAccDialog.dismiss();
								}
							});
							upAccDialog = builder.create();
							upAccDialog.show();
						}
					}else{
						
						AlertDialog.Builder builder = new AlertDialog.Builder(ApplyToMallActivity.this);
						builder.setTitle("提示");
						builder.setMessage("资料申请成功，请等待审核");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
							@Override
							public void onClick(DialogInterface dialog, int which) {
								upAccDialog.dismiss();
								ApplyToMallActivity.this.finish();
							}
						});

						// Backing out of the success dialog also finishes the activity, just as
						// the OK button does.
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface arg0) {
								ApplyToMallActivity.this.finish();
							}
						});
						
						upAccDialog = builder.create();
						upAccDialog.show();
					}
				} else {
					Toast.makeText(ApplyToMallActivity.this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
				}

				break;

			default:
				break;
			}
		}

	};

	View.OnClickListener popupWindowOCL = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:

				photo();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Uri of the last gallery pick; it is resolved to a file path before decoding.
	 */
	private Uri imgUri;

	/**
	 * Returns true only when a province and city are chosen and the store name, legal name and ID
	 * number are non-empty. Only the store name is trimmed. The address joins the three labels
	 * with suffixes, e.g. labels A, B and C give "A省B市C区".
	 */
	private boolean checkNull() {
		boolean valid = false;
		companyname = et_mailname.getText().toString().trim();

		if (shengId == null || shiId == null || quId == "") {
			Toast.makeText(this, "请选择完整的省市区信息", Toast.LENGTH_SHORT).show();
		} else {
			addressdetail = tv_sheng.getText().toString() + "省" + tv_shi.getText().toString() + "市" + tv_qu.getText().toString() + "区";

			legalname = et_legal_name.getText().toString();
			idcard = et_idcard.getText().toString();
			if (companyname.equals("") || companyname == null) {
				Toast.makeText(this, "请输入商户名称", Toast.LENGTH_SHORT).show();
			} else if (legalname.equals("") || legalname == null) {
				Toast.makeText(this, "请输入法人姓名", Toast.LENGTH_SHORT).show();
			} else if (idcard.equals("") || idcard == null) {
				Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show();
			} else {
				valid = true;
			}
		}
		return valid;

	}

	/**
	 * The tapped index selects the same slot in quName and quNum, so label and id stay in step.
	 */
	private void showQuDialog() {
		AlertDialog.Builder quBuilder = new AlertDialog.Builder(ApplyToMallActivity.this);
		quBuilder.setTitle("选择区");
		quBuilder.setItems(quName, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_qu.setText(quName[which]);
				quId = quNum[which];
				quDialog.dismiss();
			}
		});

		quDialog = quBuilder.create();
		quDialog.show();
	}

	/**
	 * Choosing a city rebuilds the district arrays from that city and preselects its first
	 * district. With no districts it clears the label and sets quId to an empty string; quList
	 * stays an empty list, so the district row still opens an empty dialog.
	 */
	private void showShiDialog() {
		AlertDialog.Builder shiBuilder = new AlertDialog.Builder(ApplyToMallActivity.this);
		shiBuilder.setTitle("选择市");
		shiBuilder.setItems(shiName, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_shi.setText(shiName[which]);
				shiId = shiNum[which];
				/*************************** 区域选择 ***********************************/
				quList = shiList.get(which).getRegion();
				quName = new String[quList.size()];
				quNum = new String[quList.size()];
				for (int j = 0; j < quList.size(); j++) {
					quName[j] = quList.get(j).getArea_name();
					quNum[j] = quList.get(j).getArea_id();
				}

				if (quName.length > 0) {
					tv_qu.setText(quName[0]);
					quId = quNum[0];
				} else {
					tv_qu.setText("");
					quId = "";
				}

				shiDialog.dismiss();
			}
		});

		shiDialog = shiBuilder.create();
		shiDialog.show();
	}

	/**
	 * Choosing a province rebuilds the city arrays and preselects the first city and its first
	 * district. This expects every province to have at least one city, since index 0 is read
	 * without a check.
	 */
	private void showShengDialog() {
		AlertDialog.Builder shengBuilder = new AlertDialog.Builder(ApplyToMallActivity.this);
		shengBuilder.setTitle("选择省");
		shengBuilder.setItems(shengName, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_sheng.setText(shengName[which]);
				shengId = shengNum[which];
				shiList = provinceList.get(which).getCity();
				shiName = new String[shiList.size()];
				shiNum = new String[shiList.size()];
				for (int i = 0; i < shiList.size(); i++) {
					shiName[i] = shiList.get(i).getArea_name();
					shiNum[i] = shiList.get(i).getArea_id();
				}

				/*************************** 市县选择 ***********************************/

				tv_shi.setText(shiName[0]);
				shiId = shiNum[0];

				if (shiList.get(0).getRegion().size() > 0) {
					tv_qu.setText(shiList.get(0).getRegion().get(0).getArea_name());
					quId = shiList.get(0).getRegion().get(0).getArea_id();

					/*************************** 区域选择 ***********************************/
					quList = shiList.get(0).getRegion();
					quName = new String[quList.size()];
					quNum = new String[quList.size()];
					for (int i = 0; i < quList.size(); i++) {
						quName[i] = quList.get(i).getArea_name();
						quNum[i] = quList.get(i).getArea_id();
					}
					tv_qu.setText(quName[0]);
					quId = quNum[0];

				} else {
					tv_qu.setText("");
					quId = "";
					// With no districts, quList is set to null so the district row does nothing
					// until a city with districts is chosen.
					quList = null;
				}

				shengDialog.dismiss();
			}
		});

		shengDialog = shengBuilder.create();
		shengDialog.show();
	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * The value "1" means an application is under review: the button text changes and submitting
	 * is blocked. This expects a current member to exist, since its info is read without a null
	 * check.
	 */
	private void checkApplyStatus(){
		String store_audit = MemberInfoManager.getInstance().getCurrentMemberInfo().getStore_audit();
		if("1".equals(store_audit)){
			btn_confirm.setText("资料审核中");
			alreadyApplied = true;
			showShortToast("资料审核中");
		}
	}

}
