/*
 * Fields only, without accessors; Gson can still fill them by reflection.
 */
package com.cyrarix.qianxun.http.response;

/**
 * 意见反馈记录（APICloud 的 feedback）
 */
public class Feedback {
    private String id;
    private String content;
    private String email;
    private String createdAt;
}
