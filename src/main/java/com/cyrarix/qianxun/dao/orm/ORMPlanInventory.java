/*
 * OrmLite row for one checklist item of a plan, kept in plan_inventory with a start time, an
 * optional end time and a planId link to its plan. The id is a random UUID string assigned at
 * construction.
 */
package com.cyrarix.qianxun.dao.orm;

import com.cyrarix.qianxun.utils.CommonUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 计划的每日清单项，只用到时间部分
 */
@DatabaseTable(tableName = "plan_inventory")
public class ORMPlanInventory {
    @DatabaseField(id = true, canBeNull = false, unique = true)
    private String id;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "startTime")
    private Date startTime;

    /**
     * 可为空
     */
    @DatabaseField(columnName = "endTime")
    private Date endTime;

    /**
     * Only the plan's id is written to planId, and the class has no getter for the plan.
     */
    @DatabaseField(columnName = "planId", foreign = true)
    private ORMPlan ormPlan;

    /**
     * OrmLite also uses this constructor when it loads a row, and then replaces the random id with
     * the stored one.
     */
    public ORMPlanInventory() {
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

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setOrmPlan(ORMPlan ormPlan) {
        this.ormPlan = ormPlan;
    }
}
