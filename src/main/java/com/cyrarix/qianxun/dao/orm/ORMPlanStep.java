/*
 * OrmLite row for one day of a plan in plan_step: its name, its start and end dates, a completion
 * flag and the planId link. Each id is a random UUID string made at construction; OrmLite replaces
 * it with the stored value when it loads a row.
 */
package com.cyrarix.qianxun.dao.orm;

import com.cyrarix.qianxun.utils.CommonUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 计划中的一天：从 startDate 零点到 endDate 零点
 */
@DatabaseTable(tableName = "plan_step")
public class ORMPlanStep {
    @DatabaseField(id = true, canBeNull = false, unique = true)
    private String id;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "startDate")
    private Date startDate;

    @DatabaseField(columnName = "endDate")
    private Date endDate;

    /**
     * 当天所有清单都完成时为 true
     */
    @DatabaseField(columnName = "isCompleted")
    private boolean isCompleted;

    /**
     * Stored as the plan's id in planId; the class has no getter for the plan.
     */
    @DatabaseField(columnName = "planId", foreign = true)
    private ORMPlan ormPlan;

    public ORMPlanStep() {
        this.id = CommonUtils.randomUUID();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    /**
     * Nothing here derives the flag from the day's items. Code that changes those items has to set
     * the flag and update the row.
     */
    public void setIsCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    public void setOrmPlan(ORMPlan ormPlan) {
        this.ormPlan = ormPlan;
    }
}
