/*
 * Plain holder for one checklist item entered while creating a plan. Nothing here checks that the
 * times really are HH:mm, so any code that parses them must handle bad input.
 */
package com.cyrarix.qianxun.entity;

/**
 * 创建计划时的清单项，时间为 HH:mm 文本
 */
public class ItemPlan {
    private String name;
    private String startTime;
    private String endTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
