/*
 * Handles phone sign-in: requesting an SMS validation code, then logging in or registering with
 * it. getPhoneValidCode signs with the SMS key and posts directly, while mobileValidCode signs
 * with the users key and routes through the private doRequest, which turns a JSON reply into plain
 * SUCCESS or FAILED with code 0 as success. Registration chains into login: after a successful
 * register it rebuilds and re-signs a login request and passes it to startMobileLogin.
 * startMobileLogin records the returned uid, token and fcm state on the Ikk singleton and persists
 * auto-login fields through utils.db. logout clears a set of those stored fields.
 */
package com.pelberen.utils.wrapers;

import com.pelberen.Ikk;
import com.pelberen.constants.KeyCode;
import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.RetCode;
import com.pelberen.inter.IAPICallback;
import com.pelberen.inter.wrapers.IPhoneWraper;
import com.pelberen.utils.IkkCommon;

import java.util.HashMap;

/**
 * @category 手机登陆接口实现类
 */
public class PhoneWraper extends IkkCommon implements IPhoneWraper {
	
	@Override
	public void getPhoneValidCode(HashMap<ParamKeys, String> info, final IAPICallback callback) {
		s("getPhoneValidCode start:" + info );
		if(!isInited(true)) {
			// Without initialisation this callback fires synchronously and no request is made.
			callback.OnComplete(RetCode.MOBILEVALIDCODE_FAILED, info);
		}else {
			if(!checkParams(info)) {
				// checkParams has already put the specific error text into MSG, and the failure is
				// delivered through doCallbackInMainThread.
				utils.commonWraper.doCallbackInMainThread(RetCode.MOBILEVALIDCODE_FAILED, info, callback);
				return;
			}
			utils.commonWraper.provideParams(info);
			utils.commonWraper.signParams(info, config.getConfig(KeyCode.KEY_SDK_SMS_KEY));
			String url = config.getConfig(KeyCode.SDK_SMS_URL);
			
			utils.commonWraper.doRequest(url, info, new IAPICallback() {
				@Override
				public void OnComplete(RetCode code, HashMap<ParamKeys, String> info) {
					s("getPhoneValidCode OnComplete:" + code + ", " + info );
					if(code == RetCode.SUCCESS) {
						String result = info.get(ParamKeys.RESULT);
						HashMap<String, Object> ret = (HashMap<String, Object>) encode.parse(result);
						if(ret != null) {
							int c = -1;
							try {
								c = Integer.parseInt(ret.get("code").toString());
								String msg = "";
								if(ret.containsKey("msg")) {
									msg = ret.get("msg").toString();
								}
								info.put(ParamKeys.MSG, msg);
								// Code 0 is success; the token is copied only when "data" is
								// present, but once "data" exists a missing token throws into the
								// catch and turns success into failure.
								if(c == 0) {
									if(ret.containsKey("data")) {
										HashMap<String, Object> data = (HashMap<String, Object>)ret.get("data");
										String token = data.get(ParamKeys.TOKEN.toString()).toString();
										info.put(ParamKeys.TOKEN, token);
									}
									s("getPhoneValidCode success");
									callback.OnComplete(RetCode.MOBILEVALIDCODE_SUCCESS, info);
									return;
								}else {
									// Non-zero codes show a tip carrying the code and report
									// failure with the server's msg, possibly empty, in MSG.
									utils.tips.showShort(KeyCode.STR_THROW_ERROR, c);
									s("getPhoneValidCode failed");
									callback.OnComplete(RetCode.MOBILEVALIDCODE_FAILED, info);
								}
							}catch(Exception e) {
								s("getPhoneValidCode exception");
								utils.tips.showShort(KeyCode.STR_THROW_EXCEPTION, c);
								e.printStackTrace();
								callback.OnComplete(RetCode.MOBILEVALIDCODE_FAILED, info);
							}
						}else {
							s("getPhoneValidCode failed. web return null.");
							// The default text is used only when nothing has set MSG yet.
							if(!info.containsKey(ParamKeys.MSG)) {
								info.put(ParamKeys.MSG, config.getLang(KeyCode.STR_MOBILEVALIDCODE_FAILED));
							}
							callback.OnComplete(RetCode.MOBILEVALIDCODE_FAILED, info);
						}
					}else {
						s("getPhoneValidCode failed. web request exception.");
						if(!info.containsKey(ParamKeys.MSG)) {
							info.put(ParamKeys.MSG, config.getLang(KeyCode.STR_MOBILEVALIDCODE_FAILED));
						}
						callback.OnComplete(RetCode.MOBILEVALIDCODE_FAILED, info);
					}
				}
			});
		}
	}

	@Override
	public void mobileValidCode(HashMap<ParamKeys, String> params, ParamKeys type,
			final IAPICallback callback) {
		s("mobileValidCode start:" + params + ", " + type + ", ");
		if(!isInited(true)) {
			// Without initialisation nothing is stored or sent and the callback fires at once.
			callback.OnComplete(RetCode.MOBILEVALID_FAILED, params);
		}else {
			if(!checkParams(params)) {
				// Invalid input goes to handleError instead of a direct callback; checkParams has
				// already set MSG.
				utils.commonWraper.handleError(params, callback);
				return;
			}

			String phoneNumber = params.get(ParamKeys.PHONE_NUMBER);
			// The phone number is stored as both the user name and the phone number on the
			// singleton before the request, so it is set even if login later fails.
			Ikk.getInstance().put(ParamKeys.USER_NAME, phoneNumber);
			Ikk.getInstance().put(ParamKeys.PHONE_NUMBER, phoneNumber);

			// LOGIN_TYPE must be set before signing so that it is part of what signParams works
			// on, and the URL is chosen from the same type.
			params.put(ParamKeys.LOGIN_TYPE, Integer.toString(type.getValue()));
			utils.commonWraper.provideParams(params);
			utils.commonWraper.signParams(params, config.getConfig(KeyCode.KEY_SDK_USERS));
			String url = utils.commonWraper.getUrlByType(type);

			// Only the login and register types are handled; any other type has its parameters
			// signed but sends no request and never calls the callback.
			if(type == ParamKeys.LOGIN_TYPE_MOBILELOGIN) {
				//手机登录
				startMobileLogin(url, params, callback);
			}else if(type == ParamKeys.LOGIN_TYPE_MOBILEREGISTER) {
				//手机注册——注册完成后，立即发送登录操作
				doRequest(url, params, new IAPICallback() {
					@Override
					public void OnComplete(RetCode code, HashMap<ParamKeys, String> info) {
						if(code == RetCode.SUCCESS) {
							//注册成功
							ParamKeys lt = ParamKeys.LOGIN_TYPE_MOBILELOGIN;
							// A fresh map holding only the phone number, validation code and token
							// is built, so the register request's LOGIN_TYPE and signing data do
							// not carry into the login request.
							HashMap<ParamKeys, String> pams = utils.cloneInfo(params, new ParamKeys[] {
								ParamKeys.PHONE_NUMBER,
								ParamKeys.PHONE_VALIDCODE,
								ParamKeys.TOKEN
							});
							// The login type is set before provideParams and signParams, mirroring
							// the order used for the first request.
							pams.put(ParamKeys.LOGIN_TYPE, Integer.toString(lt.getValue()));
							utils.commonWraper.provideParams(pams);
							utils.commonWraper.signParams(pams, config.getConfig(KeyCode.KEY_SDK_USERS));
							String url = utils.commonWraper.getUrlByType(lt);
							//开启手机登录
							startMobileLogin(url, pams, callback);
						}else if(code == RetCode.FAILED) {
							//注册失败
							callback.OnComplete(RetCode.MOBILE_REG_FAILED, info);
						}
					}
				});
			}


		}
	}

	private void startMobileLogin(String url, HashMap<ParamKeys, String> params,
								  final IAPICallback callback) {
		doRequest(url, params, new IAPICallback() {
			@Override
			public void OnComplete(RetCode code, HashMap<ParamKeys, String> info) {
				// FAILED already covers a bad code, an unparsable body and a transport error,
				// because doRequest has checked them.
				if(code == RetCode.FAILED) {
					callback.OnComplete(RetCode.MOBILEVALID_FAILED, info);
				}else {
					String result = info.get(ParamKeys.RESULT);
					HashMap<String, Object> ret = (HashMap<String, Object>) encode.parse(result);
					if(ret.containsKey("data")){
						HashMap<String, Object> data = (HashMap<String, Object>) ret.get("data");
						if(data != null) {
							String keyUID = ParamKeys.UID.toString();
							String keyTK = ParamKeys.TOKEN.toString();
							String keyMTK = ParamKeys.MACHINE_TOKEN.toString();
							String keyFCM = ParamKeys.FCM_STATE.toString();
							// The reply counts as an account only when data holds uid, token and
							// machine token; otherwise the code falls through to
							// MOBILEVALID_FAILED at the end.
							if(data.containsKey(keyUID) && data.containsKey(keyTK) && data.containsKey(keyMTK)) {
								//账号数据合法
								String uid = data.get(keyUID).toString();
								String token = data.get(keyTK).toString();
								String fcm = data.get(keyFCM).toString();
								info.put(ParamKeys.UID, uid);
								info.put(ParamKeys.TOKEN, token);

								Ikk.getInstance().put(ParamKeys.UID, uid);
								Ikk.getInstance().put(ParamKeys.TOKEN, token);
								Ikk.getInstance().put(ParamKeys.FCM_STATE, fcm);


								// The phone number and validation code written for auto-login are
								// read from the reply's info map, and the login type is always
								// stored as mobile login, even after a registration.
								utils.db.writeList(new String[] {
										ParamKeys.AUTOLOGIN_PHONENUMBER.toString(),
										ParamKeys.AUTOLOGIN_PHONECODE.toString(),
										ParamKeys.MACHINE_TOKEN.toString(),
										ParamKeys.LOGIN_TYPE.toString()
								}, new String[] {
										info.get(ParamKeys.PHONE_NUMBER),
										info.get(ParamKeys.PHONE_VALIDCODE),
										data.get(keyMTK).toString(),
										ParamKeys.LOGIN_TYPE_MOBILELOGIN.getValue() + ""
								});
								s("mobileValidCode success:" + info);
								callback.OnComplete(RetCode.MOBILEVALID_SUCCESS, info);
								return;
							}
						}
					}
					callback.OnComplete(RetCode.MOBILEVALID_FAILED, info);
				}
			}
		});
	}
	
	/**
	 * Reduces a reply to SUCCESS or FAILED with MSG filled: code 0 means SUCCESS, and a non-zero
	 * code, a parse or read exception, a null parse or a transport failure all give FAILED.
	 * Callers such as startMobileLogin then only need to read data from RESULT.
	 */
	private void doRequest(String url, HashMap<ParamKeys, String> params,
			final IAPICallback callback) {
		utils.commonWraper.doRequest(url, params, new IAPICallback() {
			@Override
			public void OnComplete(RetCode code, HashMap<ParamKeys, String> info) {
				s("mobileValidCode OnComplete:" + code + ", " + info );
				if(code == RetCode.SUCCESS) {
					String result = info.get(ParamKeys.RESULT);
					HashMap<String, Object> ret = (HashMap<String, Object>) encode.parse(result);
					if(ret != null) {
						int c = -1;
						try {
							c = Integer.parseInt(ret.get("code").toString());
							String msg = "";
							if(ret.containsKey("msg")) {
								msg = ret.get("msg").toString();
							}
							info.put(ParamKeys.MSG, msg);
							if(c == 0) {
								callback.OnComplete(RetCode.SUCCESS, info);
								return;
							}else {
								s("mobileValidCode failed. error code:" + c);
								callback.OnComplete(RetCode.FAILED, info);
							}
						}catch(Exception e) {
							s("mobileValidCode failed. exception:" + e.getMessage());
							// Unlike getPhoneValidCode, a non-zero code shows no tip here; only an
							// exception does, with c still -1 when "code" itself could not be
							// read.
							utils.tips.showShort(KeyCode.STR_THROW_EXCEPTION, c);
							e.printStackTrace();
							callback.OnComplete(RetCode.FAILED, info);
						}
					}else {
						s("mobileValidCode failed. web return empty content.");
						if(!info.containsKey(ParamKeys.MSG)) {
							info.put(ParamKeys.MSG, config.getLang(KeyCode.STR_MOBILEVALID_FAILED));
						}
						callback.OnComplete(RetCode.FAILED, info);
					}
				}else {
					s("mobileValidCode failed. web request exception.");
					if(!info.containsKey(ParamKeys.MSG)) {
						info.put(ParamKeys.MSG, config.getLang(KeyCode.STR_MOBILEVALID_FAILED));
					}
					callback.OnComplete(RetCode.FAILED, info);
				}
			}
		});
	}
	
	/**
	 * A phone number is required, but the validation code is optional and is only checked when
	 * present. For example, a map with PHONE_NUMBER and an empty PHONE_VALIDCODE returns false
	 * with the validation-code error text in MSG, while one with PHONE_NUMBER alone returns true.
	 */
	private boolean checkParams(HashMap<ParamKeys, String> info) {
		boolean result = true;
		if(!info.containsKey(ParamKeys.PHONE_NUMBER)) {
			info.put(ParamKeys.MSG, config.getLang(KeyCode.STR_ERROR_PHONENUMBER));
			result = false;
		}else {
			if(info.containsKey(ParamKeys.PHONE_VALIDCODE)) {
				//此处只检测CODE是否有长度
				String validCode = info.get(ParamKeys.PHONE_VALIDCODE);
				if(validCode.length() == 0) {
					info.put(ParamKeys.MSG, config.getLang(KeyCode.STR_ERROR_PHONEVALIDCODE));
					result = false;
				}
			}
		}
		return result;
	}

	@Override
	public void logout() {
		s("phone logout");
		// Writes empty strings to the user-name and password auto-login fields, the machine token
		// and the login type; the AUTOLOGIN_PHONENUMBER and AUTOLOGIN_PHONECODE entries written by
		// startMobileLogin are not in this list.
		utils.db.writeList(new String[] {
			ParamKeys.AUTOLOGIN_USERNAME.toString(),
			ParamKeys.AUTOLOGIN_PASSWORD.toString(),
			ParamKeys.MACHINE_TOKEN.toString(),
			ParamKeys.LOGIN_TYPE.toString()
		}, new String[] {
			"", "", "", ""
		});
	}
	
	
}
