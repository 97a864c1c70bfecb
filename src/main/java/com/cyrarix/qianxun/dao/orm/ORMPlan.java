/*
 * OrmLite entity for the plan table, holding a plan's name, its creation, start and end dates, and
 * its reward and penalty texts. The constructor gives each new instance a random UUID as its
 * string primary key. Two foreign collections expose the step and inventory rows that reference
 * this plan.
 */
package com.cyrarix.qianxun.dao.orm;

import com.cyrarix.qianxun.utils.CommonUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

/**
 * The string id is the primary key, so OrmLite's lookups, updates and deletes by id all key on the
 * UUID text.
 */
@DatabaseTable(tableName = "plan")
public class ORMPlan implements Serializable {

    /**
     * 主键，用UUID填充
     */
    @DatabaseField(canBeNull = false, id = true, unique = true)
    private String id;

    /**
     * 名字
     */
    @DatabaseField(columnName = "name")
    private String name;

    /**
     * 创建日期
     */
    @DatabaseField(columnName = "createDate")
    private Date createDate;

    /**
     * 开始日期
     */
    @DatabaseField(columnName = "startDate")
    private Date startDate;


    /**
     * 结束日期
     */
    @DatabaseField(columnName = "endDate")
    private Date endDate;

    /**
     * 完成的奖励
     */
    @DatabaseField(columnName = "completeAward")
    private String completeAward;

    /**
     * 未完成的惩罚
     */
    @DatabaseField(columnName = "uncompletedPunish")
    private String uncompletedPunish;

    /**
     * OrmLite fills this from ORMPlanStep rows whose foreign field points at this plan; the
     * collection is not eager, so iterating it queries the database.
     */
    @ForeignCollectionField
    private Collection<ORMPlanStep> ormPlanSteps;

    /**
     * Same lazy mapping, here for the ORMPlanInventory rows that reference this plan.
     */
    @ForeignCollectionField
    private Collection<ORMPlanInventory> ormPlanInventories;

    public ORMPlan() {
        // OrmLite also builds query results through this constructor and then overwrites id with
        // the stored value, so the random id only persists for plans being newly created.
        this.id = CommonUtils.randomUUID();
    }

    public Collection<ORMPlanInventory> getOrmPlanInventories() {
        return ormPlanInventories;
    }

    public void setOrmPlanInventories(Collection<ORMPlanInventory> ormPlanInventories) {
        this.ormPlanInventories = ormPlanInventories;
    }

    public Collection<ORMPlanStep> getOrmPlanSteps() {
        return ormPlanSteps;
    }

    public void setOrmPlanSteps(Collection<ORMPlanStep> ormPlanSteps) {
        this.ormPlanSteps = ormPlanSteps;
    }

    public String getId() {
        return id;
    }

    /**
     * Changing id changes which row later updates or deletes address.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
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

    public String getCompleteAward() {
        return completeAward;
    }

    public void setCompleteAward(String completeAward) {
        this.completeAward = completeAward;
    }

    public String getUncompletedPunish() {
        return uncompletedPunish;
    }

    public void setUncompletedPunish(String uncompletedPunish) {
        this.uncompletedPunish = uncompletedPunish;
    }

    @Override
    public String toString() {
        // Leaves out both foreign collections, so printing a plan never triggers a lazy collection
        // query.
        return "ORMPlan{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", createDate=" + createDate +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", completeAward='" + completeAward + '\'' +
                ", uncompletedPunish='" + uncompletedPunish + '\'' +
                '}';
    }
}
