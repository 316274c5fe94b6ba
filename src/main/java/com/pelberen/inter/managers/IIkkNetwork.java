/*
 * Network status checks and HTTP GET and POST helpers. Each request has a form that returns a
 * String and a form that returns nothing and reports through IAPICallback with a RetCode and a
 * ParamKeys map.
 */
package com.pelberen.inter.managers;

import android.app.Activity;

import com.pelberen.constants.KeyCode;
import com.pelberen.constants.ParamKeys;
import com.pelberen.inter.IAPICallback;
import com.pelberen.inter.IIkkCommon;

import java.util.HashMap;

public interface IIkkNetwork extends IIkkCommon {
    Boolean isConnected();
    Boolean isWifi();
    KeyCode getNetworkType();
    /**
     * Turns a ParamKeys map into a single string.
     */
    String params2str(HashMap<ParamKeys, String> params);

    String doGet(String url);
    String doGet(String url, HashMap<ParamKeys, String> params);
    void doGet(String url, IAPICallback callback);
    void doGet(String url, HashMap<ParamKeys, String> params, IAPICallback callback);

    /**
     * POST accepts either a raw JSON string or a ParamKeys map.
     */
    String doPost(String url, String PostJsonData);
    String doPost(String url, HashMap<ParamKeys, String> params);
    void doPost(String url, String PostJsonData, IAPICallback callback);
    void doPost(String url, HashMap<ParamKeys, String> params, IAPICallback callback);

    String chgHost2IP(String url);
    void openSetting(Activity activity);
}
