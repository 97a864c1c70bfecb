/*
 * OrmLite row for the plan_complete_detail table that records whether an item is complete. Each
 * row links one ORMPlanInventory to one ORMPlanStep and gets a random UUID id in its constructor.
 * Both foreign columns store only ids, and foreignAutoCreate is off, so the referenced step and
 * inventory must already be saved.
 */
package com.cyrarix.qianxun.dao.orm;

import com.cyrarix.qianxun.utils.CommonUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "plan_complete_detail")
public class ORMPlanCompleteDetail {
    /**
     * 主键
     */
    @DatabaseField(id = true, canBeNull = false, unique = true)
    private String id;

    /**
     * 外键列，计划步骤
     * foreign标示是外键
     * foreignAutoCreate标示是否自动插入
     * foreignAutoRefresh标示是否自动查询
     */
    @DatabaseField(columnName = "planStepId", foreign = true,
            foreignAutoCreate = false, foreignAutoRefresh = false)
    private ORMPlanStep ormPlanStep;

    /**
     * 外键列，计划清单
     * foreign标示是外键
     * foreignAutoCreate标示是否自动插入
     * foreignAutoRefresh标示是否自动查询
     */
    @DatabaseField(columnName = "planInventoryId", foreign = true,
            foreignAutoCreate = false, foreignAutoRefresh = true)
    private ORMPlanInventory ormPlanInventory;

    /**
     * 是否完成
     */
    @DatabaseField(columnName = "isComplete")
    private Boolean isComplete;

    public ORMPlanCompleteDetail() {
        this.id = CommonUtils.randomUUID();
    }

    /**
     * Because foreignAutoRefresh is false, a loaded detail's step carries only its id, and its
     * other fields stay unset until refreshed.
     */
    public ORMPlanStep getOrmPlanStep() {
        return ormPlanStep;
    }

    public void setOrmPlanStep(ORMPlanStep ormPlanStep) {
        this.ormPlanStep = ormPlanStep;
    }

    /**
     * foreignAutoRefresh is true here, so each query for details also loads the full inventory
     * row.
     */
    public ORMPlanInventory getOrmPlanInventory() {
        return ormPlanInventory;
    }

    public void setOrmPlanInventory(ORMPlanInventory ormPlanInventory) {
        this.ormPlanInventory = ormPlanInventory;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Boxed Boolean, so a row saved without a value reads back as null, not false.
     */
    public Boolean getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(Boolean isComplete) {
        this.isComplete = isComplete;
    }
}
