/*
 * Account registration screen. Fields are prefilled either from a one-key pair remembered in the
 * local db or from the map passed to setData, and prefilling forces the password visible. Pressing
 * register requires the agreement checkbox to be ticked. It then runs three chained asynchronous
 * steps: create the account, log in with the same credentials, and pack the SDK login parameters.
 * Each step continues only on its own success code. A successful creation also clears the
 * remembered pair and saves a screenshot of the dialog before logging in.
 */
package com.pelberen.local.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelberen.constants.KeyCode;
import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.RetCode;
import com.pelberen.inter.IAPICallback;
import com.pelberen.local.IkkLocalProxy;
import com.pelberen.view.IkkFrameLayout;

import java.util.HashMap;

public class AcountRegisterView extends IkkFrameLayout implements View.OnClickListener {

	private Context	context;
	private IkkLocalProxy proxy;

	public AcountRegisterView(Context context, IkkLocalProxy proxy) {
		super(context);
		this.context = context;
		this.proxy = proxy;
		LayoutInflater.from(context).inflate(utils.assets.getLayoutId("acount_register"), this);
		acountHaveTextView = (TextView)findViewById(utils.assets.getID("tv_acount_have"));
		acountHaveTextView.setOnClickListener(this);
		phoneRegisterTextView = (TextView)findViewById(utils.assets.getID("tv_phone_register"));
		phoneRegisterTextView.setOnClickListener(this);
		userProtocol = (TextView) findViewById(utils.assets.getID("userProtocol"));
		userProtocol.setOnClickListener(this);
		cb_argeement = (CheckBox) findViewById(utils.assets.getID("cb"));
		btn_register = (Button) findViewById(utils.assets.getID("btn_register_immed"));
		btn_register.setOnClickListener(this);

		acountInputEditText = (EditText)findViewById(utils.assets.getID("et_acount_input"));
		passInputEditText = (EditText)findViewById(utils.assets.getID("et_pass_input"));


		passLockImageView = (ImageView) findViewById(utils.assets.getID("iv_pass_lock"));
		passLockImageView.setOnClickListener(this);

		findViewById(utils.assets.getID("iv_head_help")).setOnClickListener(this);
		findViewById(utils.assets.getID("tv_head_help")).setOnClickListener(this);

		findViewById(utils.assets.getID("cb_word")).setOnClickListener(this);

		setSaveAccount();
	}

	/**
	 * Restores the pair last written by showAccountPassword that a successful creation has not yet
	 * cleared. Both values must be non-empty, or nothing is shown.
	 */
	private void setSaveAccount () {
		String username = utils.db.read(ParamKeys.ONEKEY_USERNAME.toString());
		String password = utils.db.read(ParamKeys.ONEKEY_PASSWORD.toString());
		if(!utils.valid.isNullOrEmpty(username) && !utils.valid.isNullOrEmpty(password)){
			showAccountPassword(username,password);
		}
	}
	@Override
	public void setData (HashMap<ParamKeys, String> param) {
		if (param != null) {
			String username = param.get(ParamKeys.USER_NAME);
			String password = param.get(ParamKeys.PASSWORD);
			showAccountPassword(username, password);
		}
	}
	/**
	 * Acts only when both values are non-empty and both fields are bound. The pair is written to
	 * the db so that reopening the screen shows it again. The stored lock flag is set to unlocked
	 * so it matches the open icon and visible password set here.
	 */
	void showAccountPassword (String username, String password) {
		if (!utils.valid.isNullOrEmpty(username) && !utils.valid.isNullOrEmpty(password)) {
			if (acountInputEditText != null && passInputEditText != null) {
				acountInputEditText.setText(username);
				passInputEditText.setText(password);
				utils.db.write(ParamKeys.ONEKEY_USERNAME.toString(), username);
				utils.db.write(ParamKeys.ONEKEY_PASSWORD.toString(), password);
				passLockImageView.setImageResource(utils.assets.getDrawableId("open_pass_icon"));
				passInputEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				utils.userWraper.setPWDLock(false);
			}
		}
	}

	/**
	 * Shows the license error tip as a side effect whenever it returns false.
	 */
	private Boolean isInAgreement() {
		Boolean chk = cb_argeement.isChecked();
		if (!chk) {
			utils.tips.showShort(KeyCode.STR_ERROR_USERLICENSE);
		}
		return chk;
	}
	private TextView acountHaveTextView;
	private TextView phoneRegisterTextView;
	private EditText acountInputEditText;
	private EditText passInputEditText;
	private Button btn_register;
	private CheckBox cb_argeement;
	private TextView userProtocol;
	private MediaScannerConnection msc;

	/**
	 * With saveToCache true the stored lock flag is flipped first. In either case the icon and
	 * masking then follow the stored value.
	 */
	private void refleshPWDLock(Boolean saveToCache){
		if (saveToCache) {
			utils.userWraper.setPWDLock(!utils.userWraper.getPWDLock());
		}
		Boolean lock = utils.userWraper.getPWDLock();

		if (lock) {
			passLockImageView.setImageResource(utils.assets.getDrawableId("close_pass_icon"));
			passInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}else {
			passLockImageView.setImageResource(utils.assets.getDrawableId("open_pass_icon"));
			passInputEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
	}

	private ImageView passLockImageView;

	@Override
	public void onClick(View v) {
		if (v.getId() == acountHaveTextView.getId()) {
			proxy.changeView(IkkLocalProxy.ACOUNTLOGIN);
		}else if (v.getId() == passLockImageView.getId()) {
			refleshPWDLock(true);
		} else if (v.getId() == phoneRegisterTextView.getId()) {
			proxy.changeView(IkkLocalProxy.PHONEREGISTER);
		} else if (v.getId() == btn_register.getId()) {
			if (isInAgreement()) {
				// Both fields are trimmed here, so leading and trailing spaces never reach
				// validation or the create request.
				String username = acountInputEditText.getText().toString().trim();
				String password = passInputEditText.getText().toString().trim();

				HashMap<ParamKeys, String> params = new HashMap<ParamKeys, String>();
				params.put(ParamKeys.USER_NAME,username);
				params.put(ParamKeys.PASSWORD,password);
				startCreateRole(params);
			}
		} else if(v.getId() == utils.assets.getID("cb_word")){
			// The label next to the checkbox toggles it as well, so a tap on either changes the
			// agreement state.
			cb_argeement.setChecked(!cb_argeement.isChecked());
		}else if(v.getId() == userProtocol.getId()){
			proxy.showUserProtocol();
		}else if (v.getId() == utils.assets.getID("iv_head_help") || v.getId() == utils.assets.getID("tv_head_help")) {
			proxy.showHelp();
		}
	}

	/**
	 * Both overrides only delegate to the default view state handling.
	 */
	@Override
	protected android.os.Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}

	@Override
	protected void onRestoreInstanceState(android.os.Parcelable state) {
		super.onRestoreInstanceState(state);
	}

	private void startCreateRole(HashMap<ParamKeys, String> param) {
		String username = param.get(ParamKeys.USER_NAME);
		String password = param.get(ParamKeys.PASSWORD);

		// A failed check returns before any request is made, and no callback reaches the proxy.
		if(!utils.valid.validUserName(username, true))
			return;
		if(!utils.valid.validPassword(password, true))
			return;

		utils.log.s("开始创建账号信息:"+username);

		utils.userWraper.createRole(param, new IAPICallback() {

			@Override
			public void OnComplete(RetCode retCode, HashMap<ParamKeys, String> info) {
				String msg = info.get(ParamKeys.MSG);
				utils.log.s("用户创建结果"+retCode.toString()+","+msg);
				if (retCode == RetCode.CREATEROLE_SUCCESS) {
					// The remembered pair is cleared only after creation succeeds, so a failed
					// creation keeps it for the next time the screen opens.
					utils.db.write(ParamKeys.ONEKEY_USERNAME.toString(), "");
					utils.db.write(ParamKeys.ONEKEY_PASSWORD.toString(), "");
					//保存屏幕
					saveScreenShot();
					startLogin(username,password);
				}else{
					utils.tips.showShort(msg);
					proxy.callbackInMain(RetCode.CREATEROLE_FAILED, info);
				}
			}
		});

	}
	/**
	 * Captures the dialog's decor view and names the file after the app name plus the current time
	 * in milliseconds. saveBitmap receives both the public Pictures directory and the app's
	 * external files directory. Example: app name Foo at time 12345 gives the path Foo/12345.
	 */
	protected void saveScreenShot () {

		Bitmap bitmap = utils.device.screenShot(dialog.getWindow().getDecorView());
		String mAppName = utils.info.getAppName();
		String filepath = mAppName + "/" + System.currentTimeMillis();
		String[] saveDir = new String[]{utils.assets.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				utils.assets.getExternalFilesDir()};
		utils.assets.saveBitmap(bitmap, filepath, saveDir);
		utils.tips.showKKTip(utils.config.getLang(KeyCode.STR_PICTURE_SAVED));
	}

	private void startLogin(String username, String password) {
		HashMap<ParamKeys, String> params = new HashMap<ParamKeys, String>();
		params.put(ParamKeys.USER_NAME, username);
		params.put(ParamKeys.PASSWORD, password);
		// These values were already checked in startCreateRole. A failure here returns without any
		// callback.
		if(!utils.valid.validUserName(username, true))
			return;
		if(!utils.valid.validPassword(password, true))
			return;

		utils.userWraper.login(params, new IAPICallback() {

			@Override
			public void OnComplete(RetCode retCode, HashMap<ParamKeys, String> info) {
				String msg = info.get(ParamKeys.MSG);
				utils.log.s("用户登录结果"+retCode.toString()+","+msg);
				if (retCode == RetCode.LOGIN_SUCCESS) {
					ParamKeys[] clonekeys = new ParamKeys[]{ParamKeys.UID,ParamKeys.TOKEN};
					HashMap<ParamKeys, String> param = utils.cloneInfo(info, clonekeys);
					String	token = info.get(ParamKeys.TOKEN);
					utils.log.s("登录完成TOKEN：" + (token == null ? null : "***"));

					// Only UID and TOKEN are passed on, and the token is logged only as present or
					// absent.
					_loginParams(param, username, password);
				}else{
					// A login failure here sends no callback to the proxy. It only hides the
					// logining indicator and shows the message.
					proxy.hideLogining();
					utils.tips.showShort(msg);
				}
			}
		});
	}
	/**
	 * Reports the whole chain as CREATEROLE_SUCCESS or CREATEROLE_FAILED rather than as a login
	 * code. It calls back directly, without countAndCallbackInLogining, and closes the dialog in
	 * both branches.
	 */
	private void _loginParams (HashMap<ParamKeys, String> param, final String username, final String password) {
		utils.sdkWraper.sdkLoginParams(param, new IAPICallback() {
			@Override
			public void OnComplete (RetCode retCode, HashMap<ParamKeys, String> info) {
				String msg = info.get(ParamKeys.MSG);
				utils.log.s("参数打包结果" + retCode.toString() + "," + msg);
				if (retCode == RetCode.SDK_LOGINPARAM_SUCCESS) {
					// Credentials are stored only when packing succeeds.
					utils.userWraper.setUser(username, password);
					String token = info.get(ParamKeys.TOKEN);
					utils.log.s("token:" + (token == null ? null : "***"));
					proxy.callbackInMain(RetCode.CREATEROLE_SUCCESS, info);
					proxy.closeDialog();
				} else {
					utils.tips.showShort(msg);
					proxy.callbackInMain(RetCode.CREATEROLE_FAILED, info);
					proxy.closeDialog();
					proxy.hideLogining();
				}
			}
		});
	}
}
