/*
 * Bundles a download's URL, target directory and directory kind. The two-argument constructor
 * keeps the default kind, INTERNAL_FILE.
 */
package com.meltazo.bean;

public class DownloadFileParams {
    private String mUrl;
    private String mTargetDir;

    private DIR_TYPE mDirType = DIR_TYPE.INTERNAL_FILE;

    public DownloadFileParams(String url, String targetDir) {
        mTargetDir = targetDir;
        mUrl = url;
    }

    public DownloadFileParams(String url, String targetDir, DIR_TYPE dirType) {
        mTargetDir = targetDir;
        mUrl = url;
        mDirType = dirType;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTargetDir() {
        return mTargetDir;
    }

    public DIR_TYPE getDirType() {
        return mDirType;
    }

    /**
     * The two directory kinds a caller can pass to the three-argument constructor.
     */
    public enum DIR_TYPE {
        INTERNAL_FILE, EXTERNAL_CACHE
    }
}
