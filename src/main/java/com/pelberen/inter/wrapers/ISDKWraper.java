/*
 * Declares a single operation that requests login network parameters and answers through an
 * IAPICallback.
 */
package com.pelberen.inter.wrapers;

import com.pelberen.constants.ParamKeys;
import com.pelberen.inter.IAPICallback;
import com.pelberen.inter.IIkkCommon;

import java.util.HashMap;


public interface ISDKWraper extends IIkkCommon {
    //请求登录网络参数
    void sdkLoginParams(HashMap<ParamKeys, String> params, IAPICallback cb);
}
