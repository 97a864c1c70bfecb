/*
 * Text-only plan model. Dates, creation time, progress and status are held as strings already
 * formatted for display, so no date arithmetic or status logic happens here. Getters and setters
 * store and return references without checks, and an unset field reads as null.
 */
package com.cyrarix.qianxun.entity;

/**
 * 计划实体，字段都是显示用的文本
 */
public class Plan {
    private String id;
    private String name;
    private String startDate;
    private String endDate;
    private String createTime;
    /**
     * Kept as text, so a caller that needs a number must parse it.
     */
    private String progress;
    private String status;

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

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
