/*
 * Bridges the CSMaster base SDK to the Ikk channel SDK. Game calls for login, payment, role data
 * and activity lifecycle are forwarded to Ikk, and Ikk reports its results back through
 * OnComplete, which completes the base class's loginCallBack and payCallBack. Login has two steps:
 * Ikk's success data (game_id, time, token) is passed to onGotUserInfo, and that result goes to
 * loginCallBack on a first login or to switchCallBack afterwards. Payment first gets an order
 * through onGotOrderInfo and then calls Ikk's pay with the userId saved at login, so a pay request
 * expects an earlier successful login in this session. The web-view handler methods here do
 * nothing and return null.
 */
package com.lib.csmaster.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import com.cs.master.api.CSMasterBaseSDK;
import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.contacts.CSMasterGameAction;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.pay.CSMasterCpPayInfo;
import com.cs.master.entity.pay.CSMasterGotPayInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.cs.master.entity.user.CSMasterPlatformSubUserInfo;
import com.pelberen.Ikk;
import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.RetCode;
import com.pelberen.constants.ToolBarPos;
import com.pelberen.inter.IAPICallback;
import com.pelberen.inter.IIkkWebViewHandler;

import java.util.HashMap;
import java.util.Map;

public class CSMasterSDK extends CSMasterBaseSDK implements IAPICallback, IIkkWebViewHandler
{
	private static CSMasterSDK masterSDk = null;
	private final String CHANNEL_NAME = "pelberen"; //渠道名称
	private String userId;
	/**
	 * True after the first successful channel login. Later successes go to switchCallBack instead
	 * of loginCallBack, and a failure or the game's logout resets it.
	 */
	private boolean islogined;
	private CSMasterCallBack<CSMasterGotUserInfo> switchCallBack;

	// 初始化
	public void onCreate(Context context)
	{
		super.onCreate(context);
		// This object, which implements IAPICallback, is passed to Ikk.init, and the Ikk result
		// codes it must handle arrive in OnComplete.
		Ikk.getInstance().onCreate(null);
		Ikk.getInstance().init(mActivity, this);

	}

	public static CSMasterSDK getInstance()
	{
		// Creates the shared instance lazily; the second null check inside the lock stops two
		// threads that both passed the first check from each building an instance.
		if (masterSDk == null)
		{
			synchronized (CSMasterSDK.class)
			{
				if (masterSDk == null)
				{
					masterSDk = new CSMasterSDK();
				}
			}
		}
		return masterSDk;
	}

	// 登录
	public void login(Context context, CSMasterCallBack<CSMasterGotUserInfo> callBack)
	{
		super.login(context, callBack);
                // The outcome is handled later in OnComplete under LOGIN_SUCCESS (or the
                // role-creation and mobile-registration codes) and LOGIN_FAIL.
                Ikk.getInstance().showLogin(null);
	}

	// 退出账号
	public void logout(Context context, CSMasterCallBack<String> callBack)
	{
                Ikk.getInstance().logout();
		// Clearing the flag makes the next successful channel login go to loginCallBack rather
		// than switchCallBack.
		islogined = false;
		super.logout(context, callBack);
	}

	// 支付
	public void doPayBySDK(Context context, final CSMasterCpPayInfo masterCpPayInfo, final CSMasterCallBack<Bundle> masterPayCallBack)
	{
		super.doPayBySDK(context, masterCpPayInfo, masterPayCallBack);
		// 频繁操作
		if (!timeOut(startTime))
		{
			Log.e("libMaster", "支付操作频繁");
			return;
		}
		// Empty map: no channel-specific fields are sent with the order request.
		Map<String, Object> paymap = new HashMap<String, Object>();
		onGotOrderInfo(mActivity, getChannelName(), masterCpPayInfo, paymap, new CSMasterCallBack<CSMasterGotPayInfo>()
		{

			@Override
			public void onSuccess(CSMasterGotPayInfo csMasterGotPayInfo)
			{
				// The Ikk pay request combines the order ID and ext from the server order with the
				// amount and product name from the game and the userId from the last login, which
				// is null if no login has succeeded.
				HashMap<ParamKeys, String> info = new HashMap<ParamKeys, String>();
				info.put(ParamKeys.ORDER_ID, csMasterGotPayInfo.getOrderId());
				info.put(ParamKeys.USER_ID, userId);
				info.put(ParamKeys.PAY_MONEY, masterCpPayInfo.getAmount());
				info.put(ParamKeys.ORDER_NAME, masterCpPayInfo.getProductName());
				String ext = csMasterGotPayInfo.getExt();
				Log.e("tag","extra_info:"+ext);
				info.put(ParamKeys.EXT,ext);
				Ikk.getInstance().pay(info);

			}

			@Override
			public void onFailed(CSMasterErrorInfo masterErrorInfo)
			{
				// Order creation failure goes to payCallBack, the same field OnComplete later uses
				// for Ikk's pay result.
				payCallBack.onFailed(masterErrorInfo);
			}
		});
	}

	// 角色数据提交
	public void submitUserInfo(Context context, CSMasterGameAction action, CSMasterPlatformSubUserInfo userInfo)
	{
		super.submitUserInfo(context, action, userInfo);
		//登录
		if (action==CSMasterGameAction.ENTER_SERVER){
			Ikk.getInstance().sendGameData(ParamKeys.STAT_LOGIN,statParams(userInfo));
		}
		//角色创建
		if (action==CSMasterGameAction.CREATE_ROLE){
			Ikk.getInstance().sendGameData(ParamKeys.STAT_CREATEROLE,statParams(userInfo));
		}
		//角色等级提升
		if (action==CSMasterGameAction.LEVEL_UP){
			Ikk.getInstance().sendGameData(ParamKeys.STAT_LEVEL,statParams(userInfo));
		}
	}

	/**
	 * Builds Ikk's stat map from role data; USER_ID carries the role ID, not the account ID. Empty
	 * or null guild and title names become the fixed text 无, and the guild IDs are turned into
	 * strings by concatenation, so a null reference becomes the text null.
	 */
	private HashMap<ParamKeys, String> statParams(CSMasterPlatformSubUserInfo info){
		HashMap<ParamKeys, String> param=new HashMap<ParamKeys, String>();
		param.put(ParamKeys.USER_ID,info.getRoleId());//角色ID
		param.put(ParamKeys.NICK_NAME, info.getRoleName());//角色名称
		param.put(ParamKeys.SERVER_ID,info.getZoneId());//服务器ID
		param.put(ParamKeys.LEVEL,info.getGameLevel());//角色等级
		param.put(ParamKeys.VIP_LEVEL,info.getVipLevel());//vip等级
		param.put(ParamKeys.GOLD,info.getBalance());//角色余额
		param.put(ParamKeys.GUILD_NAME,TextUtils.isEmpty(info.getGuildName())?"无":info.getGuildName());//公会名称
		param.put(ParamKeys.GUILD_ID,""+info.getGuildId());//公会ID
		param.put(ParamKeys.GUILD_TITLE_ID,""+info.getGuildTitleId());//公会头衔id
		param.put(ParamKeys.GUILD_TITLE_NAME,TextUtils.isEmpty(info.getGuildTitleName())?"无":info.getGuildTitleName());//公会头衔名称
		return param;
	}

	public boolean hadPlatformQuitUI()
	{
		return false;
	}

	public String[] getConfigKeys()
	{
		return new String[] {};
	}

	@Override
	public String getChannelName()
	{
		return CHANNEL_NAME;
	}

	@Override
	public String getPlatformVersion()
	{
		return "v1.0";
	}

    @Override
    public void OnComplete(RetCode code, HashMap<ParamKeys, String> info) {
        System.out.println("#OnComplete:" + code);
        // Routes Ikk result codes to the game's callbacks; codes without a case are ignored.
        switch (code) {
			// Logout only hides the toolbar; it neither clears islogined nor notifies the game.
			case LOGOUT_SUCCESS:
				if(Ikk.getInstance().isSupportToolBar()){
					Ikk.getInstance().hideToolBar();
				}
				break;
			// Login, role creation and mobile registration successes all take the same path:
			// server verification, saving the UID for later pay requests, then showing the
			// toolbar.
			case LOGIN_SUCCESS:
			case CREATEROLE_SUCCESS:
			case MOBILE_REG_SUCCESS:
				//1.登录成功后，逻辑匹配结束
				channelLogin(info);
				userId = info.get(ParamKeys.UID);
				if (Ikk.getInstance().isSupportToolBar()) {
					Ikk.getInstance().showToolBar(ToolBarPos.ToolBarMidLeft);
				}
				break;
			case LOGIN_FAIL:
				// The flag is left unchanged on this failure; only channelLogin's failure path and
				// logout reset it.
				loginCallBack.onFailed(new CSMasterErrorInfo(-100103,"登录失败"));
				break;
			case PAY_SUCCESS:
				// Bundle keys are the ParamKeys constants' toString values, so the game must read
				// them by those names.
				Bundle paid = new Bundle();
				paid.putString(ParamKeys.ORDER_ID.toString(), info.get(ParamKeys.ORDER_ID));
				paid.putString(ParamKeys.TRANSACTIONID.toString(), info.get(ParamKeys.TRANSACTIONID));
				payCallBack.onSuccess(paid);
				break;
			case PAY_FAIL:
				payCallBack.onFailed(new CSMasterErrorInfo(-100104,"支付失败"));
				break;
			case PAY_CANCEL:
				payCallBack.onFailed(new CSMasterErrorInfo(-100105,"支付取消"));
				break;
            default:
                break;
        }
    }

	private void channelLogin(HashMap<ParamKeys, String> info){
		// A key missing from info is stored as null in the request map.
		Map<String,String> loginmap  = new HashMap<String, String>();
		loginmap.put("game_id",info.get(ParamKeys.GAME_ID));
		loginmap.put("time",info.get(ParamKeys.TIME));
		loginmap.put("token",info.get(ParamKeys.TOKEN));

		onGotUserInfo(mActivity, getChannelName(), loginmap
				, new CSMasterCallBack<CSMasterGotUserInfo>()
				{
					@Override
					public void onSuccess(CSMasterGotUserInfo csMasterGotUserInfo)
					{
						//游戏内切换账号时SDK反馈给游戏方的回调方式不一样
						if (islogined)
						{
							switchCallBack.onSuccess(csMasterGotUserInfo);
						}
						else loginCallBack.onSuccess(csMasterGotUserInfo);
						islogined = true;
					}

					@Override
					public void onFailed(CSMasterErrorInfo masterErrorInfo)
					{
						// Resetting here means the next success is treated as a first login again.
						islogined = false;
						loginCallBack.onFailed(masterErrorInfo);
					}
				});
	}

    /**
     * All eight IIkkWebViewHandler methods here are empty, or return null.
     */
    @Override
    public Boolean onStartLoading(String url) {
        return null;
    }

    @Override
    public Boolean onFinishLoading(String url) {
        return null;
    }

    @Override
    public Boolean onFailLoading(String url) {
        return null;
    }

    @Override
    public Boolean onJSCallback(String url) {
        return null;
    }

    @Override
    public void evalJS(String jsStr) {

    }

    @Override
    public Boolean onKuyouJsAlert(String url, String message, JsResult result) {
        return null;
    }

    @Override
    public Boolean onKuyouJsConfirm(String url, String message, JsResult result) {
        return null;
    }

    @Override
    public Boolean onKuyouJsPrompt(String url, String message, String defaultValue, JsPromptResult result) {
        return null;
    }

	@Override
	public void onResume(Context context) {
		// Each lifecycle hook runs the base class first, then forwards the same event to Ikk.
		super.onResume(context);
		Ikk.getInstance().onResume();
	}

	@Override
	public void onPause(Context context) {
		super.onPause(context);
		Ikk.getInstance().onPause();
	}

	@Override
	public void onStart(Context context) {
		super.onStart(context);
		Ikk.getInstance().onStart();
	}

	@Override
	public void onStop(Context context) {
		super.onStop(context);
		Ikk.getInstance().onStop();
	}

	@Override
	public void onRestart(Context context) {
		super.onRestart(context);
		Ikk.getInstance().onRestart();
	}

	@Override
	public void onDestroy(Context context) {
		super.onDestroy(context);
		Ikk.getInstance().onDestroy();
	}

	@Override
	public void onNewIntent(Context context, Intent intent) {
		super.onNewIntent(context, intent);
		Ikk.getInstance().onNewIntent(intent);
	}

	@Override
	public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		super.onActivityResult(context, requestCode, resultCode, data);
		Ikk.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Context context, Bundle outState) {
		super.onSaveInstanceState(context, outState);
		Ikk.getInstance().onSaveInstanceState(outState);
	}

	@Override
	public void setFloatViewSwitchAccountListener(Context context, CSMasterCallBack<CSMasterGotUserInfo> callBack) {
		super.setFloatViewSwitchAccountListener(context, callBack);
		// Kept for channelLogin, which sends every verified login after the first one here.
		switchCallBack = callBack;
	}

	@Override
	public void destroySDK(Context context) {
		super.destroySDK(context);
	}


}
