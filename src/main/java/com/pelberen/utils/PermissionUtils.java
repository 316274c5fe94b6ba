/*
 * Runs one Android runtime permission request at a time through static state. checkPermissions
 * records the activity and callback and keeps only the permissions not yet granted. It requests
 * those, or reports at once when none remain. The activity must forward its result to
 * onRequestPermissionsResult, which clears the busy flag and reports the refused permissions.
 */
package com.pelberen.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

public class PermissionUtils
{
	private static int REQUEST_CODE_PERMISSON = 8090;
	public static void checkPermissions(String[] permission,Activity activity,IPermissionCallback callback)
	{
		// While a check is in progress, further calls are dropped and their callback never runs.
		if (!_isChecking)
		{
			_isChecking = true;
			_activity = activity;
			_callback = callback;
			// filterPermission reads _activity, so the activity must be assigned before this call.
			Set<String> permissions = filterPermission(permission);
			if (permissions.size() > 0)
			{
				startRequestPermissions(permissions); 
			}
			else
			{
				_isChecking = false;
				if (callback != null)
				{
					// Everything is already granted, so the callback gets an empty refused list
					// and false.
					callback.OnCallBack(new String[]{},false);
				}
			}
		}
	}
	
	private static Activity _activity;
	private static IPermissionCallback _callback; 
	private static Boolean _isChecking = false;
	
	@TargetApi(Build.VERSION_CODES.M) 
  private static void startRequestPermissions(Set<String> permissions) 
  { 
		_activity.requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_PERMISSON);
  } 
  
  @TargetApi(Build.VERSION_CODES.M) 
  private static Set<String> filterPermission(String[] permission)
  {
  	Set<String> newList = new HashSet<String>();
  	for (String per : permission)
  	{
  		if (_activity.checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED)
  		{
  			newList.add(per);
  		}
  	}
  	return newList;
  }
  
  @TargetApi(Build.VERSION_CODES.M) 
  public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
  { 
  	// A different request code returns early. Empty results mean the request was interrupted:
  	// that ends the check, without a callback, so that new checks are made again.
  	if (!(requestCode == REQUEST_CODE_PERMISSON && (grantResults != null) && (grantResults.length > 0)) )
  	{
  		if (requestCode == REQUEST_CODE_PERMISSON)
  		{
  			_isChecking = false;
  		}
  		return;
  	}
  	Set<String> newList = new HashSet<String>();
  	Boolean shouldShowConfigPanel = false;
  	for (int i = 0 ; i < grantResults.length ; i++)
  	{
  		if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
  		{
  			// permissions and grantResults are paired by index.
  			String per = permissions[i];
  			// The rationale call returns false once the user chose not to be asked again, so one
  			// such refusal among several refused permissions sets the flag to true.
  			Boolean should = !_activity.shouldShowRequestPermissionRationale(per);
  			shouldShowConfigPanel |= should;
  			newList.add(per);
  		}
  	}
  	_isChecking = false;
  	if (_callback != null)
  	{
  		_callback.OnCallBack(newList.toArray(new String[newList.size()]),shouldShowConfigPanel);
  	}
  }
  
  interface IPermissionCallback
  {
  	/**
  	 * 权限反馈，被拒绝的权限在等级大于23的手机上选择不再询问的话，shouldShowConfigPanel被赋值为true
  	 * @param byRefusePermissions		被拒绝的权限
  	 * @param shouldShowConfigPanel	在大于23的系统上，选择不再询问的话，需要在系统设置里面手动去选择相关权限
  	 */
    void OnCallBack(String[] byRefusePermissions,Boolean shouldShowConfigPanel);
  }
}
