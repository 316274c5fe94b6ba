/*
 * Reports game statistics such as role creation, role login, level, VIP level and money changes.
 * Each public method names a stat type and the keys that type needs, asks chkParam whether params
 * holds all of them, and only then calls sendData. sendData picks the URL for the stat type, adds
 * common and user parameters, signs with the users key and posts. None of the public methods
 * passes a callback, so the result is only logged.
 */
package com.pelberen.utils.wrapers;

import com.pelberen.constants.KeyCode;
import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.RetCode;
import com.pelberen.inter.IAPICallback;
import com.pelberen.inter.wrapers.IStatWraper;
import com.pelberen.utils.IkkCommon;

import java.util.HashMap;

public class StatWraper extends IkkCommon implements IStatWraper {
	
	/**
	 * callback may be null, which is how every public method here calls it; the URL comes from the
	 * stat type, and signing follows the two provide calls.
	 */
	private void sendData(final ParamKeys statType, HashMap<ParamKeys, String> params, final IAPICallback callback) {
		String url = utils.commonWraper.getUrlByType(statType);
		utils.commonWraper.provideCommonParams(params);
		utils.commonWraper.provideUserInfo(params);
		utils.commonWraper.signParams(params, config.getConfig(KeyCode.KEY_SDK_USERS));
		
		utils.commonWraper.doRequest(url, params, new IAPICallback() {
			@Override
			public void OnComplete(RetCode code, HashMap<ParamKeys, String> info) {
				// This log line runs for every completion code, including failures.
				s("统计数据上传成功 " + statType.getName());
				if(callback != null) {
					callback.OnComplete(code, info);
				}
			}
		});
	}
	
	//判断是否具备了所有地址所需要的参数，缺少时打日志提示对应的KEY和名称。
	private HashMap<ParamKeys, String> chkParam(HashMap<ParamKeys, String> params, ParamKeys[] paramItems) {
		Boolean sendable = true;
		// The loop does not stop at the first gap, so every missing key is logged; for example,
		// missing SERVER_ID and USER_ID gives two log lines and a null result.
		for(ParamKeys key : paramItems) {
			if(!params.containsKey(key)) {
				sendable = false;
				s("缺少参数 " + key.getName() + ", key: ParamKeys." + key.toString().toUpperCase());
			}
		}
		// The filtered copy is used only as a null check by the callers; sendData is given the
		// full params map.
		return sendable ? utils.cloneInfo(params, paramItems) : null;
	}

	
	//创建角色
	@Override
	public void createRole(HashMap<ParamKeys, String> params) {
		ParamKeys type = ParamKeys.STAT_CREATEROLE;
		s("统计接口 " + type.getName());
		
		//判断是否具备了所有地址所需要的参数
		ParamKeys[] filters = new ParamKeys[] {
			ParamKeys.NICK_NAME,
			ParamKeys.SERVER_ID,
			ParamKeys.USER_ID
		};

		// Nothing is sent, and no error is reported beyond the logs, when any of nick name, server
		// id or user id is missing.
		if(chkParam(params, filters) != null) {
			sendData(type, params, null);
		}
	}

	//角色登录
	@Override
	public void login(HashMap<ParamKeys, String> params) {
		ParamKeys type = ParamKeys.STAT_LOGIN;
		s("统计接口 " + type.getName());
		
		ParamKeys[] filters = new ParamKeys[] {
				ParamKeys.SERVER_ID,
				ParamKeys.USER_ID
		};
		// Role login needs only server id and user id.
		if(chkParam(params, filters) != null) {
			sendData(type, params, null);
		}
	}

	//角色等级变化
	@Override
	public void levelChange(HashMap<ParamKeys, String> params) {
		ParamKeys type = ParamKeys.STAT_LEVEL;
		s("统计接口 " + type.getName());
		
		ParamKeys[] filters = new ParamKeys[] {
				ParamKeys.SERVER_ID,
				ParamKeys.LEVEL,
				ParamKeys.USER_ID
		};
		// Level changes also require LEVEL on top of server id and user id.
		if(chkParam(params, filters) != null) {
			sendData(type, params, null);
		}
	}
	
	//角色VIP等级变化
	@Override
	public void vipChange(HashMap<ParamKeys, String> params) {
		ParamKeys type = ParamKeys.STAT_VIP;
		s("统计接口 " + type.getName());
		
		ParamKeys[] filters = new ParamKeys[] {
				ParamKeys.SERVER_ID,
				ParamKeys.VIP_LEVEL,
				ParamKeys.USER_ID
		};
		// VIP changes require VIP_LEVEL; the other required keys are the same as for level
		// changes.
		if(chkParam(params, filters) != null) {
			sendData(type, params, null);
		}
	}
	
	//角色金钱变化
	@Override
	public void moneyChange(HashMap<ParamKeys, String> params) {
		ParamKeys type = ParamKeys.STAT_MONEY;
		s("统计接口 " + type.getName());
		
		ParamKeys[] filters = new ParamKeys[] {
				ParamKeys.SERVER_ID,
				ParamKeys.GOLD,
				ParamKeys.USER_ID
		};
		// Money changes require GOLD together with server id and user id.
		if(chkParam(params, filters) != null) {
			sendData(type, params, null);
		}
	}

}
