/*
 * Text-only model of one checklist item on one day. It is filled through setters with no checks,
 * and any field that was never set reads as null.
 */
package com.cyrarix.qianxun.entity;

/**
 * 一天中的一个清单项及其完成状态（CompletedStatus 的名字）
 */
public class DayDetail {
    private String id;
    private String name;
    /**
     * Start and end times are kept as ready-made text, so formatting is done by whoever fills the
     * object.
     */
    private String startTime;
    private String endTime;
    private String completedStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getCompletedStatus() {
        return completedStatus;
    }

    public void setCompletedStatus(String completedStatus) {
        this.completedStatus = completedStatus;
    }
}
