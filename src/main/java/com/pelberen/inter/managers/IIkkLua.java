/*
 * Runs Lua through LuaJ and yields LuaValue results. Each call family is overloaded for zero to
 * three Object arguments. Forms that return LuaValue hand back the result directly. Forms that
 * take an IIkkCallback<LuaValue> return nothing and report through OnComplete or OnFail instead.
 */
package com.pelberen.inter.managers;

import com.pelberen.inter.IIkkCallback;
import com.pelberen.inter.IIkkCommon;

import org.luaj.vm2.LuaValue;

public interface IIkkLua extends IIkkCommon {
    /**
     * require and doFileCall exist only in callback form, with no direct return.
     */
    void require(String script, IIkkCallback<LuaValue> callback);

    /**
     * The script is named by file, not by a function name.
     */
    void doFileCall(String file, IIkkCallback<LuaValue> callback);
    void doFileCall(String file, Object param1, IIkkCallback<LuaValue> callback);
    void doFileCall(String file, Object param1, Object param2, IIkkCallback<LuaValue> callback);
    void doFileCall(String file, Object param1, Object param2, Object param3, IIkkCallback<LuaValue> callback);

    /**
     * Arguments are plain Objects, so conversion to Lua values belongs to the implementation; no
     * overload here takes more than three.
     */
    LuaValue doMethodCall(String method);
    LuaValue doMethodCall(String method, Object param1);
    LuaValue doMethodCall(String method, Object param1, Object param2);
    LuaValue doMethodCall(String method, Object param1, Object param2, Object param3);

    void doMethodCall(String args, IIkkCallback<LuaValue> callback);
    void doMethodCall(String args, Object param1, IIkkCallback<LuaValue> callback);
    void doMethodCall(String args, Object param1, Object param2, IIkkCallback<LuaValue> callback);
    void doMethodCall(String args, Object param1, Object param2, Object param3, IIkkCallback<LuaValue> callback);

    /**
     * The module is passed separately from the method name.
     */
    LuaValue doModuleMethodCall(String module, String method);
    LuaValue doModuleMethodCall(String module, String method, Object param1);
    LuaValue doModuleMethodCall(String module, String method, Object param1, Object param2);
    LuaValue doModuleMethodCall(String module, String method, Object param1, Object param2, Object param3);

    void doModuleMethodCall(String module, String method, IIkkCallback<LuaValue> callback);
    void doModuleMethodCall(String module, String method, Object param1, IIkkCallback<LuaValue> callback);
    void doModuleMethodCall(String module, String method, Object param1, Object param2, IIkkCallback<LuaValue> callback);
    void doModuleMethodCall(String module, String method, Object param1, Object param2, Object param3, IIkkCallback<LuaValue> callback);
}
