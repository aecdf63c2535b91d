/*
 * Keeps the logged-in member's profile and session key in memory, backed by one preference file in
 * which member data sits under keys ending in the member id, and a current-id entry points at the
 * active member. initialize must run first, and until then most methods log and return null, an
 * empty value or nothing. Login and refresh responses flow through updateCurrentMemberInfo, which
 * persists JSON, notifies registered observers and hands a converted copy to
 * util.refreshMemberinfo. updateCurrentMemberKey files the key under that stored id. Per-member
 * search history, gesture password hashes and error counts live in the same file, and credentials
 * from an older "data" file are migrated once.
 */
package com.meltazo.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.meltazo.bean.BaseReq;
import com.meltazo.bean.MemberInfo;
import com.meltazo.bean.OilCard;
import com.meltazo.bean.resp.LoginResp;
import com.meltazo.entity.Member_info;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.observer.MemberInfoObservable;
import com.meltazo.observer.MemberInfoObserver;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfoManager {

	private static final String TAG = "MemberInfoManager";

	/**
	 * Preference file holding every member-scoped key below. Each *_PREFIX key is completed with a
	 * member id, except search history, which uses the member name.
	 */
	private static final String SP_FILE_MEMBER_INFO = "member_info_config";

	/**
	 * Points at the member whose info and key entries are current.
	 */
	private static final String SP_KEY_CURRENT_MEMBER_ID = "current_member_id";
	private static final String SP_KEY_MEMBER_INFO_PREFIX = "member_info_";
	private static final String SP_KEY_MEMBER_KEY_PREFIX = "member_key_";
	private static final String SP_KEY_CURRENT_MEMBER_NAME = "current_member_name";
	private static final String SP_KEY_CURRENT_MEMBER_PWD = "current_member_pwd";
	private static final String SP_KEY_SEARCH_HISTORY_PREFIX = "search_history_";
	private static final String SP_KEY_CURRENT_MEMBER_GESTURE_PWD_OPENED_PREFIX = "current_member_gesture_pwd_opened_";
	private static final String SP_KEY_CURRENT_MEMBER_GESTURE_PWD_MD5_PREFIX = "current_member_gesture_pwd_md5_";
	private static final String SP_KEY_CURRENT_MEMBER_GESTURE_LOGIN_ERROR_TIME_PREFIX = "current_member_gesture_login_error_time_";

	private Context mAppContext;
	/**
	 * Filled from the holder on the first getInstance call.
	 */
	private static MemberInfoManager mInstance = null;
	private final MemberInfoObservable mMemberInfoObservable = new MemberInfoObservable();
	private SharedPrefHelper mSharedPrefHelper;
	private final Gson mGson = new Gson();
	/**
	 * Guards most public methods. Until initialize runs, they log an error and return null, an
	 * empty value or nothing.
	 */
	private boolean mInitialized = false;

	/**
	 * In-memory copy of the current member. Null means not logged on, as isLoggedOn reports.
	 */
	private MemberInfo mMemberInfo;
	private String mMemberKey;

	/**
	 * The holder's field is built when the JVM first loads the holder class, which happens once
	 * even under concurrent access.
	 */
	private static class MemberInfoManagerHolder {
		private static MemberInfoManager instance = new MemberInfoManager();
	}

	public static MemberInfoManager getInstance() {
		if (mInstance == null) {
			mInstance = MemberInfoManagerHolder.instance;
		}
		return mInstance;
	}

	public void initialize(Context context) {
		// Only the first call has effect, and later calls with other contexts are ignored.
		if (!mInitialized) {
			// Keeping the application context rather than the caller's avoids holding an activity
			// for the life of the singleton.
			mAppContext = context.getApplicationContext();
			mSharedPrefHelper = SharedPrefHelper.newInstance(mAppContext,
					SP_FILE_MEMBER_INFO);
			// Must be set before the two getters below, which return early while the flag is
			// false. Those getters fill mMemberInfo and mMemberKey from preferences.
			mInitialized = true;
			getCurrentMemberInfo();
			getCurrentMemberKey();
			// Migration runs whenever no member is cached. It copies only the old name and
			// password, and once the old keys are removed it finds nothing to do.
			if (mMemberInfo == null) {
				// 执行旧版会员信息迁移
				migrateOldUserData();
			}
		}
	}

	/**
	 * register member info observer
	 * 
	 * @param observer
	 *            member info observer
	 */
	public void registerMemberInfoObserver(MemberInfoObserver observer) {
		// Register, unregister and clear-all each lock the observable itself, so they do not
		// interleave with one another.
		synchronized (mMemberInfoObservable) {
			mMemberInfoObservable.registerObserver(observer);
		}
	}

	/**
	 * unregister member info observer
	 */
	public void unregisterMemberInfoObserver(MemberInfoObserver observer) {
		synchronized (mMemberInfoObservable) {
			// Only observers already registered are passed on to unregisterObserver.
			if (mMemberInfoObservable.containsObserver(observer)) {
				mMemberInfoObservable.unregisterObserver(observer);
			}
		}
	}

	/**
	 * unregister all member info observers
	 */
	public void unregisterAllObservers() {
		synchronized (mMemberInfoObservable) {
			mMemberInfoObservable.unregisterAll();
		}
	}

	/**
	 * 登录成功后调用
	 * 
	 * @param loginResp
	 */
	public void loginSuccess(LoginResp loginResp) {
		if (!mInitialized) {
			LogUtils.e(TAG, "MemberInfoManager uninitialized!");
			return;
		}

		if (loginResp == null) {
			LogUtils.e(TAG, "Login resp data is null!");
			return;
		}

		final LoginResp.LoginData loginData = loginResp.getDatas();
		if (loginData == null) {
			LogUtils.e(TAG, "Login member data is null!");
			return;
		}

		// An empty error field means success. Info is saved before the key because
		// updateCurrentMemberKey files the key under the current member id that
		// updateCurrentMemberInfo writes.
		if (StringUtils.isEmpty(loginData.getError())) {
			// 保留会员信息
			updateCurrentMemberInfo(loginData.getMemberInfo());
			// 保留会员key
			updateCurrentMemberKey(loginData.getKey());

			// 重新获取会员二维码
			ShareUtils.requestQRCode(loginData.getKey(), mAppContext);

		}
	}

	/**
	 * 注销登录
	 */
	public void logout() {
		if (!mInitialized) {
			LogUtils.e(TAG, "MemberInfoManager uninitialized!");
			return;
		}
		// 删除缓存的会员信息
		final String cacheMemberId = mSharedPrefHelper.getString(
				SP_KEY_CURRENT_MEMBER_ID, "");
		// Removes the info, key, gesture switch and gesture hash for the cached id. The current
		// id, saved name, password hash, gesture error count and search history stay. When no id
		// is cached, nothing is cleared, in memory either.
		if (!StringUtils.isEmpty(cacheMemberId)) {
			mSharedPrefHelper.remove(SP_KEY_MEMBER_INFO_PREFIX + cacheMemberId);
			mSharedPrefHelper.remove(SP_KEY_MEMBER_KEY_PREFIX + cacheMemberId);
			mSharedPrefHelper
					.remove(SP_KEY_CURRENT_MEMBER_GESTURE_PWD_OPENED_PREFIX
							+ cacheMemberId);
			mSharedPrefHelper
					.remove(SP_KEY_CURRENT_MEMBER_GESTURE_PWD_MD5_PREFIX
							+ cacheMemberId);
			// Clearing the cache makes isLoggedOn false, and getCurrentMemberInfo cannot reload
			// the old member because its stored JSON is gone.
			mMemberInfo = null;
			mMemberKey = null;
		}
	}

	public void updateCurrentMemberInfo(MemberInfo newMemberInfo) {
		if (!mInitialized) {
			LogUtils.e(TAG, "MemberInfoManager uninitialized!");
			return;
		}
		// A null profile is ignored, leaving the current member unchanged.
		if (newMemberInfo != null) {
			mMemberInfo = newMemberInfo;
			// 保留当前会员ID
			mSharedPrefHelper.saveString(SP_KEY_CURRENT_MEMBER_ID,
					mMemberInfo.getMember_id());
			// 保留会员信息
			final String memberInfoKey = SP_KEY_MEMBER_INFO_PREFIX
					+ mMemberInfo.getMember_id();
			// The id pointer is written first so a later getCurrentMemberInfo or
			// updateCurrentMemberKey resolves to this member. For example, id "42" stores its JSON
			// under member_info_42.
			mSharedPrefHelper
					.saveString(memberInfoKey, mGson.toJson(mMemberInfo));
			// notify member info changed
			mMemberInfoObservable.notifyMemberInfoChanged(mMemberInfo);

			// 记账工具刷新会员信息
			Gson gson = new Gson();
			// The JSON round trip copies fields that share names into a Member_info for
			// util.refreshMemberinfo. By this point, observers have already been notified
			// synchronously on the calling thread.
			Member_info member_info = gson.fromJson(gson.toJson(mMemberInfo),
					Member_info.class);
			util.refreshMemberinfo(mAppContext, member_info);
		}
	}

	public MemberInfo getCurrentMemberInfo() {
		if (!mInitialized) {
			LogUtils.e(TAG, "MemberInfoManager uninitialized!");
			return null;
		}
		// Lazily reloads from preferences in two steps: first the current id, then the JSON stored
		// under member_info_ plus that id. If either is missing, the result is null.
		if (mMemberInfo == null) {
			String currentMemberId = mSharedPrefHelper.getString(
					SP_KEY_CURRENT_MEMBER_ID, "");
			if (StringUtils.isEmpty(currentMemberId)) {
				LogUtils.e(TAG, "MemberInfo cache not found!");
				return null;
			}
			final String memberInfoKey = SP_KEY_MEMBER_INFO_PREFIX
					+ currentMemberId;
			String memberInfoJsonStr = mSharedPrefHelper.getString(
					memberInfoKey, "");
			if (StringUtils.isEmpty(memberInfoJsonStr)) {
				LogUtils.e(TAG, "MemberInfo cache not found!");
				return null;
			}
			mMemberInfo = mGson.fromJson(memberInfoJsonStr, MemberInfo.class);
		}
		return mMemberInfo;
	}

	public String getCurrentMemberInfoStr() {
		if (!mInitialized) {
			LogUtils.e(TAG, "MemberInfoManager uninitialized!");
			return null;
		}
		// Serializes only the in-memory member, without the lazy reload that getCurrentMemberInfo
		// performs.
		if (mMemberInfo != null) {
			return new Gson().toJson(mMemberInfo);
		}
		return null;
	}

	public MemberInfo getCurrentInviteeMember() {
		if (!mInitialized) {
			LogUtils.e(TAG, "MemberInfoManager uninitialized!");
			return null;
		}
		return getInviteeMember(getCurrentMemberInfo());
	}

	public static MemberInfo getInviteeMember(MemberInfo memberInfo) {
		if (memberInfo == null) {
			return null;
		} else {
			// The inviter arrives as an untyped object, so it is serialized back to JSON and
			// parsed as a MemberInfo. A parse failure is printed and null is returned.
			final Object inviteeMemberObject = memberInfo.getInviter_member();
			if (inviteeMemberObject != null) {
				try {
					Gson gson = new Gson();
					return gson.fromJson(gson.toJson(inviteeMemberObject),
							MemberInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	public OilCard getCurrentMemberOilCard() {
		if (!mInitialized) {
			LogUtils.e(TAG, "MemberInfoManager uninitialized!");
			return null;
		}
		return getOilCard(getCurrentMemberInfo());
	}

	public void updateCurrentMemberOilCard(OilCard oilCard) {
		if (oilCard != null) {
			if (!mInitialized) {
				LogUtils.e(TAG, "MemberInfoManager uninitialized!");
				return;
			}
			// Goes through updateCurrentMemberInfo so the card is persisted, observers are
			// notified and util.refreshMemberinfo runs.
			MemberInfo currentMemberInfo = getCurrentMemberInfo();
			currentMemberInfo.setOilCard(oilCard);
			updateCurrentMemberInfo(currentMemberInfo);
		}
	}

	public static OilCard getOilCard(MemberInfo memberInfo) {
		if (memberInfo == null) {
			return null;
		} else {
			Gson gson = new Gson();
			try {
				String str = gson.toJson(memberInfo);
				if (!StringUtils.isEmpty(str)) {
					// 兼容「oil」为对象 {} 或数组 [] 的形式，数组只取第一条数据
					final JSONObject obj = new JSONObject(str);
					// The member is serialized and reread with org.json because "oil" may be an
					// object or an array. An absent key gives null, and a value of any other type
					// also falls through to null.
					final Object oilObj = obj.opt("oil");
					if (oilObj == null) {
						return null;
					}
					if (oilObj instanceof JSONObject) {
						return gson.fromJson(oilObj.toString(), OilCard.class);
					} else if (oilObj instanceof JSONArray) {
						JSONArray oilArray = (JSONArray) oilObj;
						// 只取第一个
						if (oilArray.length() >= 1 && !oilArray.isNull(0)) {
							// Only element 0 is used, so [{a},{b}] yields the card parsed from
							// {a}. An empty array or a null first element gives null.
							JSONObject firstOil = oilArray.optJSONObject(0);
							return gson.fromJson(firstOil.toString(), OilCard.class);
						}
					}
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				Log.e(TAG, "get oil info error", e);
			}
			return null;
		}
	}

	public void updateCurrentMemberKey(String newMemberKey) {
		if (!mInitialized) {
			LogUtils.e(TAG, "MemberInfoManager uninitialized!");
			return;
		}
		// The key is kept in memory even when no current id exists, but it is only persisted under
		// member_key_ plus that id.
		mMemberKey = newMemberKey;
		// 保留会员key
		String currentMemberId = mSharedPrefHelper.getString(
				SP_KEY_CURRENT_MEMBER_ID, "");
		if (StringUtils.isEmpty(currentMemberId)) {
			LogUtils.e(
					TAG,
					"Current Member not found, please user updateMemberInfo(MemberInfo) update member info first");
		} else {
			final String memberKey = SP_KEY_MEMBER_KEY_PREFIX
					+ currentMemberId;
			mSharedPrefHelper.saveString(memberKey, newMemberKey);
		}
	}

	public String getCurrentMemberKey() {
		if (!mInitialized) {
			LogUtils.e(TAG, "MemberInfoManager uninitialized!");
			return "";
		}
		// An empty cached key counts as missing, so it is reread from preferences on every call
		// until a non-empty one is stored. Failures return "" rather than null.
		if (StringUtils.isEmpty(mMemberKey)) {
			String currentMemberId = mSharedPrefHelper.getString(
					SP_KEY_CURRENT_MEMBER_ID, "");
			if (StringUtils.isEmpty(currentMemberId)) {
				LogUtils.e(
						TAG,
						"Current Member not found, please user updateMemberInfo(MemberInfo) update member info first");
				return "";
			} else {
				final String memberKey = SP_KEY_MEMBER_KEY_PREFIX
						+ currentMemberId;
				mMemberKey = mSharedPrefHelper.getString(memberKey, "");
			}
		}
		return mMemberKey;
	}

	public void refreshMemberInfo() {
		if (!mInitialized) {
			LogUtils.e(TAG, "MemberInfoManager uninitialized!");
			return;
		}
		// Reads the field directly, which initialize has already loaded through
		// getCurrentMemberKey.
		if (StringUtils.isEmpty(mMemberKey)) {
			LogUtils.e(TAG, "User not login yet!");
			return;
		}
		// 调用接口刷新会员信息
		final long timestamp = PublicUtils.getCurrentTimestamp();
		String token = PublicUtils.getToken(timestamp);
		// Each request carries a fresh timestamp and the token PublicUtils derives from it.
		final BaseReq reqParam = new BaseReq(timestamp, token, mMemberKey);
		new HttpAsyncTask<LoginResp>()
				.execute(
						"https://app.example//m/index.php?act=member_info&op=getMemberInfo",
						reqParam, LoginResp.class,
						new HttpAsyncTask.Callback<LoginResp>() {

							@Override
							public void onPreExecute() {

							}

							@Override
							public void onResult(AsyncTask task,
									LoginResp loginResp) {
								if (loginResp != null) {
									final LoginResp.LoginData loginData = loginResp
											.getDatas();
									if (loginData != null) {
										// A non-empty key is saved before the info, so it lands
										// under the member id that was current before this update.
										if (!StringUtils.isEmpty(loginData
												.getKey())) {
											updateCurrentMemberKey(loginData
													.getKey());
										}
										final MemberInfo memberInfo = loginData
												.getMemberInfo();
										if (memberInfo != null) {
											updateCurrentMemberInfo(memberInfo);
											LogUtils.i(TAG,
													"Update member info success");
										}
									}
								}
							}

							@Override
							public void onCanceled(AsyncTask task) {

							}
						});
	}

	/**
	 * 是否已经登录
	 * 
	 * @return
	 */
	public boolean isLoggedOn() {
		// Depends only on the in-memory member, so it is false before initialize and after logout.
		return mMemberInfo != null;
	}

	/**
	 * 是否是VIP 会员
	 * 
	 * @return
	 */
	public boolean isVIP() {
		// Any grade id other than "0", including a null one, counts as VIP.
		return mMemberInfo != null && !"0".equals(mMemberInfo.getGrade_id());
	}

	/**
	 * 保存会员名
	 * 
	 * @param memberNmae
	 */
	public boolean saveCurrentMemberName(String memberNmae) {
		if (!mInitialized) {
			LogUtils.e(TAG, "MemberInfoManager uninitialized!");
			return false;
		}
		return mSharedPrefHelper.saveString(SP_KEY_CURRENT_MEMBER_NAME,
				memberNmae);
	}

	/**
	 * 保存会员登录密码（只保存其MD5）
	 * 
	 * @param password
	 */
	public boolean saveCurrentMemberPwd(String password) {
		if (!mInitialized) {
			LogUtils.e(TAG, "MemberInfoManager uninitialized!");
			return false;
		}
		// Only the util.toMD5 digest is stored, never the plain password.
		return mSharedPrefHelper.saveString(SP_KEY_CURRENT_MEMBER_PWD, util.toMD5(password));
	}

	public String getCurrentMemberName() {
		if (!mInitialized) {
			LogUtils.e(TAG, "MemberInfoManager uninitialized!");
			return "";
		}
		return mSharedPrefHelper.getString(SP_KEY_CURRENT_MEMBER_NAME, "");
	}

	/**
	 * 会员登录密码的MD5
	 */
	public String getCurrentMemberPwd() {
		if (!mInitialized) {
			LogUtils.e(TAG, "MemberInfoManager uninitialized!");
			return "";
		}
		return mSharedPrefHelper.getString(SP_KEY_CURRENT_MEMBER_PWD, "");
	}

	/**
	 * 获得会员的搜索历史记录
	 * 
	 * @return
	 */
	public List<String> getUserSearchHistory() {
		if (mMemberInfo == null) {
			return null;
		}
		final String key = SP_KEY_SEARCH_HISTORY_PREFIX
				+ mMemberInfo.getMember_name();
		// History is one comma-joined string, newest first, keyed by member name rather than id.
		String history = mSharedPrefHelper.getString(key, null);
		List<String> list = null;
		if (history != null) {
			String[] arrStr = history.split(",");
			// Arrays.asList returns a fixed-size list, so callers cannot add to or remove from it.
			// A null result means nothing has been saved.
			list = Arrays.asList(arrStr);
		}
		return list;
	}

	/**
	 * 增加会员搜索历史记录
	 * 
	 * @param word
	 */
	public void saveUserSearchHistory(String word) {
		if (mMemberInfo == null) {
			return;
		}
		if (!StringUtils.isEmpty(word)) {
			final String key = SP_KEY_SEARCH_HISTORY_PREFIX
					+ mMemberInfo.getMember_name();
			String history = mSharedPrefHelper.getString(key, null);
			// An empty word is ignored above, and a first entry is saved as is.
			if (StringUtils.isEmpty(history)) {
				history = word;// 第一次添加历史记录
			} else {
				String[] arrStr = history.split(",");
				List<String> list = Arrays.asList(arrStr);
				final StringBuffer buffer = new StringBuffer();
				for (String item : list) {
					// Drops any earlier copy of the word, then puts it in front. For example,
					// history "b,a" with word "a" becomes ",b" and then "a,b". There is no size
					// limit, and a word containing a comma is split apart on the next read.
					if (!item.equals(word)) {// 不追加重复的历史记录
						buffer.append(",").append(item);
					}
				}
				buffer.insert(0, word);
				history = buffer.toString();
			}
			mSharedPrefHelper.saveString(key, history);
		}
	}

	/**
	 * 清除用户搜索历史
	 */
	public void clearUserSearchHistory() {
		if (mMemberInfo == null) {
			return;
		}
		final String key = SP_KEY_SEARCH_HISTORY_PREFIX
				+ mMemberInfo.getMember_name();
		mSharedPrefHelper.remove(key);
	}

	/**
	 * 当前登录会员是否开启手势密码
	 * 
	 * @return
	 */
	public boolean isCurrentMemberOpenGesturePwd() {
		if (isLoggedOn()) {
			// Defaults to false when the member never set the switch.
			return mSharedPrefHelper.getBoolean(
					SP_KEY_CURRENT_MEMBER_GESTURE_PWD_OPENED_PREFIX
							+ mMemberInfo.getMember_id(), false);
		}
		return false;
	}

	/**
	 * 设置当前登录会员手势密码功能开关
	 * 
	 * @param isOpen
	 */
	public void setCurrentMemberOpenGesturePwd(boolean isOpen) {
		if (isLoggedOn()) {
			mSharedPrefHelper
					.saveBoolean(SP_KEY_CURRENT_MEMBER_GESTURE_PWD_OPENED_PREFIX
							+ mMemberInfo.getMember_id(), isOpen);
			// Turning the switch off deletes the stored hash, so enabling it again needs a new
			// pattern.
			if (!isOpen) {
				// clear saved pwd
				mSharedPrefHelper
						.remove(SP_KEY_CURRENT_MEMBER_GESTURE_PWD_MD5_PREFIX
								+ mMemberInfo.getMember_id());
			}
		}
	}

	/**
	 * 当前会员是否设置过手势密码
	 * 
	 * @return
	 */
	public boolean isCurrentMemberSetGesturePwd() {
		if (isLoggedOn()) {
			String gesturePwdMd5 = mSharedPrefHelper.getString(
					SP_KEY_CURRENT_MEMBER_GESTURE_PWD_MD5_PREFIX
							+ mMemberInfo.getMember_id(), "");
			return !StringUtils.isEmpty(gesturePwdMd5);
		}
		return false;
	}

	/**
	 * 当前会员是否使用手势密码登录
	 * 
	 * @return
	 */
	public boolean isCurrentMemberUseGesturePwdLogin() {
		// Needs both the local switch and an is_sign value of "1" on the member. Short-circuiting
		// keeps mMemberInfo from being read when nobody is logged on.
		return isCurrentMemberOpenGesturePwd()
				&& "1".equals(mMemberInfo.getIs_sign());
	}

	/**
	 * 保存手势密码
	 * 
	 * @param gesturePwd
	 * @return
	 */
	public boolean saveGestureLockPwd(String gesturePwd) {
		if (isLoggedOn()) {
			try {
				// Stores the MD5 hex of the pattern. If MD5 is unavailable, the trace is printed
				// and false is returned.
				return mSharedPrefHelper.saveString(
						SP_KEY_CURRENT_MEMBER_GESTURE_PWD_MD5_PREFIX
								+ mMemberInfo.getMember_id(),
						MD5Util.getStringMD5(gesturePwd));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 验证手势密码
	 * 
	 * @param gesturePwd
	 * @return
	 */
	public boolean isGestureLockPwdCorrect(String gesturePwd) {
		if (isLoggedOn()) {
			String savedGesturePwdMd5 = mSharedPrefHelper.getString(
					SP_KEY_CURRENT_MEMBER_GESTURE_PWD_MD5_PREFIX
							+ mMemberInfo.getMember_id(), "");
			if (!StringUtils.isEmpty(savedGesturePwdMd5)) {
				try {
					// Compares hex digests ignoring case. With no saved hash or no login, the
					// answer is false.
					return savedGesturePwdMd5
							.equalsIgnoreCase(MD5Util.getStringMD5(gesturePwd));
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * get gesture login error time
	 * 
	 * @return
	 */
	public int getCurrentMemberGestureLoginErrorTime() {
		if (isLoggedOn()) {
			return mSharedPrefHelper
					.getInt(SP_KEY_CURRENT_MEMBER_GESTURE_LOGIN_ERROR_TIME_PREFIX
							+ mMemberInfo.getMember_id(), 0);
		}
		return 0;
	}

	/**
	 * set current member gesture login error time
	 * 
	 * @return
	 */
	public boolean setCurrentMemberGestureLoginErrorTime(int errorTime) {
		if (isLoggedOn()) {
			// Stores whatever count the caller passes, so counting and limits are up to the
			// caller.
			return mSharedPrefHelper.saveInt(
					SP_KEY_CURRENT_MEMBER_GESTURE_LOGIN_ERROR_TIME_PREFIX
							+ mMemberInfo.getMember_id(), errorTime);
		}
		return false;
	}

	/**
	 * 升级版本过程中，需要迁移的用户数据
	 */
	private void migrateOldUserData() {
		Log.d(TAG, "migrateOldUserData");
		// Reads the older "data" preference file, and nothing happens unless it holds a username.
		SharedPrefHelper oldUserDataSp = SharedPrefHelper.newInstance(
				mAppContext, "data");
		final String oldUserName = oldUserDataSp.getString("username", "");
		if (!StringUtils.isEmpty(oldUserName)) {
			saveCurrentMemberName(oldUserName);

			final boolean remember = oldUserDataSp.getBoolean("isremember",
					false);
			// The password hash and the remember flag are copied only when remember was true.
			if (remember) {
				final String password = oldUserDataSp.getString("password", "");
				saveCurrentMemberPwd(password);
				// 用户是否有记住密码
				ConfigUtils.setRememberUser(mAppContext, remember);
			}
			// Removing the old keys means the next launch finds no username and skips migration.
			oldUserDataSp.remove("username");
			oldUserDataSp.remove("password");
			oldUserDataSp.remove("isremember");
		}
	}
}
