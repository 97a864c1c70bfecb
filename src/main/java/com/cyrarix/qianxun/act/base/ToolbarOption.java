package com.cyrarix.qianxun.act.base;

/**
 * Toolbar的操作
 * 
 */
public enum ToolbarOption {
	/** Toolbar左操作，一般为返回或菜单 */
	LEFT_OPTION,
	/** Toolbar右操作1，一般为操作项点 */
	RIGHT_OPTION_1,
}
