package com.cyrarix.qianxun.constants;

public enum CompletedStatus {
    completed,//完成
    uncompleted,//未完成
    /**
     * Marks a detail that is not for the current day, neither completed nor uncompleted.
     */
    non//非当天
}
