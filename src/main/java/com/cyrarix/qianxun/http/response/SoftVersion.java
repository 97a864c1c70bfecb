/*
 * Version record that Gson fills by field name, so renaming a field stops it from being read from
 * the JSON.
 */
package com.cyrarix.qianxun.http.response;

/**
 * 版本记录（APICloud 的 m_version）
 */
public class SoftVersion {
    private String versionName;
    private String changes;
    /**
     * 版本号，检查更新时与当前 versionCode 比较
     */
    private int latestVersion;
    /**
     * APK 下载地址
     */
    private String downloadUrl;

    public String getVersionName() {
        return versionName;
    }

    public String getChanges() {
        return changes;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
