/*
 * Abstract base shared by the SDK proxies. init stores the activity and the result callback.
 * callback forwards results to that callback and sets isInited when INIT_SUCCESS passes through.
 * callbackInMain posts callback onto the activity's UI thread, so init or resetActivity must have
 * supplied an activity first. The class also works as a Map from ParamKeys to Object, backed by a
 * private HashMap. The public utils field is never assigned here, so subclasses must set it before
 * logging or showing tips.
 */
package com.pelberen.proxy;

import android.app.Activity;

import com.pelberen.constants.KeyCode;
import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.RetCode;
import com.pelberen.inter.IAPICallback;
import com.pelberen.inter.IProxy;
import com.pelberen.utils.IkkUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class IkkBaseProxy implements IProxy {
    protected Activity activity;

    /**
     * Becomes true only when callback receives INIT_SUCCESS with a callback set. Nothing here sets
     * it back to false.
     */
    protected Boolean isInited = false;

    private IAPICallback _callback;
    private Map<ParamKeys, Object> _info = new HashMap<ParamKeys, Object>();

    public IkkUtils utils;
    private String className;

    /**
     * Calls the overridable getClassName during construction, so a subclass override supplies the
     * log prefix. Overrides run before the subclass's own fields are set and must not read them.
     */
    public IkkBaseProxy() {
        className = getClassName();
    }

    protected String getClassName() {
        return IkkBaseProxy.class.getSimpleName();
    }

    protected void s(String log) {
        utils.log.s(this.className + "::" + log);
    }

    protected Boolean isInited() {
        return isInited(false);
    }

    protected Boolean isInited(Boolean showTip) {
        // The not-initialised tip is shown only when both conditions hold. The flag is returned
        // either way.
        if (!isInited && showTip) {
            utils.tips.showShort(KeyCode.STR_NOINIT);
        }

        return isInited;
    }

    @Override
    public void init(Activity activity, IAPICallback callback,
                     HashMap<ParamKeys, String> info) {
        this.activity = activity;
        this._callback = callback;
    }

    @Override
    public void resetActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 回调
     */
    @Override
    public void callback(RetCode code, HashMap<ParamKeys, String> info) {
        // With no callback stored, the result is logged and dropped. Because this check comes
        // first, isInited is not set either.
        if (_callback == null) {
            utils.log.e("callback is null.");
            return;
        }

        if (code == RetCode.INIT_SUCCESS)
            isInited = true;

        utils.log.s("proxy callback:" + code + ", " + info);

        _callback.OnComplete(code, info);
    }

    @Override
    public void callbackInMain(final RetCode code,
                               final HashMap<ParamKeys, String> info) {
        utils.log.s("callbackInMain");
        // Needs a non-null activity. The callback runs later on the UI thread with the same code
        // and info objects.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback(code, info);
            }
        });

    }

    @Override
    public Boolean canBeUse() {
        return true;
    }

    protected void showTipLog(final String text) {
    }

    // Map<ParamKeys, Object>
    @Override
    public void clear() {
        _info.clear();
    }

    @Override
    public boolean containsKey(Object key) {
        return _info.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return _info.containsValue(value);
    }

    @Override
    public Set<java.util.Map.Entry<ParamKeys, Object>> entrySet() {
        return _info.entrySet();
    }

    @Override
    public Object get(Object key) {
        // A missing key and a key mapped to null both come back as "". containsKey is the way to
        // tell them apart.
        Object value = _info.get(key);

        if (value == null)
            value = "";

        return value;
    }

    @Override
    public boolean isEmpty() {
        return _info.isEmpty();
    }

    @Override
    public Set<ParamKeys> keySet() {
        return _info.keySet();
    }

    @Override
    public Object put(ParamKeys key, Object value) {
        return _info.put(key, value);
    }

    @Override
    public void putAll(Map<? extends ParamKeys, ? extends Object> map) {
        _info.putAll(map);
    }

    @Override
    public Object remove(Object key) {
        return _info.remove(key);
    }

    @Override
    public int size() {
        return _info.size();
    }

    @Override
    public Collection<Object> values() {
        return _info.values();
    }

}
