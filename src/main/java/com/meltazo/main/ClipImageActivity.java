/*
 * Crops a chosen picture and uploads it as the member avatar. onCreate loads the image named by
 * the "uri" extra into ClipImageLayout; the confirm button clips and compresses it, saves it as a
 * PNG under a "myphoto" cache folder and starts uploadImageTask on a new thread. That task posts
 * the file with key, timestamp, token and pixel size as a multipart request and reports back
 * through handler, which runs on the main thread. On success the stored login result gets the new
 * avatar URL, any onUpImageComplete listener is told, and the activity finishes with result code 6
 * and the URL under "url".
 */
package com.meltazo.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.cybezo.R;
import com.meltazo.entity.ResultForLogin;
import com.meltazo.entity.ResultForUploadImage;
import com.meltazo.utils.PicOperation;
import com.meltazo.utils.util;
import com.meltazo.view.ClipImageLayout;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ClipImageActivity extends BaseActivity {
	private ClipImageLayout clipImageLayout;
	private Button btn_confirm;
	private ProgressDialog progressDialog;
	private AlertDialog dialog;
	/**
	 * Optional; set through setonUpImageListener and called only after a successful upload.
	 */
	private onUpImageComplete upImageComplete;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		// Expected to hold a URI string; it is parsed and handed to the crop view before any
		// click.
		String uri = intent.getStringExtra("uri");
		Uri imageuri = Uri.parse(uri);
		setContentView(R.layout.activity_clipimage);
		clipImageLayout = (ClipImageLayout) findViewById(R.id.ci_clipImageLayout);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		clipImageLayout.setImage(imageuri);
		
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// The progress dialog stays up until handler or the catch block below dismisses
				// it, so every path after this must reach one of those.
				showProgressDialog();
				Bitmap bitmap = clipImageLayout.clip();
				// PicOperation.comp runs on the clipped bitmap before saving; its output is what
				// gets written and later measured.
				bitmap = PicOperation.comp(bitmap);
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.toByteArray();
				
				Uri imgCropUri = null;
				String root = null;
				// External cache is used when storage is mounted, otherwise the internal cache;
				// either way the file goes under root/myphoto.
				if (Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED)) {
					root = getExternalCacheDir().getPath();
					Log.e("MeFragment", "存储卡可用");
				}else if (!Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED)) {
					root=getCacheDir().getPath();
					Log.e("MeFragment", "存储卡不可用");
				}	 
				
				// Named by the current millisecond time, so each confirm normally writes a new
				// file.
				String imagename = root+"/myphoto/"+System.currentTimeMillis()+".png";
				File dir = new File(root, "myphoto");
				if (!dir.exists()&&!dir.isDirectory()) {
					 dir.mkdir();
					 Log.e("MeFragment", "文件夹不存在，文件夹创建成功");
				}else{
					Log.e("MeFragment", "文件夹已存在");
				}
				File imageFile = new File(imagename);
				// Only warns; the write below still goes ahead and overwrites the file.
				if (imageFile.exists()) {
					Toast.makeText(ClipImageActivity.this, "文件已存在",Toast.LENGTH_SHORT).show();
				}
				try {
					FileOutputStream fos = new FileOutputStream(imageFile);
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
					fos.close();
					Log.e("ClipImageActivity", "已经保存");
					
					imgCropUri = Uri.fromFile(imageFile);
					Log.e("ClipImageActivity","获取到截取后图片uri:" + imgCropUri);
					
					Log.e("ClipImageActivity", "开始上传图片");
					
					String key=util.getKey(ClipImageActivity.this);
					String timestamp = String.valueOf(util.toUnix(new java.util.Date()));
					String token = util.getToken(timestamp);
					
					// The task's constructor decodes the saved file on this thread to read width
					// and height, so a failed decode throws here and lands in the catch below.
					uploadImageTask upimage=new uploadImageTask(ClipImageActivity.this,imageFile, key, timestamp, token);
					new Thread(upimage).start();
				} catch (Exception e) {
					e.printStackTrace();
					progressDialog.dismiss();
					Toast.makeText(ClipImageActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});
	}
	
	 public interface onUpImageComplete {
         public void onComplete(String picUrl);
     }
	
	private void showProgressDialog() {
		progressDialog = ProgressDialog.show(this, "提示", "正在上传...");
		progressDialog.show();
	}
	
	public void setonUpImageListener(onUpImageComplete upImageComplete){
		this.upImageComplete = upImageComplete;
	}
	
	/**
	 * Created on the main thread without a Looper argument, so it binds to the main looper and may
	 * touch views; what 1 carries the response body, what 2 means any network or HTTP failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				String uploadresult = msg.obj.toString();
				Log.e("ClipImageActivity", "上传头像返回的结果" + uploadresult);
				Gson gson = new Gson();
				// A non-null error field in datas means the server rejected the upload even though
				// HTTP returned 200.
				ResultForUploadImage upresult = gson.fromJson(uploadresult,ResultForUploadImage.class);
				if (upresult.getDatas().getError()!=null) {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(ClipImageActivity.this)
					.setTitle("提示")
					.setMessage("上传失败")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							progressDialog.dismiss();
							// The OK button clears both dialogs and leaves without setting a
							// result, so the caller gets no "url" extra.
							dialog.dismiss();
							ClipImageActivity.this.finish();
						}
						
					});
					dialog = builder.create();
					dialog.show();
					
				} else {
					String picUrl = upresult.getDatas().getAvatar();
					Toast.makeText(ClipImageActivity.this, "上传头像成功", Toast.LENGTH_SHORT).show();
					ResultForLogin user=util.getUserFromSP(ClipImageActivity.this);
					// Updates the cached login result so other screens reading it show the new
					// avatar.
					user.getDatas().getMember_info().setMember_avatar(picUrl);
					util.saveUserToSP(ClipImageActivity.this, user);
					Log.e("ClipImageActivity", "将sp中的用户头像地址进行更新");
					
                    if(upImageComplete != null){
                            upImageComplete.onComplete(picUrl);
                    }
					
					
					Intent intent = new Intent();
					intent.putExtra("url", picUrl);
					// Result code 6 with the "url" extra is what the calling screen receives.
					ClipImageActivity.this.setResult(6, intent);
					progressDialog.dismiss();
					ClipImageActivity.this.finish();
					
				}
			} else if (msg.what == 2) {
				progressDialog.dismiss();
				Toast.makeText(ClipImageActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
			}
		}

	};
	
	/**
	 * Captures everything the request needs up front, so run touches no activity state except
	 * handler.
	 */
	class uploadImageTask implements Runnable{
		private Context context;
		private File file;
		private String key,timestamp,token;
		private Bitmap bitmap;
		private String width,height,path;
		private Uri uri;
		public uploadImageTask(Context context,File file,String key,String timestamp,String token){
			this.file=file;
			this.key=key;
			this.timestamp=timestamp;
			this.token=token;
			this.uri=Uri.fromFile(file);
			this.context=context;
			// Resolves the file URI back to a path before decoding it, to get the dimensions sent
			// with the upload.
			this.path=util.getRealFilePath(this.context, uri);
			
			bitmap = BitmapFactory.decodeFile(path);
			width=String.valueOf(bitmap.getWidth());
			height=String.valueOf(bitmap.getHeight());
			
		}
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			
			// A new client per upload; its connection manager is shut down in finally whatever the
			// outcome.
			HttpClient client = new DefaultHttpClient();
			 HttpPost post = new HttpPost(
					 "https://app.example//m/index.php?act=member_info&op=upload_avatar");
			try {	
				
				MultipartEntity mulEntity = new MultipartEntity();

				FileBody fileBody = new FileBody(file);

				StringBody ksb = new StringBody(key, Charset.forName("utf-8"));
				StringBody tsb = new StringBody(timestamp, Charset.forName("utf-8"));
				StringBody tokenb = new StringBody(token, Charset.forName("utf-8"));
				StringBody widthb=new StringBody(width, Charset.forName("utf-8"));
				StringBody heightb=new StringBody(height, Charset.forName("utf-8"));
				// The part names avatar, key, t, token, height and width form the request body;
				// renaming any of them changes what the server receives.
				mulEntity.addPart("avatar", fileBody);
				mulEntity.addPart("key", ksb);
				mulEntity.addPart("t", tsb);
				mulEntity.addPart("token", tokenb);
				mulEntity.addPart("height", heightb);
				mulEntity.addPart("width", widthb);
				post.setEntity(mulEntity);
				HttpResponse httpResponse = client.execute(post);
				// Only status 200 passes the body on; any other status, or an exception below,
				// sends message 2.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(httpResponse
							.getEntity());
					android.os.Message msg = new android.os.Message();
					msg.what = 1;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(2);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			} finally {
				client.getConnectionManager().shutdown();
			}	
		}
		
		}	
		
}
