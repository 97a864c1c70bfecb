/*
 * Plain holder for five plan counts, each set and read independently; all start at zero.
 */
package com.cyrarix.qianxun.entity;

/**
 * Nothing here keeps the total equal to the sum of the other counts, and the setters accept any
 * int without checks.
 */
public class StatisticsPlan {
    private int totalPlanCount;//总计划数
    private int completedPlanCount;//已完成计划数
    private int uncompletedPlanCount;//未完成计划数
    private int startingPlanCount;//开始计划数
    private int unstartPlanCount;//未开始计划数


    public int getTotalPlanCount() {
        return totalPlanCount;
    }

    public void setTotalPlanCount(int totalPlanCount) {
        this.totalPlanCount = totalPlanCount;
    }

    public int getCompletedPlanCount() {
        return completedPlanCount;
    }

    public void setCompletedPlanCount(int completedPlanCount) {
        this.completedPlanCount = completedPlanCount;
    }

    public int getUncompletedPlanCount() {
        return uncompletedPlanCount;
    }

    public void setUncompletedPlanCount(int uncompletedPlanCount) {
        this.uncompletedPlanCount = uncompletedPlanCount;
    }

    public int getStartingPlanCount() {
        return startingPlanCount;
    }

    public void setStartingPlanCount(int startingPlanCount) {
        this.startingPlanCount = startingPlanCount;
    }

    public int getUnstartPlanCount() {
        return unstartPlanCount;
    }

    public void setUnstartPlanCount(int unstartPlanCount) {
        this.unstartPlanCount = unstartPlanCount;
    }
}
