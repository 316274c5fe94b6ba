/*
 * Lets a user log in with a phone number and an SMS code. Requesting a code sends the number
 * through phoneWraper and keeps the returned token. Submitting sends the number, the code and that
 * token for checking, and on success turns the UID and token into SDK login parameters. If packing
 * succeeds, the dialog closes and LOGIN_SUCCESS is reported after the logging-in countdown; on any
 * failure the message is shown or reported and the loading view is hidden. Other taps switch to
 * account login, registration or help.
 */
package com.pelberen.local.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelberen.Ikk;
import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.RetCode;
import com.pelberen.inter.IAPICallback;
import com.pelberen.local.IkkLocalProxy;
import com.pelberen.view.IkkFrameLayout;

import java.util.HashMap;

public class PhoneLoginView extends IkkFrameLayout implements View.OnClickListener {
	
	private TextView acountLoginTextView,acountRegisterTextView,acountCodeTextView;
	private Button btnRegister;
	private EditText et_phone,et_code;
	private Context context;
	private TimeCount codeTimeCount;
	private IkkLocalProxy proxy;
	/**
	 * Token from the last successful code request; it stays null until one succeeds and is sent
	 * with the code on submit.
	 */
	private String phoneValid_token;
	public PhoneLoginView(Context context,IkkLocalProxy proxy) {
		super(context);
		this.context = context;
		this.proxy = proxy;
		View view = LayoutInflater.from(context).inflate(utils.assets.getLayoutId("phone_login"), this);
		et_phone = (EditText)view.findViewById(utils.assets.getID("et_acount_input"));
		et_code = (EditText)view.findViewById(utils.assets.getID("et_code_input"));
		
		// Prefills the last used phone number when one is stored.
		String lastPN = Ikk.getInstance().get(ParamKeys.PHONE_NUMBER).toString();
		if (!utils.valid.isNullOrEmpty(lastPN)){
			et_phone.setText(lastPN);
		}
		
		
		btnRegister = (Button)view.findViewById(utils.assets.getID("btn_submit_immed"));
		btnRegister.setOnClickListener(this);
		
		acountLoginTextView = (TextView)view.findViewById(utils.assets.getID("tv_acount_login"));
		acountLoginTextView.setOnClickListener(this);
		
		acountRegisterTextView = (TextView)view.findViewById(utils.assets.getID("tv_acount_register"));
		acountRegisterTextView.setOnClickListener(this);

		acountCodeTextView = (TextView)view.findViewById(utils.assets.getID("tv_acount_code"));
		acountCodeTextView.setOnClickListener(this);
		
		// Built with the code button and a 60 s total in 1 s steps; started after each code
		// request and cancelled in onDestroy.
		codeTimeCount = new TimeCount(acountCodeTextView,60000, 1000);
		
		this.findViewById(utils.assets.getID("iv_head_help")).setOnClickListener(this);
		this.findViewById(utils.assets.getID("tv_head_help")).setOnClickListener(this);
	}
	
	@Override
	public void onDestroy() {
		if (codeTimeCount != null) {
			codeTimeCount.cancel();

		}
		super.onDestroy();
	}

	
	@Override
	public void onClick(View v) {
		
		if (v.getId() == acountLoginTextView.getId()){
			
			proxy.changeView(IkkLocalProxy.ACOUNTLOGIN);
		
		}else if (v.getId() == acountRegisterTextView.getId()) {
			
			proxy.changeView(IkkLocalProxy.ACOUNTREGISTER);
			
		} else if (v.getId() == acountCodeTextView.getId()) {

			String phoneNumber = et_phone.getText().toString().trim();
			HashMap<ParamKeys, String> info = new HashMap<ParamKeys, String>();
			
			// An invalid number sends no request and does not start the countdown.
			if (utils.valid.validPhoneNumber(phoneNumber, true)) {

				info.put(ParamKeys.PHONE_NUMBER, phoneNumber);
				utils.phoneWraper.getPhoneValidCode(info, new IAPICallback() {
					
					@Override
					public void OnComplete(RetCode code, HashMap<ParamKeys, String> info) {
						
						String msg = info.get(ParamKeys.MSG);
						utils.tips.showShort(msg);
						if (code == RetCode.MOBILEVALIDCODE_SUCCESS) {
							phoneValid_token = info.get(ParamKeys.TOKEN);
						}
					}
				});
				
				// Starts as soon as the request is sent, without waiting for its result.
				codeTimeCount.start();
			}
		}else if (v.getId() == btnRegister.getId()) {
			HashMap<ParamKeys, String> info = new HashMap<ParamKeys, String>();
			String phoneNumber = et_phone.getText().toString().trim();
			if (utils.valid.validPhoneNumber(phoneNumber, true)) {

				String validCode = et_code.getText().toString().trim();
				if (utils.valid.validPhoneValidCode(validCode, true)) {
					
					info.put(ParamKeys.PHONE_NUMBER, phoneNumber);
					info.put(ParamKeys.PHONE_VALIDCODE, validCode);
					// Submitting before any code request has succeeded puts a null token here.
					info.put(ParamKeys.TOKEN, phoneValid_token);
					utils.phoneWraper.mobileValidCode(info, ParamKeys.LOGIN_TYPE_MOBILELOGIN, new IAPICallback() {
						
						@Override
						public void OnComplete(RetCode code, HashMap<ParamKeys, String> info) {
							if (code == RetCode.MOBILEVALID_SUCCESS){
								
								proxy.showLogining();
								
								String uid = info.get(ParamKeys.UID);
        						utils.log.s("手机验证成功:uid" + "("+uid+")");
        						// Only UID and TOKEN are copied from the validation result into
        						// the login-parameter request.
        						ParamKeys[] keys = new ParamKeys[]{ParamKeys.UID,ParamKeys.TOKEN};
        						utils.sdkWraper.sdkLoginParams(utils.cloneInfo(info,keys), new IAPICallback() {
	
									@Override
									public void OnComplete(final RetCode code, final HashMap<ParamKeys, String> info) {
										
										String msg = info.get(ParamKeys.MSG);
										utils.log.s("参数打包结果"+code.toString() + "," + msg);
										
										if (code == RetCode.SDK_LOGINPARAM_SUCCESS) {
											
											proxy.closeDialog();
											// info is final so that this delayed task reports the
											// packed parameters from this response.
											proxy.countAndCallbackInLogining(new Runnable() {
												
												@Override
												public void run() {
													proxy.callbackInMain(RetCode.LOGIN_SUCCESS, info);
													

												}
											});
											
										}else{
											
											// On failure the result is reported before the dialog
											// closes and the loading view is hidden.
											proxy.callbackInMain(RetCode.LOGIN_FAIL, info);
											
											proxy.closeDialog();
											proxy.hideLogining();
										}
										
									}
								});
								
							}else{
								
								// A failed validation only shows the message and hides the loading
								// view; no login result is reported.
								String msg = info.get(ParamKeys.MSG);
								utils.tips.showShort(msg);
								proxy.hideLogining();
							}
						}
					});
					
				}
			}
		}else if (v.getId() == utils.assets.getID("iv_head_help") || v.getId() == utils.assets.getID("tv_head_help")){
			proxy.showHelp();
		}
	}
}
