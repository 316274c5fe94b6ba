/*
 * Front proxy that picks one concrete IProxy at first use and forwards nearly every call to it,
 * mostly with a log line first. client() picks the implementation once by reflection: it tries the
 * class names configured for the main, impl and second entries, then falls back to the impl key's
 * own string value. The choice is cached in _client for the life of this object. init, callback
 * and callbackInMain all go to the client, so the client holds the activity and callback, not this
 * object. The inherited Map methods still use this object's own map.
 */
package com.pelberen.proxy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.pelberen.Ikk;
import com.pelberen.constants.KeyCode;
import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.RetCode;
import com.pelberen.constants.ToolBarPos;
import com.pelberen.inter.IAPICallback;
import com.pelberen.inter.IProxy;

import java.util.HashMap;

public class IkkProxy extends IkkBaseProxy implements IProxy {
    /**
     * Chosen implementation. Null until client() first runs, then kept, since the selection only
     * runs while it is null.
     */
    private IProxy _client;

    /**
     * Tries the MAIN, IMPL, then SECOND entry and keeps the first class that loads and reports
     * canBeUse; when none does, the default IMPL entry, the SDK's own proxy. Selection runs only
     * while _client is null. utils is assigned here because the constructor does not set it.
     */
    protected IProxy client() {
        if (_client == null) {
            utils = Ikk.getInstance().utils;
            KeyCode[] proxyQueue = {KeyCode.MAIN_ENTRY_PROXY,
                    KeyCode.IMPL_ENTRY_PROXY, KeyCode.SECOND_ENTRY_PROXY};
            s("start init proxy.");

            try {
                for (int i = 0; i < proxyQueue.length; i++) {
                    // Each configured class name is loaded in turn. createProxy returns null for
                    // an empty name or a class that fails to load, so the loop moves on to the
                    // next key.
                    _client = createProxy(utils.config.getConfig(proxyQueue[i]));

                    if (_client != null && _client.canBeUse()) {
                        s("use proxy:" + _client.proxyName());
                        break;
                    }
                    // Drops a loaded class whose canBeUse is false, so that _client is null if the
                    // loop ends without a break.
                    _client = null;
                }
            } catch (Exception e) {
                // An exception ends the search early. The default entry below is used only if
                // _client is null at this point.
                s("init proxy exception:" + e.getMessage());
            }
            if (_client == null) {
                // The fallback passes the string value of IMPL_ENTRY_PROXY itself as the class
                // name, not a value read from the config.
                _client = createProxy(KeyCode.IMPL_ENTRY_PROXY.strValue());
            }

            if (_client != null) {
                s("proxy Name:" + _client.proxyName());
                s("proxy version:" + _client.proxyVersion());
            } else {
                utils.log.e("proxy is null.");
            }
        }

        return _client;
    }

    /**
     * 创建代理接口
     *
     * @param entryName 代理类名
     */
    @SuppressWarnings("unchecked")
    private <Inter> Inter createProxy(String entryName) {
        Object proxy = null;

        // A null or empty name is logged and yields null without any reflection.
        if (entryName != null && !entryName.equals("")) {
            try {
                Class<?> clazz = Class.forName(entryName);

                // Class.forName plus newInstance needs a public no-argument constructor. Any
                // failure is caught and logged, and null is returned.
                proxy = clazz.newInstance();
            } catch (Exception e) {
                utils.log.e("init proxy failed." + entryName);
            }
        } else
            s("#init proxy sdk failed.");

        // The cast is unchecked, so a class of the wrong type is only detected when the result is
        // used as the caller's type.
        return (Inter) proxy;
    }

    /**
     * 代理版本号
     */
    @Override
    public String proxyVersion() {
        return client().proxyVersion();
    }

    /**
     * 代理名称
     */
    @Override
    public String proxyName() {
        return client().proxyName();
    }

    @Override
    public void init(Activity activity, IAPICallback callback,
                     HashMap<ParamKeys, String> info) {
        s("init:" + activity + ", " + callback + ", " + info);

        // The base init is not called, so this object's own activity and callback stay unset. Only
        // the client receives them.
        client().init(activity, callback, info);
    }

    @Override
    public void init(Activity activity, IAPICallback callback) {
        init(activity, callback, new HashMap<ParamKeys, String>());
    }

    @Override
    public void showLogin(HashMap<ParamKeys, String> info) {
        s("showLogin:" + info);

        client().showLogin(info);
    }

    @Override
    public void showLogin() {
        showLogin(new HashMap<ParamKeys, String>());
    }

    @Override
    public void logout() {
        s("logout");

        client().logout();
    }

    @Override
    public void userCenter() {
        s("userCenter");

        client().userCenter();
    }

    @Override
    public void pay(HashMap<ParamKeys, String> info) {
        s("pay:" + info);

        client().pay(info);
    }

    @Override
    public void showToolBar(ToolBarPos pos) {
        s("showToolBar:" + pos);

        client().showToolBar(pos);
    }

    @Override
    public void hideToolBar() {
        s("hideToolBar");

        client().hideToolBar();
    }

    @Override
    public void showFCM() {
        s("showFCM");

        client().showFCM();
    }

    @Override
    public Boolean isSupportUserCenter() {
        Boolean ret = client().isSupportUserCenter();
        s("isSupportUserCenter:" + ret);

        return ret;
    }

    @Override
    public Boolean isSupportSwitchAccount() {
        Boolean ret = client().isSupportSwitchAccount();
        s("isSupportSwitchAccount:" + ret);

        return ret;
    }

    @Override
    public Boolean isSupportToolBar() {
        Boolean ret = client().isSupportToolBar();
        s("isSupportToolBar:" + ret);

        return ret;
    }

    // 直接调用SDK的接口
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The only lifecycle method here that logs after forwarding rather than before.
        client().onCreate(savedInstanceState);
        s("onCreate:" + savedInstanceState);
    }

    @Override
    public void onStart() {
        s("onStart");

        client().onStart();
    }

    @Override
    public void onRestart() {
        s("onRestart");

        client().onRestart();
    }

    @Override
    public void onDestroy() {
        s("onDestroy");

        client().onDestroy();
    }

    @Override
    public void onPause() {
        s("onPause");

        client().onPause();
    }

    @Override
    public void onResume() {
        s("onResume");

        client().onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        s("onActivityResult:" + requestCode + ", " + resultCode + ", " + data);

        client().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Forwarded without a log line.
        client().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onNewIntent(Intent intent) {
        s("onNewIntent:" + intent);

        client().onNewIntent(intent);
    }

    @Override
    public void onStop() {
        s("onStop");

        client().onStop();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public boolean onBackPressed() {
        s("onBackPressed");

        return client().onBackPressed();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        s("dispatchKeyEvent:" + event);

        // Only the first key-down of the back key, with repeat count 0, is turned into
        // onBackPressed, and its result is returned. Repeats, key-ups and other keys go to the
        // client's dispatchKeyEvent.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {

            return onBackPressed();
        }

        return client().dispatchKeyEvent(event);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onConfigurationChanged(android.content.res.
     * Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        s("onConfigurationChanged:" + newConfig);

        client().onConfigurationChanged(newConfig);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        s("onRestoreInstanceState:" + savedInstanceState);

        client().onRestoreInstanceState(savedInstanceState);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        s("onSaveInstanceState:" + outState);

        client().onSaveInstanceState(outState);
    }

    @Override
    public void callback(RetCode code, HashMap<ParamKeys, String> info) {
        s("callback:" + code + ", " + info);

        // Sent to the client rather than the base implementation, because init gave the result
        // callback only to the client.
        client().callback(code, info);
    }

    @Override
    public void callbackInMain(RetCode code, HashMap<ParamKeys, String> info) {
        client().callbackInMain(code, info);
    }

    @Override
    public void resetActivity(Activity activity) {
        // Changes the client's activity, which callbackInMain on the client uses.
        client().resetActivity(activity);
    }

    @Override
    public Boolean canBeUse() {
        // Asking whether this proxy is usable also triggers client selection the first time.
        Boolean ret = client().canBeUse();
        s("canBeUse:" + ret);

        return ret;
    }

    @Override
    public void clear() {
        // Clears only this object's own map, not the client's. The other inherited Map methods
        // behave the same way.
        super.clear();
    }

    @Override
    public void sendGameData(ParamKeys statType,
                             HashMap<ParamKeys, String> params) {
        // Forwarded to the client without a log line.
        client().sendGameData(statType, params);
    }

}
