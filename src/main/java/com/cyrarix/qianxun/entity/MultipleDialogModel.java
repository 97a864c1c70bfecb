/*
 * Immutable pair of a label and its checked state; both are fixed in the constructor and there are
 * no setters.
 */
package com.cyrarix.qianxun.entity;

/**
 * 多选框中的一项
 */
public class MultipleDialogModel {
    private String item;
    private boolean checked;

    public MultipleDialogModel(String item, boolean checked) {
        this.item = item;
        this.checked = checked;
    }

    public String getItem() {
        return item;
    }

    public boolean isChecked() {
        return checked;
    }
}
