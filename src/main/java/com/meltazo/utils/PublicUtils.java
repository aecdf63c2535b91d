/*
 * Static helpers shared across the app: short date and amount text handling, bitmap downsampling
 * from a file path, Gson loading of bundled assets and of the saved config file, request-token
 * hashing, installed version lookup and dotted-version comparison, file digests, dial intents and
 * currency formatting. The methods keep no shared state beyond the log tag, so each call stands
 * alone. Many failures are caught and logged, and the caller gets back a null, empty, zero or -1
 * result that it must check.
 */
package com.meltazo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.util.Log;

import com.meltazo.bean.AppConfigData;
import com.meltazo.entity.Root;
import com.meltazo.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 通用工具类
 */
public class PublicUtils {
	private static final String TAG = "PublicUtils";

	/**
	 * 获取系统时间
	 */
	public static String getSystemTime() {
		Date date = new Date();
		// Two-digit year with no time part, in the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
		return formatter.format(date);
	}

	/**
	 * 以空格分开时间
	 * 
	 * @param time
	 *            输入时间
	 */
	public static String CutTime(String time) {
		// Keeps the text before the first space, so a "date time" string gives its date part; text
		// with no space comes back whole.
		return time.split(" ")[0];
	}

	/**
	 * 金额文本转为数值，无法解析（如空串或 "."）时为 0
	 */
	public static double parseAmount(String amount) {
		try {
			// Accepts anything Double.parseDouble does, including signs and exponents, e.g.
			// "12.50" gives 12.5.
			return Double.parseDouble(amount);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 获取压缩图片
	 * 
	 * @param fromFile
	 *            输入图片路径
	 * @throws IOException
	 */
	public static Bitmap revitionImageSize(String fromFile) throws IOException {
		// 取得图片
		InputStream temp = new BufferedInputStream(new FileInputStream(new File(
				fromFile)));
		Options options = new Options();
		// First pass reads only the header: with inJustDecodeBounds set, decodeStream fills
		// outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(temp, null, options);
		temp.close();
		int newWidth = 1000;
		int newHeight = 1000;
		// 压缩倍数
		int be = 0;
		// Finds the smallest shift be at which both dimensions, halved be times, fit within 1000;
		// e.g. 3000x2000 needs be=2 (750x500), because be=1 still leaves 1500.
		while (true) {
			if (options.outWidth >> be > newWidth
					|| options.outHeight >> be > newHeight) {
				be++;
			} else {
				break;
			}
		}

		// A second stream is opened because the bounds pass consumed and closed the first one.
		BufferedInputStream newTemp = new BufferedInputStream(
				new FileInputStream(new File(fromFile)));
		// The sample size is 2^be, so the 3000x2000 example decodes at a quarter scale, about
		// 750x500.
		options.inSampleSize = (int) Math.pow(2.0D, be);
		// 之前设置成了true，这里要设置回false
		options.inJustDecodeBounds = false;

		Bitmap bitmap = BitmapFactory.decodeStream(newTemp, null, options);
		newTemp.close();
		return bitmap;
	}

	/**
	 * Reads the bundled area.json asset fully into memory and maps it with Gson onto Root; returns
	 * null when reading throws an IOException, and the finally block closes the stream on every
	 * path.
	 */
	public static Root loadAreaDataFromAssets(Context context) {
		Root root = null;
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open("area.json",
					AssetManager.ACCESS_BUFFER);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// Copies in 8 KB chunks until read returns -1; toString then decodes the collected
			// bytes with the platform default charset.
			byte[] buffer = new byte[8192];
			int length;
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}
			String json = outputStream.toString();
			Gson gson = new Gson();
			root = gson.fromJson(json, Root.class);
		} catch (IOException e) {
			Log.e(TAG, "load area data error");
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e(TAG, "close area data stream error");
				}
			}
		}
		return root;
	}

	/**
	 * 获取当前时间戳的秒数
	 */
	public static long getCurrentTimestamp() {
		// Integer division drops the milliseconds, e.g. 12345 ms gives 12.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * The token is the MD5 of the MD5 of the decimal timestamp followed by a fixed salt; if
	 * hashing throws, the empty string is returned.
	 */
	public static String getToken(long timestamp) {
		String token = "";
		try {
			token = MD5Util.getStringMD5(MD5Util.getStringMD5(timestamp
					+ "YOUR_TOKEN_SALT"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	/**
	 * Parses the JSON file at the path ConfigUtils supplies; returns null when that file does not
	 * exist, so callers must handle a missing config.
	 */
	public static AppConfigData loadAppConfigData(Context context) {
		File configFile = new File(ConfigUtils.getConfigFile(context));
		AppConfigData configData = null;
		if (configFile.exists()) {
			String configFileContent = FileUtils.readFromFile(configFile);
			Gson gson = new Gson();
			configData = gson.fromJson(configFileContent, AppConfigData.class);
		}
		return configData;
	}

	/**
	 * Parses a JSON array asset into menu entries; if the asset can't be opened, the returned list
	 * is empty rather than null.
	 */
	public static List<AppConfigData.AppMenuData> loadAppMenuDataFromAssets(
			Context context, String filename) {
		InputStream inputStream;
		List<AppConfigData.AppMenuData> appMenuDatas = new ArrayList<>();
		try {
			inputStream = context.getAssets().open(filename);
			Type listType = new TypeToken<List<AppConfigData.AppMenuData>>() {
			}.getType();
			Gson gson = new Gson();
			List<AppConfigData.AppMenuData> appMenuList = gson.fromJson(
					HttpRequest.readFromStream(inputStream), listType);
			appMenuDatas.addAll(appMenuList);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return appMenuDatas;
	}

	/**
	 * 获得版本号
	 */
	public static String getAppVersion(Context context) {
		PackageManager manager;
		PackageInfo info = null;
		String pkName = context.getPackageName();
		manager = context.getPackageManager();
		try {
			info = manager.getPackageInfo(pkName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "get version fail");
		}
		// versionName comes from the app's own package; null means the lookup failed.
		return info != null ? info.versionName : null;
	}

	public static int getAppVersionCode(Context context) {
		PackageManager manager;
		PackageInfo info = null;
		String pkName = context.getPackageName();
		manager = context.getPackageManager();
		try {
			info = manager.getPackageInfo(pkName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "get version fail");
		}
		// -1 stands for a failed lookup.
		return info != null ? info.versionCode : -1;
	}

	/**
	 * 比较版本号
	 * 
	 * @return 1 version1大 -1 version2大 0相等
	 */
	public static int compareVersion(String version1, String version2) {

		int comparisonResult = 0;

		// The dot is escaped because split takes a regex, and a bare dot would match every
		// character.
		String[] version1Array = version1.split("\\.");
		String[] version2Array = version2.split("\\.");

		int index = 0;

		// 获取最小长度值

		int minLen = Math.min(version1Array.length, version2Array.length);

		// The while condition assigns diff, so the loop stops at the first part where the two
		// numbers differ; parts are compared as integers, so 1.02 and 1.2 count as equal.
		int diff = 0;

		// 循环判断每位的大小

		while (index < minLen
				&& (diff = Integer.valueOf(version1Array[index])
				- Integer.valueOf(version2Array[index])) == 0) {

			index++;

		}

		if (diff != 0) {

			comparisonResult = diff;

		} else {

			// When all shared parts match, the longer version ranks higher: 1.2.1 against 1.2
			// gives 1, and 1.2 against 1.2 gives 0.
			comparisonResult = version1Array.length - version2Array.length;

		}

		// Collapses the raw difference to -1, 0 or 1; e.g. 1.10 against 1.9 gives diff 1 (10 minus
		// 9) and returns 1, where plain string order would rank it lower.
		return comparisonResult > 0 ? 1 : comparisonResult < 0 ? -1 : 0;

	}

	/**
	 * True only when serverVersion is numerically newer, comparing dotted parts left to right;
	 * false when either string is empty according to StringUtils.isEmpty.
	 */
	public static boolean hasNewAppVersion(String currentVersion,
			String serverVersion) {
		if (!StringUtils.isEmpty(currentVersion)
				&& !StringUtils.isEmpty(serverVersion)) {
			// Identical strings return before any part is parsed.
			if (currentVersion.equals(serverVersion)) { // 版本号相同则没有新版本
				return false;
			}
			String[] tempArray = currentVersion.split("\\.");
			String[] serverArray = serverVersion.split("\\.");
			int size = tempArray.length < serverArray.length ? tempArray.length
					: serverArray.length;
			for (int i = 0; i < size; ++i) {
				// 当服务器版本大于本地版本时，则视为有新版本
				if (Integer.parseInt(serverArray[i]) > Integer
						.parseInt(tempArray[i])) {
					return true;
				} else if (Integer.parseInt(serverArray[i]) < Integer
						.parseInt(tempArray[i])) {
					return false;
				}
			}
			// All shared parts match, so the server is newer only if it has extra parts: server
			// 2.0.1 against current 2.0 gives true, and server 2.0 against current 2.0.0 gives
			// false.
			return serverArray.length > tempArray.length;
		}
		return false;
	}

	/**
	 * 获取文件的校验和
	 */
	public static String getFileChecksum(File file, String algorithm) {
		// Stays null when the file is null or missing, when the algorithm name is unknown, or when
		// reading fails; those errors are only logged.
		String checksum = null;
		if (null != file && file.exists()) {
			MessageDigest md;
			FileInputStream fis = null;
			try {
				// algorithm is any name MessageDigest accepts, such as MD5 or SHA-256.
				md = MessageDigest.getInstance(algorithm);
				fis = new FileInputStream(file);

				byte[] dataBytes = new byte[1024];

				int nread = 0;
				while ((nread = fis.read(dataBytes)) != -1) {
					md.update(dataBytes, 0, nread);
				}
				byte[] mdbytes = md.digest();

				// convert the byte to hex format
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < mdbytes.length; i++) {
					// & 0xff turns the signed byte into 0..255, and adding 0x100 forces three hex
					// digits, of which substring(1) drops the leading 1: byte 0x0a gives 10a and
					// then 0a, so every byte becomes two zero-padded digits.
					sb.append(Integer
							.toString((mdbytes[i] & 0xff) + 0x100, 16)
							.substring(1));
				}
				checksum = sb.toString();
				Log.d(TAG, file.getName() + "'s checksum is " + checksum);
			} catch (NoSuchAlgorithmException nsae) {
				Log.e(TAG, nsae.getMessage());
			} catch (FileNotFoundException fnfe) {
				Log.e(TAG, fnfe.getMessage());
			} catch (IOException ioe) {
				Log.e(TAG, ioe.getMessage());
			} finally {
				if (null != fis) {
					try {
						fis.close();
					} catch (IOException ioe) {
						Log.e(TAG, ioe.getMessage());
					}
				}
			}
		}
		return checksum;
	}

	/**
	 * 拨打电话
	 */
	public static void makePhoneCall(String telStr, Context context) {
		// Empty input does nothing; input already starting with tel is parsed as it is, otherwise
		// tel: is prefixed, e.g. 12345 becomes tel:12345. ACTION_DIAL only opens the dialer with
		// the number filled in and does not place the call.
		if (!StringUtils.isEmpty(telStr)) {
			Uri telUri = Uri.parse(telStr.startsWith("tel") ? telStr : "tel:"
					+ telStr);
			Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
			context.startActivity(intent);
		}
	}

	public static String getTenThousandFormatString(double price) {
		String priceStr;
		// Prices strictly above 10000 are shown in units of 万 with two decimals, e.g. 25000 gives
		// ￥2.50万, while exactly 10000 stays ￥10000.00; Locale.CHINA fixes the decimal point.
		if (price > 10000) {
			priceStr = String.format(Locale.CHINA, "￥%.2f万",
					(float) price / 10000.0F);
		} else {
			priceStr = String.format(Locale.CHINA, "￥%.2f", (float) price);
		}
		return priceStr;
	}

	public static String getThousandFormatString(double price,
			boolean withCurrencySymbol) {
		// With the symbol, the Locale.CHINA currency format adds the currency sign, digit grouping
		// and two decimals; without it, the default-locale number format groups digits and keeps
		// up to three decimals, e.g. 12345.6 gives 12,345.6 in an English locale.
		if (withCurrencySymbol) {
			return NumberFormat.getCurrencyInstance(Locale.CHINA).format(price);
		} else {
			return DecimalFormat.getNumberInstance().format(price);
		}
	}

}
