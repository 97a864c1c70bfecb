/*
 * Plan subtype that also carries the PlanStep treated as current, which stays null until set.
 */
package com.cyrarix.qianxun.entity;

/**
 * 当前计划实体
 */
public class CurrentPlan extends Plan {
    private PlanStep currentPlanStep;//当前计划步骤

    public PlanStep getCurrentPlanStep() {
        return currentPlanStep;
    }

    public void setCurrentPlanStep(PlanStep currentPlanStep) {
        this.currentPlanStep = currentPlanStep;
    }
}
