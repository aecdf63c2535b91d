/*
 * Startup screen that loads a remote app configuration, compares it with the installed version,
 * offers or enforces an APK update, and then routes to the guide, gesture-check or login screen.
 * onCreate either hands a push launch straight to MainActivity or shows the splash layout, reads
 * deep-link parameters and starts DownloadConfigTask. That task's onPostExecute saves and shares
 * the config and calls checkUpdate, which ends in installApk, startDownload or goToNextPage.
 * DownloadAppTask reports progress through handler. mDialog holds whichever prompt is showing, so
 * a new prompt can replace it and onDestroy can dismiss it.
 */
package com.meltazo.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.AppConfigData;
import com.meltazo.http.HttpRequest;
import com.meltazo.http.HttpResult;
import com.meltazo.utils.ConfigUtils;
import com.meltazo.utils.CzbApplication;
import com.meltazo.utils.LogUtils;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

public class SplashActivity extends BaseActivity {
    /**
     * Only its length is used: getOutSideLinkData cuts this many characters off the launching URI
     * before looking for URI_OPEN_WITH.
     */
    private static final String URI_SCHEMA = "chezubao://";
    /**
     * Marker that must follow the scheme for the id/type pairs to be read at all.
     */
    private static final String URI_OPEN_WITH = "openwith?";
    /**
     * Fixed APK name shared by DownloadAppTask and getCachedApk, so a complete earlier download is
     * found again on the next launch.
     */
    private static final String APK_CACHE_NAME = "latestApp.apk";
    /**
     * Value of Message.what the download posts to handler; any other value is ignored there.
     */
    private static final int UPDATE_PROGRESS_MSG = 1;
    /**
     * Set in checkUpdate when the installed version is below the config's minimum; decides whether
     * each cancel button exits the process or continues to goToNextPage.
     */
    private boolean isForceUpgrade = false; // 默认为非强制更新
    private DownloadAppTask downloadAppTask;
    /**
     * Fallback address, replaced in checkUpdate whenever the config supplies a non-null update
     * URL.
     */
    private String downloadUrl = "http://203.0.113.10/downapp/app.apk"; // 备用的下载地址
    private ProgressBar progresBar;
    private Dialog downloadPd;
    /**
     * Reassigned for each retry, since an AsyncTask instance can be executed only once.
     */
    DownloadConfigTask downloadConfigTask;
    /**
     * Loaded once the config is saved; DownloadAppTask reads its checksum to verify the downloaded
     * APK.
     */
    private AppConfigData appConfigData = null;
    private Dialog mDialog = null;
    private TextView progressText;
    /**
     * Filled from the deep link's "id" parameter; while it stays null, goToNextPage adds no
     * uriTarget extras.
     */
    private String targetId = null;
    /**
     * Used when the link carries an id but no "type" parameter.
     */
    private String targetType = "activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A push launch (pushTarget 1) while the application already holds a main activity
            // skips config loading entirely: the extras go to MainActivity and the splash
            // finishes.
            int pushTarget = bundle.getInt("pushTarget", -1);
            if (pushTarget == 1) {
                CzbApplication application = (CzbApplication) getApplicationContext();
                if (application != null && application.getMainActivity() != null) {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    return;
                }
            }
        }

        // Initialized here because goToNextPage later asks the member manager whether a gesture
        // password is enabled.
        MemberInfoManager.getInstance().initialize(this);
        setContentView(R.layout.activity_splash);
        updateBackgroundImage();
        getOutSideLinkData();
        // Everything after this point, including navigation, continues from
        // DownloadConfigTask.onPostExecute on the UI thread.
        downloadConfigTask = new DownloadConfigTask();
        downloadConfigTask.execute("https://config.example/appconfig/appConfig_android_1.5.1.json");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dialogs still on screen are dismissed so they do not outlive the activity's window.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        if (downloadPd != null && downloadPd.isShowing()) {
            downloadPd.dismiss();
        }
    }

    /**
     * Offers an update only when the installed version code is below the config's latest. Example:
     * installed 10, latest 12, minimum 11 gives a forced update; with minimum 9 it is optional. No
     * update, or a missing URL or checksum, goes straight on.
     */
    private void checkUpdate(AppConfigData appConfigData){
        int appVersionCode = PublicUtils.getAppVersionCode(this);
        Log.d(TAG, "当前版本号为" + appVersionCode);
        if (appConfigData != null && appVersionCode < appConfigData.getLatestVersionCode()) { // 有更新
            isForceUpgrade = appVersionCode < appConfigData.getMinVersionCode();
            if (appConfigData.getUpdateUrl() != null) {
                downloadUrl = appConfigData.getUpdateUrl();
            }

            // An expected checksum is required; without one the update is skipped rather than
            // offered unverified.
            if (downloadUrl != null && appConfigData.getLatestVersionChecksum() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // An earlier download is reused when its MD5 matches the config checksum
                // case-insensitively, so the user is asked only to install.
                final File apkFile = getCachedApk();
                final String localCheckSum = PublicUtils.getFileChecksum(apkFile, "MD5");
                if (localCheckSum != null && appConfigData.getLatestVersionChecksum().equalsIgnoreCase(localCheckSum)) { // 下载过，且完整
                    builder.setTitle(R.string.str_tips).setMessage(R.string.str_update_is_ready);
                    builder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            installApk(apkFile);
                        }
                    });
                    builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (isForceUpgrade) {
                                finish();
                                System.exit(0);
                            } else {
                                goToNextPage();
                            }
                        }
                    });
                    // Not cancelable, so only the buttons decide: install, exit, or continue.
                    mDialog = builder.setCancelable(false).show();
                } else { // 没下载过，或者不完整
                    // No usable cached APK: confirming starts a fresh download into the same cache
                    // file.
                    builder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            startDownload(downloadUrl);
                        }
                    });
                    // Title and messages from the config take priority over the built-in strings
                    // whenever they are non-null.
                    if (appConfigData.getUpdateTitle() != null) {
                        builder.setTitle(appConfigData.getUpdateTitle());
                    } else {
                        builder.setTitle(R.string.str_update);
                    }

                    if (isForceUpgrade) { // 强制更新
                        if (appConfigData.getForceUpdateMsg() != null) {
                            builder.setMessage(appConfigData.getForceUpdateMsg());
                        } else {
                            builder.setMessage(R.string.str_force_update);
                        }
                        // In a forced update, cancelling finishes the activity and exits the
                        // process instead of continuing.
                        builder.setNegativeButton(R.string.str_cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        finish();
                                        System.exit(0);
                                    }
                                });
                    } else { // 非强制更新
                        if (appConfigData.getOptionalUpdateMsg() != null) {
                            builder.setMessage(appConfigData.getOptionalUpdateMsg());
                        } else {
                            builder.setMessage(R.string.str_has_update);
                        }

                        builder.setNegativeButton(R.string.str_cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        goToNextPage();
                                    }
                                });
                    }

                    // Any earlier prompt is dismissed before the new one takes its place in
                    // mDialog.
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }

                    mDialog = builder.setCancelable(false).show();
                    mDialog.setCanceledOnTouchOutside(false);
                }
            } else {
                goToNextPage();
            }
        } else { //无更新
            goToNextPage();
        }
    }

    /**
     * progresBar and progressText must be assigned before the task runs, because handler writes
     * progress into them.
     */
    private void startDownload(String downloadUrl) {
        downloadAppTask = new DownloadAppTask();
        downloadPd = new Dialog(SplashActivity.this,R.style.ProgressSpinner);
        downloadPd.setContentView(R.layout.dialog_progress_bar);
        downloadPd.setCanceledOnTouchOutside(false);
        downloadPd.setCancelable(false);
        progresBar = downloadPd.findViewById(R.id.download_progress_bar);
        progresBar.setProgress(0);
        progressText = downloadPd.findViewById(R.id.tv_progress);
        progressText.setText("0");
        downloadPd.show();
        downloadAppTask.execute(downloadUrl);
    }

    /**
     * Fetches the config file into a "config" cache folder off the UI thread; returns the file
     * only on HTTP 200, and null on any other code or an IOException.
     */
    private class DownloadConfigTask extends AsyncTask<String, Integer, File> {

        @Override
        protected File doInBackground(String... params) {
            if (params == null || params.length < 1) {
                return null;
            }

            String url = params[0];

            File externalCacheDir = getExternalCacheDir();
            // getExternalCacheDir returns null when external storage is unavailable.
            if (externalCacheDir == null) {
                // 如果没有SD卡，则使用本地的缓存目录
                externalCacheDir = getCacheDir();
            }
            File folder = new File(externalCacheDir, "config");
            try {
                HttpResult<File> response = HttpRequest.downloadFile(url, folder);
                if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    return response.getResponseData();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(File result) {
            super.onPostExecute(result);
            // The download may finish after the activity is gone, so no dialogs or navigation are
            // started then.
            if (isDestroyed()) {
                return;
            }
            File file = result;
            // A failed download falls back to the config file saved by a previous successful run.
            if (result == null) { // 加载失败则读取本地保存的配置
                file = new File(ConfigUtils.getConfigFile(SplashActivity.this));
            }

            // With neither a fresh nor a saved config, the user can only retry with a new task or
            // exit.
            if (!file.exists()) {
                if (mDialog != null) { // 关闭之前的
                    mDialog.dismiss();
                }

                mDialog = new AlertDialog.Builder(SplashActivity.this)
                        .setTitle(R.string.str_tips).setMessage(R.string.error_msg).setPositiveButton(R.string.str_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downloadConfigTask=new DownloadConfigTask();
                                downloadConfigTask.execute("https://config.example/appconfig/appConfig_android_1.5.1.json");
                            }
                        }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                System.exit(0);
                            }
                        }).setCancelable(false).show();
            } else {
                // The path is saved as the fallback for later failed downloads, then the config is
                // parsed, shared on the application object and checked for updates.
                ConfigUtils.saveConfigFile(SplashActivity.this, file.getPath());

                appConfigData = PublicUtils.loadAppConfigData(SplashActivity.this);
                CzbApplication application = (CzbApplication) getApplication();
                application.setConfigData(appConfigData);

                checkUpdate(appConfigData);
            }
        }
    }

    /**
     * Downloads the APK into getAppFolder under APK_CACHE_NAME, posting progress to handler as
     * UPDATE_PROGRESS_MSG; returns the file only on HTTP 200.
     */
    private class DownloadAppTask extends AsyncTask<String, Integer, File> {

        @Override
        protected File doInBackground(String... params) {
            if (params == null || params.length < 1) {
                return null;
            }

            String url = params[0];

            File folder = getAppFolder();
            try {
                HttpResult<File> response = HttpRequest.downloadFileWithProgress(url, folder, APK_CACHE_NAME, handler, UPDATE_PROGRESS_MSG, 1);
                if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    return response.getResponseData();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(File result) {
            super.onPostExecute(result);
            // The progress dialog is closed whatever the outcome.
            downloadPd.dismiss();

            String checkSum = PublicUtils.getFileChecksum(result, "MD5");
            Log.d(TAG, "Download app task finished. Checksum is " + checkSum);
            if(isDestroyed()) {
                Log.d(TAG, "but the activity is destroyed");
                return;
            }

            // A checksum that matches the config installs at once; a mismatch or failed download
            // shows a retry prompt that downloads from downloadUrl again.
            if (checkSum != null && appConfigData.getLatestVersionChecksum().equalsIgnoreCase(checkSum)) {
                installApk(result);
            } else {

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                mDialog = new AlertDialog.Builder(SplashActivity.this)
                        .setTitle(R.string.str_tips).setMessage(R.string.error_msg).setPositiveButton(R.string.str_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startDownload(downloadUrl);
                            }
                        }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling after a failed forced download exits; an optional
                                // update continues into the app.
                                if (isForceUpgrade) {
                                    finish();
                                    System.exit(0);
                                } else {
                                    goToNextPage();
                                }
                            }
                        }).setCancelable(false).show();
                mDialog.setCanceledOnTouchOutside(false);
            }
        }
    }

    /**
     * First run goes to the user guide; otherwise to the gesture check (extra_int 1) if the member
     * has a gesture password, else to login.
     */
    private void goToNextPage() {
        Intent intent = new Intent();
        if (ConfigUtils.isFirstRun(SplashActivity.this)) {
            // 跳转到引导页
            intent.setClass(SplashActivity.this, UserGuideActivity.class);
        } else {
            if (MemberInfoManager.getInstance().isCurrentMemberOpenGesturePwd()) {
                intent.setClass(SplashActivity.this, GestureCheckActivity.class);
                intent.putExtra("extra_int", 1);
            } else {
                // 跳转到登录页
                intent.setClass(SplashActivity.this, LoginActivity.class);
            }

        }

        // The launch extras are passed on, with the deep-link target added; a bundle is created
        // when the launch had none.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (targetId != null) {
                extras.putString("uriTargetID", targetId);
                extras.putString("uriTargetType", targetType);
            }
            intent.putExtras(extras);
        } else if (targetId != null) {
            extras = new Bundle();
            extras.putString("uriTargetID", targetId);
            extras.putString("uriTargetType", targetType);
            intent.putExtras(extras);
        }

        startActivity(intent);
        // Finishing keeps the splash off the back stack.
        finish();
    }

    /**
     * Same cache-directory fallback as the config download, with an "app" subfolder shared by the
     * download and the cached-APK check.
     */
    private File getAppFolder() {
        File externalCacheDir = getExternalCacheDir();
        if (externalCacheDir == null) {
            externalCacheDir = getCacheDir();
        }
        return new File(externalCacheDir, "app");
    }

    private File getCachedApk() {
        return new File(getAppFolder(), APK_CACHE_NAME);
    }

    // 安装应用程序
    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String s = file.getPath();
        Log.d(TAG, "file path : " + s);
        intent.setDataAndType(Uri.parse("file://" + s), "application/vnd.android.package-archive");
        startActivity(intent);
        finish();

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Created during field initialization, so it runs on the thread that builds the activity; arg1
     * carries the progress value shown in both bar and text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_PROGRESS_MSG) {
                progresBar.setProgress(msg.arg1);
                progressText.setText(Integer.toString(msg.arg1));
            }
        }
    };

    /**
     * When the internal "launch_image_cache" folder holds any file, the first listed one is
     * decoded and set as the background and the logo is hidden; listFiles gives no guaranteed
     * order.
     */
    private void updateBackgroundImage() {
        File file = getFilesDir();
        File backgroundImageFolder = new File(file.getPath() + "/launch_image_cache");
        if (backgroundImageFolder.exists()) {
            File[] backgroundImageFiles = backgroundImageFolder.listFiles();
            if (backgroundImageFiles != null && backgroundImageFiles.length > 0) {
                String imagePath = backgroundImageFiles[0].getPath();
                Drawable backgroundImage = Drawable.createFromPath(imagePath);
                if (backgroundImage != null) {
                    // setBackground exists only from API 16; older versions use
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= 16) {
                        findViewById(R.id.sp_bg).setBackground(backgroundImage);
                    } else {
                        findViewById(R.id.sp_bg).setBackgroundDrawable(backgroundImage);
                    }
                    findViewById(R.id.iv_sp_logo).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Parses "openwith?key=value&key=value" after the scheme. Example: "openwith?id=42&type=web"
     * sets targetId "42" and targetType "web". Pairs without exactly one "=" are skipped, unknown
     * keys are ignored, and a repeated key keeps its last value.
     */
    private void getOutSideLinkData() {
        Uri uri = getIntent().getData();
        if (uri != null) {
            LogUtils.d(TAG, "call up uri:" + uri.toString());
            String _uri = uri.toString();
            String uriData = _uri.substring(URI_SCHEMA.length());
            if (uriData.startsWith(URI_OPEN_WITH)) {
                uriData = uriData.substring(URI_OPEN_WITH.length());
                String[] pairs = uriData.split("&");
                for (String pair : pairs) {
                    String[] p = pair.split("=");
                    if (p.length == 2) {
                        if (p[0].equals("id")) {
                            targetId = p[1];
                        } else if (p[0].equals("type")) {
                            targetType = p[1];
                        }
                    }
                }
            }
        }
    }
}
