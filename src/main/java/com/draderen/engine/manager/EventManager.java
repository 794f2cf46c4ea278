package com.draderen.engine.manager;

import com.draderen.event.Event;
import com.draderen.event.handler.EventHandler;

/**
 * @Description: 事件管理接口， 包括事件注册、反注册、执行事件相关的操作
 *
 */
public interface EventManager extends Manager{
    /**
     * 注册事件处理类。 处理类必须注册过，才会响应对应事件。
     * @param eventHandler : 处理类
     */
    public void registerEventHandler(EventHandler eventHandler);

    /**
     * 反注册事件处理类。 如果不想处理事件就反注册。
     * @param eventCallback ： 处理类
     */
    public void unRegisterEventHandler(EventHandler eventCallback);

    /**
     * 触发事件
     * @param event : 事件
     * @param <T> : 事件类型
     */
    public <T  extends Event> void dispatchEvent(T event);
}
