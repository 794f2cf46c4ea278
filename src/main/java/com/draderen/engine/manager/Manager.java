package com.draderen.engine.manager;

import com.draderen.engine.DraderenRunConfig;

/**
 * @Description: 管理类的统一接口, 所有的Manager都要实现这个接口.
 */
public interface Manager {
    /**
     * 初始化该类
     * @param config : 引擎的配置
     */
    public void init(DraderenRunConfig config);
    /**
     * 释放资源
     */
    public void release();
}
