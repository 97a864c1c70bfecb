/*
 * Text-only model of one day of a plan. Implementing Serializable lets it travel as an Intent
 * extra. Every field is a String, so nothing else in it has to be serializable. No
 * serialVersionUID is declared, so changing the fields changes the serialized form.
 */
package com.cyrarix.qianxun.entity;

import java.io.Serializable;

/**
 * 计划中的一天，通过 Intent 的 "planStep" 传递
 */
public class PlanStep implements Serializable {
    private String id;
    private String name;
    private String date;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
