/*
 * Runs Lua scripts through one LuaJ Globals created in onLoad(), so every script shares the same
 * global table, and functions defined by one script can be called by name later. When Lua support
 * is on, start() runs the data bin script from a resolved file or from an asset copied to the
 * external files directory; otherwise it requires each debug script. The synchronous doMethodCall
 * and doModuleMethodCall look up a global function or a module field, coerce the Java arguments to
 * Lua values and return the call's result. The callback overloads run the same work on
 * utils.thread and report through the callback. onLoad() must precede every other call, since
 * globals starts out null.
 */
package com.pelberen.utils.managers;

import com.pelberen.inter.IIkkCallback;
import com.pelberen.inter.managers.IIkkLua;
import com.pelberen.utils.IkkCommon;

import java.io.File;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JsePlatform;

public class IkkLua extends IkkCommon implements IIkkLua {
	private Globals globals;

	@Override
	public Boolean onLoad() {
		// standardGlobals provides the base Lua libraries; all loads below compile into this one
		// table.
		globals = JsePlatform.standardGlobals();
		return true;
	}

	@Override
	public Boolean start() {
		if (utils.config.isSupportLua()) {
			String dataBinPath = utils.config.DataBin();
			File databin = utils.assets.fullPathForFilename(dataBinPath);
			// fullPathForFilename returns null when the name does not resolve to a file, so the
			// asset fallback is tried next.
			if (databin != null) {
				doFileCall(dataBinPath);
			} else {
				if (utils.assets.hasAsset(dataBinPath)) {
					String externPath = utils.assets.getExternalFilesDir();
					String finalPath = externPath + "/" + dataBinPath;
					// After copying, doFileCall resolves the name again through loadFile.
					utils.assets.moveAssetTo(dataBinPath, finalPath);
					doFileCall(dataBinPath);
				} else {
					// Each require is queued on utils.thread with no callback, so start() returns
					// before these scripts have run.
					for (String path : utils.config.DebugLua()) {
						require(path, null);
					}
				}
			}
		}
		return super.start();
	}

	/**
	 * Resolves the name to a file; when it does not resolve, the asset is copied to the external
	 * files directory and loaded from there. loadfile only compiles the chunk, and callers run it
	 * with call().
	 */
	private LuaValue loadFile(String filename) {
		File file = utils.assets.fullPathForFilename(filename);
		String newFile = null;
		if (file == null) {
			String exDir = utils.assets.getExternalFilesDir();
			newFile = exDir + "/" + filename;
			utils.assets.moveAssetTo(filename, newFile);
		} else {
			newFile = file.toString();
		}
		return globals.loadfile(newFile);
	}

	private LuaValue doFileCall(String filename) {
		return loadFile(filename).call();
	}

	private LuaValue doFileCall(String filename, Object param1) {
		// CoerceJavaToLua wraps each Java argument as a LuaValue before the chunk receives it as
		// its vararg.
		return loadFile(filename).call(CoerceJavaToLua.coerce(param1));
	}

	private LuaValue doFileCall(String filename, Object param1, Object param2) {
		return loadFile(filename).call(CoerceJavaToLua.coerce(param1), CoerceJavaToLua.coerce(param2));
	}

	private LuaValue doFileCall(String filename, Object param1, Object param2, Object param3) {
		return loadFile(filename).call(CoerceJavaToLua.coerce(param1), CoerceJavaToLua.coerce(param2),
				CoerceJavaToLua.coerce(param3));
	}

	private LuaValue getMethodByName(String methodName) {
		LuaValue lv = globals.get(methodName);
		// A missing name is only logged; NIL is returned, and callers test it with isnil().
		if (lv.isnil()) {
			utils.log.s("method is not exists:" + methodName);
		}
		return lv;
	}

	private LuaValue getMethodByModuleMethod(String moduleName, String methodName) {
		// Stays null when the module itself is missing, but becomes NIL when only the method is
		// missing; this is why the module callers check both null and isnil().
		LuaValue value = null;
		LuaValue module = globals.get(moduleName);
		if (!module.isnil()) {
			value = module.get(methodName);
			if (value.isnil()) {
				utils.log.s("method is not exists:" + methodName);
			}
		} else {
			utils.log.s("module is not exists:" + moduleName);
		}
		return value;
	}

	@Override
	public LuaValue doMethodCall(String methodName) {
		LuaValue lv = getMethodByName(methodName);
		if (!lv.isnil()) {
			// call() yields the first return value, or NIL when the function returns nothing, so a
			// function with no return value looks the same as a missing one.
			lv = lv.call();
		}
		return lv;
	}

	@Override
	public LuaValue doMethodCall(String methodName, Object param1) {
		LuaValue lv = getMethodByName(methodName);
		if (!lv.isnil()) {
			lv = lv.call(CoerceJavaToLua.coerce(param1));
		}
		return lv;
	}

	@Override
	public LuaValue doMethodCall(String methodName, Object param1, Object param2) {
		LuaValue lv = getMethodByName(methodName);
		if (!lv.isnil()) {
			lv = lv.call(CoerceJavaToLua.coerce(param1), CoerceJavaToLua.coerce(param2));
		}
		return lv;
	}

	@Override
	public LuaValue doMethodCall(String methodName, Object param1, Object param2, Object param3) {
		LuaValue lv = getMethodByName(methodName);
		if (!lv.isnil()) {
			lv = lv.call(CoerceJavaToLua.coerce(param1), CoerceJavaToLua.coerce(param2), CoerceJavaToLua.coerce(param3));
		}
		return lv;
	}

	@Override
	public LuaValue doModuleMethodCall(String moduleName, String methodName) {
		LuaValue lv = getMethodByModuleMethod(moduleName, methodName);
		// Skips the call both when the module is absent (null) and when the method is absent
		// (NIL).
		if (lv != null && !lv.isnil()) {
			lv = lv.call();
		}
		return lv;
	}

	@Override
	public LuaValue doModuleMethodCall(String moduleName, String methodName, Object param1) {
		LuaValue lv = getMethodByModuleMethod(moduleName, methodName);
		if (lv != null && !lv.isnil()) {
			lv = lv.call(CoerceJavaToLua.coerce(param1));
		}
		return lv;
	}

	@Override
	public LuaValue doModuleMethodCall(String moduleName, String methodName, Object param1, Object param2) {
		LuaValue lv = getMethodByModuleMethod(moduleName, methodName);
		if (lv != null && !lv.isnil()) {
			lv = lv.call(CoerceJavaToLua.coerce(param1), CoerceJavaToLua.coerce(param2));
		}
		return lv;
	}

	@Override
	public LuaValue doModuleMethodCall(String moduleName, String methodName, Object param1, Object param2, Object param3) {
		LuaValue lv = getMethodByModuleMethod(moduleName, methodName);
		if (lv != null && !lv.isnil()) {
			lv = lv.call(CoerceJavaToLua.coerce(param1), CoerceJavaToLua.coerce(param2),
					CoerceJavaToLua.coerce(param3));
		}
		return lv;
	}

	@Override
	public void doFileCall(final String filename, final IIkkCallback<LuaValue> callback) {
		utils.thread.run(new Runnable() {

			@Override
			public void run() {
				// Unlike the other file overloads, this calls OnComplete even for a NIL result.
				LuaValue lv = IkkLua.this.loadFile(filename).call();
				if (callback != null) {
					callback.OnComplete(lv);
				}
			}
		});
	}

	@Override
	public void require(final String filename, final IIkkCallback<LuaValue> callback) {
		utils.thread.run(new Runnable() {

			@Override
			public void run() {
				// A resolved file is preferred; otherwise the asset text is compiled with load().
				// Each call runs the chunk again, and nothing records which names were already
				// loaded.
				File file = utils.assets.fullPathForFilename(filename);
				System.out.println("#require:" + filename);
				LuaValue lv = null;
				Boolean called = false;
				if (file != null) {
					lv = globals.loadfile(file.toString()).call();
					called = true;
				} else {
					String content = utils.assets.getAssetsText(filename);
					if (content != null) {
						lv = globals.load(content).call();
						called = true;
					}
				}
				// The callback is invoked only when a chunk ran and produced a value.
				if (lv != null && callback != null) {
					if (called) {
						callback.OnComplete(lv);
					} else {
						callback.OnFail(lv);
					}
				}
			}
		});
	}

	@Override
	public void doFileCall(final String filename, final Object param1, final IIkkCallback<LuaValue> callback) {
		utils.thread.run(new Runnable() {

			@Override
			public void run() {
				// A NIL result still reaches OnComplete here, because only null is filtered out.
				LuaValue lv = IkkLua.this.doFileCall(filename, param1);
				if (lv != null && callback != null) {
					callback.OnComplete(lv);
				}
			}
		});
	}

	@Override
	public void doFileCall(final String filename, final Object param1, final Object param2,
			final IIkkCallback<LuaValue> callback) {
		utils.thread.run(new Runnable() {

			@Override
			public void run() {
				LuaValue lv = IkkLua.this.doFileCall(filename, param1, param2);
				if (lv != null && callback != null) {
					callback.OnComplete(lv);
				}
			}
		});
	}

	@Override
	public void doFileCall(final String filename, final Object param1, final Object param2, final Object param3,
			final IIkkCallback<LuaValue> callback) {
		utils.thread.run(new Runnable() {

			@Override
			public void run() {
				LuaValue lv = IkkLua.this.doFileCall(filename, param1, param2, param3);
				if (lv != null && callback != null) {
					callback.OnComplete(lv);
				}
			}
		});
	}

	@Override
	public void doMethodCall(final String methodName, final IIkkCallback<LuaValue> callback) {
		utils.thread.run(new Runnable() {
			@Override
			public void run() {
				LuaValue lv = IkkLua.this.doMethodCall(methodName);
				if (lv != null && callback != null) {
					// A nil result, whether from a missing function or from one returning nothing,
					// is reported as a failure.
					if (lv.isnil()) {
						callback.OnFail(lv);
					} else {
						callback.OnComplete(lv);
					}
				}
			}
		});
	}

	@Override
	public void doMethodCall(final String methodName, final Object param1, final IIkkCallback<LuaValue> callback) {
		utils.thread.run(new Runnable() {
			@Override
			public void run() {
				LuaValue lv = IkkLua.this.doMethodCall(methodName, param1);
				if (lv != null && callback != null) {
					if (lv.isnil()) {
						callback.OnFail(lv);
					} else {
						callback.OnComplete(lv);
					}
				}
			}
		});
	}

	@Override
	public void doMethodCall(final String methodName, final Object param1, final Object param2,
			final IIkkCallback<LuaValue> callback) {
		utils.thread.run(new Runnable() {
			@Override
			public void run() {
				LuaValue lv = IkkLua.this.doMethodCall(methodName, param1, param2);
				if (lv != null && callback != null) {
					if (lv.isnil()) {
						callback.OnFail(lv);
					} else {
						callback.OnComplete(lv);
					}
				}
			}
		});
	}

	@Override
	public void doMethodCall(final String methodName, final Object param1, final Object param2, final Object param3,
			final IIkkCallback<LuaValue> callback) {
		utils.thread.run(new Runnable() {
			@Override
			public void run() {
				LuaValue lv = IkkLua.this.doMethodCall(methodName, param1, param2, param3);
				if (lv != null && callback != null) {
					if (lv.isnil()) {
						callback.OnFail(lv);
					} else {
						callback.OnComplete(lv);
					}
				}
			}
		});
	}

	@Override
	public void doModuleMethodCall(final String moduleName, final String methodName,
			final IIkkCallback<LuaValue> callback) {
		utils.thread.run(new Runnable() {

			@Override
			public void run() {
				// When the module is missing, lv is null and neither OnComplete nor OnFail is
				// called.
				LuaValue lv = IkkLua.this.doModuleMethodCall(moduleName, methodName);
				if (lv != null && callback != null) {
					if (lv.isnil()) {
						callback.OnFail(lv);
					} else {
						callback.OnComplete(lv);
					}
				}

			}
		});
	}

	@Override
	public void doModuleMethodCall(final String moduleName, final String methodName, final Object param1,
			final IIkkCallback<LuaValue> callback) {
		utils.thread.run(new Runnable() {

			@Override
			public void run() {
				LuaValue lv = IkkLua.this.doModuleMethodCall(moduleName, methodName, param1);
				if (lv != null && callback != null) {
					if (lv.isnil()) {
						callback.OnFail(lv);
					} else {
						callback.OnComplete(lv);
					}
				}

			}
		});
	}

	@Override
	public void doModuleMethodCall(final String moduleName, final String methodName, final Object param1,
			final Object param2, final IIkkCallback<LuaValue> callback) {
		utils.thread.run(new Runnable() {

			@Override
			public void run() {
				LuaValue lv = IkkLua.this.doModuleMethodCall(moduleName, methodName, param1, param2);
				if (lv != null && callback != null) {
					if (lv.isnil()) {
						callback.OnFail(lv);
					} else {
						callback.OnComplete(lv);
					}
				}

			}
		});
	}

	@Override
	public void doModuleMethodCall(final String moduleName, final String methodName, final Object param1,
			final Object param2, final Object param3, final IIkkCallback<LuaValue> callback) {
		utils.thread.run(new Runnable() {

			@Override
			public void run() {
				LuaValue lv = IkkLua.this.doModuleMethodCall(moduleName, methodName, param1, param2, param3);
				if (lv != null && callback != null) {
					if (lv.isnil()) {
						callback.OnFail(lv);
					} else {
						callback.OnComplete(lv);
					}
				}

			}
		});
	}
}
