/*
 * Pairs each of the four plan states with a fixed Chinese label, set once through the constructor.
 */
package com.cyrarix.qianxun.constants;

/**
 * 计划状态，getStatus 是显示和比较用的文本
 */
public enum PlanStatus {
    all("全部"),
    starting("进行中"),
    unstart("未开始"),
    ended("已结束");

    private final String status;

    PlanStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
