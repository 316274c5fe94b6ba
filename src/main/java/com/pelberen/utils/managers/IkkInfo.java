/*
 * Reports the host app's package details and manifest meta-data through PackageManager. onLoad
 * resolves the app's ApplicationInfo with meta-data and returns false if the lookup fails; the
 * no-activity meta-data getters read that stored Bundle. The name and version getters query
 * PackageManager on each call and return null or "" when there is no context or the lookup fails.
 * The package name is looked up once and cached.
 */
package com.pelberen.utils.managers;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pelberen.inter.managers.IIkkInfo;
import com.pelberen.utils.IkkCommon;

public class IkkInfo extends IkkCommon implements IIkkInfo {
	private ApplicationInfo appInfo;
	private String _packageName;
	
	@Override
	public Boolean onLoad() {
		try {
			// The package name comes from getPackageName below, so onLoad relies on context being
			// set before it runs.
			appInfo = context.getPackageManager().getApplicationInfo(this.getPackageName(),PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return super.onLoad();
	}

	@Override
	public String getAppName() {
		try {
			if (context!=null){
				PackageManager packageManager = context.getPackageManager();
		        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
				// The label may be a resource or a literal string.
				return packageInfo.applicationInfo.loadLabel(packageManager).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Null when there is no context or the package lookup fails, unlike the version getters,
		// which return "".
		return null;
	}
	
	@Override
	public String getVersionName() {
		try {
			if (context!=null){
				PackageManager packageManager = context.getPackageManager();
		        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		        return packageInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}


	@Override
	public String getVersionCode() {
		try {
			if (context!=null){
				PackageManager packageManager = context.getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
				// The integer version code is returned as text, for example 12 becomes "12".
				return packageInfo.versionCode+"";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}


	@Override
	public String getPackageName() {
		// Caches only a successful lookup; while the result is still null, each call tries again.
		if (_packageName == null){
			try {
				if (context!=null){
					PackageManager packageManager = context.getPackageManager();
					PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
					_packageName = packageInfo.packageName;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return _packageName;
	}

	@Override
	public String getPackageResourcePath() {
		return context.getPackageResourcePath();
	}

	@Override
	public String getMetaDataStr(String name,Activity activity) {
		Bundle metaData = null;
		// A given activity uses that activity's own manifest meta-data, and a failed lookup leaves
		// the Bundle null without falling back to the application's. With no activity, the
		// application meta-data captured in onLoad is used.
		if (activity != null){
			try {
				metaData = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA).metaData;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else if (context!=null && appInfo!=null) {
			metaData = appInfo.metaData;
		}
		// Bundle.getString gives null both for an absent name and for a non-string value, such as
		// a number declared in the manifest.
		return  metaData != null ? metaData.getString(name) : null;
	}

	@Override
	public String getMetaDataStr(String name) {
		return getMetaDataStr(name, null);
	}

	@Override
	public int getMetaDataInt(String name,Activity activity) {
		Bundle metaData = null;
		if (activity != null){
			try {
				metaData = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA).metaData;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else if (context!=null && appInfo!=null) {
			metaData = appInfo.metaData;
		}
		// A missing Bundle and an absent name both give 0, so 0 cannot be told apart from an unset
		// value.
		return  metaData != null ? metaData.getInt(name) : 0;
	}

	@Override
	public int getMetaDataInt(String name) {
		return getMetaDataInt(name,null);
	}

	@Override
	public Boolean getMetaDataBool(String name,Activity activity) {
		Bundle metaData = null;
		if (activity != null){
			try {
				metaData = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA).metaData;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else if (context!=null && appInfo!=null) {
			metaData = appInfo.metaData;
		}
		// A missing Bundle and an absent name both give false.
		return  metaData != null ? metaData.getBoolean(name) : false;
	}

	@Override
	public Boolean getMetaDataBool(String name) {
		return getMetaDataBool(name,null);
	}

	@Override
	public Boolean isDebug() {
		String proxydebug = getMetaDataStr("proxydebug");
		// Reads application-level meta-data only, and the match is exact and case-sensitive, so
		// "Debug" counts as not debug.
		return "debug".equals(proxydebug);
	}
}
