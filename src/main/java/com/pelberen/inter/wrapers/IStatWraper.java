package com.pelberen.inter.wrapers;

import com.pelberen.constants.ParamKeys;
import com.pelberen.inter.IIkkCommon;

import java.util.HashMap;

/**
 * @describe 日志记录
 */


public interface IStatWraper extends IIkkCommon {
    //登录
    void login(HashMap<ParamKeys, String> params);

    //创建角色
    void createRole(HashMap<ParamKeys, String> params);

    //货币发生变化时调用
    void moneyChange(HashMap<ParamKeys, String> params);

    //等级发生变化时调用
    void levelChange(HashMap<ParamKeys, String> params);

    //vip发生变化时调用
    void vipChange(HashMap<ParamKeys, String> params);

}
