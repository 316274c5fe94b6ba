package com.pelberen.inter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.RetCode;
import com.pelberen.constants.ToolBarPos;

import java.util.HashMap;
import java.util.Map;

/**
 * Besides its SDK operations, the proxy is itself a Map keyed by ParamKeys with Object values, so
 * every implementation must also honour the full Map contract (get, put, remove, size and the
 * rest). Callback and init parameter maps hold only String values, while this map can hold any
 * object, so values read back from it need a cast. Lifecycle methods mirror Activity callbacks one
 * to one and must be forwarded from each matching Activity override. dispatchKeyEvent and
 * onBackPressed return primitive boolean, where true means the event is consumed. The isSupport
 * queries and canBeUse return boxed Boolean and can be null. callback and callbackInMain take the
 * same arguments and differ only in the thread they are documented for. The warning suppression
 * covers members that callers may never use.
 */
@SuppressWarnings("unused")
public interface IProxy extends Map<ParamKeys, Object> {

    //<editor-fold desc="SDK初始化/Inter Constructions">
    /**
     * <pre>
     * 操作: SDK 初始化
     * SDK 业务流程相关参数由初始化函数传入。
     * 方法周期: 游戏的主Activity 初始化时 调用一次。
     * 方法调用的线程: 主Activity的UI线程。
     * </pre>

     * @param ikkCallback <code>IAPICallback</code>回调接口实现类的引用
     * @param mainAct <code>Activity</code>进程的主Activity
     */
    void init(Activity mainAct, IAPICallback ikkCallback);
    /**
     * <pre>
     * 操作: SDK 初始化
     * SDK 业务流程相关参数由初始化函数传入。
     * 方法周期: 游戏的主Activity 初始化时 调用一次。
     * 方法调用的线程: 主Activity的UI线程。
     * </pre>
     * @param mainAct <code>Activity</code>进程的主Activity
     * @param ikkCallback <code>IAPICallback</code>回调接口实现类的引用
     * @param params <code>HashMap&lt;ParamKeys, String &gt;</code>
     */
    void init(Activity mainAct, IAPICallback ikkCallback, HashMap<ParamKeys, String> params);

    /**
     * 获取 SDK 版本
     * @return 返回 SDK 版本 号
     */
    String proxyVersion();
    /**
     * 获取 SDK 名
     * @return 返回 SDK 名
     */
    String proxyName();
    /**
     * Boxed Boolean; check for null before unboxing.
     */
    Boolean canBeUse();
    //</editor-fold>

    //<editor-fold desc="Activity回调封装 Activity Life Cycle">
    /**
     * <pre>
     * 操作: 生命周期回调
     *     Activity.onCreate()的 生命周期管理回调
     * 方法周期: Activity调用onCreate()时调用
     * 方法调用的线程: 主UI线程
     * </pre>
     * @param savedInstanceState <code>Bundle</code> 和Activity.onCreate()时的参数一致
     */
    void onCreate(Bundle savedInstanceState);


    /**
     *
     * <pre>
     * 操作: 生命周期回调
     *     Activity.onResume()的 生命周期管理回调
     * 方法周期: Activity调用onResume()时调用
     * 方法调用的线程: 主UI线程
     * </pre>
     */
    void onResume();

    /**
     * <pre>
     * 操作: 生命周期回调
     *     Activity.onRestart()的 生命周期管理回调
     * 方法周期: Activity调用onRestart()时调用
     * 方法调用的线程: 主UI线程
     * </pre>
     */
    void onRestart();

    /**
     * <pre>
     * 操作: 生命周期回调
     *     Activity.onStart()的 生命周期管理回调
     * 方法周期: Activity调用onStart()时调用
     * 方法调用的线程: 主UI线程
     * </pre>
     */
    void onStart();

    /**
     * <pre>
     * 操作: 生命周期回调
     *     Activity.onPause()的 生命周期管理回调
     * 方法周期: Activity调用onPause()时调用
     * 方法调用的线程: 主UI线程
     * </pre>
     */
    void onPause();

    /**
     * <pre>
     * 操作: 生命周期回调
     *     Activity.onStop()的 生命周期管理回调
     * 方法周期: Activity调用onStop()时调用
     * 方法调用的线程: 主UI线程
     * </pre>
     */
    void onStop();

    /**
     * <pre>
     * 操作: 生命周期回调
     *     Activity.onDestroy()的 生命周期管理回调
     * 方法周期: Activity调用onDestroy()时调用
     * 方法调用的线程: 主UI线程
     * </pre>
     */
    void onDestroy();

    /**
     * <pre>
     * 操作: 生命周期回调
     *     Activity.onConfigurationChanged()的 生命周期管理回调
     * 方法周期: Activity调用onConfigurationChanged()时
     * 方法调用的线程: 主UI线程
     * </pre>
     */
    void onConfigurationChanged(Configuration newConfig);

    /**
     * <pre>
     * 操作: 生命周期回调
     *     Activity.onSaveInstanceState()的 生命周期管理回调
     * 方法周期: Activity调用onSaveInstanceState()时
     * 方法调用的线程: 主UI线程
     * </pre>
     * @param outState <code>Bundle</code> 和Activity.onSaveInstanceState()时的参数一致
     */
    void onSaveInstanceState(Bundle outState);

    /**
     * <pre>
     * 操作: 生命周期回调
     *     Activity.onRestoreInstanceState()的 生命周期管理回调
     * 方法周期: Activity调用onRestoreInstanceState()时
     * 方法调用的线程: 主UI线程
     * </pre>
     * @param inState <code>Bundle</code> 和Activity.onRestoreInstanceState()时的参数一致
     */
    void onRestoreInstanceState(Bundle inState);

    /**
     * <pre>
     * 操作: 生命周期回调
     *     Activity.onWindowFocusChanged()的 生命周期管理回调
     * 方法周期: Activity调用onWindowFocusChanged()时
     * 方法调用的线程: 主UI线程
     * </pre>
     * @param hasFocus {@code true}返回Ac设置了焦点
     */
    void onWindowFocusChanged(boolean hasFocus);

    /**
     * <pre>
     * 操作: 生命周期回调
     *     Activity.onNewIntent()的 生命周期管理回调
     * 方法周期: Activity调用onNewIntent()时
     * 方法调用的线程: 主UI线程
     * </pre>
     * @param intent <code>Intent</code> 和Activity.onNewIntent()时的参数一致
     */
    void onNewIntent(Intent intent);

    /**
     * <pre>
     * 操作: 生命周期回调
     *     Activity.onActivityResult()的 生命周期管理回调
     * 方法周期: Activity调用onActivityResult()时
     * 方法调用的线程: 主UI线程
     * </pre>
     * @param requestCode int 和Activity.onActivityResult()时的参数一致
     * @param resultCode int 和Activity.onActivityResult()时的参数一致
     * @param data <code>Intent</code> 和Activity.onActivityResult()时的参数一致
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * <pre>
     * 操作: 生命周期回调
     *     Activity.dispatchKeyEvent()的 生命周期管理回调
     * 方法周期: Activity调用dispatchKeyEvent()时
     * 方法调用的线程: 主UI线程
     * </pre>
     * @param event <code>KeyEvent</code> 和Activity.dispatchKeyEvent()时的参数一致
     * @return <code>{@code true}</code> 阻止游戏Ac继续使用本事件。
     */
    boolean dispatchKeyEvent(KeyEvent event);

    /**
     * <pre>
     * 操作: 生命周期回调
     *     Activity.onBackPressed()的 生命周期管理回调
     * 方法周期: Activity调用onBackPressed()时
     * 方法调用的线程: 主UI线程
     * </pre>
     * @return <code>{@code true}</code> 阻止游戏Ac继续使用本事件。
     */
    boolean onBackPressed();

    //</editor-fold>


    //<editor-fold desc="主线程回调 Implement in UI thread">
    /**
     * <pre>
     * 操作: 操作结果回调
     *     根据此回调中的 Code（第一参）得到 操作进行的状态，通过 HashMap&lt;ParamKeys, String&gt;（第二参）中包含的数据
     * 方法周期: 操作不成功或操作成功结束时
     * 方法调用的线程: 主UI线程
     * </pre>
     * @param code <code>RetCode</code> 根据此回调中的 Code（第一参）得到 操作进行的状态
     * @param params <code>HashMap&lt;ParamKeys, String&gt;</code> 通过 HashMap&lt;ParamKeys, String&gt;
     */
    void callback(RetCode code, HashMap<ParamKeys, String> params);

    /**
     * <pre>
     * 操作: 操作结果回调
     *     根据此回调中的 Code（第一参）得到 操作进行的状态，通过 HashMap&lt;ParamKeys, String&gt;（第二参）中包含的数据
     * 方法周期: 操作不成功或操作成功结束时
     * 方法调用的线程: UI线程
     * </pre>
     * @param code <code>RetCode</code> 根据此回调中的 Code（第一参）得到 操作进行的状态
     * @param params <code>HashMap&lt;ParamKeys, String&gt;</code> 通过 HashMap&lt;ParamKeys, String&gt;
     */
    void callbackInMain(RetCode code, HashMap<ParamKeys, String> params);
    //</editor-fold>

    //<editor-fold desc="ToolBar操作 Toolbar Control">
    /**
     * <pre>
     * 操作: ToolBar显示操作
     *	   游戏客户端通过此方法显示 ToolBar对象，每周期调用一次。
     *     ToolBar的位置由pos参数确定，默认 ToolBar 为 HIDDEN
     * 方法周期: 一般在Activity.onCreate中调用
     * 注意: 调用此方法需要游戏客户端开发者使用 Activity的UIThread
     * 方法调用的线程: 主UI线程 ( 调用者 必须使用 主UI线程)
     * </pre>
     * @param pos ToolBarPos ToolBar的位置，
     */
    void showToolBar(ToolBarPos pos);

    /**
     * <pre>
     * 操作: ToolBar隐藏操作
     * 	   游戏客户端通过此方法隐藏 ToolBar对象
     * 方法周期: 由 showToolBar()调用， 于 ToolBar的位置重置为 HIDDEN
     * 注意: showToolBar()和hideToolBar()分别清除对方的数据，可以认为ToolBar是全局唯一的
     * 方法调用的线程: 主UI线程 ( 调用者 必须使用 主UI线程)
     * </pre>
     */
    void hideToolBar();
    //</editor-fold>

    //<editor-fold desc="登录相关操作 Login relative actions">
    /**
     *
     * <pre>
     * 操作: 显示登录对话框
     * 方法周期: 由游戏客户端点击 登录 按钮时 调用
     * 注意: 不可在Application的生命周期内默认调用
     * 方法调用的线程: 主UI线程 ( 调用者 必须使用 主UI线程)
     * </pre>
     */
    void showLogin();

    /**
     *
     * <pre>
     * 操作: 显示登录对话框
     * 方法周期: 由游戏客户端点击 登录 按钮时 调用
     * 注意: 不可在Application的生命周期内默认调用
     * 方法调用的线程: 主UI线程 ( 调用者 必须使用 主UI线程)
     * </pre>
     * @param params HashMap&lt;ParamKeys, String&gt;
     */
    void showLogin(HashMap<ParamKeys, String> params);

    /**
     * 登出
     */
    void logout();

    /**
     * <pre>
     * 操作: 显示防沉迷对话框
     * 注意: 不和 onCreate、onResume、onPause生命周期捆绑触发。
     * 方法调用的线程: 主UI线程 ( 调用者 必须使用 主UI线程)
     * </pre>
     */
    void showFCM();

    /**
     *
     * 业务逻辑判断SDK 是否支持 切换账号功能
     * @return true: 支持游戏内切换账号；
     * <br>false: 不支持游戏内切换 账号功能。此时，游戏应忽略 “切换账号”功能的实现
     */
    Boolean isSupportSwitchAccount();

    /**
     * <pre>
     * 对应游戏的“我的”/“帐号管理”等界面
     * 方法周期: 由游戏客户端点击 “我的”/“帐号管理”等按钮时 调用
     * 注意: 不可在Application的生命周期内默认调用
     * 方法调用的线程: 主UI线程 ( 调用者 必须使用 主UI线程)
     * </pre>
     */
    void userCenter();

    /**
     * 业务逻辑判断SDK 是否支持 用户中心功能
     * @return true: 支持游戏内“我的”/“帐号管理”等界面功能
     * <br>false: 不支持游戏内“我的”/“帐号管理”等界面功能；此时，游戏应忽略 上游戏的对应“我的”/“帐号管理”等界面前的按钮
     */
    Boolean isSupportUserCenter();
    //</editor-fold>

    //<editor-fold desc="工具条状态查询 ToolBar status query">
    /**
     * 业务逻辑判断SDK 是否支持 ToolBar
     * @return {@code true}: 支持ToolBar；
     * <br>{@code false}: 不支持ToolBar；此时，showToolBar 应无任何动作。
     */
    Boolean isSupportToolBar();
    //</editor-fold>

    //<editor-fold desc="其它操作 Other actions">
    /**
     * <pre>
     * 方法周期: 初始化结束以后
     * 方法调用的线程: UI线程
     * </pre>
     * @param params <code>HashMap&lt;ParamKeys, String&gt;</code>
     *        <br>{@code ikk_product_name}: 商品名称 例如：6游币
     *        <br>{@code ikk_product_description}: 商品描述。
     *        <br>{@code ikk_order_no}: 订单编号
     *        <br>{@code ivk_price}: 金额
     *        <br>{@code ikk_role_id}: 角色ID
     *        <br>{@code ikk_role_name}: 角色名称
     *        <br>{@code ikk_role_level}: 角色等级
     *        <br>{@code ikk_role_coin}: 游戏币余额
     *        <br>{@code ikk_current_server_id}: 服ID
     *        <br>{@code ikk_current_server_name}: 服名称
     *        <br>{@code ikk_uid}: 业务平台的 用户 UID
     *        <br>{@code ikk_more_json}: 业务平台额外数据，可以带json格式或其他格式
     *        <br><b>注意</b>object类型和Map一致， 未定义基础类型相应的包装
     */
    void pay(HashMap<ParamKeys, String> params);

    /**
     * <pre>
     * 方法周期: 初始化结束以后
     * 方法调用的线程: UI线程
     * </pre>
     * @param params HashMap&lt;ParamKeys, String&gt;
     *        {@code ikk_role_id}: 角色ID
     *        {@code ikk_role_name}: 角色名称
     *        {@code ikk_role_level}: 角色等级
     *        {@code ikk_role_coin}: 游戏币余额
     *        {@code ikk_current_server_id}: 服ID
     *        {@code ikk_current_server_name}: 服名称
     *        所有参数都应该会被上传。 buyInfoJson、userExtendJson等额外数据，处理成可以接受的格式，一般是JSON
     */
    void sendGameData(ParamKeys gameDataType, HashMap<ParamKeys, String> params);

    /**
     * <pre>
     * 操作: 接过生命周期传递过来的 最新 Activity(应该也是主Activity)引用
     * 方法周期: Activity调用onResume()时调用
     * 方法调用的线程: 主UI线程
     * </pre>
     * @param mainActivity 最新的 Activity引用
     */
    void resetActivity(Activity mainActivity);
    //</editor-fold>
}
