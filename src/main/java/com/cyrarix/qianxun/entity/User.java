package com.cyrarix.qianxun.entity;

/**
 * 当前登陆用户
 */
public class User {
}
