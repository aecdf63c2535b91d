/*
 * Downloads one file in the background with AsyncTask and hands the resulting File, or null, to an
 * AsyncTaskCallback. doInBackground works out the target directory from a DownloadFileParams,
 * calls HttpRequest.downloadFile and keeps the file only on an HTTP 200 reply; onPostExecute then
 * passes that value to the callback.
 */
package com.meltazo.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.meltazo.bean.DownloadFileParams;
import com.meltazo.http.HttpRequest;
import com.meltazo.http.HttpResult;
import com.meltazo.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

public class DownloadFileTask extends AsyncTask<DownloadFileParams, Integer, File> {

    private static final String TAG = "DownloadFileTask";

    private Context context;
    private AsyncTaskCallback asyncTaskCallback;

    public DownloadFileTask(Context context, AsyncTaskCallback asyncTaskCallback) {
        this.context = context;
        this.asyncTaskCallback = asyncTaskCallback;
    }

    @Override
    protected File doInBackground(DownloadFileParams... params) {

        File result = null;

        // A null or empty params array skips all work and yields null; beyond the first, elements
        // are ignored.
        if(params != null && params.length >= 1) {

            DownloadFileParams param = params[0];

            String url = param.getUrl();
            String targetPath = param.getTargetDir();
            File targetDir = null;

            if (targetPath.toLowerCase().startsWith("file://")) {
                targetDir = new File(targetPath.substring("file://".length()));
            }
            else {
                // Otherwise the base is the external cache or internal files directory; any other
                // dir type leaves it null, and new File(null, path) then resolves the path alone.
                // Example: targetPath apk with EXTERNAL_CACHE gives the external cache directory
                // plus /apk, while an empty path keeps the base itself.
                if (param.getDirType() == DownloadFileParams.DIR_TYPE.EXTERNAL_CACHE) {
                    targetDir = context.getExternalCacheDir();
                } else if (param.getDirType() == DownloadFileParams.DIR_TYPE.INTERNAL_FILE) {
                    targetDir = context.getFilesDir();
                }

                if (!StringUtils.isEmpty(targetPath)) {
                    targetDir = new File(targetDir, targetPath);
                }
            }

            try {
                HttpResult<File> downloadResult = HttpRequest.downloadFile(url, targetDir);
                // Any other status code leaves result null, just as an IOException does.
                if(downloadResult.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    result = downloadResult.getResponseData();
                }
            } catch (IOException e) {
                Log.e(TAG,"download file failed",e);
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);

        // AsyncTask runs this on the main thread; the callback receives null for every failed or
        // skipped download.
        if(asyncTaskCallback != null) {
            asyncTaskCallback.onAsyncTaskCompleted(file);
        }
    }
}
