/*
 * Single-method callback through which DownloadFileTask hands back its downloaded file, or null
 * when nothing was downloaded.
 */
package com.meltazo.net;

import java.io.File;

public interface AsyncTaskCallback {

    void onAsyncTaskCompleted(File file);
}
