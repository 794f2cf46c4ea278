/*
 * Contract with three void, argument-free operations; implementations hold all state and any
 * required call order.
 */
package com.draderen.manager;

import com.draderen.utils.NotProguard;

public interface ToolBarManager extends NotProguard{

    /**
     * 显示悬浮按钮
     */
    void show();

	/**
     * 隐藏悬浮按钮
     */
    void hide();

    /**
     * 释放资源
     */
    void release();

}
