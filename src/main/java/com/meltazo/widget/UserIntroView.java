/*
 * A LinearLayout that inflates a user summary layout and fills its avatar, name, phone, VIP flag,
 * points, description and inviter views from a MemberInfo. Every constructor runs initView, which
 * looks up the child views, shows logged-out defaults and sets up the shared image loader, so
 * setUserInfo, updateAvatar and the other setters rely on construction having finished.
 * setUserInfo treats a null member as an empty MemberInfo. The avatar URL gets a time stored for
 * it appended as a query, so the loader sees a distinct URI for each stored time.
 */
package com.meltazo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.MemberInfo;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.SharedPrefHelper;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.round.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Date;
import java.util.Locale;

/**
 * 用户简介视图
 */
public class UserIntroView extends LinearLayout {
	private RoundImageView mIvAvatar;
	private TextView mTvUserName; // 用户名称
	private TextView mTvUserDesc; // 用户描述，如是否为vip用户，vip等级
	private TextView mTvInvitee; // 邀请者姓名
	private TextView mTvUserPhone; // 电话号码
	private TextView mTvPoint; // 积分
	private ImageView mIvRightArrow; // 箭头
	private ImageLoader mImageLoader; // 头像图片加载器
	private TextView mTvGrade; // vip标识

	public static final int ID_AVATAR = R.id.iv_user_avatar;

	/**
	 * This is only a fallback, because initView replaces it with the string resource before
	 * setUserInfo can format with it.
	 */
	private String mStrInviteeFormat = "我的推荐人：%s";

	public UserIntroView(Context context) {
		super(context);
		initView(context);
	}

	public UserIntroView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public UserIntroView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * 更新用户头像，用户名，vip等级，大B，代理，邀请者
	 * 
	 * @param memberInfo
	 *            会员信息类
	 */
	public void setUserInfo(MemberInfo memberInfo) {
		// 如果传入参数为空则返回初始状态
		if (memberInfo == null)
			memberInfo = new MemberInfo();

		// 获取用户信息
		final String ava = memberInfo.getMember_avatar();
		// 设置用户头像
		if (ava != null) {
			// Reads the time the member cache holds for this avatar URL, using the current time in
			// milliseconds when none is held.
			SharedPrefHelper helper = SharedPrefHelper
					.newMemberInfoCacheInstance(getContext());

			// 如果没有该图片时，保存当前时间获取图片
			long time = helper.getAvatarTime(ava, new Date().getTime());

			// For example, URL "a.jpg" with stored time 5 loads "a.jpg?5".
			mImageLoader.displayImage(ava + "?" + time, mIvAvatar);
		} else
			mIvAvatar.setImageResource(R.drawable.default_user_avatar);

		String userName = memberInfo.getMember_nickname();
		// An empty nickname shows the same login prompt that initView sets.
		if (StringUtils.isEmpty(userName)) {
			mTvUserName.setText("请登录");
		} else {
			mTvUserName.setText(userName);
		}

		String phone = memberInfo.getMember_name();
		if (!StringUtils.isEmpty(phone)) {
			mTvUserPhone.setText("手机：" + phone);
		} else {
			mTvUserPhone.setText("");
		}

		// 用户描述
		StringBuilder userDesc = new StringBuilder(); // 用户描述串
		String gradeId = memberInfo.getGrade_id();
		// Clears the VIP icon and text first, because the view may be refilled, and a member
		// without a grade must not keep the previous member's flag.
		mTvGrade.setCompoundDrawables(null, null, null, null);
		mTvGrade.setText("");

		// Grade "0" adds only the normal VIP text, any other non-null id adds the grade name plus
		// the icon and flag, and null adds nothing, so the description may then begin with "|".
		if ("0".equals(gradeId)) {
			// 如果用户等级为普通vip会员
			userDesc.append(getResources().getString(R.string.str_vip_normal));
		} else if (gradeId != null) {
			// 如果是非普通vip会员
			userDesc.append(memberInfo.getGrade_name());

			Drawable usernameDrawable = getResources().getDrawable(
					R.drawable.ic_vip_normal);
			// setCompoundDrawables draws using the drawable's bounds, so a 50 by 50 pixel box is
			// set here.
			usernameDrawable.setBounds(0, 0, 50, 50);
			mTvGrade.setCompoundDrawables(usernameDrawable, null, null, null);
			mTvGrade.setText(getResources().getString(R.string.str_vip_user_flag));
		}

		// 设置用户积分
		mTvPoint.setText(String.format(Locale.getDefault(), "%.2f ",
				Double.parseDouble(memberInfo.getMember_points())) + "积分");

		// Store flag "0" or "1" each adds a separator and a label, and other values add nothing.
		// For example, grade "0", flag "1" and agent area "A" give the normal text, "|", the mall
		// text, "|", "A".
		String isMallVIP = memberInfo.getIs_store();
		if ("0".equals(isMallVIP)) {
			userDesc.append("|");
			userDesc.append(getResources().getString(R.string.str_vip_not_mall));
		} else if ("1".equals(isMallVIP)) {
			userDesc.append("|");
			userDesc.append(getResources().getString(R.string.str_vip_mall));
		}

		if (memberInfo.getAgent_area() != null) {
			userDesc.append("|");
			userDesc.append(memberInfo.getAgent_area());
		}

		mTvUserDesc.setText(userDesc.toString());

		// 设置邀请者信息
		MemberInfo inviterMember = MemberInfoManager
				.getInviteeMember(memberInfo);
		// INVISIBLE keeps the inviter row's space, so the layout does not shift between members.
		if (inviterMember != null) {
			String inviterName = inviterMember.getMember_name();

			if (!StringUtils.isEmpty(inviterName)) {
				mTvInvitee.setText(String.format(mStrInviteeFormat,
						inviterName));
				mTvInvitee.setVisibility(View.VISIBLE);
			} else {
				mTvInvitee.setVisibility(View.INVISIBLE);
			}
		} else {
			mTvInvitee.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置用户头像点击监听器
	 * 
	 * @param l
	 *            点击监听器
	 */
	public void setOnAvatarClickListener(OnClickListener l) {
		if (mIvAvatar != null)
			mIvAvatar.setOnClickListener(l);
	}

	/**
	 * 更新头像
	 */
	public void updateAvatar(String strUri) {
		if (mIvAvatar != null && mImageLoader != null) {
			if (StringUtils.isEmpty(strUri))
				mIvAvatar.setImageResource(R.drawable.default_user_avatar);
			else
				mImageLoader.displayImage(strUri, mIvAvatar);
		}
	}

	/**
	 * 设置最右边箭头显示与否，VISIBLE为显示，其他值为隐藏（GONE）
	 * 
	 * @param visibility
	 *            可视性
	 */
	public void setRightArrowVisibility(int visibility) {
		mIvRightArrow
				.setVisibility(visibility == VISIBLE ? VISIBLE : GONE);
	}

	/**
	 * 初始化此视图
	 * 
	 * @param context
	 *            调用此视图的上下文
	 */
	private void initView(Context context) {
		// Inflating with this view as the root attaches the layout's children here, which is what
		// lets the findViewById calls below find them.
		inflate(context, R.layout.layout_user_intro, this);

		mIvAvatar = (RoundImageView) findViewById(ID_AVATAR);
		mTvUserName = (TextView) findViewById(R.id.tv_user_name);
		mTvUserDesc = (TextView) findViewById(R.id.tv_user_desc);
		mTvInvitee = (TextView) findViewById(R.id.tv_user_inviter);
		mTvUserPhone = (TextView) findViewById(R.id.tv_phone);

		mStrInviteeFormat = getResources().getString(
				R.string.str_user_inviter_format);

		// 初始化文本框
		mTvUserName.setText("请登录");
		// The inviter is hidden until setUserInfo finds a named inviter.
		mTvInvitee.setVisibility(INVISIBLE);

		mIvRightArrow = (ImageView) findViewById(R.id.iv_user_right_arrow);

		// 获取用户等级类型
		mTvGrade = (TextView) findViewById(R.id.tv_user_grade);

		mTvPoint = (TextView) findViewById(R.id.tv_user_point);

		initImageLoader(context);
	}

	/**
	 * 初始化图片加载器
	 * 
	 * @param context
	 *            调用此视图的上下文
	 */
	private void initImageLoader(Context context) {
		// Images are cached in memory and on disk and fade in over 100 ms.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();

		// Memory-cached images are decoded to at most 640 by 480, with three loading threads, a
		// memory cache of 2 * 1024 = 2048 bytes, and one cached size per URI.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context).memoryCacheExtraOptions(640, 480).threadPoolSize(3)
				.memoryCacheSize(2 * 1024)
				.denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(options).build();

		// The loader is a process-wide singleton, and this configuration applies to the instance
		// that setUserInfo and updateAvatar use.
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(configuration);
	}
}
