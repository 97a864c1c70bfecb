/*
 * Builds the service endpoints from one host, appending the feedback and version-check paths to
 * it.
 */
package com.cyrarix.qianxun.http;

/**
 * 地址
 */
public class Urls {
    /**
     * Read once when the class loads, so the qianxun.host property must be set before Urls is
     * first used.
     */
    public static final String HOST = System.getProperty("qianxun.host", "https://d.apicloud.com");
    public static final String FEEDBACK_URL = HOST + "/mcm/api/feedback";//意见反馈

    /**
     * 拼装获取版本地址
     *
     * @param currentVersionCode 当前版本号
     * @return 完整地址
     */
    public static String getCheckVersionUrl(int currentVersionCode) {
        // Asks for records whose latestVersion exceeds the given code, newest createdAt first,
        // limited to one; for code 5 the clause reads gt:5.
        String filter = "{\"where\":{\"latestVersion\":{\"gt\":" + currentVersionCode + "}},\"order\":\"createdAt DESC\",\"skip\":0,\"limit\":1}";
        return HOST + "/mcm/api/m_version?filter=" + filter;
    }
}
