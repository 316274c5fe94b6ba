/*
 * Owns and drives the library's fifteen manager components and five wrappers. onLoad creates the
 * managers once, inits each, stops at the first failure, and loads configuration. It then calls
 * start(), which starts every manager, creates the wrappers once and calls inited on every
 * manager. Wrappers are inited and started only later, by initSDK. Context changes and terminate
 * are passed on over these sets.
 */
package com.pelberen.utils;

import android.content.Context;
import android.util.Log;

import com.pelberen.constants.ParamKeys;
import com.pelberen.inter.IIkkCallback;
import com.pelberen.inter.IIkkCommon;
import com.pelberen.inter.managers.IIkkAssets;
import com.pelberen.inter.managers.IIkkConfig;
import com.pelberen.inter.managers.IIkkDataBase;
import com.pelberen.inter.managers.IIkkDevice;
import com.pelberen.inter.managers.IIkkEncode;
import com.pelberen.inter.managers.IIkkExceptionHandler;
import com.pelberen.inter.managers.IIkkInfo;
import com.pelberen.inter.managers.IIkkLog;
import com.pelberen.inter.managers.IIkkLua;
import com.pelberen.inter.managers.IIkkNetwork;
import com.pelberen.inter.managers.IIkkStat;
import com.pelberen.inter.managers.IIkkThread;
import com.pelberen.inter.managers.IIkkTips;
import com.pelberen.inter.managers.IIkkValid;
import com.pelberen.inter.wrapers.IIkkWraper;
import com.pelberen.inter.wrapers.IPayWraper;
import com.pelberen.inter.wrapers.IPhoneWraper;
import com.pelberen.inter.wrapers.ISDKWraper;
import com.pelberen.inter.wrapers.IStatWraper;
import com.pelberen.inter.wrapers.IUserWraper;
import com.pelberen.utils.managers.IkkAssets;
import com.pelberen.utils.managers.IkkConfig;
import com.pelberen.utils.managers.IkkDataBase;
import com.pelberen.utils.managers.IkkDevice;
import com.pelberen.utils.managers.IkkEncode;
import com.pelberen.utils.managers.IkkExceptionHandler;
import com.pelberen.utils.managers.IkkInfo;
import com.pelberen.utils.managers.IkkLog;
import com.pelberen.utils.managers.IkkLua;
import com.pelberen.utils.managers.IkkNetwork;
import com.pelberen.utils.managers.IkkStat;
import com.pelberen.utils.managers.IkkThread;
import com.pelberen.utils.managers.IkkTips;
import com.pelberen.utils.managers.IkkValid;
import com.pelberen.utils.wrapers.IkkWraper;
import com.pelberen.utils.wrapers.PayWraper;
import com.pelberen.utils.wrapers.PhoneWraper;
import com.pelberen.utils.wrapers.SDKWraper;
import com.pelberen.utils.wrapers.StatWraper;
import com.pelberen.utils.wrapers.UserWraper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class IkkUtils extends IkkCommon implements IIkkCommon {
	public IIkkAssets assets;
	/**
	 * Hides IkkCommon's protected field of the same name: code in IkkCommon sees the inherited
	 * field and code here sees this one; encode and log below work the same way.
	 */
	public IIkkConfig config;
	public IIkkDevice device;
	public IIkkDataBase db;
	public IIkkEncode encode;
	public IIkkExceptionHandler exHandler;
	public IIkkInfo info;
	public IIkkLog log;
	public IIkkNetwork net;
	public IIkkThread thread;
	public IIkkTips tips;
	public IIkkLua lua;
	public IIkkStat stat;
	public IIkkValid valid;
	public IIkkWraper commonWraper;
	public IUserWraper userWraper;
	public IPayWraper payWraper;
	public ISDKWraper sdkWraper;
	public IPhoneWraper phoneWraper;
	public IStatWraper statWraper;
	Set<IIkkCommon> _wrapers;
	Set<IIkkCommon> _apis;

	@Override
	public Boolean onLoad() {
		// 设置基础工具
		if (_apis == null) {
			// Built only on the first onLoad, so a retried init reuses the same instances, and
			// those already inited return true at once.
			_apis = new HashSet<IIkkCommon>();
			_apis.add(config = new IkkConfig());
			_apis.add(lua = new IkkLua());
			_apis.add(assets = new IkkAssets());
			_apis.add(encode = new IkkEncode());
			_apis.add(thread = new IkkThread());
			_apis.add(tips = new IkkTips());
			_apis.add(device = new IkkDevice());
			_apis.add(info = new IkkInfo());
			_apis.add(log = new IkkLog());
			_apis.add(net = new IkkNetwork());
			_apis.add(db = new IkkDataBase());
			_apis.add(exHandler = new IkkExceptionHandler());
			_apis.add(valid = new IkkValid());
			_apis.add(stat = new IkkStat());
			_apis.add(commonWraper = new IkkWraper());
		}

		// 初始化基础工具
		for (IIkkCommon api : _apis) {
			// HashSet iteration does not follow insertion order, so managers are not inited in the
			// order listed above. A false result skips config loading and start, and
			// IkkCommon.init stores false so that a later call retries.
			if (!api.init()) {
				return false;
			}
		}
		config.loadAndSetConfig();
		start();

		return true;
	}

	@Override
	public void SetCurrentContext(Context context) {
		if (_apis != null) {
			for (IIkkCommon api : _apis) {
				api.SetCurrentContext(context);
			}
			for (IIkkCommon api : _wrapers) {
				api.SetCurrentContext(context);
			}
			super.SetCurrentContext(context);
		} else {
			// Reached when onLoad has not run yet, so there are no managers to pass the context
			// to.
			Log.e("Kuyou", "KuyouApp not found, maybe is not configed in AndroidManifest.xml.");
		}
	}

	@Override
	public Boolean start() {
		// Every manager is started before any gets inited, and the wrappers are created between
		// the two passes without being inited.
		for (IIkkCommon api : _apis) {
			api.start();
		}

		if (_wrapers == null) {
			_wrapers = new HashSet<IIkkCommon>();
			_wrapers.add(payWraper = new PayWraper());
			_wrapers.add(phoneWraper = new PhoneWraper());
			_wrapers.add(sdkWraper = new SDKWraper());
			_wrapers.add(userWraper = new UserWraper());
			_wrapers.add(statWraper = new StatWraper());
		}

		for (IIkkCommon api : _apis) {
			api.inited();
		}
		return true;
	}

	/**
	 * Needs start() to have run, since _wrapers is created there. Every wrapper is inited before
	 * any is started, and their results are not checked, so a given callback always receives
	 * "success".
	 */
	public void initSDK(IIkkCallback<String> initCallback) {
		for (IIkkCommon sdk : _wrapers) {
			sdk.init();
		}

		for (IIkkCommon sdk : _wrapers) {
			sdk.start();
		}
		if (initCallback != null) {
			initCallback.OnComplete("success");
		}
	}

	@Override
	public Boolean terminate() {
		// Only the managers receive terminate; the wrappers in _wrapers are not visited.
		for (IIkkCommon api : _apis) {
			api.terminate();
		}
		return super.terminate();
	}

	/**
	 * Copies just the listed keys, and a key missing from srcInfo is stored mapped to null rather
	 * than left out, e.g. src {A="1"} with keys [A, B] gives {A="1", B=null}.
	 */
	public HashMap<ParamKeys, String> cloneInfo(HashMap<ParamKeys, String> srcInfo, ParamKeys[] keylist)
	{
		HashMap<ParamKeys, String> info = new HashMap<ParamKeys,String>();
		for (ParamKeys paramKeys : keylist) {
			info.put(paramKeys, srcInfo.get(paramKeys));
		}
		return info;
	}
}
