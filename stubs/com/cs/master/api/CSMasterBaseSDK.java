package com.cs.master.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.contacts.CSMasterGameAction;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.pay.CSMasterCpPayInfo;
import com.cs.master.entity.pay.CSMasterGotPayInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.cs.master.entity.user.CSMasterPlatformSubUserInfo;

import java.util.Map;

/**
 * Stand-in for the CSMaster host SDK (not the real SDK): the base a channel adapter extends. It
 * keeps the game's activity and callbacks, makes the host order for a pay request, and turns a
 * channel login into the user it hands the game. The lifecycle hooks do nothing here.
 */
public abstract class CSMasterBaseSDK {
    /** Two pay requests closer than this are refused as too frequent. */
    private static final long PAY_INTERVAL = 3000;
    private static int orderCount = 0;

    protected Activity mActivity;
    protected CSMasterCallBack<CSMasterGotUserInfo> loginCallBack;
    protected CSMasterCallBack<Bundle> payCallBack;
    protected long startTime;

    public abstract String getChannelName();

    public String getPlatformVersion() {
        return "";
    }

    public void onCreate(Context context) {
        mActivity = (Activity) context;
    }

    public void login(Context context, CSMasterCallBack<CSMasterGotUserInfo> callBack) {
        loginCallBack = callBack;
    }

    public void logout(Context context, CSMasterCallBack<String> callBack) {
        if (callBack != null) {
            callBack.onSuccess(getChannelName());
        }
    }

    public void doPayBySDK(Context context, CSMasterCpPayInfo payInfo, CSMasterCallBack<Bundle> callBack) {
        payCallBack = callBack;
    }

    /** True when the last accepted request is older than the interval; it then restarts the clock. */
    protected boolean timeOut(long lastTime) {
        long now = System.currentTimeMillis();
        if (now - lastTime < PAY_INTERVAL) {
            return false;
        }
        startTime = now;
        return true;
    }

    protected void onGotOrderInfo(Activity activity, String channel, CSMasterCpPayInfo payInfo,
                                  Map<String, Object> params, CSMasterCallBack<CSMasterGotPayInfo> callBack) {
        if (TextUtils.isEmpty(payInfo.getAmount()) || TextUtils.isEmpty(payInfo.getProductName())) {
            callBack.onFailed(new CSMasterErrorInfo(-100201, "下单失败"));
            return;
        }
        String orderId = channel + System.currentTimeMillis() + (++orderCount);
        callBack.onSuccess(new CSMasterGotPayInfo(orderId, payInfo.getExtraInfo()));
    }

    protected void onGotUserInfo(Activity activity, String channel, Map<String, String> params,
                                 CSMasterCallBack<CSMasterGotUserInfo> callBack) {
        String token = params.get("token");
        if (TextUtils.isEmpty(token)) {
            callBack.onFailed(new CSMasterErrorInfo(-100102, "登录验证失败"));
            return;
        }
        callBack.onSuccess(new CSMasterGotUserInfo(channel, token));
    }

    public void submitUserInfo(Context context, CSMasterGameAction action, CSMasterPlatformSubUserInfo info) {
    }

    public void setFloatViewSwitchAccountListener(Context context, CSMasterCallBack<CSMasterGotUserInfo> callBack) {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onStart(Context context) {
    }

    public void onStop(Context context) {
    }

    public void onRestart(Context context) {
    }

    public void onDestroy(Context context) {
    }

    public void onNewIntent(Context context, Intent intent) {
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Context context, Bundle outState) {
    }

    public void destroySDK(Context context) {
    }
}
