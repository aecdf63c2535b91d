/*
 * Lets a store owner view and edit the store's area, address, phone, avatar and up to five banner
 * images. On create it loads province, city and region data from assets, then fetches the current
 * store info from the server and fills the views with it. Each image slot keeps an ImageItem in
 * its view tag. A server-loaded image holds only its URL there, while a picked or captured image
 * also holds a local path, and only images with a local path are uploaded. Province, city and
 * region pickers cascade through the shared list, name and id fields, and the confirm button
 * validates the form before sending it as a multipart request.
 */
package com.meltazo.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybezo.R;
import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseReq;
import com.meltazo.bean.req.DelMallBannerReq;
import com.meltazo.bean.req.EditStoreInfoReq;
import com.meltazo.bean.resp.DelMallBannerResp;
import com.meltazo.bean.resp.EditStoreInfoResp;
import com.meltazo.bean.resp.GetStoreInfoResp;
import com.meltazo.entity.City;
import com.meltazo.entity.ItemForStoreList;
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
import com.meltazo.view.SelectPicPopupWindow;
import com.meltazo.widget.TitleBar;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
@Deprecated
public class ManageStoreInfoActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String TAG = "ManageStoreInfoActivity";
	/**
	 * Compared against the lower-cased image name, so both "http" and "https" values count as full
	 * URLs and get no prefix.
	 */
	private static final String HTTP = "http";

	// 控件
	private TextView tv_store_name;
	private TextView tv_region;
	private TextView tv_city;
	private TextView tv_province;
	private EditText et_detailed_address;
	private EditText et_contact_phone;
	private Button btn_confirm;

	private ImageView iv_avatar;
	/**
	 * The image slot the photo dialog acts on. onClick sets it before showDialog, and setImageItem
	 * and the delete handler read it later, after the dialog or camera returns.
	 */
	private ImageView currentUpdateImageView;
	/**
	 * List order gives the banner number: index 0 is banner 1, so bannerList.indexOf(view) + 1 is
	 * the number sent to the server and used in the setBanner_N name.
	 */
	private List<ImageView> bannerList;

	// 弹框的控件
	private Button btn_camera;
	private Button btn_cancel;
	private Button btn_select;
	private Button btn_delete;

	// 上传信息
	private String storeName;
	private String detailAddress;
	private String phone;
	/**
	 * Area ids sent to the server. An empty string means no region exists for the chosen city, and
	 * checkNull then rejects the form.
	 */
	private String regionId;
	private String cityId;
	private String provinceId;
	private String key;
	private String token;
	private String timestamp;

	private SelectPicPopupWindow popupWindow;
	private View view;
	private Root root;
	private List<Province> provinceList;
	private List<City> cityList;
	private List<Region> regionList;
	private ProgressDialog waitDialog;

	// 弹框
	private Dialog dialog;
	private Dialog upAccDialog;
	private AlertDialog deleteDialog;
	private Dialog provinceDialog;
	private Dialog cityDialog;
	private Dialog regionDialog;

	/**
	 * Parallel arrays: entry i of a name array and entry i of the matching number array describe
	 * the same area, and a picker's "which" index is used in both.
	 */
	private String[] provinceName;
	private String[] provinceNumber;
	private String[] cityName;
	private String[] cityNumber;
	private String[] regionName;
	private String[] regionNumber;

	// 异步请求
	private HttpMultipleEntityAsyncTask<EditStoreInfoResp> editAsyncTask;
	private HttpAsyncTask<GetStoreInfoResp> getStoreInfoAsyncTask;
	private HttpAsyncTask<DelMallBannerResp> delteAsyncTask;

	// 图片
	private int imageWidth = 0;
	private ImageLoader imageLoader;

	// 选择图片用
	private static int REQUEST_CODE_GALLERY = 1;
	private static int REQUEST_CODE_CAMERA = 2;
	private Uri imgUri;
	// 照相图片保存路径
	private String capturedImagePath = null;

	/**
	 * initData must run before getStoreInfo, because fillStoreInfo looks up the server's area ids
	 * in the arrays that initData builds.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_manage_store_info);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// With a scaledDensity of 2.0 this gives 136 pixels, and the cache height limit in
		// initImageLoader becomes 102.
		imageWidth = (int) (metrics.scaledDensity * 68);
		initImageLoader();
		initViews();
		initData();
		getStoreInfo();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (editAsyncTask != null) {
			editAsyncTask.cancel();
			editAsyncTask = null;
		}
		if (getStoreInfoAsyncTask != null) {
			getStoreInfoAsyncTask.cancel();
			getStoreInfoAsyncTask = null;
		}
	}

	/**
	 * Opens the system gallery picker. The chosen image comes back in onActivityResult under
	 * REQUEST_CODE_GALLERY.
	 */
	public void gllary() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI); // 调用android的图库
		startActivityForResult(intent, REQUEST_CODE_GALLERY);
	}

	/**
	 * If the output file cannot be created, the method returns without starting the camera and
	 * capturedImagePath keeps its old value.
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

		// 生成uri
		Uri uri = Uri.fromFile(file);
		// 相机会把照片写入该文件
		capturedImagePath = file.getAbsolutePath();
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(openCameraIntent, REQUEST_CODE_CAMERA);
	}

	/**
	 * Both branches do the same thing: shrink and compress the image, save it under a new name,
	 * then put it into currentUpdateImageView. Results other than RESULT_OK are ignored, so the
	 * slot stays as it was.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String fileName;
		Bitmap smallerImage;
		String path;
		super.onActivityResult(requestCode, resultCode, data);

		// 来自图库
		if (requestCode == REQUEST_CODE_GALLERY) {
			if (resultCode == RESULT_OK) {
				// The current time in milliseconds is used as the saved file name, so each pick
				// produces a new file.
				fileName = String.valueOf(System.currentTimeMillis());
				imgUri = data.getData();
				String originalPath = FileUtils.getPath(this, imgUri);
				Log.d(TAG, originalPath);
				// 小图压缩
				smallerImage = PicOperation.getMicroImage(originalPath, 800);
				smallerImage = PicOperation.compressImage(smallerImage);
				// 保存到SD卡
				path = FileUtils.saveBitmap(smallerImage, fileName);
				setImageItem(smallerImage, path);
			}
		} else if (requestCode == REQUEST_CODE_CAMERA) {
			if (resultCode == RESULT_OK) {
				fileName = String.valueOf(System.currentTimeMillis());
				Log.d(TAG, capturedImagePath);
				smallerImage = PicOperation.getMicroImage(capturedImagePath, 800);
				smallerImage = PicOperation.compressImage(smallerImage);
				// 保存到SD卡
				path = FileUtils.saveBitmap(smallerImage, fileName);
				setImageItem(smallerImage, path);
			}
		}
	}

	/**
	 * Wraps the processed bitmap and its saved path in a new ImageItem, shows the bitmap, and
	 * stores the item in the view tag. getFileFromImageView later reads that tag for the upload.
	 */
	private void setImageItem(Bitmap bm, String path) {
		ImageItem takePhoto = new ImageItem();
		takePhoto.setBitmap(bm);
		takePhoto.setImagePath(path);
		currentUpdateImageView.setImageBitmap(bm);
		// The server URL of the image being replaced is carried over. The slot then still counts
		// as stored on the server, so deleting it later still sends a delete request.
		if (currentUpdateImageView.getTag() != null) {
			String oldUrlOnServer = ((ImageItem) currentUpdateImageView.getTag()).getImageUrl();
			takePhoto.setImageUrl(oldUrlOnServer);
		}
		currentUpdateImageView.setTag(takePhoto);
	}

	/**
	 * Builds a fresh bottom sheet each time it is called, with camera, gallery, cancel and an
	 * optional delete action, all aimed at currentUpdateImageView.
	 */
	private void showDialog() {
		view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null); // 获取布局
		btn_camera = (Button) view.findViewById(R.id.btn_camera);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_select = (Button) view.findViewById(R.id.btn_select);
		btn_delete = (Button) view.findViewById(R.id.btn_delete);

		// 删除按钮
		if (currentUpdateImageView == iv_avatar
				|| currentUpdateImageView.getTag() == null) {
			btn_delete.setVisibility(View.GONE);
		} else {
			btn_delete.setVisibility(View.VISIBLE);
			btn_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The confirm dialog is built once and reused. Its handler reads
					// currentUpdateImageView when clicked, so it always acts on the slot chosen
					// last.
					if (deleteDialog == null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ManageStoreInfoActivity.this);
						builder.setTitle("提示")
								.setMessage("确定删除图片？")
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// Only images that came from the server (URL set)
												// need a server delete. For example, the third
												// banner view sends "3". A locally picked image is
												// simply cleared.
												if (((ImageItem) currentUpdateImageView.getTag()).getImageUrl() != null) {
													// 向服务器发delete请求
													deleteMallBanner(Integer
															.toString(bannerList
																	.indexOf(currentUpdateImageView) + 1));
												}
												// 修改界面
												currentUpdateImageView
														.setTag(null);
												currentUpdateImageView
														.setImageResource(R.drawable.icon_addpic_unfocused);
											}
										})
								.setNegativeButton(
										"取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
						deleteDialog = builder.create();
					}
					deleteDialog.show();
				}
			});
		}

		// 从图库选择上传
		btn_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				gllary();
			}
		});

		// 拍照上传
		btn_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				photo();
			}
		});

		// 取消
		btn_cancel
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(ManageStoreInfoActivity.this,
								getResources().getString(R.string.str_cancel),
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				});
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// A y offset equal to the display height places the sheet at the bottom of the screen.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 * Fills the province name and id arrays from the bundled area data. Each city and region array
	 * is built later, when a parent area is picked or loaded.
	 */
	private void initData() {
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
	 * Collects the five banner views in order and routes every tap on an image, area label or
	 * button to this activity's onClick.
	 */
	private void initViews() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.tb_manage_store_info);
		titleBar.setLeftButton(R.drawable.ic_title_back, this);
		titleBar.setTitleText(R.string.str_manage_store_info);
		iv_avatar = (ImageView) findViewById(R.id.iv_manage_store_avatar);
		ImageView iv_banner1 = (ImageView) findViewById(R.id.banner1);
		ImageView iv_banner2 = (ImageView) findViewById(R.id.banner2);
		ImageView iv_banner3 = (ImageView) findViewById(R.id.banner3);
		ImageView iv_banner4 = (ImageView) findViewById(R.id.banner4);
		ImageView iv_banner5 = (ImageView) findViewById(R.id.banner5);

		bannerList = new ArrayList<ImageView>();
		bannerList.add(iv_banner1);
		bannerList.add(iv_banner2);
		bannerList.add(iv_banner3);
		bannerList.add(iv_banner4);
		bannerList.add(iv_banner5);

		tv_province = (TextView) findViewById(R.id.tv_province);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_region = (TextView) findViewById(R.id.tv_region);
		tv_store_name = (TextView) findViewById(R.id.tv_store_name);

		et_detailed_address = (EditText) findViewById(R.id.et_detailed_address);
		et_contact_phone = (EditText) findViewById(R.id.et_contact_phone);

		btn_confirm = (Button) findViewById(R.id.btn_confirm);

		iv_avatar.setOnClickListener(this);
		for (ImageView iv : bannerList) {
			iv.setOnClickListener(this);
		}
		tv_province.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		tv_region.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			boolean check = checkNull();
			if (check) {
				submitEditStoreInfo();
			}
			break;

		case R.id.tv_province:
			showProvinceDialog();
			break;

		case R.id.tv_city:
			if (cityList != null) {
				showCityDialog();
			}
			break;

		case R.id.tv_region:
			if (regionList != null) {
				showRegionDialog();
			}
			break;

		case R.id.iv_manage_store_avatar:
			// The tapped view becomes the target of the photo dialog and of any image that comes
			// back from it.
			currentUpdateImageView = (ImageView) v;
			showDialog();
			break;

		case R.id.banner1:
		case R.id.banner2:
		case R.id.banner3:
		case R.id.banner4:
		case R.id.banner5:
			currentUpdateImageView = (ImageView) v;
			showDialog();
			break;

		case R.id.btn_titlebar_left:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Checks the form in order: address, phone, all three area ids, then avatar. The first failure
	 * shows a toast and returns false. Address and phone are stored in their fields only after
	 * they pass.
	 */
	private boolean checkNull() {
		if (et_detailed_address.getText() == null
				|| et_detailed_address.getText().toString().trim().length() < 1) {
			Toast.makeText(this, getString(R.string.str_detailed_address_hint),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		detailAddress = et_detailed_address.getText().toString().trim();

		if (et_contact_phone.getText() == null
				|| et_contact_phone.getText().toString().trim().length() < 1) {
			Toast.makeText(this, getString(R.string.str_contact_phone_hint),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		phone = et_contact_phone.getText().toString().trim();

		if (StringUtils.isEmpty(provinceId) || StringUtils.isEmpty(cityId)
				|| StringUtils.isEmpty(regionId)) {
			Toast.makeText(this, "请选择完整的省市区信息", Toast.LENGTH_SHORT).show();
			return false;
		}

		// The avatar tag is set either by the loaded store info (URL) or by a newly picked image,
		// so either one satisfies the check.
		if (iv_avatar.getTag() == null) {
			Toast.makeText(this, getString(R.string.str_manage_store_info_avatar_hint),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * Shows the regions of the city picked last. Picking one sets the label and regionId from the
	 * same index.
	 */
	private void showRegionDialog() {
		AlertDialog.Builder quBuilder = new AlertDialog.Builder(this);
		quBuilder.setTitle("选择区");
		quBuilder.setItems(regionName, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				tv_region.setText(regionName[which]);
				regionId = regionNumber[which];
				regionDialog.dismiss();
			}
		});
		regionDialog = quBuilder.create();
		regionDialog.show();
	}

	/**
	 * Picking a city rebuilds the region arrays for that city and preselects its first region, so
	 * the three ids stay consistent without opening the region picker.
	 */
	private void showCityDialog() {
		AlertDialog.Builder shiBuilder = new AlertDialog.Builder(this);
		shiBuilder.setTitle("选择市");
		shiBuilder.setItems(cityName, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_city.setText(cityName[which]);
				cityId = cityNumber[which];
				regionList = cityList.get(which).getRegion();
				regionName = new String[regionList.size()];
				regionNumber = new String[regionList.size()];
				for (int i = 0; i < regionList.size(); i++) {
					regionName[i] = regionList.get(i).getArea_name();
					regionNumber[i] = regionList.get(i).getArea_id();
				}
				// A city with no regions clears the region label and sets regionId to "", which
				// checkNull then rejects.
				if (regionName.length > 0) {
					tv_region.setText(regionName[0]);
					regionId = regionNumber[0];
				} else {
					tv_region.setText("");
					regionId = "";
				}

				cityDialog.dismiss();
			}
		});
		cityDialog = shiBuilder.create();
		cityDialog.show();
	}

	/**
	 * Picking a province rebuilds the city arrays and preselects the first city and, when it has
	 * any, that city's first region.
	 */
	private void showProvinceDialog() {
		AlertDialog.Builder shengBuilder = new AlertDialog.Builder(this);
		shengBuilder.setTitle("选择省");
		// 给省对话框的列表条目赋值，并且指定条目点击事件
		shengBuilder.setItems(provinceName, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_province.setText(provinceName[which]);
				provinceId = provinceNumber[which];
				cityList = provinceList.get(which).getCity();
				cityName = new String[cityList.size()];
				cityNumber = new String[cityList.size()];
				for (int i = 0; i < cityList.size(); i++) {
					cityName[i] = cityList.get(i).getArea_name();
					cityNumber[i] = cityList.get(i).getArea_id();
				}
				// Index 0 is read without a size check, so each province in the area data is
				// expected to have at least one city.
				tv_city.setText(cityName[0]);
				cityId = cityNumber[0];
				if (cityList.get(0).getRegion().size() > 0) {
					tv_region.setText(cityList.get(0).getRegion().get(0).getArea_name());
					regionId = cityList.get(0).getRegion().get(0).getArea_id();
					regionList = cityList.get(0).getRegion();
					regionName = new String[regionList.size()];
					regionNumber = new String[regionList.size()];
					for (int i = 0; i < regionList.size(); i++) {
						regionName[i] = regionList.get(i).getArea_name();
						regionNumber[i] = regionList.get(i).getArea_id();
					}
					tv_region.setText(regionName[0]);
					regionId = regionNumber[0];
				} else {
					// 如果区为空，则区设置为空；否则cityList.get(0).getRegion()为空时程序运行出错
					tv_region.setText("");
					regionId = "";
					// With regionList null, the region label ignores taps until a city that has
					// regions is picked.
					regionList = null;
				}
				provinceDialog.dismiss();
			}
		});
		// 显示省对话框
		provinceDialog = shengBuilder.create();
		provinceDialog.show();
	}

	/**
	 * Returns a file only for images picked or captured on the device. Server-loaded images carry
	 * no path and give null, so they are not uploaded again.
	 */
	private File getFileFromImageView(ImageView iv) {
		if (iv.getTag() != null) {
			ImageItem imageItem = (ImageItem) iv.getTag();
			if (imageItem.getImagePath() != null) {
				return new File(imageItem.getImagePath());
			}
		}
		return null;
	}

	// 提交编辑店铺信息
	private void submitEditStoreInfo() {
		// Every request here sends the same three values: the current timestamp, a token derived
		// from that timestamp, and the logged-in member's key.
		long timestamp = PublicUtils.getCurrentTimestamp();
		String token = PublicUtils.getToken(timestamp);
		String key = MemberInfoManager.getInstance().getCurrentMemberKey();
		EditStoreInfoReq editStoreInfoReq = new EditStoreInfoReq(timestamp,
				token, key);
		editStoreInfoReq.setRegion_id(regionId); // 必须
		editStoreInfoReq.setProvince_id(provinceId); // 必须
		editStoreInfoReq.setCity_id(cityId); // 必须
		editStoreInfoReq.setStore_phone(phone); // 必须
		editStoreInfoReq.setStore_address(detailAddress); // 必须

		// May be null when the avatar came from the server. The request object then gets a null
		// avatar file.
		File avatarFile = getFileFromImageView(iv_avatar);
		editStoreInfoReq.setStore_avatar(avatarFile);

		// 通过反射调用 setBanner_1 ~ setBanner_5
		for (int i = 0; i < bannerList.size(); i++) {
			ImageView bannerView = bannerList.get(i);
			File bannerFile = getFileFromImageView(bannerView);
			if (bannerFile != null) {
				try {
					Method method = editStoreInfoReq.getClass().getDeclaredMethod(
							"setBanner_" + (i + 1), File.class);
					method.invoke(editStoreInfoReq, bannerFile);
				} catch (NoSuchMethodException e) {
					Log.e(TAG, "set banner fail", e);
				} catch (InvocationTargetException e) {
					Log.e(TAG, "set banner fail", e);
				} catch (IllegalAccessException e) {
					Log.e(TAG, "set banner fail", e);
				}
			}
		}

		// A previous edit still running is cancelled and its wait dialog closed before a new one
		// replaces both.
		if (editAsyncTask != null) {
			editAsyncTask.cancel();
			waitDialog.dismiss();
		}
		waitDialog = ProgressDialog.show(ManageStoreInfoActivity.this, "提示", "请稍候");
		editAsyncTask = new HttpMultipleEntityAsyncTask<EditStoreInfoResp>();
		HttpMultipleEntityAsyncTask.Callback<EditStoreInfoResp> callback = new HttpMultipleEntityAsyncTask.Callback<EditStoreInfoResp>() {

			@Override
			public void onPreExecute() {

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onResult(AsyncTask task,
					EditStoreInfoResp editStoreInfoResp) {
				waitDialog.dismiss();
				if (editStoreInfoResp == null) {
					showShortToast(R.string.error_msg);
				} else {
					// datas is either a plain message string or an object. The object is turned
					// back into JSON and read as BaseData so its error and msg fields can be
					// reached.
					Object object = editStoreInfoResp.getDatas();
					if (object == null) {
						showShortToast("无提示信息");
					} else {
						String dialogMsg = null;
						if (object instanceof String) {
							dialogMsg = object.toString();
						} else {
							String json = new Gson().toJson(object);
							BaseData datas = new Gson().fromJson(json,
									BaseData.class);
							// An error takes precedence over msg. If both are empty, the dialog is
							// shown with a null message.
							if (!StringUtils.isEmpty(datas.getError())) {
								dialogMsg = datas.getError();
							} else if (!StringUtils.isEmpty(datas.getMsg())) {
								dialogMsg = datas.getMsg();
							}
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ManageStoreInfoActivity.this);
						builder.setTitle("提示");
						builder.setMessage(dialogMsg);

						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface arg0,
											int arg1) {
										arg0.dismiss();
									}
								});
						upAccDialog = builder.create();
						upAccDialog.show();
					}
				}
			}

			@Override
			public void onCanceled(AsyncTask task) {
			}
		};
		editAsyncTask.execute("https://mall.example//m/index.php?act=store&op=lbs_edit",
				editStoreInfoReq, EditStoreInfoResp.class, callback);
		addTask(editAsyncTask.getTask());
	}

	// 获取店铺信息
	private void getStoreInfo() {
		// Loads the current store record. A server-side error is shown in a dialog. Otherwise the
		// data goes to fillStoreInfo, which also sets the area ids and image tags that checkNull
		// and the submit depend on.
		long timestamp = PublicUtils.getCurrentTimestamp();
		String token = PublicUtils.getToken(timestamp);
		String key = MemberInfoManager.getInstance().getCurrentMemberKey();
		BaseReq baseReq = new BaseReq(timestamp, token, key);
		getStoreInfoAsyncTask = new HttpAsyncTask<GetStoreInfoResp>();
		waitDialog = ProgressDialog.show(ManageStoreInfoActivity.this, "提示",
				"请稍候");
		getStoreInfoAsyncTask.execute("https://mall.example//m/index.php?act=store&op=info",
				baseReq,
				GetStoreInfoResp.class,
				new HttpAsyncTask.Callback<GetStoreInfoResp>() {
					@Override
					public void onPreExecute() {
					}

					@Override
					public void onCanceled(AsyncTask task) {
					}

					@Override
					public void onResult(AsyncTask task,
							GetStoreInfoResp getStoreInfoResp) {
						waitDialog.dismiss();
						if (getStoreInfoResp == null
								|| getStoreInfoResp.getDatas() == null) {
							showShortToast(R.string.error_msg);
						} else {
							GetStoreInfoResp.GetStoreInfoData datas = getStoreInfoResp
									.getDatas();
							if (!StringUtils.isEmpty(datas.getError())) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										ManageStoreInfoActivity.this);
								builder.setTitle("提示")
										.setMessage(datas.getError())
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});
								upAccDialog = builder.create();
								upAccDialog.show();
							} else {
								fillStoreInfo(datas.getStoreInfo());
							}
						}
					}
				});
		addTask(getStoreInfoAsyncTask.getTask());
	}

	// 删除商城轮播图
	private void deleteMallBanner(String number) {
		long timestamp = PublicUtils.getCurrentTimestamp();
		String token = PublicUtils.getToken(timestamp);
		String key = MemberInfoManager.getInstance().getCurrentMemberKey();
		DelMallBannerReq delMallBannerReq = new DelMallBannerReq(timestamp,
				token, key);
		delMallBannerReq.setBanner_num(number);
		if (delteAsyncTask != null) {
			delteAsyncTask.cancel();
		}
		showLoadingDialog();
		delteAsyncTask = new HttpAsyncTask<DelMallBannerResp>();
		delteAsyncTask
				.execute("https://mall.example//m/index.php?act=store&op=del_image",
						delMallBannerReq, DelMallBannerResp.class,
						new HttpAsyncTask.Callback<DelMallBannerResp>() {
							@Override
							public void onPreExecute() {
							}

							@Override
							public void onCanceled(AsyncTask task) {
								removeTask(task);
							}

							@Override
							public void onResult(AsyncTask task,
									DelMallBannerResp delMallBannerResp) {
								removeTask(task);
								dismissLoadingDialog();
								if (delMallBannerResp == null) {
									showShortToast(R.string.error_msg);
								} else {
									BaseData baseData = delMallBannerResp
											.getDatas();
									if (baseData == null) {
										Log.e(TAG, "删除操作服务器无返回结果");
									} else {
										// Unlike the edit response, msg is shown before error
										// here.
										if (!StringUtils.isEmpty(baseData.getMsg())) {
											showShortToast(baseData.getMsg());
										} else if (!StringUtils.isEmpty(baseData
												.getError())) {
											showShortToast(baseData.getError());
										}
									}
								}
							}
						});
		addTask(delteAsyncTask.getTask());
	}

	// 将Json数据填充至view中
	private void fillStoreInfo(Object object) {
		if (object != null) {
			// 将json数据变成ItemForStoreList类
			Gson gson = new Gson();
			// The response holds a generic object. Turning it into JSON and back gives a typed
			// ItemForStoreList with direct field access.
			String json = gson.toJson(object);
			ItemForStoreList itemForStoreList = gson.fromJson(json,
					ItemForStoreList.class);
			// 省份
			provinceId = itemForStoreList.province_id;
			if (!StringUtils.isEmpty(provinceId)) {
				int provinceNum = provinceNumber.length;
				int curProvinceNum = 0;
				// If the id is not found, curProvinceNum stays 0. The label keeps its old text and
				// the city list comes from the first province.
				for (int i = 0; i < provinceNum; i++) {
					if (provinceNumber[i].equals(provinceId)) {
						tv_province.setText(provinceName[i]);
						curProvinceNum = i;
						break;
					}
				}
				// 城市
				cityList = provinceList.get(curProvinceNum).getCity();
				cityName = new String[cityList.size()];
				cityNumber = new String[cityList.size()];
				for (int i = 0; i < cityList.size(); i++) {
					cityName[i] = cityList.get(i).getArea_name();
					cityNumber[i] = cityList.get(i).getArea_id();
				}
				// The city and region lookups follow the same pattern: on no match, index 0
				// supplies the next list, and the region label is set only on an exact id match.
				cityId = itemForStoreList.city_id;
				int curCityNum = 0;
				int cityNum = cityNumber.length;
				if (!StringUtils.isEmpty(cityId)) {
					for (int i = 0; i < cityNum; i++) {
						if (cityNumber[i].equals(cityId)) {
							tv_city.setText(cityName[i]);
							curCityNum = i;
							break;
						}
					}
					// 区县
					regionList = cityList.get(curCityNum).getRegion();
					regionName = new String[regionList.size()];
					regionNumber = new String[regionList.size()];
					for (int i = 0; i < regionList.size(); i++) {
						regionName[i] = regionList.get(i).getArea_name();
						regionNumber[i] = regionList.get(i).getArea_id();
					}
					regionId = itemForStoreList.region_id;
					int quxian = regionNumber.length;
					if (!StringUtils.isEmpty(regionId)) {
						for (int i = 0; i < quxian; i++) {
							if (regionNumber[i].equals(regionId)) {
								tv_region.setText(regionName[i]);
								break;
							}
						}
					}
				}
			}
				// 店铺电话
				phone = itemForStoreList.store_phone;
				if (!StringUtils.isEmpty(phone)) {
					et_contact_phone.setText(phone);
				}
				// 详细地址
				detailAddress = itemForStoreList.store_address;
				if (!StringUtils.isEmpty(detailAddress)) {
					et_detailed_address.setText(detailAddress);
				}
				// 店铺头像和轮播图
				String store_avatar = itemForStoreList.store_avatar;
				if (!StringUtils.isEmpty(store_avatar)) {
					// A bare file name gets the upload base prefix. A value starting with http or
					// https is used as is.
					if (!store_avatar.toLowerCase().startsWith(HTTP)) {
						store_avatar = "http://mall.example//data/upload/m/store_joinin/"
								+ store_avatar;
					}
					imageLoader.displayImage(store_avatar, iv_avatar,
							mImageLoadingListener);
					// 将url保存到tag中
					ImageItem imageItem = new ImageItem();
					imageItem.setImageUrl(store_avatar);
					iv_avatar.setTag(imageItem);
				}
				String banner_1 = itemForStoreList.banner_1;
				if (!StringUtils.isEmpty(banner_1)) {
					if (!banner_1.toLowerCase().startsWith(HTTP)) {
						banner_1 = "http://mall.example//data/upload/m/store_joinin/"
								+ banner_1;
					}
					imageLoader.displayImage(banner_1, bannerList.get(0),
							mImageLoadingListener);
					// 将url保存到tag中
					ImageItem imageItem = new ImageItem();
					imageItem.setImageUrl(banner_1);
					bannerList.get(0).setTag(imageItem);
				}
				String banner_2 = itemForStoreList.banner_2;
				if (!StringUtils.isEmpty(banner_2)) {
					if (!banner_2.toLowerCase().startsWith(HTTP)) {
						banner_2 = "http://mall.example//data/upload/m/store_joinin/"
								+ banner_2;
					}
					imageLoader.displayImage(banner_2, bannerList.get(1),
							mImageLoadingListener);
					// 将url保存到tag中
					ImageItem imageItem = new ImageItem();
					imageItem.setImageUrl(banner_2);
					bannerList.get(1).setTag(imageItem);
				}
				String banner_3 = itemForStoreList.banner_3;
				if (!StringUtils.isEmpty(banner_3)) {
					if (!banner_3.toLowerCase().startsWith(HTTP)) {
						banner_3 = "http://mall.example//data/upload/m/store_joinin/"
								+ banner_3;
					}
					imageLoader.displayImage(banner_3, bannerList.get(2),
							mImageLoadingListener);
					// 将url保存到tag中
					ImageItem imageItem = new ImageItem();
					imageItem.setImageUrl(banner_3);
					bannerList.get(2).setTag(imageItem);
				}
				String banner_4 = itemForStoreList.banner_4;
				if (!StringUtils.isEmpty(banner_4)) {
					if (!banner_4.toLowerCase().startsWith(HTTP)) {
						banner_4 = "http://mall.example//data/upload/m/store_joinin/"
								+ banner_4;
					}
					imageLoader.displayImage(banner_4, bannerList.get(3),
							mImageLoadingListener);
					// 将url保存到tag中
					ImageItem imageItem = new ImageItem();
					imageItem.setImageUrl(banner_4);
					bannerList.get(3).setTag(imageItem);
				}
				String banner_5 = itemForStoreList.banner_5;
				if (!StringUtils.isEmpty(banner_5)) {
					if (!banner_5.toLowerCase().startsWith(HTTP)) {
						banner_5 = "http://mall.example//data/upload/m/store_joinin/"
								+ banner_5;
					}
					imageLoader.displayImage(banner_5, bannerList.get(4),
							mImageLoadingListener);
					// 将url保存到tag中
					ImageItem imageItem = new ImageItem();
					imageItem.setImageUrl(banner_5);
					bannerList.get(4).setTag(imageItem);
				}
		}
	}

	/**
	 * Builds the shared ImageLoader setup. Images are cached on disk but not in memory, decoded in
	 * ARGB_8888, and faded in over 100 ms.
	 */
	private void initImageLoader() {
		// UniversalImageLoader
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new FadeInBitmapDisplayer(100)).build(); // 构建完成

		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				this)
				.memoryCacheExtraOptions(imageWidth, (int) (imageWidth * 0.75))
				// max width, max height，即保存的每个缓存文件的最大长宽
				.threadPoolSize(6)
				// 线程池内加载的数量
				.memoryCacheSize(1024 / 2)
				.denyCacheImageMultipleSizesInMemory().defaultDisplayImageOptions(options)
				.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(configuration);
	}

	private void displayDefaultImage(View view) {
		((ImageView) view).setImageResource(R.drawable.icon_addpic_unfocused);
	}

	/**
	 * Created when the activity is constructed, so it is ready before fillStoreInfo starts any
	 * image load.
	 */
	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			// 加载失败显示默认的图片
			displayDefaultImage(view);
			String message = null;
			// Each failure type only writes its message to the log. Nothing is shown to the user
			// besides the placeholder.
			switch (failReason.getType()) {
			case IO_ERROR:
				message = "本地缓存失败";
				Log.e(TAG, message);
				break;
			case DECODING_ERROR:
				message = "解析出错";
				Log.e(TAG, message);
				break;

			case NETWORK_DENIED:
				message = "网络连接失败";
				Log.e(TAG, message);
				break;

			case OUT_OF_MEMORY:
				message = "内存不足";
				Log.e(TAG, message);
				break;

			case UNKNOWN:
				message = "加载失败";
				Log.e(TAG, message);
				return;
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			// 取消加载显示默认的图片
			displayDefaultImage(view);
		}
	};

}
