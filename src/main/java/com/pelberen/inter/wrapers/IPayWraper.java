package com.pelberen.inter.wrapers;

import com.pelberen.constants.ParamKeys;
import com.pelberen.inter.IAPICallback;
import com.pelberen.inter.IIkkCommon;

import java.util.HashMap;

/**
 * @describe 支付相关接口
 */
public interface IPayWraper extends IIkkCommon {

    //请求订单
    void payOrder(HashMap<ParamKeys, String> params, IAPICallback cb);

    //支付校验
    void payCheck(HashMap<ParamKeys, String> params, IAPICallback cb);

    //支付成功
    void paySuccess(HashMap<ParamKeys, String> params, IAPICallback cb);

    //支付失败
    void payFail(HashMap<ParamKeys, String> params, IAPICallback cb);

    //支付取消
    void payCancel(HashMap<ParamKeys, String> params, IAPICallback cb);
}
