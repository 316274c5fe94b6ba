/*
 * Account-and-password login screen shown inside the SDK dialog. The constructor wires every
 * clickable view to this one listener, fills the fields from the first saved account and applies
 * the stored password-visibility flag. onClick dispatches on view id. Navigation goes through the
 * proxy, and the drop arrow opens a popup of saved accounts. The login button runs two chained
 * asynchronous steps, account login and then SDK parameter packing, and each step continues only
 * on its own success code. One-key register fetches generated credentials and hands them to the
 * account register screen.
 */
package com.pelberen.local.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.RetCode;
import com.pelberen.inter.IAPICallback;
import com.pelberen.local.IkkLocalProxy;
import com.pelberen.view.IkkFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class AcountLoginView extends IkkFrameLayout implements View.OnClickListener {
	private static int CLOSE = 0;
	private static int OPEN = 1;
	private String uilString = "http://www.baidu.com";

	private Context	context;
	private IkkLocalProxy proxy;

	public AcountLoginView(Context context, IkkLocalProxy proxy) {
		super(context);
		this.context = context;
		this.proxy = proxy;
		LayoutInflater.from(context).inflate(utils.assets.getLayoutId("acount_login"), this);
		phoneLoginTextView = (TextView)findViewById(utils.assets.getID("tv_phone_login"));
		phoneLoginTextView.setOnClickListener(this);
		forgetPasswordTextView = (TextView)findViewById(utils.assets.getID("tv_forget_pass"));
		forgetPasswordTextView.setOnClickListener(this);
		acountInputEditText = (EditText)findViewById(utils.assets.getID("et_acount_input"));
		passInputEditText = (EditText)findViewById(utils.assets.getID("et_pass_input"));
		acountDropImageView = (ImageView)findViewById(utils.assets.getID("iv_acount_drop"));
		acountDropImageView.setOnClickListener(this);
		btnSubmitRegister = (Button)findViewById(utils.assets.getID("btn_submit_register"));
		btnSubmitRegister.setOnClickListener(this);
		findViewById(utils.assets.getID("tv_phone_register")).setOnClickListener(this);
		btnLogin = (Button)findViewById(utils.assets.getID("btn_submit_immed"));
		btnLogin.setOnClickListener(this);

		// Must be assigned before selectUserIndex(0), which reads list.size(). With no saved
		// accounts, the account field keeps its layout text and the password field is cleared.
		list = utils.userWraper.getUserList();
		adapter = new AcountSpinnerAdapter(context, list);
		selectUserIndex(0);

		formAcountLayout = (LinearLayout) findViewById(utils.assets.getID("ll_form_acount"));
		passLockImageView = (ImageView) findViewById(utils.assets.getID("iv_pass_lock"));
		passLockImageView.setOnClickListener(this);
		findViewById(utils.assets.getID("iv_head_help")).setOnClickListener(this);
		findViewById(utils.assets.getID("tv_head_help")).setOnClickListener(this);

		// Passing false only reads the stored flag. It must run after passLockImageView and
		// passInputEditText are bound, because it writes to both.
		refleshPWDLock(false);
	}

	/**
	 * With saveToCache true the stored lock flag is flipped first, so one tap toggles it. In
	 * either case the icon and the masking are then set from the stored value. Example: the stored
	 * flag is true, a tap stores false, and the field shows the open icon and plain text.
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
	/**
	 * An index past the end is tolerated. Index 0 on an empty list leaves the account text
	 * untouched but still blanks the password. A saved account's password is looked up by its
	 * name.
	 */
	private void selectUserIndex(int index) {
		String password = "";
		if (list.size() > index) {
			String username = list.get(index);
			password = utils.userWraper.getPWD(username);
			acountInputEditText.setText(username);
		}
		passInputEditText.setText(password);
	}



	private ArrayList<String> list;
	private TextView phoneLoginTextView;
	private TextView forgetPasswordTextView;
	private EditText acountInputEditText;
	private EditText passInputEditText;
	private ImageView acountDropImageView;
	private Button btnSubmitRegister;
	private LinearLayout formAcountLayout;
	private LinearLayout acountLoginListLayout;
	private ListView acountListView;
	private PopupWindow popupWindow;
	private Button btnLogin;
	private AcountSpinnerAdapter adapter;
	private ImageView passLockImageView;
	private int tag;

	@Override
	public void onClick(View v) {
		// Branches are tested in order and the first match wins. The register link and the help
		// views are matched by resource id because no field holds them.
		if (v.getId() == phoneLoginTextView.getId()) {
			proxy.changeView(IkkLocalProxy.PHONELOGIN);
		}else if (v.getId() == forgetPasswordTextView.getId()) {
			proxy.showForgotPassword();
		}else if (v.getId() == acountDropImageView.getId()) {
			// The popup opens only when the adapter reports at least one account; otherwise the
			// tap does nothing.
			int size = adapter.getCount();
			if (size > 0){
				showWindow(formAcountLayout,acountInputEditText);
			}
		}else if(v.getId() == passLockImageView.getId()){
			refleshPWDLock(true);
		}else if (v.getId() == utils.assets.getID("tv_phone_register")) {
			proxy.changeView(IkkLocalProxy.PHONEREGISTER);
		}else if (v.getId() == btnLogin.getId()) {
			String username = acountInputEditText.getText().toString();
			String password = passInputEditText.getText().toString();
			startLogin(username, password);
		}else if (v.getId() == utils.assets.getID("iv_head_help") || v.getId() == utils.assets.getID("tv_head_help")) {
			proxy.showHelp();
		}else if (v.getId() == btnSubmitRegister.getId()) {
			utils.log.s("开始远程请求账号密码");
			utils.userWraper.oneKeyCreateRole(new IAPICallback() {

				@Override
				public void OnComplete(RetCode retCode, HashMap<ParamKeys, String> info) {
					String msg = info.get(ParamKeys.MSG);
					utils.log.s("一键注册结果:"+retCode.toString()+","+msg);
					if (retCode == RetCode.QUICKREG_SUCCESS) {
						// Only the generated name and password are copied forward, so the register
						// screen's setData receives just those two keys.
						ParamKeys[] clonekeys = new ParamKeys[]{ParamKeys.USER_NAME,ParamKeys.PASSWORD};
						HashMap<ParamKeys, String> param = utils.cloneInfo(info, clonekeys);
						startCreateRole(param);
					}else{
						utils.tips.showShort(msg);
					}
				}
			});
		}
	}

	private void startCreateRole(HashMap<ParamKeys, String> param) {
		proxy.changeView(IkkLocalProxy.ACOUNTREGISTER,param);
	}

	private void startLogin(String username, String password) {
		HashMap<ParamKeys, String> params = new HashMap<ParamKeys, String>();
		params.put(ParamKeys.USER_NAME, username);
		params.put(ParamKeys.PASSWORD, password);
		// The map is built before validation but is sent only if both checks pass. A failed check
		// returns without calling the proxy.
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
					// Only UID and TOKEN from the login reply go on to parameter packing. The
					// token is logged only as present or absent.
					ParamKeys[] clonekeys = new ParamKeys[]{ParamKeys.UID,ParamKeys.TOKEN};
					HashMap<ParamKeys, String> param = utils.cloneInfo(info, clonekeys);
					String	token = info.get(ParamKeys.TOKEN);
					utils.log.s("登录完成TOKEN：" + (token == null ? null : "***"));

					_loginParams(param, username, password);
				}else{
					utils.tips.showShort(msg);
				}
			}
		});
	}
	/**
	 * Second step of login. On SDK_LOGINPARAM_SUCCESS it stores the credentials and closes the
	 * dialog, then defers the LOGIN_SUCCESS callback, which carries the packing reply, through
	 * countAndCallbackInLogining. Any other code hides the logining indicator, sends LOGIN_FAIL at
	 * once and closes the dialog.
	 */
	private void _loginParams (HashMap<ParamKeys, String> param, final String username, final String password) {
		utils.sdkWraper.sdkLoginParams(param, new IAPICallback() {
			@Override
			public void OnComplete (RetCode retCode, HashMap<ParamKeys, String> info) {
				String msg = info.get(ParamKeys.MSG);
				utils.log.s("参数打包结果" + retCode.toString() + "," + msg);
				if (retCode == RetCode.SDK_LOGINPARAM_SUCCESS) {
					String token = info.get(ParamKeys.TOKEN);
					utils.log.s("token:" + (token == null ? null : "***"));
					// setUser is reached only on this success branch, so a failed packing step
					// never stores the credentials.
					utils.userWraper.setUser(username, password);
					proxy.closeDialog();
					proxy.countAndCallbackInLogining(new Runnable() {
						@Override
						public void run () {
							proxy.callbackInMain(RetCode.LOGIN_SUCCESS, info);
						}
					});
				} else {
					utils.tips.showShort(msg);
					proxy.hideLogining();
					proxy.callbackInMain(RetCode.LOGIN_FAIL, info);
					proxy.closeDialog();
				}
			}
		});
	}
	/**
	 * A fresh list layout and popup are inflated on every open. The popup is sized to the form
	 * row's current width and dropped down directly below parent.
	 */
	public void showWindow(View parent, final TextView txt) {
		//弹框列表数据
		// 一个自定义的布局，作为显示的内容
		acountLoginListLayout = (LinearLayout) LayoutInflater.from(context).inflate(utils.assets.getLayoutId("acount_login_list"), null);
		acountListView = (ListView)acountLoginListLayout.findViewById(utils.assets.getID("lv_acount_list"));
		acountListView.setAdapter(adapter);

		popupWindow = new PopupWindow(parent);
		adapter.setPopupWindow(popupWindow);
		popupWindow.setWidth(formAcountLayout.getWidth());
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// The transparent background, combined with outside-touchable and focusable, lets a tap
		// outside the list dismiss the popup.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);//popupwindow强制获取焦点
		popupWindow.setContentView(acountLoginListLayout);

		popupWindow.showAsDropDown(parent, 0, 0);

		// On dismiss the fields are reconciled with the saved list. Typed text that matches no
		// saved account is replaced by the first account, and an empty list clears both fields.
		// Example: list [a, b] and typed "x" give "a" and a's stored password.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				String username = acountInputEditText.getText().toString();
				if(list.size() > 0 && !list.contains(username)){
					selectUserIndex(0);
				}else if(list.size() == 0){
					acountInputEditText.setText("");
					passInputEditText.setText("");
				}
			}
		});

		acountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row position is used directly as the list index, so the chosen account and
				// its stored password fill the fields before the popup closes.
				selectUserIndex(position);
				popupWindow.dismiss();
				popupWindow = null;
			}
		});

	}
}
