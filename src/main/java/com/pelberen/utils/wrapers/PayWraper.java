/*
 * Places payment orders, confirms payments and checks order status against remote endpoints whose
 * URLs and signing keys come from config. payOrder and paySuccess fill the caller's info map with
 * common parameters, sign it, POST it, and then turn the JSON reply into a RetCode for the
 * caller's callback. payCheck sends info unchanged with a GET and only reports whether the reply
 * parsed. Every reply handler reads the body from ParamKeys.RESULT, parses it through encode, and
 * copies the server's "msg" into ParamKeys.MSG so callers can show it.
 */
package com.pelberen.utils.wrapers;

import com.pelberen.constants.KeyCode;
import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.RetCode;
import com.pelberen.inter.IAPICallback;
import com.pelberen.inter.wrapers.IPayWraper;
import com.pelberen.utils.IkkCommon;

import java.util.HashMap;

/**
 * @category 支付类
 */
public class PayWraper extends IkkCommon implements IPayWraper {

	@Override
	public void payOrder(HashMap<ParamKeys, String> info, IAPICallback callback) {
		// Without initialisation the order is refused with LOGIN_FAIL before any parameter is
		// added or request sent.
		s("payOrder start:" + info);
		if(!isInited(true)) {
			callback.OnComplete(RetCode.LOGIN_FAIL, info);
			return ;
		}
		utils.commonWraper.provideRYParams(info);

		utils.commonWraper.provideStartupParams(info);
		utils.commonWraper.provideCommonParams(info);
		// signParams runs after all three provide calls, so whatever it derives from info already
		// sees the entries they added.
		utils.commonWraper.signParams(info, utils.config.getConfig(KeyCode.KEY_SDK_ORDER));
		String url = utils.config.getConfig(KeyCode.SDK_ORDER_URL);
		s("payOrder:"+url);
		utils.commonWraper.doRequest(url, info, new IAPICallback() {

			@Override
			public void OnComplete(RetCode code, HashMap<ParamKeys, String> info) {
				// Any transport result other than SUCCESS skips parsing and falls through to the
				// shared failure path below.
				if(code == RetCode.SUCCESS) {
					String result = info.get(ParamKeys.RESULT);
					HashMap<String, Object> ret = (HashMap<String, Object>) encode.parse(result);
					if(ret != null) {
						int c = -1;
						try {
							// A missing "code" throws here before MSG is set and c stays -1, so
							// the tip shows -1 and the default failure text is used below.
							c = Integer.parseInt(ret.get("code").toString());
							String msg = "";
							if(ret.containsKey("msg")) {
								msg = ret.get("msg").toString();
							}
							info.put(ParamKeys.MSG, msg);
							// Code 0 means the order was created; the transaction id is read with
							// ParamKeys.TRANSACTIONID's string form as the JSON key, and a missing
							// id throws into the catch below with MSG already set.
							if(c == 0) {
								Object tid = ret.get(ParamKeys.TRANSACTIONID.toString());
								info.put(ParamKeys.TRANSACTIONID, tid.toString());
								callback.OnComplete(RetCode.PAY_ORDER_SUCCESS, info);
								return;
							}else {
								s("payOrder error code:" + c);
								utils.tips.showShort(KeyCode.STR_THROW_ERROR, c);
							}
						}catch(Exception e) {
							s("payOrder exception:" + e.getMessage());
							utils.tips.showShort(KeyCode.STR_THROW_EXCEPTION, c);
							e.printStackTrace();
						}
					}

				}else {
					s("payOrder web return empty.");
				}
				// MSG is filled only when the reply never got as far as setting it, for example on
				// a transport failure, a null parse or a missing code; a server message, even an
				// empty one, is kept.
				if(!info.containsKey(ParamKeys.MSG)) {
					info.put(ParamKeys.MSG, config.getLang(KeyCode.STR_PAY_ORDER_FAILED));
				}
				callback.OnComplete(RetCode.PAY_ORDER_FAIL, info);
			}
		});
		
	}

	@Override
	public void paySuccess(HashMap<ParamKeys, String> info, final IAPICallback callback) {
		// Unlike payOrder, only provideParams is applied here, and the order URL and order key are
		// reused for the confirmation request.
		utils.commonWraper.provideParams(info);
		utils.commonWraper.signParams(info, config.getConfig(KeyCode.KEY_SDK_ORDER));
		utils.commonWraper.doRequest(config.getConfig(KeyCode.SDK_ORDER_URL), info, new IAPICallback() {
			@Override
			public void OnComplete(RetCode code, HashMap<ParamKeys, String> info) {
				if(code == RetCode.SUCCESS) {
					String result = info.get(ParamKeys.RESULT);
					HashMap<String, Object> ret = (HashMap<String, Object>) encode.parse(result);
					if(ret != null) {
						try {
							int c = Integer.parseInt(ret.get("code").toString());
							// A reply without "msg" throws here and ends as PAY_FAIL without MSG
							// being set.
							String msg = ret.get("msg").toString();
							info.put(ParamKeys.MSG, msg);
							// Here success is code 1, not 0 as in payOrder; the token inside
							// "data" is required, so a missing data object or token throws and is
							// reported as PAY_FAIL.
							if(c == 1) {
								//SDK支付成功
								HashMap<String, Object> data = (HashMap<String, Object>) ret.get("data");
								String token = data.get(ParamKeys.TOKEN.toString()).toString();
								info.put(ParamKeys.TOKEN, token);
								callback.OnComplete(RetCode.PAY_SUCCESS, info);

							}else {
								callback.OnComplete(RetCode.PAY_FAIL, info);
							}
						}catch(Exception e) {
							e.printStackTrace();
							callback.OnComplete(RetCode.PAY_FAIL, info);
						}
					}else {
						// A body that does not parse gets the generic pay-failed text; transport
						// failures below leave MSG as it is.
						info.put(ParamKeys.MSG, config.getLang(KeyCode.STR_PAY_FAILED));
						callback.OnComplete(RetCode.PAY_FAIL, info);
					}
				}else {
					callback.OnComplete(RetCode.PAY_FAIL, info);
				}
			}
		});
	}

	@Override
	public void payFail(HashMap<ParamKeys, String> info, IAPICallback callback) {
		
	}

	@Override
	public void payCancel(HashMap<ParamKeys, String> info, IAPICallback callback) {
		
	}

	@Override
	public void payCheck(HashMap<ParamKeys, String> info, final IAPICallback callback) {
		String url = utils.config.getConfig(KeyCode.SDK_ORDER_CHECK_URL);
		s("payCheck:"+url);
		// The map is sent as given, with no provide or sign step, using a GET request.
		utils.commonWraper.doGetRequest(url, info, new IAPICallback() {
			@Override
			public void OnComplete(RetCode code, HashMap<ParamKeys, String> info) {
				if(code == RetCode.SUCCESS) {
					String result = info.get(ParamKeys.RESULT);
					HashMap<String, Object> ret = (HashMap<String, Object>) encode.parse(result);
					if(ret != null) {
						try {
							int c = Integer.parseInt(ret.get("code").toString());
							String msg = ret.get("msg").toString();
							info.put(ParamKeys.MSG, msg);
							HashMap<String, Object> data = (HashMap<String, Object>) ret.get("data");
							// SUCCESS is reported for any integer code as long as "code" and "msg"
							// are both present; the value of c does not change the result.
							callback.OnComplete(RetCode.SUCCESS, info);

						}catch(Exception e) {
							e.printStackTrace();
							callback.OnComplete(RetCode.FAILED, info);
						}
					}else {
						info.put(ParamKeys.MSG, config.getLang(KeyCode.STR_PAY_FAILED));
						callback.OnComplete(RetCode.FAILED, info);
					}
				}else {
					callback.OnComplete(RetCode.FAILED, info);
				}
			}
		});
	}

}
