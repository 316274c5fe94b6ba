/*
 * Base class for the library's components, giving each a lazily bound set of shared helpers and an
 * init that succeeds once. init() fetches those helpers from the Ikk singleton, then runs the
 * onLoad hook and keeps its result as the initialised flag, so a false result lets a later init()
 * try again. Subclasses override the hook methods, whose defaults succeed and do no work.
 */
package com.pelberen.utils;

import android.content.Context;

import com.pelberen.Ikk;
import com.pelberen.constants.KeyCode;
import com.pelberen.inter.IIkkCommon;
import com.pelberen.inter.managers.IIkkConfig;
import com.pelberen.inter.managers.IIkkEncode;
import com.pelberen.inter.managers.IIkkLog;

@SuppressWarnings("unused")
public class IkkCommon implements IIkkCommon {
	private String className;
	protected IIkkConfig config;
	protected Context context;
	protected IIkkEncode encode;
	protected IIkkLog l;
	protected IkkUtils utils;
	Boolean _inited = false;
	@Override
	public Boolean init()
	{
		if (_inited) return true;
		initAPI();
		_inited = onLoad();
		return _inited;
	}

	private void initAPI()
	{
		// Binds only once, and Ikk.getInstance().utils must already be set, since config, encode
		// and log are copied from it.
		if (utils == null)
		{
			utils = Ikk.getInstance().utils;
			config = utils.config;
			encode = utils.encode;
			l = utils.log;
			className = getClassName();
			context = Ikk.getInstance().context;
		}
	}

	protected void s(String log)
	{
		initAPI();
		l.s(className + "::" + log);
	}

	protected String getClassName()
	{
		return getClass().getSimpleName();
	}

	protected Boolean isInited()
	{
		return isInited(false);
	}

	protected Boolean isInited(Boolean showTip)
	{
		s("isInited:" + _inited);
		if (!_inited && showTip)
		{
			initAPI();
			utils.tips.showShort(KeyCode.STR_NOINIT);
		}
		return _inited;
	}

	@Override
	public void inited() {
	}

	@Override
	public Boolean start() {
		return true;
	}

	@Override
	public Boolean onLoad() {
		return true;
	}

	@Override
	public void SetCurrentContext(Context context) {
		this.context = context;
	}

	@Override
	public Boolean terminate() {
		return true;
	}

	@Override
	public Context getContext() {
		return context;
	}
}
