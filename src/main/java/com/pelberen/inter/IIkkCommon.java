package com.pelberen.inter;

import android.content.Context;

public interface IIkkCommon {
    void inited();
    /**
     * Returns are boxed Boolean; unboxing a null result throws NullPointerException.
     */
    Boolean init(); //执行初始化
    Boolean onLoad(); //执行 组件载入操作
    Boolean start(); //执行 组件启动 操作
    Boolean terminate();
    Context getContext();
    void SetCurrentContext(Context context);

}
