package com.pelberen.inter.wrapers;

import com.pelberen.constants.ParamKeys;
import com.pelberen.inter.IAPICallback;
import com.pelberen.inter.IIkkCommon;

import java.util.HashMap;

/**
 * @describe 手机相关
 */


public interface IPhoneWraper extends IIkkCommon {
    //获取验证码
    void getPhoneValidCode(HashMap<ParamKeys, String> params, IAPICallback cb);
    //验证手机
    void mobileValidCode(HashMap<ParamKeys, String> params, ParamKeys checkType, IAPICallback cb);
    //登出
    void logout();
}
