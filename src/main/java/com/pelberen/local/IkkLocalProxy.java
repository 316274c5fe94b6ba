/*
 * Local login, payment, anti-addiction and toolbar proxy that drives dialog views and a web
 * activity. showLogin either replays stored credentials through userWraper.autoLogin, whose result
 * returns to this object's OnComplete, or opens an account login dialog. pay creates an order,
 * then opens the pay page with its own request code. onActivityResult sorts web results by request
 * code, and open pay outcomes are confirmed by polling checkTransactionid and mapping the server
 * state in stateFactory. init must run first, and onCreate must run before the lifecycle methods
 * and callback, since they use the _fcmManage it sets.
 */
package com.pelberen.local;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pelberen.Ikk;
import com.pelberen.constants.KeyCode;
import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.RetCode;
import com.pelberen.constants.ToolBarPos;
import com.pelberen.inter.IAPICallback;
import com.pelberen.inter.IProxy;
import com.pelberen.local.fcm.FCMManage;
import com.pelberen.local.views.AcountLoginView;
import com.pelberen.local.views.AcountRegisterView;
import com.pelberen.local.views.FloatView3;
import com.pelberen.local.views.LoadingView;
import com.pelberen.local.views.PhoneLoginView;
import com.pelberen.local.views.PhoneRegisterView;
import com.pelberen.proxy.IkkBaseProxy;
import com.pelberen.view.IkkFrameLayout;
import com.pelberen.view.IkkWebActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the dialog cancel and dismiss listener for every login dialog and as the IAPICallback
 * that receives auto-login results, so those events arrive through the overridden methods below.
 */
@SuppressLint("NewApi")
public class IkkLocalProxy extends IkkBaseProxy implements
		DialogInterface.OnCancelListener, DialogInterface.OnDismissListener,
		IAPICallback,IProxy {
	// ---------------------------一些配置参数-------------------------------------
	private int REQUESTCODE_WEBVIEW = 9980;
	/**
	 * onActivityResult compares the request code with these two values to tell a general web page
	 * (9980) from the pay page (9990).
	 */
	private int REQUESTCODE_WEBVIEW_PAY = 9990;
	/**
	 * Delay in milliseconds passed by the one-argument countAndCallbackInLogining, so a successful
	 * login waits 2000 ms before LOGIN_SUCCESS is reported.
	 */
	private long LOGIN_FADE_TIME = 2000; // 登录后的Loading和成功提示时间
	// ---------------------------登录功能界面-------------------------------------
	public static final int VIEW_NONE = 0;
	/**
	 * Ids accepted by changeView; VIEW_NONE builds no view, so the current dialog is closed.
	 */
	public static final int ACOUNTLOGIN = 1;
	public static final int ACOUNTREGISTER = 2;
	public static final int PHONELOGIN = 3;
	public static final int PHONEREGISTER = 4;
	/**
	 * The single dialog created by showDialog; each changeView replaces it and dismisses the
	 * previous one.
	 */
	private Dialog _currentDialog;
	IkkFrameLayout _currentView = null;
	IkkWebActivity webAct;
	/**
	 * Takes the shared utils from the Ikk singleton, so that singleton must be available before
	 * the proxy is built.
	 */
	public IkkLocalProxy() {
		utils = Ikk.getInstance().utils;
	}

	@Override
	public void init(final Activity activity, IAPICallback callback,
			HashMap<ParamKeys, String> info) {
		// The base init runs before utils.initSDK, and INIT_SUCCESS is reported on the main thread
		// with the caller's map.
		super.init(activity, callback, info);

		utils.initSDK(null);
		callbackInMain(RetCode.INIT_SUCCESS, info);
	}

	@Override
	public String proxyVersion() {
		return "0.2018.5.1";
	}

	@Override
	public String proxyName() {
		return "KuyouLocalProxy";
	}

	@Override
	public void showLogin(HashMap<ParamKeys, String> info) {
		// A non-empty stored machine token selects auto-login; otherwise the account login dialog
		// opens.
		if (isAutoLogin()) {
			startAutoLogin(info);
		} else {
			changeView(ACOUNTLOGIN);
		}
	}

	/**
	 * 开启自动登录
	 * 
	 * @param info
	 */
	private void startAutoLogin(HashMap<ParamKeys, String> info) {
		// The stored login type picks which saved credentials go with the machine token.
		String keyMTK = ParamKeys.MACHINE_TOKEN.toString();
		String keyType = ParamKeys.LOGIN_TYPE.toString();

		HashMap<ParamKeys, String> params = new HashMap<ParamKeys, String>();
		params.put(ParamKeys.TOKEN, utils.db.read(keyMTK));

		String type = utils.db.read(keyType);
		// A null or unrecognised type falls through to clearing the token below.
		if (type == null) {

		} else if (type.equals(ParamKeys.LOGIN_TYPE_LOGIN.getValue() + "")) {
			String keyUN = ParamKeys.AUTOLOGIN_USERNAME.toString();
			String keyPWD = ParamKeys.AUTOLOGIN_PASSWORD.toString();
			params.put(ParamKeys.USER_NAME, utils.db.read(keyUN));
			params.put(ParamKeys.PASSWORD, utils.db.read(keyPWD));
			// The loading view shows before the request, and the result comes back to OnComplete
			// on this object.
			showLogining();
			utils.userWraper.autoLogin(params, this);
			return;
		} else if (type.equals(ParamKeys.LOGIN_TYPE_MOBILELOGIN.getValue() + "")) {
			String keyPN = ParamKeys.AUTOLOGIN_PHONENUMBER.toString();
			String keySMS = ParamKeys.AUTOLOGIN_PHONECODE.toString();
			params.put(ParamKeys.PHONE_NUMBER, utils.db.read(keyPN));
			params.put(ParamKeys.PHONE_VALIDCODE, utils.db.read(keySMS));
			showLogining();
			utils.userWraper.autoLogin(params, this);
			return;
		}
		// 没有有效的自动登录信息，提示并弹框登录
		utils.db.write(ParamKeys.MACHINE_TOKEN.toString(), "");
		// The token was cleared just above, so isAutoLogin now returns false and this call opens
		// the login dialog instead of coming back here.
		showLogin(info);
	}

	LoadingView lv;

	public void showLogining() {
		// Reuses the current loading view and only builds a new one after hideLogining has cleared
		// it.
		if (lv == null) {
			lv = new LoadingView(activity, this);
		}
		lv.show();
		lv.dismissOnTime(10000); // 这里给一个自动消失时间。10s,防止请求不返回，导致loading界面不消失
	}

	public void hideLogining() {
		if (lv != null) {
			lv.dismiss();
			// The dismiss timer is cleared and the reference dropped, so a later showLogining
			// starts from a fresh LoadingView.
			lv.clearDismissTimer();
			lv = null;
		}
	}

	/**
	 * 按照给定的时间显示提示，并回调一个消息
	 * 
	 * @param time
	 * @param callback
	 */
	public void countAndCallbackInLogining(long time, Runnable callback) {
		// showLogining always leaves lv set, then the callback and this call's delay are handed to
		// it after the 10 s timer that showLogining set.
		showLogining();
		if (lv != null) {
			lv.setCallback(callback);
			lv.dismissOnTime(time);
		}
	}

	public void countAndCallbackInLogining(Runnable callback) {
		countAndCallbackInLogining(LOGIN_FADE_TIME, callback);
	}

	/**
	 * 查看token是否存在，如果存在认为是自动登录
	 */
	private Boolean isAutoLogin() {
		// A missing or empty machine token means no auto-login.
		String machineToken = utils.db.read(ParamKeys.MACHINE_TOKEN.toString());
		if (machineToken == null || "".equals(machineToken)) {
			return false;
		}

		return true;
	}

	@Override
	public void logout() {
		// Nothing is cleared before init, and LOGOUT_FAIL is reported instead.
		if (!isInited(true)) {
			callback(RetCode.LOGOUT_FAIL, null);
			return;
		}
		// 清空自动登录的状态。
		utils.phoneWraper.logout();
		utils.userWraper.logout();
		Ikk ikk = Ikk.getInstance();
		ikk.remove(ParamKeys.UID);
		ikk.remove(ParamKeys.TOKEN);
		ikk.remove(ParamKeys.USER_NAME);
		ikk.remove(ParamKeys.FCM_STATE);
		// Goes through the overridden callback below, which also calls _fcmManage.onLoginout.
		callback(RetCode.LOGOUT_SUCCESS, null);
	}

	@Override
	public void userCenter() {
		String token = "";
		// With no session token an empty string is used.
		if (Ikk.getInstance().get(ParamKeys.TOKEN) != null) {
			token = Ikk.getInstance().get(ParamKeys.TOKEN).toString();
		}
		String srcUrl = utils.config.getConfig(KeyCode.SDK_USERCENTER_URL);
		// The configured URL is a format string: String.format puts the token where it has a
		// format specifier. The log line below prints srcUrl, so the token itself is not logged.
		String url = String.format(srcUrl, token);
		Ikk.getInstance().utils.log.s("用户中心:" + srcUrl);
		showWeb(url);
	}

	// -------------------------------支付相关接口---------------------------------------------

	public static final long SPACE_SHOW_PAY_TIME = 3000L; // 点击支付按钮后，多久认为可以支持下一次。这是为了防止连续点击按钮。
	/**
	 * Time of the last pay call that reached this point. onActivityResult resets it to 0, so the
	 * next pay is not blocked.
	 */
	private long mLastClickPayTime = 0; // 最后一次触发支付的时间
	/**
	 * Set when an order succeeds and cleared by hideCheckLoading; checkTransactionid does nothing
	 * when it is empty.
	 */
	private String mTransactionid = "";
	/**
	 * Number of pay checks made in the current round; reset to 0 in onActivityResult.
	 */
	private int count = 0;
	/**
	 * Order info from the latest payOrder reply, handed to the game with every pay result.
	 */
	HashMap<ParamKeys, String> lastPayInfo;

	@Override
	public void pay(HashMap<ParamKeys, String> info) {
		if (!chkPayParams(info)) {
			s("缺少支付参数:" + info);
			callbackInMain(RetCode.PAY_FAIL, info);
			return;
		}

		// The stamp updates even when the call is blocked, so steady clicks keep blocking.
		// Example: a pass at 10000 ms, then 12500 (gap 2500, blocked) and 15000 (gap 2500, blocked
		// again). A blocked call returns with no callback.
		long currentTimeMillis = System.currentTimeMillis();
		long spaceTime = currentTimeMillis - mLastClickPayTime;
		mLastClickPayTime = currentTimeMillis;
		if (spaceTime < SPACE_SHOW_PAY_TIME) {
			return;
		}

		String uid = "";
		if (Ikk.getInstance().get(ParamKeys.UID) != null) {
			uid = Ikk.getInstance().get(ParamKeys.UID).toString();
		}
		// USER_ID is written into the caller's map, with an empty string when no UID is stored.
		info.put(ParamKeys.USER_ID, uid);

		// Copies only these five keys for the pay page; the transaction and game ids are added
		// once the order exists.
		final HashMap<ParamKeys, String> webInfo = utils.cloneInfo(info,
				new ParamKeys[] { ParamKeys.ROLE_ID, ParamKeys.USER_ID,
						ParamKeys.PAY_MONEY, ParamKeys.ORDER_NAME,
						ParamKeys.EXT });
		utils.payWraper.payOrder(info, new IAPICallback() {
			@Override
			public void OnComplete(RetCode code, HashMap<ParamKeys, String> orderInfo) {
				// Saved before the code is checked, so a failed order's info is also what later
				// results report.
				lastPayInfo = orderInfo;
				if (code == RetCode.PAY_ORDER_SUCCESS) {
					mTransactionid = orderInfo.get(ParamKeys.TRANSACTIONID);
					webInfo.put(ParamKeys.TRANSACTIONID,
							orderInfo.get(ParamKeys.TRANSACTIONID));
					webInfo.put(ParamKeys.GAME_ID,
							orderInfo.get(ParamKeys.GAME_ID));
					// The web parameters are signed, then encoded, then joined into the query
					// string after '?'.
					utils.commonWraper.signParams(webInfo, utils.config
							.getConfig(KeyCode.KEY_SDK_ORDER));
					utils.commonWraper.encodeParams(webInfo);
					String paramStr = utils.net.params2str(webInfo);
					String url = utils.config.getConfig(KeyCode.SDK_PAY_URL);
					s("pay web:" + url + "," + paramStr);
					// The pay request code sends the page's result to the pay branch of
					// onActivityResult.
					showWeb(url + "?" + paramStr, REQUESTCODE_WEBVIEW_PAY);
				} else {
					callbackInMain(RetCode.PAY_FAIL, orderInfo);
				}
			}
		});
	}

	/**
	 * Checks presence only, in order, and shows a tip for the first missing key; a key mapped to
	 * null or an empty string passes.
	 */
	private boolean chkPayParams(HashMap<ParamKeys, String> info) {
		boolean result = false;

		s("chkPayParams:" + info);
		if (!info.containsKey(ParamKeys.ORDER_ID)) {
			utils.tips.showShort(KeyCode.STR_PAY_EMPTY_ORDER_ID);
		} else if (!info.containsKey(ParamKeys.PAY_MONEY)) {
			utils.tips.showShort(KeyCode.STR_PAY_EMPTY_PAY_MONEY);
		} else if (!info.containsKey(ParamKeys.ORDER_NAME)) {
			utils.tips.showShort(KeyCode.STR_PAY_EMPTY_ORDER_NAME);
		} else {
			result = true;
		}

		return result;
	}

	// -------------------------------悬浮窗口接口---------------------------------------------
	FloatView3 fv;

	@Override
	public void showToolBar(ToolBarPos pos) {
		// The first call only builds the float view; show is called on later calls.
		if (fv == null) {
			fv = new FloatView3(activity, this);

		} else {
			fv.show();
		}
	}

	@Override
	public void hideToolBar() {
		if (fv != null) {
			fv.hide();
		}
	}

	// -------------------------------防沉迷接口---------------------------------------------

	@Override
	public void showFCM() {
		String sfcmState = "";
		Object fcmState = Ikk.getInstance().get(ParamKeys.FCM_STATE);
		if (fcmState != null) {
			sfcmState = fcmState.toString();
		}
		// A stored anti-addiction state of "1" skips the prompt.
		if ("1".equals(sfcmState)) {
			return;
		}

		String token = "";
		if (Ikk.getInstance().get(ParamKeys.TOKEN) != null) {
			token = Ikk.getInstance().get(ParamKeys.TOKEN).toString();
		}
		String srcUrl = utils.config.getConfig(KeyCode.SDK_FCM_URL);
		// The token is appended as a query parameter, empty when no session token exists.
		final String url = srcUrl + "?token=" + token;
		Ikk.getInstance().utils.log.s("防沉迷:" + srcUrl);
		showTipDialog(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button opens the registration page; the negative button just
				// closes the dialog.
				switch (which) {
				case Dialog.BUTTON_POSITIVE:
					showWeb(url);
					break;
				default:
					break;
				}
			}
		});
	}

	private AlertDialog mDialog;

	/**
	 * 显示提示框
	 * 
	 * @param clickListener
	 *            点击监听事件
	 */
	public void showTipDialog(
			final DialogInterface.OnClickListener clickListener) {
		// The dialog is built and shown on the main thread, and mDialog is overwritten on each
		// call.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// The dialog is built on each call, so its buttons use this call's listener and the
				// URL it captured for the user logged in now.
				mDialog = new AlertDialog.Builder(
						activity,
						utils.assets.getStyleId("dialog"))
						.setTitle("防沉迷登记")
						.setMessage("根据国家规定，为保障您的权益，请登记本人实名信息，未完成实名登记将无法享受游戏部分服务。")
						.setPositiveButton("立即前往", clickListener)
						.setNegativeButton("暂时跳过", clickListener).create();

				mDialog.show();
			}
		};
		utils.thread.runOnMain(runnable);
	}

	// -------------------------------配置功能---------------------------------------------

	@Override
	public Boolean isSupportUserCenter() {
		return true;
	}

	@Override
	public Boolean isSupportSwitchAccount() {
		return true;
	}

	@Override
	public Boolean isSupportToolBar() {
		return true;
	}

	// -------------------------------Activity生命周期方法---------------------------------------------
	private FCMManage _fcmManage;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Lifecycle forwarding and callback both use this manager, so they depend on onCreate
		// having run.
		_fcmManage = FCMManage.getInstance();
	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	/**
	 * Set when a pay result needs a server check, so the next window focus change shows the check
	 * loading once.
	 */
	private boolean isShowLoading = false;

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {
		utils.log.s("onStop");
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onDestroy() {
		utils.log.s("onDestroy");
		_fcmManage.onDestroy();
	}

	@Override
	public void onPause() {
		_fcmManage.onPause();
	}

	@Override
	public void onResume() {
		_fcmManage.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mLastClickPayTime = 0; // 因为网页回调后可以确认本次支付流程已经结束，这里重置支付时间
		if (requestCode == REQUESTCODE_WEBVIEW) {
			switch (resultCode) {
			// Codes from a general web page: 6000 logs out, 6001 switches account, 7000 records
			// completed anti-addiction registration.
			case 6000:
				s("网页调用注释账号");
				logout();
				break;

			case 6001:
				s("网页调用切换账号");
				changeAccount();
				break;

			case 7000:
				s("用户防沉迷系统注册");
				_fcmManage.setFcmState("1");
				callbackInMain(RetCode.FCM_SUCCESS, null);
				break;
			default:
				s("普通关闭网页窗口");
				break;
			}
		} else if (requestCode == REQUESTCODE_WEBVIEW_PAY) {
			// Failure (4121) and cancel (4122) report at once and return. Success (4120), in
			// progress (4123) and any other code fall through to the server check.
			switch (resultCode) {
			case 4120:
				s("网页调用支付成功");
				break;

			case 4121:
				s("网页调用支付失败");
				callbackInMain(RetCode.PAY_FAIL, lastPayInfo);
				return;

			case 4122:
				s("网页调用支付取消");
				callbackInMain(RetCode.PAY_CANCEL, lastPayInfo);
				return;

			case 4123:
				s("网页调用支付中");
				break;
			default:
				break;
			}
			// 网页没有给出失败或取消结果，向服务器查单确认
			count = 0;
			isShowLoading = true;
			checkTransactionid();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Any focus change clears the flag, so the check loading appears at most once per pay
		// result.
		if (this.isShowLoading) {
			this.showCheckLoading();
		}
		this.isShowLoading = false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		utils.log.s("onSaveInstanceState");
		_fcmManage.onSaveInstanceState(outState);
	}

	// -------------------------------内部功能-------------------------------------------
	/**
	 * 将对话框的状态栏设置为透明
	 */
	@SuppressLint("NewApi")
	private void setTranslucentStatus(Dialog dialog) {
		// From API 21 the dialog draws under a transparent status bar; older versions use the
		// translucent status flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = dialog.getWindow();
			int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			window.getDecorView().setSystemUiVisibility(flag);

			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);

		} else {
			dialog.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

	}

	private Dialog showDialog(View view) {
		Dialog dialog = null;
		if (view != null) {
			// With cancel on back and outside touch turned off, onCancel runs only when code calls
			// cancel on the dialog.
			dialog = new Dialog(activity,
							utils.assets.getStyleId("dialog"));
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setOnCancelListener(this);
			dialog.setOnDismissListener(this);
			setTranslucentStatus(dialog);
			dialog.show();
		}

		// The new dialog is shown before the old one is dismissed. onDismiss runs later, from a
		// posted message, and destroys the view of the dialog it is given.
		// Passing null just closes the current dialog and clears _currentDialog.
		if (_currentDialog != null) {
			_currentDialog.dismiss();
		}
		_currentDialog = dialog;
		return dialog;
	}

	public void closeDialog() {
		changeView(VIEW_NONE);
	}

	public void changeView(int viewID) {
		changeView(viewID, null);
	}

	public void changeView(int viewID, HashMap<ParamKeys, String> data) {
		// Does nothing before init. An id not in the switch yields a null view and acts like
		// VIEW_NONE.
		if (!isInited(true)) {
			return;
		}

		IkkFrameLayout view = null;
		switch (viewID) {
		case VIEW_NONE:
			view = null;
			break;
		case ACOUNTLOGIN:
			view = new AcountLoginView(activity, this);
			break;
		case ACOUNTREGISTER:
			view = new AcountRegisterView(activity, this);
			break;
		case PHONELOGIN:
			view = new PhoneLoginView(activity, this);
			break;
		case PHONEREGISTER:
			view = new PhoneRegisterView(activity, this);
			break;
		}
		showDialog(view);
		if (_currentDialog != null && view != null) {
			// The view gets the dialog that showDialog just stored, so it can close or cancel its
			// own dialog.
			view.setDialog(_currentDialog);
		}
		if (view != null && data != null) {
			view.setData(data);
		}
		_currentView = view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Reads the view from the dialog being dismissed, not from _currentView, because this runs
		// after the replacement is shown. Only the two phone views are destroyed here.
		View view = ((ViewGroup) ((Dialog) dialog).findViewById(android.R.id.content)).getChildAt(0);
		if (view instanceof PhoneLoginView
				|| view instanceof PhoneRegisterView) {
			((IkkFrameLayout) view).onDestroy();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Reaches the game as a login cancel through callbackInMain.
		callbackInMain(RetCode.LOGIN_CANCEL, null);
	}

	@Override
	public void init(Activity activity, IAPICallback callback) {
		init(activity, callback, new HashMap<ParamKeys, String>());
	}

	@Override
	public void showLogin() {
		showLogin(new HashMap<ParamKeys, String>());
	}

	@Override
	public void OnComplete(RetCode code, HashMap<ParamKeys, String> info) {
		// Handles only the auto-login results started by startAutoLogin; other codes are just
		// logged.
		switch (code) {
		case AUTOLOGIN_SUCCESS:
			// Only UID and TOKEN go to sdkLoginParams, and tokens are logged masked.
			ParamKeys[] keys = { ParamKeys.UID, ParamKeys.TOKEN, };
			String token = info.get(ParamKeys.TOKEN);
			utils.log.s("登录完成TOKEN：" + (token == null ? null : "***"));
			utils.sdkWraper.sdkLoginParams(utils.cloneInfo(info, keys),
					new IAPICallback() {
						@Override
						public void OnComplete(RetCode code,
								HashMap<ParamKeys, String> info) {
							final String msg = info.get(ParamKeys.MSG);
							utils.log.s("参数打包结果" + code.toString() + ","
									+ msg);

							if (code == RetCode.SDK_LOGINPARAM_SUCCESS) {
								String token = info.get(ParamKeys.TOKEN);
								utils.log.s("token:" + (token == null ? null : "***"));
								// The dialog closes, the loading view shows for LOGIN_FADE_TIME,
								// and then LOGIN_SUCCESS is sent with the packed info from this
								// inner callback.
								closeDialog();
								countAndCallbackInLogining(new Runnable() {
									@Override
									public void run() {
										callbackInMain(RetCode.LOGIN_SUCCESS,
												info);
									}
								});
							} else {
								utils.tips.showShort(msg);
								hideLogining();
								callbackInMain(RetCode.LOGIN_FAIL, info);
								closeDialog();
							}
						}
					});
			break;

		case AUTOLOGIN_FAIL:
			// The token is cleared so the next showLogin opens a dialog rather than retrying
			// auto-login.
			utils.tips.showShort(utils.config.getLang(KeyCode.STR_AUTOLOGIN_FAILED));
			utils.db.write(ParamKeys.MACHINE_TOKEN.toString(), "");

			String keyType = ParamKeys.LOGIN_TYPE.toString();
			String type = utils.db.read(keyType);

			hideLogining();
			// The dialog matches the stored login type; a null or unknown type opens no dialog.
			if (type == null) {

			} else if (type.equals(ParamKeys.LOGIN_TYPE_LOGIN.getValue() + "")) {
				changeView(ACOUNTLOGIN);
				break;
			} else if (type.equals(ParamKeys.LOGIN_TYPE_MOBILELOGIN.getValue()
					+ "")) {
				changeView(PHONELOGIN);
			}
			break;
		default:
			utils.log.s("no handler in OnComplete." + "code:" + code.getCode());
			break;
		}
	}

	public void showUserProtocol() {
		String url = utils.config.getConfig(KeyCode.SDK_PROTOCOL_URL);
		// The protocol and forgot-password pages open only when their URL is configured; showHelp
		// opens without checking.
		if (!utils.valid.isNullOrEmpty(url)) {
			showWeb(url);
		}
	}

	public void showForgotPassword() {
		String url = utils.config.getConfig(KeyCode.SDK_FORGOTPASS_URL);
		if (!utils.valid.isNullOrEmpty(url)) {
			showWeb(url);
		}
	}

	public void showHelp() {
		String url = utils.config.getConfig(KeyCode.SDK_HELP_URL);
		showWeb(url);
	}

	IkkLocalWebDialog web;

	public void showWeb(String url) {
		showWeb(url, REQUESTCODE_WEBVIEW);
	}

	/**
	 * 打开网页窗口，结果在onActivityResult中按请求码处理
	 */
	public void showWeb(String url, int webActivityType) {
		// The result reaches onActivityResult only if the host activity forwards it to this proxy
		// with the request code.
		Intent intent = new Intent(activity, IkkLocalWebActivity.class);
		intent.putExtra("url", url);
		activity.startActivityForResult(intent, webActivityType);
	}

	public void hideWeb() {
		if (web != null) {
			web.dismiss();
		}
	}

	// -------------------------------功能---------------------------------------------

	public void changeAccount() {
		// Ikk's logout runs first, then showLogin picks auto-login or the dialog from the stored
		// machine token.
		Ikk.getInstance().logout();
		showLogin();
	}

	// -------------------------------重载callback-------------------------------------
	@Override
	public void callback(RetCode code, HashMap<ParamKeys, String> info) {
		// The base callback runs before the anti-addiction manager hears of login, role creation,
		// phone registration or logout.
		super.callback(code, info);
		switch (code) {
		case LOGIN_SUCCESS:
		case CREATEROLE_SUCCESS:
		case MOBILE_REG_SUCCESS:
			_fcmManage.onLogin();
			break;
		case LOGOUT_SUCCESS:
			_fcmManage.onLoginout();
			break;
		}
	}

	// -------------------------------查单功能---------------------------------------------

	public void checkTransactionid() {
		// With count reset to 0, calls at counts 0, 1 and 2 each send a check. The fourth call, at
		// count 3, gives up, and stateFactory(-1) reports a cancel.
		if (this.count > 2) {
			this.isShowLoading = false;
			// 多次查单后仍未确认支付结果，按取消处理
			stateFactory(-1);
		} else {
			this.count++;
			// Without a transaction id no check is sent and no pay result is reported.
			if (mTransactionid != null && !"".equals(mTransactionid)) {
				HashMap<ParamKeys, String> params = OrderParams(mTransactionid);
				utils.commonWraper.signParams(params,
						utils.config
								.getConfig(KeyCode.KEY_SDK_PAY_CHECK));
				utils.payWraper.payCheck(params, new IAPICallback() {
					@Override
					public void OnComplete(RetCode code, HashMap<ParamKeys, String> info) {
						// A failed request, empty result or unparsable JSON counts as state 0 and
						// is retried.
						if (code == RetCode.SUCCESS) {
							String result = info.get(ParamKeys.RESULT);
							if (result != null && !"".equals(result)) {
								try {
									JSONObject json = new JSONObject(result);
									int state = json.getInt("state");
									stateFactory(state);
									return;
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						stateFactory(0);
					}
				});
			} else {
				this.isShowLoading = false;
			}
		}
	}

	/**
	 * 显示查单Loading
	 */
	private void showCheckLoading() {
		// Shown from onWindowFocusChanged once the pay page has closed; hideCheckLoading ends it.
		utils.tips.showLoadingDialog(null);
	}

	/**
	 * 取消查单Loading
	 */
	private void hideCheckLoading() {
		// Clearing the id means a stale check cannot start again after a final result.
		mTransactionid = "";
		utils.tips.hideLoadingDialog();
	}

	// -------------------------------计费------------------------------------------------

	/**
	 * 订单请求参数
	 */
	private HashMap<ParamKeys, String> OrderParams(String transactionid) {
		// The check request carries only the transaction id before signParams adds its signature.
		HashMap<ParamKeys, String> params = new HashMap<ParamKeys, String>();
		params.put(ParamKeys.TRANSACTIONID, transactionid);
		return params;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the proxy;
	 * stateFactory posts retries to it.
	 */
	private Handler mHandler = new Handler();

	private void stateFactory(int state) {
		// State 1 or above 2 means paid, 2 means failed, 0 means retry in 1000 ms, and a negative
		// value means cancelled. Example: 3 reports PAY_SUCCESS and -1 reports PAY_CANCEL.
		if (state > 2 || state == 1) {
			callbackInMain(RetCode.PAY_SUCCESS, lastPayInfo);
			hideCheckLoading();
		} else {
			if (state == 2) {
				/////////////////////// 支付失败，通知游戏方。由游戏方去展示失败的提示///////////////////////
				callbackInMain(RetCode.PAY_FAIL, lastPayInfo);
				hideCheckLoading();
			} else {
				if (state == 0) {
					/////////////////////// 需要继续查单操作////////////////////////////
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							checkTransactionid();
						}
					}, 1000);
				} else {
					/////////////////////// 用户取消支付，通知游戏方。由游戏方去展示失败的提示///////////////////////
					callbackInMain(RetCode.PAY_CANCEL, lastPayInfo);
					/////////////////////// 结束////////////////////////////////////////
					hideCheckLoading();
				}
			}
		}
	}
	
	@Override
	public void sendGameData(ParamKeys statType, HashMap<ParamKeys,String> params) {
		// Stat types outside these five are ignored.
		switch(statType) {
		case STAT_CREATEROLE:
			utils.statWraper.createRole(params);
			break;
		case STAT_LOGIN:
			utils.statWraper.login(params);
			break;
		case STAT_LEVEL:
			utils.statWraper.levelChange(params);
			break;
		case STAT_VIP:
			utils.statWraper.vipChange(params);
			break;
		case STAT_MONEY:
			utils.statWraper.moneyChange(params);
			break;
		}
		
		
	}

}
