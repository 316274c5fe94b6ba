/*
 * Provides one shared SDK entry point on top of IkkProxy. init first points the helper utilities
 * at the given activity and then asks them to load the SDK config. Only when that load succeeds
 * does it copy four identifiers from the config into the proxy parameters and pass the call on to
 * the client proxy.
 */
package com.pelberen;

import android.app.Activity;
import android.content.Context;

import com.pelberen.constants.KeyCode;
import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.RetCode;
import com.pelberen.inter.IAPICallback;
import com.pelberen.inter.IIkkCallback;
import com.pelberen.inter.IProxy;
import com.pelberen.proxy.IkkProxy;
import com.pelberen.utils.IkkUtils;

import java.util.HashMap;
import java.util.Map;

public class Ikk extends IkkProxy {
	static Ikk _instance = null;
	public String SDKVersion = null;
	public Context context = null;

	/**
	 * Created lazily on the first call; later calls return the same object, which IkkApp also uses
	 * at startup.
	 */
	public static Ikk getInstance() {
		if (_instance == null) {
			_instance = new Ikk();
		}
		return _instance;
	}

	public Ikk() {
		SDKVersion = "1.2018.5.1";
		// utils is set here because resetActivity and init rely on it straight away.
		utils = new IkkUtils();
	}

	@Override
	public void init(final Activity activity, final IAPICallback callback,
			final HashMap<ParamKeys, String> info) {
		// Runs before initSDK so the utilities already hold this activity as their current context
		// while the config loads.
		this.resetActivity(activity);
		final IProxy proxy = client();
		// Proxy init is deferred until the config has loaded; if loading fails, the proxy is never
		// initialised and the callback gets INIT_FAIL.
		utils.initSDK(new IIkkCallback<String>() {
			@Override
			public void OnFail(String data) {
				callback.OnComplete(RetCode.INIT_FAIL, null);
			}

			@Override
			public void OnComplete(String data) {
				// Copy the identifiers from the loaded config into the proxy parameters
				Map<ParamKeys, KeyCode> copyList = new HashMap<ParamKeys, KeyCode>();
				copyList.put(ParamKeys.GAME_ID, KeyCode.GAME_ID);
				copyList.put(ParamKeys.PACKAGE_ID, KeyCode.PACKAGE_ID);
				copyList.put(ParamKeys.CHANNEL_ID, KeyCode.CHANNEL_ID);
				copyList.put(ParamKeys.PLAT_ID, KeyCode.PLAT_ID);
				for (ParamKeys pk : copyList.keySet()) {
					put(pk, utils.config.getConfig(copyList.get(pk)));
				}
				// Runs after the copy loop so the proxy sees the identifiers; for example, the
				// config's GAME_ID value is already stored under ParamKeys.GAME_ID.
				proxy.init(activity, callback, info);
			}
		});
	}

	@Override
	public void resetActivity(Activity activity) {
		super.resetActivity(activity);
		// The activity replaces any application context that IkkApp stored at startup, and utils
		// gets the same one.
		this.context = activity;
		utils.SetCurrentContext(this.context);
	}
}
