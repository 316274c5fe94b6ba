package com.pelberen.inter.managers;

import com.pelberen.inter.IIkkCommon;

/**
 * 方法调用的线程 UI线程
 */

public interface IIkkStat extends IIkkCommon {
    /**
     * Code
     * //新手引导
     * Beginner guidance
     * //登录
     * Sign in
     * //选服
     * Select server
     * //资源更新
     * Update resources
     * //副本
     * Tasks
     * //主城
     * Main city
     * //角色商店
     * Shop
     * //战斗
     * Battle
     */
    void open();
    /**
     * Both methods take no arguments and return nothing, so any state lives in the implementation.
     */
    void setup();
}
