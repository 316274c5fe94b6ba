/*
 * Answers SDK login-parameter requests immediately and synchronously, with success or failure
 * depending only on initialisation and info passed back unchanged.
 */
package com.pelberen.utils.wrapers;

import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.RetCode;
import com.pelberen.inter.IAPICallback;
import com.pelberen.inter.wrapers.ISDKWraper;
import com.pelberen.utils.IkkCommon;

import java.util.HashMap;

public class SDKWraper extends IkkCommon implements ISDKWraper {
	
	@Override
	public void sdkLoginParams(HashMap<ParamKeys, String> info, final IAPICallback callback) {
		//不做其它处理，只返回接口调用结果
		if(!isInited(true)) {
			callback.OnComplete(RetCode.SDK_LOGINPARAM_FAILED, info);
		}else {
			callback.OnComplete(RetCode.SDK_LOGINPARAM_SUCCESS, info);
		}
		
	}

}
