/*
 * Static helpers for login state, gesture-password checks, image upload encoding, MD5 tokens and
 * content-URI paths. Most state lives in the private SharedPreferences file "data". There the
 * logged-in user is a Gson-serialised ResultForLogin under "user": getUserFromSP reads it back and
 * saveUserToSP writes it, so the refresh and update methods are read-modify-write cycles over that
 * one JSON string. Logout blanks those keys and also clears the separate "post_logon_data" file.
 * Images go from a file path through getSmallBitmap, a two-pass subsampled decode, to a Base64
 * JPEG string in bitmapToString.
 */
package com.meltazo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Base64;
import android.util.Log;

import com.meltazo.entity.Member_info;
import com.meltazo.entity.ResultForLogin;
import com.meltazo.main.LoginActivity;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 工具类
 *
 */
public class util {

	/**
	 * 更新sp中保存的user的手势密码
	 */
	public static void refreshHandPassword(Context context, String handmd5) {
		// This rewrites the whole stored user, so a user must already be saved; getUserFromSP
		// yields null when "user" is empty or missing.
		ResultForLogin user = getUserFromSP(context);
		user.getDatas().getMember_info().setMember_sign(handmd5);
		saveUserToSP(context,user);
	}

	public static boolean isHandPasswordRight(Context context, String handpassword) {
		// toMD5 gives lowercase hex, and the compare ignores case, so an uppercase stored hash
		// still matches. With nothing stored under "hpassword" the compare is against an empty
		// string, which a 32-character hash never equals.
		String handMd5=toMD5(handpassword);
		SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		String saved_hand_md5=sp.getString("hpassword", "");
		if (handMd5.equalsIgnoreCase(saved_hand_md5)){
			return true;
		}else {
			return false;
		}
	}

	/**
	 * 判断进入程序是否需要先输入手势密码
	 * @return true 需要，false不需要
	 */
	public static boolean isNeedCheckHandPassword(Context context) {
		// The result is true only when a user is stored, is_sign is exactly "1" and member_sign is
		// non-null; every other branch leaves it false.
		boolean isNeedCheckHandPassword=false;
		ResultForLogin user=util.getUserFromSP(context);
		if(user!=null){
			//判断用户是否登录
			if(user.getDatas().getMember_info().getIs_sign()==null){
				//用户未开启手势密码
				Log.e("util","用户已登录，但没开启手势密码，不需要验证手势密码");
			}else {
				if(user.getDatas().getMember_info().getIs_sign().equals("1")&&user.getDatas().getMember_info().getMember_sign()!=null){
					//用户设置过手势密码
					Log.e("util","用户已登录，设置过手势密码，需要验证手势密码");
					isNeedCheckHandPassword=true;
				}else {
					Log.e("util","用户已登录，但没设置过手势密码，不需要验证手势密码");
				}
			}
		}else {
			Log.e("util","用户未登录，不需要验证手势密码");
		}
		return isNeedCheckHandPassword;
	}

	/**
	 * 判断是否首次运行
	 */
	public static boolean isFirstRun(Context context){
		boolean isFirst=false;
		SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		// Only the key's presence matters, not the false stored under it: the first call writes it
		// and returns true, and every later call returns false. commit writes synchronously, so
		// the flag is saved before returning.
		if(!sp.contains("isRunFirst")){
			SharedPreferences.Editor editor= context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
			editor.putBoolean("isRunFirst",false);
			editor.commit();
			isFirst=true;
		}
		return isFirst;
	}

	/**
	 * 未登录，跳转登录界面
	 */
	public static void  needToLogin(final Context context){
		// context must be an Activity, because the confirm button casts it to finish the current
		// screen after starting LoginActivity.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("身份失效，请重新登录");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent=new Intent(context,LoginActivity.class);
				context.startActivity(intent);
				((Activity) context).finish();
				dialog.dismiss();
			}
		});
		Dialog dialog=builder.create();
		// Both flags block closing by the back key or an outside touch, so the only way out is the
		// confirm button that leads to login.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 将filepath路径下的图片，压缩成string
	 * filepath 文件绝对路径
	 */
	public static String bitmapToString(String filePath) {
		// The subsampled decode keeps memory low, and JPEG quality 40 shrinks the bytes further;
		// Base64.DEFAULT also breaks the output text into lines.
		Bitmap bm = getSmallBitmap(filePath);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
		byte[] b = baos.toByteArray();
		return Base64.encodeToString(b, Base64.DEFAULT);
	}

	/**
	 * 根据路径获得压缩图片
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass decodes only the bounds, filling outWidth and outHeight without pixels,
		// which calculateInSampleSize reads. The second pass decodes the pixels at the chosen
		// sample size for a 480 wide by 800 high target.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, 480,800);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 *计算inSampleSize的值：宽高中任有一边大于压缩后宽高，就进行压缩，取宽高中的压缩比例小的那一个
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
											int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image within both limits keeps 1, meaning no subsampling. Example: 1080x1920 against
		// 480x800 gives round(2.25)=2 and round(2.4)=2, so 2; 3000x4000 gives a width ratio of
		// round(6.25)=6 and a height ratio of 5, so the smaller 5 is used.
		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float)height/ (float)reqHeight);
					final int widthRatio = Math.round((float)width/ (float)reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize= heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * 判断是否已登录
	 * @return 已登录返回true，未登录返回false
	 */
	public static boolean isLogin(Context context){
		// Gson parses a blank or missing "user" string to null, which is how a logout through
		// deleteUserFromSP reads as logged out here.
		ResultForLogin user=getUserFromSP(context);
		if(user!=null){
			return true;
		}else {
			return false;
		}
	}

	/**
	 * 获得memberinfo对象
	 */
	public static  Member_info getMemberinfo(Context context){
		ResultForLogin user=getUserFromSP(context);
		return user.getDatas().getMember_info();
	}

	/**
	 * 从SP中删除user
	 */
	public static void deleteUserFromSP(Context context){
		SharedPreferences.Editor editor= context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
		// Keys are overwritten with empty strings rather than removed; getUserFromSP then treats
		// the empty user string as no user.
		editor.putString("user","");
		editor.putString("username", "");
		editor.putString("password", "");
		editor.commit();
		deleteUserPostLogonData(context);
	}
	public static void deleteUserPostLogonData(Context context) {
		// clear drops every key in "post_logon_data", whatever was stored there after login.
		SharedPreferences.Editor editor = context.getSharedPreferences("post_logon_data", Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}
	/**
	 * 更新sp中保存的user的member_info,其他的key不变
	 */
	public static void updateUserMemberInfo(Context context,Member_info member_info){
		SharedPreferences.Editor editor= context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
		SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		Gson gson=new Gson();
		// A stored user is required. Only member_info inside datas is replaced; the rest of the
		// parsed user is serialised back as read.
		ResultForLogin user=gson.fromJson(sp.getString("user", ""), ResultForLogin.class);
		user.getDatas().setMember_info(member_info);
		String gsonstr=gson.toJson(user);
		editor.putString("user", gsonstr);
		editor.commit();
	}

	/**
	 * 获得user对象
	 */
	public static ResultForLogin getUserFromSP(Context context){
		SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		Gson gson=new Gson();
		String gsonstr=sp.getString("user", "");
		// Gson returns null for an empty string, so callers get null when no user is saved.
		return gson.fromJson(gsonstr, ResultForLogin.class);
	}

	/**
	 * 保存user对象
	 */
	public static void saveUserToSP(Context context,ResultForLogin result){
		SharedPreferences.Editor editor= context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
		Gson gson=new Gson();
		String gsonstr=gson.toJson(result);
		editor.putString("user", gsonstr);
		editor.commit();
	}

	/**
	 * 刷新保存的user对象的memberinfo
	 */
	public static void refreshMemberinfo(Context context,Member_info member_info){
		ResultForLogin user=getUserFromSP(context);
		user.getDatas().setMember_info(member_info);
		saveUserToSP(context,user);
		Log.e("Util", "已刷新sp保存用户的memberinfo");
	}

	/**
	 * 拿到key
	 */
	public static String getKey(Context context){
		SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		Gson gson=new Gson();
		ResultForLogin user=gson.fromJson(sp.getString("user", ""), ResultForLogin.class);
		// The key is read from datas of the stored login result, so a stored user is required.
		return user.getDatas().getKey();
	}

	/**
	 * 获取当前时间的unix时间戳
	 * @param date 当前时间
	 * @return 时间戳
	 */
	public static long toUnix(Date date) {
		long unix_time = 0;
		try {
			//将系统时间转换成date
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");//设置日期格式
			// Formatting to whole seconds and parsing back drops the milliseconds, so a time
			// ending in .750 s comes back as .000 before dividing by 1000 gives epoch seconds. If
			// parsing fails, 0 is returned.
			String nowtime=df.format(date);
			//将format的date再format
			SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			date=df1.parse(nowtime);
			unix_time=date.getTime()/1000; //当前时间的unix时间戳
		} catch (ParseException e) {
			e.printStackTrace();
		}return unix_time;
	}
	/**
	 * 根据时间戳生成token
	 *
	 * @param t  时间戳
	 */
	public static String getToken(String t) {
		// MD5 is applied twice: first to the timestamp with a fixed suffix appended, then to the
		// 32-character hex string that results.
		return toMD5(toMD5(t + "YOUR_TOKEN_SALT"));
	}

	/**
	 * md5函数
	 */
	public static String toMD5(String re) {
		String re_md5 = new String();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the hash of non-ASCII input depends
			// on it.
			md.update(re.getBytes());
			byte b[] = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				// Java bytes are signed, so negative values are shifted into 0..255 and values
				// below 16 get a leading zero, giving two lowercase hex digits per byte: -1
				// becomes 255 and then "ff", 10 becomes "0a". The 16-byte digest yields 32
				// characters.
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			re_md5 = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// The result stays an empty string if MD5 is unavailable.
		return re_md5;
	}

	/**
	 * 通过Uri获取真实路径
	 * @param context
	 * @param uri
	 */
	public static String getRealFilePath( final Context context, final Uri uri ) {
		if ( null == uri ) return null;
		final String scheme = uri.getScheme();
		String data = null;
		// A URI with no scheme or a file URI is already a path. A content URI is resolved through
		// the DATA column of its first row. Any other scheme, or a missing row or column, returns
		// null.
		if ( scheme == null )
			data = uri.getPath();
		else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
			data = uri.getPath();
		} else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
			Cursor cursor = context.getContentResolver().query( uri, new String[] { ImageColumns.DATA }, null, null, null );
			if ( null != cursor ) {
				if ( cursor.moveToFirst() ) {
					int index = cursor.getColumnIndex( ImageColumns.DATA );
					if ( index > -1 ) {
						data = cursor.getString( index );
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	/**
	 *保存读取Excel后的json文件路径
	 */
	public static void saveConfigFile(Context context, String file) {
		SharedPreferences.Editor editor= context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
		// The path is kept under "config_file" in "data"; getConfigFile returns "" until it is
		// saved.
		editor.putString("config_file", file);
		editor.commit();
	}
	/**
	 *获取读取Excel后的json文件路径
	 */
	public static String getConfigFile(Context context) {
		SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		return sp.getString("config_file", "");
	}
}
