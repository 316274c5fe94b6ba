/*
 * Queries package name, resource path, version, app name and debug state. Metadata values come
 * back as String, int or Boolean, and each getter has a second form that takes an explicit
 * Activity.
 */
package com.pelberen.inter.managers;

import android.app.Activity;

import com.pelberen.inter.IIkkCommon;

public interface IIkkInfo extends IIkkCommon {
    String getPackageName();
    String getPackageResourcePath();
    String getVersionName();
    String getVersionCode();

    String getMetaDataStr(String key);
    String getMetaDataStr(String key, Activity activity);
    int getMetaDataInt(String key);
    int getMetaDataInt(String key, Activity activity);
    Boolean getMetaDataBool(String key);
    Boolean getMetaDataBool(String key, Activity activity);
    String getAppName();
    Boolean isDebug();
}
