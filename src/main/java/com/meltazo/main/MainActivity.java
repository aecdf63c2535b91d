/*
 * Main screen with three bottom tabs that swap fragments into fl_content. Tabs are created lazily
 * and then hidden or shown instead of replaced. The screen registers itself with the application
 * while alive. Push extras or link extras can switch to the message tab or open an activity detail
 * page. It also runs the avatar flow: MeFragment starts the gallery or camera, this activity
 * receives the result and starts ClipImageActivity, and the new image URL is handed back to
 * MeFragment.
 */
package com.meltazo.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.main.fragment.FirstFragment;
import com.meltazo.main.fragment.MeFragment;
import com.meltazo.main.fragment.SecondFragment;
import com.meltazo.utils.CzbApplication;

/**
 * 主页：底部三个标签（首页、消息、我的）切换碎片
 */
public class MainActivity extends BaseActivity implements MeFragment.GetUri {

    /**
     * 裁剪头像页的请求码（0、1是MeFragment的相册/相机，8是登录）
     */
    private static final int RC_CLIP_IMAGE = 2;

    /**
     * Each fragment stays null until its tab is first selected. After that it is reused, which
     * keeps its state across tab switches.
     */
    private FirstFragment firstFragment;
    private SecondFragment secondFragment;
    private MeFragment meFragment;
    /**
     * The fragment currently shown. It is compared by reference so reselecting the same tab skips
     * the transaction.
     */
    private Fragment mCurrentFragment;

    /**
     * Tab icons and labels, restyled on every selectTab call to mark the selected tab.
     */
    private ImageView mIvImage1;
    private ImageView mIvImage2;
    private ImageView mIvMe;
    private TextView mTvText1;
    private TextView mTvText2;
    private TextView mTvMe;

    /**
     * 相机拍照保存的位置，由MeFragment通过GetUri传入
     */
    private Uri mCameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the window feature is requested before setContentView, the views are
        // found before selectTab styles them, and the home tab is added before the extras may
        // switch to the message tab.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        ((CzbApplication) getApplication()).setMainActivity(this);

        initViews();
        selectTab(R.id.rl_first);
        handleExtras(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest extras.
        setIntent(intent);
        handleExtras(intent);
    }

    /**
     * Leaving out the super call stops the fragment manager from saving fragments, so a recreated
     * activity does not restore old fragments next to the ones onCreate adds.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存碎片状态，重建时由onCreate重新添加
    }

    @Override
    protected void onDestroy() {
        // Clears the application's reference so it does not point at a destroyed activity.
        super.onDestroy();
        ((CzbApplication) getApplication()).setMainActivity(null);
    }

    private void initViews() {
        mIvImage1 = (ImageView) findViewById(R.id.iv_image1);
        mIvImage2 = (ImageView) findViewById(R.id.iv_image2);
        mIvMe = (ImageView) findViewById(R.id.iv_me);
        mTvText1 = (TextView) findViewById(R.id.tv_text1);
        mTvText2 = (TextView) findViewById(R.id.tv_text2);
        mTvMe = (TextView) findViewById(R.id.tv_me);
        findViewById(R.id.rl_first).setOnClickListener(this);
        findViewById(R.id.rl_second).setOnClickListener(this);
        findViewById(R.id.rl_me).setOnClickListener(this);
    }

    /**
     * 处理推送和外部链接带来的参数
     */
    private void handleExtras(Intent intent) {
        // A launch without extras changes nothing, and the home tab set in onCreate stays
        // selected.
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        // 从推送打开：显示消息页
        if (extras.getInt("pushTarget", -1) == 1) {
            // Only the value 1 selects the message tab. A missing key reads as -1 and is ignored.
            selectTab(R.id.rl_second);
        }
        // 外部链接打开：activity类型打开活动详情
        String targetId = extras.getString("uriTargetID");
        // A missing uriTargetType defaults to "activity", so only the ID is required.
        // {uriTargetID="42"} opens detail 42, while {uriTargetID="42", uriTargetType="shop"} opens
        // nothing.
        if (targetId != null && "activity".equals(extras.getString("uriTargetType", "activity"))) {
            Intent detail = new Intent(this, ProjectDetailNativeActivity.class);
            detail.putExtra(ProjectDetailNativeActivity.PROJECT_ID, targetId);
            startActivity(detail);
        }
    }

    @Override
    public void onClick(View v) {
        // All three tab containers share this listener and pass their own view ID straight to
        // selectTab.
        switch (v.getId()) {
            case R.id.rl_first:
            case R.id.rl_second:
            case R.id.rl_me:
                selectTab(v.getId());
                break;
        }
    }

    /**
     * Maps a tab container ID to its fragment, creating the fragment on first use. Any unknown ID
     * falls back to the home tab.
     */
    private void selectTab(int tabId) {
        Fragment target;
        boolean isNew = false;
        switch (tabId) {
            case R.id.rl_second:
                if (secondFragment == null) {
                    secondFragment = new SecondFragment();
                    isNew = true;
                }
                target = secondFragment;
                break;
            case R.id.rl_me:
                if (meFragment == null) {
                    meFragment = new MeFragment();
                    // Registering the listener lets MeFragment report the camera output URI
                    // through getUri before the camera result arrives.
                    meFragment.setListener(this);
                    isNew = true;
                }
                target = meFragment;
                break;
            case R.id.rl_first:
            default:
                if (firstFragment == null) {
                    firstFragment = new FirstFragment();
                    isNew = true;
                }
                target = firstFragment;
                break;
        }
        // A brand-new fragment is added, and one created earlier is only shown, so each fragment
        // is added exactly once.
        if (target != mCurrentFragment) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (mCurrentFragment != null) {
                ft.hide(mCurrentFragment);
            }
            if (isNew) {
                ft.add(R.id.fl_content, target);
            } else {
                ft.show(target);
            }
            // commit is asynchronous, so the fragment switch is applied on a later main-thread
            // pass.
            ft.commit();
            mCurrentFragment = target;
        }

        // Icons and text colors are reset on every call, even when the tab did not change.
        mIvImage1.setImageResource(target == firstFragment ? R.drawable.ic_home_selected : R.drawable.ic_home_normal);
        mIvImage2.setImageResource(target == secondFragment ? R.drawable.ic_message_selected : R.drawable.ic_message_normal);
        mIvMe.setImageResource(target == meFragment ? R.drawable.ic_me_selected : R.drawable.ic_me_normal);
        int selected = getResources().getColor(R.color.main);
        int normal = getResources().getColor(R.color.color_text_black);
        mTvText1.setTextColor(target == firstFragment ? selected : normal);
        mTvText2.setTextColor(target == secondFragment ? selected : normal);
        mTvMe.setTextColor(target == meFragment ? selected : normal);
    }

    @Override
    public void getUri(Uri uri) {
        // Kept because the camera result is handled here and this activity does not read the
        // camera result intent for the image.
        mCameraUri = uri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUESTCODE_CLIPFROMGALLERY and REQUESTCODE_CLIPFROMCAMERA lead to cropping,
        // RC_CLIP_IMAGE returns the uploaded avatar, and anything else goes to the fragments.
        switch (requestCode) {
            case MeFragment.REQUESTCODE_CLIPFROMGALLERY:
                // The gallery returns the chosen image as the intent's data URI, so a cancelled
                // pick or missing data is ignored.
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    startClipImage(data.getData());
                }
                break;
            case MeFragment.REQUESTCODE_CLIPFROMCAMERA:
                // Uses the saved URI rather than the result intent. Without a prior getUri call,
                // nothing happens.
                if (resultCode == RESULT_OK && mCameraUri != null) {
                    startClipImage(mCameraUri);
                }
                break;
            case RC_CLIP_IMAGE:
                // 裁剪上传成功返回6和新头像地址
                if (resultCode == 6 && data != null && meFragment != null) {
                    meFragment.showNewImage(data.getStringExtra("url"));
                    meFragment.dismissdialog();
                }
                break;
            default:
                // 本页发起的其他请求（如登录8）交给各碎片；碎片自己发起的已由父类送达
                if ((requestCode >> 16) == 0) {
                    // Every fragment the manager holds receives the result, including hidden tabs.
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
        }
    }

    private void startClipImage(Uri uri) {
        // The URI travels as a string extra named "uri", and the crop result comes back under
        // RC_CLIP_IMAGE.
        Intent intent = new Intent(this, ClipImageActivity.class);
        intent.putExtra("uri", uri.toString());
        startActivityForResult(intent, RC_CLIP_IMAGE);
    }
}
