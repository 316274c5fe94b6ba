/*
 * Declares the low-level operations of a wrapper: SDK setup, URL lookup by key, filling
 * ParamKeys-keyed maps in six numbered parameter groups, signing and encoding those maps, sending
 * requests, and turning results into IAPICallback calls. It extends IIkkCommon, and every map it
 * takes uses ParamKeys as keys and strings as values.
 */
package com.pelberen.inter.wrapers;

import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.RetCode;
import com.pelberen.inter.IAPICallback;
import com.pelberen.inter.IIkkCommon;

import java.util.HashMap;

/**
 * @describe 主要是定义一些底层接口
 */


public interface IIkkWraper extends IIkkCommon {

    /**
     * Returns nothing, so cb is the only way the caller learns how initialisation went.
     */
    void initSDK(HashMap<ParamKeys, String> params , IAPICallback cb);

    //获取扩展接口地址
    String getUrlByType(ParamKeys key);

    /**
     * Passes a result code and data map on to cb, the shared way results reach callers.
     */
    void doCallbackInMainThread(RetCode code, HashMap<ParamKeys, String> data, IAPICallback cb);

    //1.公共参数
    void provideCommonParams(HashMap<ParamKeys, String> params);

    //2.用户信息参数
    void provideUserInfo(HashMap<ParamKeys, String> params);

    //3.渠道信息参数
    void provideRYParams(HashMap<ParamKeys, String> params);

    //4.启动时参数
    void provideStartupParams(HashMap<ParamKeys, String> params);

    //5.安装信息
    void provideInstallParams(HashMap<ParamKeys, String> params);

    //6.上传游戏信息接口参数
    void provideParams(HashMap<ParamKeys, String> params);

    //用key签名参数
    void signParams(HashMap<ParamKeys, String> params, String key);

    //加密参数
    void encodeParams(HashMap<ParamKeys, String> params);

    void handleError(HashMap<ParamKeys, String> data, IAPICallback cb);

    /**
     * Unlike handleError, this takes two maps: returnParams next to the request data.
     */
    void handleSuccess(HashMap<ParamKeys, String> returnParams, HashMap<ParamKeys, String> data, IAPICallback cb);

    void doRequest(String url, HashMap<ParamKeys, String> params, IAPICallback cb);

    /**
     * Takes the same parameters as doRequest: a URL, a ParamKeys map and a callback for the
     * answer.
     */
    void doGetRequest(String url, HashMap<ParamKeys, String> params, IAPICallback cb);
}
