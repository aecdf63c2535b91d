/*
 * Shared base for the app's activities. It registers each instance with ActivityController on
 * create and removes it on destroy. It also keeps a list of AsyncTasks so that any still running
 * are cancelled when the activity is destroyed. onResume records the last active time on
 * CzbApplication on every resume. onStop asks ActivityManager whether the app's process is still
 * in the foreground; if not, it records the time for a logged-in user and sets Config.ISFRONT to
 * false. Subclasses also get toast, drawable, image-loading, loading-dialog, result-finishing and
 * keyboard-hiding helpers.
 */
package com.meltazo.main;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.cybezo.R;
import com.meltazo.utils.CzbApplication;
import com.meltazo.utils.LogUtils;
import com.meltazo.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有activity继承的父类
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Built from the runtime class, so each subclass logs under its own simple name.
     */
    protected final String TAG = getClass().getSimpleName();
    protected LoadingDialog loadingDialog = null;

    /**
     * Tasks stay listed until removeTask is called, so finished tasks can remain here and are
     * skipped on destroy only if already cancelled.
     */
    private final List<AsyncTask> runningTasks = new ArrayList<AsyncTask>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.d(TAG, "onCreate");
        ActivityController.addActivity(this);

        // 默认不弹出软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityController.removeActivity(this);
        dismissLoadingDialog();

        // 取消仍在运行的任务
        int size = runningTasks.size();
        for (int i = 0; i < size; i++) {
            AsyncTask task = runningTasks.get(i);
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
            }
        }
    }

    /**
     * Null is ignored; adding the same task twice keeps two entries, and remove takes out one at a
     * time.
     */
    protected void addTask(AsyncTask task) {
        if (task != null) {
            runningTasks.add(task);
        }
    }

    public void removeTask(AsyncTask task) {
        if (task != null) {
            runningTasks.remove(task);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop also fires when moving to another screen of this app, so the foreground check
        // separates that from the app going to the background.
        if (!isAppOnForeground()) {

            // app 进入后台，记录最后活跃时间
            CzbApplication app = (CzbApplication) getApplication();
            // Only a logged-in user's time is stamped here, while onResume stamps the time
            // unconditionally.
            if (app.ifUserHasLogoned()) {
                app.setLastActiveTime(System.currentTimeMillis());
            }
            // 全局变量 记录当前已经进入后台
            Config.ISFRONT = false;
            Log.e(TAG, "ISFRONT:" + Config.ISFRONT);

        }
        if (Config.ISFRONT) {
            Log.e(TAG, "页面stop，但未进入后台");

        } else {
            Log.e(TAG, "页面stop，并且进入了后台");

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 记录页面resume时的最后活跃时间
        CzbApplication app = (CzbApplication) getApplication();
        app.setLastActiveTime(System.currentTimeMillis());
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 显示短时间的toast
     * 
     * @param text
     */
    protected void showShortToast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示短时间的toast
     * 
     * @param resId
     */
    protected void showShortToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示长时间的toast
     * 
     * @param text
     */
    protected void showLongToast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * 显示长时间的toast
     * 
     * @param resId
     */
    protected void showLongToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * 根据当前运行的SDK版本获取资源图片
     * 
     * @param resId
     * @return 获得的drawable对象
     */
    @SuppressWarnings("deprecation")
    protected Drawable getResourceDrawable(int resId) {
        // Below API 22 the older Resources.getDrawable(int) is used; from API 22 on,
        // Context.getDrawable is used.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return getResources().getDrawable(resId);
        } else {
            return getDrawable(resId);
        }
    }

    /*
     * 判断app是否在前台
     */
    public boolean isAppOnForeground() {
        boolean isOnTop = false;

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list is treated as not in the foreground.
        if (appProcesses == null)
            return isOnTop;

        for (RunningAppProcessInfo appProcess : appProcesses) {
            // 进程名与包名相同且处于前台
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isOnTop = true;
                break;
            }
        }

        return isOnTop;
    }

    public void showLoadingDialog() {
        // The dialog is created once and reused by later calls.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.FullScreenStyle);
        }
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void finish(int resultCode, Bundle bundle) {
        Intent data = new Intent();
        // A null or empty bundle adds no extras, but the result code is still set with an empty
        // intent.
        if (bundle != null && !bundle.isEmpty()) {
            data.putExtras(bundle);
        }
        setResult(resultCode, data);
        finish();
    }

    protected void loadImage(ImageView iv, String path) {
        // An empty path shows the default photo without calling Picasso. Otherwise, Picasso shows
        // the same image while loading and if loading fails.
        if (StringUtils.isEmpty(path)) {
            iv.setImageResource(R.drawable.defaultphoto);
            return;
        }

        Picasso.with(this).load(path).error(R.drawable.defaultphoto)
                .placeholder(R.drawable.defaultphoto).into(iv);
    }

    protected void hideSoftInputFromWindow(final View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Hides the keyboard only while the input method is active, using the given view's
            // window token.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

}
