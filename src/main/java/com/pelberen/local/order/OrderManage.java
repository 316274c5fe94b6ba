/*
 * Eagerly creates one shared payment helper that captures the utility bundle from Ikk once. Only
 * checkTransactionid does any work: it builds a parameter map, signs it with the value configured
 * under KEY_SDK_PAY_CHECK, and sends it through the pay wrapper. On a PAY_ORDER_SUCCESS reply it
 * parses the RESULT string as JSON and reads its integer state field.
 */
package com.pelberen.local.order;

import com.pelberen.Ikk;
import com.pelberen.constants.KeyCode;
import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.RetCode;
import com.pelberen.inter.IAPICallback;
import com.pelberen.utils.IkkUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderManage {

	/**
	 * Built when the class loads, so Ikk.getInstance().utils is read at that moment; if it is
	 * still null then, _utils stays null.
	 */
	static private OrderManage instance = new OrderManage();

	static public OrderManage getInstance () {
		return instance;
	}
	private IkkUtils _utils = null;

	private OrderManage () {
		_utils = Ikk.getInstance().utils;
	}

	public void startPay () {

	}

	//支付成功客户端
	public void paySuccess () {

	}

	//支付失败 客户端
	public void payFail () {

	}

	//支付取消
	public void payCancel () {

	}

	//支付结果未知
	public void paying (String mTransactionid) {

	}

	public void checkTransactionid () {
		HashMap<ParamKeys, String> orderParams = OrderParams(null);
		_utils.commonWraper.signParams(orderParams,
				_utils.config.getConfig(KeyCode.KEY_SDK_PAY_CHECK));
		_utils.payWraper.payCheck(orderParams, new IAPICallback() {
			@Override
			public void OnComplete (RetCode retCode,
					HashMap<ParamKeys, String> info) {
				if (retCode == RetCode.PAY_ORDER_SUCCESS) {
					String result = info.get(ParamKeys.RESULT);
					// An absent or empty RESULT is skipped. Malformed JSON or a missing state
					// field throws JSONException, and the handler only prints the stack trace.
					if (result != null && !"".equals(result)) {
						JSONObject object;
						try {
							object = new JSONObject(result);
							int payState = object.getInt("state");

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			}
		});
	}

	private HashMap<ParamKeys, String> OrderParams (String transactionid) {
		HashMap<ParamKeys, String> orderParams = new HashMap<>();
		orderParams.put(ParamKeys.TRANSACTIONID, transactionid);
		return orderParams;
	}

}
