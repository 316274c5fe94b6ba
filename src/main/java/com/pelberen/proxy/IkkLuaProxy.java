/*
 * Proxy implementation that hands each SDK call and activity lifecycle event to the Lua module
 * "IkkProxy" through utils.lua.doModuleMethodCall. The Lua function is named by the method name
 * with a leading "__". Most calls pass their arguments followed by a trailing null and ignore the
 * result. The three support queries and dispatchKeyEvent read the returned LuaValue instead,
 * treating null or nil as false. The proxy counts as usable only when the config reports Lua
 * support.
 */
package com.pelberen.proxy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.pelberen.Ikk;
import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.ToolBarPos;
import com.pelberen.inter.IAPICallback;
import com.pelberen.inter.IProxy;
import com.pelberen.inter.managers.IIkkLua;

import java.util.HashMap;

import org.luaj.vm2.LuaValue;

/**
 * lua 代理
 *
 */
public class IkkLuaProxy extends IkkBaseProxy implements IProxy {
    private IIkkLua lua;
    /**
     * Name of the Lua module that every call below is dispatched to.
     */
    private String MODULE = "IkkProxy";

    public IkkLuaProxy() {
        super();

        // The base class leaves utils unset, so it is filled from the Ikk singleton here. It must
        // come before the next line, which reads utils.lua.
        utils = Ikk.getInstance().utils;

        lua = utils.lua;
    }
	
	@Override
	protected String getClassName(){
		return IkkLuaProxy.class.getSimpleName();
	}
	
	/**
	 * lua 是否支持
	 */
	@Override
	public Boolean canBeUse() {
		// IkkProxy checks this value when choosing a client, so this proxy is skipped when Lua
		// support is off.
		return utils.config.isSupportLua();
	}

    /**
     * 初始化
     */
    @Override
    public void init(Activity activity, IAPICallback callback,
                     HashMap<ParamKeys, String> info) {
        // The base init runs first, so activity and callback are stored before the Lua __init runs
        // and can report results through callbackInMain.
        super.init(activity, callback, info);

        lua.doModuleMethodCall(MODULE, "__init", activity, callback, info, null);
    }

    /**
     * 版本号
     */
    @Override
    public String proxyVersion() {
        // Fixed version string, returned without asking the Lua module.
        return "0.2018.5.1";
    }

    /**
     * 名称
     */
    @Override
    public String proxyName() {
        return "IkkLuaProxy";
    }

    @Override
    public void init(Activity activity, IAPICallback callback) {
        // The two-argument form passes an empty map, so the Lua side always receives a map rather
        // than null.
        init(activity, callback, new HashMap<ParamKeys, String>());
    }

    @Override
    public void showLogin(HashMap<ParamKeys, String> info) {
        lua.doModuleMethodCall(MODULE, "__showLogin", info, null);
    }

    @Override
    public void showLogin() {
        showLogin(new HashMap<ParamKeys, String>());
    }

    @Override
    public void logout() {
        lua.doModuleMethodCall(MODULE, "__logout", null);
    }

    @Override
    public void userCenter() {
        lua.doModuleMethodCall(MODULE, "__userCenter", null);
    }

    @Override
    public void pay(HashMap<ParamKeys, String> info) {
        lua.doModuleMethodCall(MODULE, "__pay", info, null);
    }

    @Override
    public void showToolBar(ToolBarPos pos) {
        lua.doModuleMethodCall(MODULE, "__showToolBar", pos, null);
    }

    @Override
    public void hideToolBar() {
        lua.doModuleMethodCall(MODULE, "__hideToolBar", null);
    }

    @Override
    public void showFCM() {
        lua.doModuleMethodCall(MODULE, "__showFCM", null);
    }

    @Override
    public Boolean isSupportUserCenter() {
        // A null result or a Lua nil counts as false. Any other value goes through
        // LuaValue.toboolean.
        LuaValue lv = lua.doModuleMethodCall(MODULE, "__isSupportUserCenter");
        Boolean isSupport = false;

        if (lv != null && !lv.isnil())
            isSupport = lv.toboolean();

        return isSupport;
    }

    @Override
    public Boolean isSupportSwitchAccount() {
        // Same rule as the user-center query: null or nil means not supported.
        LuaValue lv = lua.doModuleMethodCall(MODULE,
                "__isSupportSwitchAccount");
        Boolean isSupport = false;

        if (lv != null && !lv.isnil())
            isSupport = lv.toboolean();

        return isSupport;
    }

    @Override
    public Boolean isSupportToolBar() {
        // Same rule: null or nil means no toolbar support.
        LuaValue lv = lua.doModuleMethodCall(MODULE, "__isSupportToolBar");
        Boolean isSupport = false;

        if (lv != null && !lv.isnil())
            isSupport = lv.toboolean();

        return isSupport;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        lua.doModuleMethodCall(MODULE, "__onCreate", savedInstanceState, null);
    }

    @Override
    public void onStart() {
        lua.doModuleMethodCall(MODULE, "__onStart", null);
    }

    @Override
    public void onRestart() {
        lua.doModuleMethodCall(MODULE, "__onRestart", null);
    }

    @Override
    public void onDestroy() {
        lua.doModuleMethodCall(MODULE, "__onDestroy", null);
    }

    @Override
    public void onPause() {
        lua.doModuleMethodCall(MODULE, "__onPause", null);
    }

    @Override
    public void onResume() {
        lua.doModuleMethodCall(MODULE, "__onResume", null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        lua.doModuleMethodCall(MODULE, "__onActivityResult", requestCode,
                resultCode, data, null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        lua.doModuleMethodCall(MODULE, "__onWindowFocusChanged", hasFocus, null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        lua.doModuleMethodCall(MODULE, "__onNewIntent", intent, null);
    }

    @Override
    public void onStop() {
        lua.doModuleMethodCall(MODULE, "__onStop", null);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public boolean onBackPressed() {
        // Whatever the Lua handler does, this returns false, so callers treat the back press as
        // not consumed.
        lua.doModuleMethodCall(MODULE, "__onBackPressed", null);
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LuaValue lv = lua.doModuleMethodCall(MODULE, "__dispatchKeyEvent",
                event);
        // Unlike onBackPressed, this returns the Lua result as a boolean. It is false when the
        // result is null or nil.
        return (lv != null) && !lv.isnil() ? lv.toboolean() : false;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onConfigurationChanged(android.content.res.
     * Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        lua.doModuleMethodCall(MODULE, "__onConfigurationChanged", newConfig,
                null);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        lua.doModuleMethodCall(MODULE, "__onRestoreInstanceState",
                savedInstanceState, null);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        lua.doModuleMethodCall(MODULE, "__onSaveInstanceState", outState, null);
    }

    @Override
    public void sendGameData(ParamKeys statType,
                             HashMap<ParamKeys, String> params) {
        // The stat type and the params map go to Lua as two separate arguments, followed by the
        // trailing null.
        lua.doModuleMethodCall(MODULE, "__sendGameData", statType, params, null);
    }

}
