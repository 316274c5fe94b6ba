package com.pelberen.inter;

import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.RetCode;

import java.util.HashMap;

/**
 * Single result-callback type, shared by IProxy.init and the asynchronous doGet/doPost overloads
 * in IIkkNetwork.
 */
public interface IAPICallback {
    /**
     * <pre>
     * 返回运行结果
     * 方法调用者需要实现这个方法以接收回调.
     * </pre>
     * @param ret <code>RetCode</code> 枚举型的返回值, 代表 方法调用的 返回结果.
     * @param params <code>HashMap&lt;ParamKeys, String&gt;</code> 代表 方法调用的 返回结果 附加参数。
     *               当<code>ret</code> 为 <code>RetCode.OK</code> 时, 根据<code>params</code>获取用户信息. 调用可能不会设置任何参数.
     */
    void OnComplete(RetCode ret, HashMap<ParamKeys,String> params);
}
