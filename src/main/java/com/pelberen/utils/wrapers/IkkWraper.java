/*
 * Builds, sends and answers the SDK's HTTP requests, sharing one mutable params map along the
 * whole path. provideParams and provideCommonParams fill in device and app fields that are still
 * missing, signParams adds a signature, and doRequest or doGetRequest check connectivity,
 * url-encode selected fields, then send. The network reply goes to handleSuccess or handleError,
 * and both end by handing the same params map, merged with reply fields or an error message, to
 * the caller's callback on the main thread. Because the request methods url-encode fields
 * themselves, a signature made before them covers the unencoded values.
 */
package com.pelberen.utils.wrapers;

import com.pelberen.Ikk;
import com.pelberen.constants.KeyCode;
import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.RetCode;
import com.pelberen.inter.IAPICallback;
import com.pelberen.inter.managers.IIkkDevice;
import com.pelberen.inter.wrapers.IIkkWraper;
import com.pelberen.utils.IkkCommon;

import java.util.HashMap;

/**
 * 包装器
 */
public class IkkWraper extends IkkCommon implements IIkkWraper {

    @Override
    public void initSDK(HashMap<ParamKeys, String> params, IAPICallback callback){



    }

    /**
     * 取得连接地址根据枚举类型
     * @param type
     * @return
     */
    @Override
    public String getUrlByType(ParamKeys type) {
        // Stays null for any type not listed below; a null type makes the switch throw
        // NullPointerException.
        String ret = null;
        switch(type){
            // The login types, password change and phone binding share one URL, which tells them
            // apart by login_type. The three register types below share another.
            case LOGIN_TYPE_LOGIN:
            case LOGIN_TYPE_MOBILELOGIN:
            case LOGIN_TYPE_AUTOLOGIN:
            case LOGIN_TYPE_CHANGEPASSWORD:
            case LOGIN_TYPE_BINDCELLPHONE:
                ret = config.getConfig(KeyCode.USER_LOGIN_URL);
                break;
            case LOGIN_TYPE_REGISTER:
            case LOGIN_TYPE_QUICKREGISTER:
            case LOGIN_TYPE_MOBILEREGISTER:
                ret = config.getConfig(KeyCode.USER_REGISTER_URL);
                break;
            case STAT_CREATEROLE:     //创建角色
                ret = utils.config.getConfig(KeyCode.STAT_CREATEROLE_URL);
                break;
            case STAT_LOGIN:     //登录
                ret = utils.config.getConfig(KeyCode.STAT_LOGIN_URL);
                break;
            case STAT_LEVEL:     //等级
                ret = utils.config.getConfig(KeyCode.STAT_LEVEL_URL);
                break;
            case STAT_VIP:     //vip
                ret = utils.config.getConfig(KeyCode.STAT_VIP_URL);
                break;
            case STAT_MONEY:     //钱
                ret = utils.config.getConfig(KeyCode.STAT_MONEY_URL);
                break;
        }
        return ret;
    }

    /**
     * 主线程回调
     * @param code
     * @param info
     * @param callback
     */
    @Override
    public void doCallbackInMainThread(final RetCode code, final HashMap<ParamKeys, String> info, final IAPICallback callback) {
        // The callback runs later on the main thread and gets the caller's own info map, so
        // changes made to that map after this call can still show up in it.
        utils.thread.runOnMain(new Runnable(){
            @Override
            public void run(){
                callback.OnComplete(code, info);
            }
        });
    }

    /**
     * 公共复制系统环境参数
     * @param params
     */
    @Override
    public void provideCommonParams(HashMap<ParamKeys, String> params) {

        //操作系统
        if (!params.containsKey(ParamKeys.OS)) {
            // Each field is filled only when absent, so values the caller already put in the map
            // are kept.
            params.put(ParamKeys.OS, KeyCode.OS.strValue());
        }

        //游戏ID
        if (!params.containsKey(ParamKeys.GAME_ID)) {
            params.put(ParamKeys.GAME_ID, utils.config.getConfig(KeyCode.GAME_ID));
        }

        //包ID
        if (!params.containsKey(ParamKeys.PACKAGE_ID)) {
            params.put(ParamKeys.PACKAGE_ID, utils.config.getConfig(KeyCode.PACKAGE_ID));
        }

        //SDK版本ID
        if (!params.containsKey(ParamKeys.SDK_ID)) {
            params.put(ParamKeys.SDK_ID, Ikk.getInstance().SDKVersion);
        }

        //IMEI
        if (!params.containsKey(ParamKeys.IMEI)) {
            params.put(ParamKeys.IMEI, utils.device.getIMEI());
        }

        //当前时间戳(秒)
        if (!params.containsKey(ParamKeys.TIME)) {
            // Integer division drops the milliseconds, e.g. 12345678 ms becomes "12345" seconds.
            Long ts = System.currentTimeMillis() / 1000;
            params.put(ParamKeys.TIME, Long.toString(ts));
        }

        //包名
        if (!params.containsKey(ParamKeys.PACKAGE_NAME)) {
            params.put(ParamKeys.PACKAGE_NAME, utils.info.getPackageName());
        }



    }

    /**
     * 供应自己系统参数
     * @param params
     */
    @Override
    public void provideParams(HashMap<ParamKeys, String> params) {

        //先添加公共的
        provideCommonParams(params);

        //IP地址
        if (!params.containsKey(ParamKeys.IPADDRESS)) {
            // Common fields are added first, and the device fields below follow the same
            // only-if-absent rule.
            params.put(ParamKeys.IPADDRESS, utils.device.getLocalIpAddress());
        }

        //Mac地址
        if (!params.containsKey(ParamKeys.MACADDRESS)) {
            params.put(ParamKeys.MACADDRESS, utils.device.getMACAddress());
        }

        //设备名称
        if (!params.containsKey(ParamKeys.DEVICENAME)) {
            params.put(ParamKeys.DEVICENAME, utils.device.getDeviceName());
        }

        //设备id
        if (!params.containsKey(ParamKeys.DEVICEID)) {
            params.put(ParamKeys.DEVICEID, utils.device.getAndroidID());
        }

        //手机号
        if (!params.containsKey(ParamKeys.PHONE_CURRENT)) {
            params.put(ParamKeys.PHONE_CURRENT, utils.device.getPhoneNumber());
        }

        //入口类型
        if (!params.containsKey(ParamKeys.IN_TYPE)) {
            // Stored as the decimal string of the enum's numeric value.
            params.put(ParamKeys.IN_TYPE, Integer.toString(ParamKeys.IN_TYPE_ANDROID.getValue()));
        }

    }

    /**
     * 签名参数
     * @param params
     * @param signKey
     */
    @Override
    public void signParams(HashMap<ParamKeys, String> params, String signKey) {
        // Replaces any existing SIGN and is computed from the map as it stands now, so fields
        // added or encoded afterwards are not covered by it.
        params.put(ParamKeys.SIGN, utils.encode.encodeSign(params, signKey));
    }

    /**
     * 检查网络
     * @return
     */
    private Boolean checkNetwork(HashMap<ParamKeys, String> params){
        // On a dropped connection the message is placed in params so handleError reports it
        // instead of the generic unknown-error text.
        Boolean ret = utils.net.isConnected();
        if (!ret){
            params.put(ParamKeys.MSG, utils.config.getLang(KeyCode.STR_NETWORK_ISNOTCONNECTED));
        }
        return ret;
    }

    /**
     * 发送请求信息
     * @param url 连接
     * @param params 参数
     * @param callback 异步回调
     */
    @Override
    public void doRequest(final String url, final HashMap<ParamKeys, String> params, final IAPICallback callback){

        s("start doRequest:"+url);
        // Without a connection nothing is encoded or sent, and the callback receives FAILED with
        // the not-connected message.
        if(!checkNetwork(params)){
            handleError(params, callback);
        }else {

            // Encoding happens in place on the caller's map, so passing the same map to a second
            // request url-encodes those fields again.
            encodeParams(params);
            utils.net.doPost(url, params, new IAPICallback(){

                @Override
                public void OnComplete(RetCode code, HashMap<ParamKeys, String> info){
                    // SUCCESS with a non-empty RESULT counts as success; SUCCESS with a null or
                    // empty RESULT, FAILED, and any other code all go to handleError.
                    if (code == RetCode.SUCCESS) {
                        String result = info.get(ParamKeys.RESULT);

                        if(result != null && ! "".equals(result)){
                            handleSuccess(params, info, callback);
                        }else{
                            // No message is set here, so handleError falls back to the
                            // unknown-error text unless params already hold a MSG.
                            handleError(params, callback);
                        }

                    } else if (code == RetCode.FAILED) {
                        // Overwrites any earlier MSG with the request-failed text before
                        // reporting.
                        params.put(ParamKeys.MSG, utils.config.getLang(KeyCode.STR_NETWORK_REQUEST_FAILED));
                        handleError(params, callback);
                    }else{
                        handleError(params, callback);
                    }

                }

            });
        }



    }


    /**
     * 发送请求信息
     * @param url 连接
     * @param params 参数
     * @param callback 异步回调
     */
    @Override
    public void doGetRequest(final String url, final HashMap<ParamKeys, String> params, final IAPICallback callback){

        // Follows the same check, encode and reply routing as doRequest, but sends with doGet.
        s("start doGetRequest:"+url);
        if(!checkNetwork(params)){
            handleError(params, callback);
        }else {

            encodeParams(params);
            // The reply is routed as in doRequest: non-empty RESULT to success, everything else to
            // error, with FAILED adding the request-failed message.
            utils.net.doGet(url, params, new IAPICallback(){

                @Override
                public void OnComplete(RetCode code, HashMap<ParamKeys, String> info){
                    if (code == RetCode.SUCCESS) {
                        String result = info.get(ParamKeys.RESULT);

                        if(result != null && ! "".equals(result)){
                            handleSuccess(params, info, callback);
                        }else{
                            handleError(params, callback);
                        }

                    } else if (code == RetCode.FAILED) {
                        params.put(ParamKeys.MSG, utils.config.getLang(KeyCode.STR_NETWORK_REQUEST_FAILED));
                        handleError(params, callback);
                    }else{
                        handleError(params, callback);
                    }

                }

            });
        }
    }

    /**
     * 转码请求信息
     * @param params
     */
    @Override
    public void encodeParams(HashMap<ParamKeys, String> params){

        // Only these six fields are url-encoded, each replaced in place under the same key; all
        // other values are sent as given.
        if(params.containsKey(ParamKeys.USER_NAME)){
            String val = params.get(ParamKeys.USER_NAME);
            params.put(ParamKeys.USER_NAME, utils.encode.urlEncode(val));
        }
        if(params.containsKey(ParamKeys.PASSWORD)){
            String val = params.get(ParamKeys.PASSWORD);
            params.put(ParamKeys.PASSWORD, utils.encode.urlEncode(val));
        }
        if(params.containsKey(ParamKeys.EXT)){
            String val = params.get(ParamKeys.EXT);
            params.put(ParamKeys.EXT, utils.encode.urlEncode(val));
        }
        if(params.containsKey(ParamKeys.ORDER_NAME)){
            String val = params.get(ParamKeys.ORDER_NAME);
            params.put(ParamKeys.ORDER_NAME, utils.encode.urlEncode(val));
        }
        if(params.containsKey(ParamKeys.STAT_RYDEVICETYPE)){
            String val = params.get(ParamKeys.STAT_RYDEVICETYPE);
            params.put(ParamKeys.STAT_RYDEVICETYPE, utils.encode.urlEncode(val));
        }
        if(params.containsKey(ParamKeys.DEVICENAME)){
            String val = params.get(ParamKeys.DEVICENAME);
            params.put(ParamKeys.DEVICENAME, utils.encode.urlEncode(val));
        }
    }

    /**
     * 错误处理
     * @param params
     * @param callback
     */
    @Override
    public void handleError(HashMap<ParamKeys, String> params, IAPICallback callback){

        // An existing MSG is kept, e.g. after checkNetwork fails it holds the not-connected text,
        // so only unexplained errors get the default.
        if(!params.containsKey(ParamKeys.MSG)) {
            params.put(ParamKeys.MSG, utils.config.getLang(KeyCode.STR_UNKNOWN_ERROR));
        }
        String error = params.get(ParamKeys.MSG);
        s("handleError:"+error);
        utils.log.e(error);

        // With a null callback the error is only logged.
        if (callback != null) {
            doCallbackInMainThread(RetCode.FAILED, params, callback);
        }
    }

    /**
     * 成功处理
     * @param params
     * @param result
     * @param callback
     */
    @Override
    public void handleSuccess(HashMap<ParamKeys, String> params, HashMap<ParamKeys, String> result, IAPICallback callback){

        //param
        if(result.containsKey(ParamKeys.PARAMS)){
            // Only PARAMS, RESULT and URL are copied from the reply, overwriting same-named
            // request keys, so the callback receives the request fields plus these.
            params.put(ParamKeys.PARAMS, result.get(ParamKeys.PARAMS));
        }
        //result
        if(result.containsKey(ParamKeys.RESULT)){
            params.put(ParamKeys.RESULT, result.get(ParamKeys.RESULT));
        }
        //url
        if(result.containsKey(ParamKeys.URL)){
            params.put(ParamKeys.URL, result.get(ParamKeys.URL));
        }

        // With a null callback the merged map is built but nobody is told.
        if (callback != null) {
            doCallbackInMainThread(RetCode.SUCCESS, params, callback);
        }

    }

    @Override
    public void provideInstallParams(HashMap<ParamKeys, String> params) {

        // Startup fields, then device-model fields, then install-only fields; every put here is
        // unconditional, so earlier values for these keys are overwritten.
        provideStartupParams(params);
        provideRYParams(params);

        params.put(ParamKeys.STAT_MANUFACTURER, utils.device.getMANUFACTURER()); //制造商

        // Stored as the network type's toString text.
        params.put(ParamKeys.STAT_NETWORK, utils.net.getNetworkType().toString()); //网络类型

        IIkkDevice.Size sz = utils.device.getScreenSize(); //分辨率
        // Resolution is written as width*height, e.g. a 1080 by 1920 screen gives "1080*1920".
        params.put(ParamKeys.STAT_RESOLUTION, String.format("%d*%d", sz.getWidth(), sz.getHeight()));

        params.put(ParamKeys.STAT_OP, utils.device.getServerName()); //运营商

    }
    @Override
    public void provideStartupParams(HashMap<ParamKeys, String> params) {

        // Unlike provideCommonParams, these puts overwrite existing values, including OS and
        // PACKAGE_ID.
        params.put(ParamKeys.STAT_IMEI, utils.device.getIMEI());

        params.put(ParamKeys.STAT_ANDROIDID, utils.device.getAndroidID());

        params.put(ParamKeys.OS, KeyCode.OS.strValue());

        params.put(ParamKeys.PACKAGE_ID, utils.config.getConfig(KeyCode.PACKAGE_ID));

    }
    @Override
    public void provideRYParams(HashMap<ParamKeys, String> params) {


        // This model string is one of the fields that encodeParams url-encodes before a request is
        // sent.
        params.put(ParamKeys.STAT_RYDEVICETYPE, utils.device.getMODEL()); //机型

        params.put(ParamKeys.STAT_RYOSVERSION, utils.device.getVersion()); //系统版本号

        // The version name comes from utils.info, not from the SDK version used for SDK_ID.
        params.put(ParamKeys.STAT_APP_VERSION, utils.info.getVersionName()); //游戏版本号

    }

    @Override
    public void provideUserInfo(HashMap<ParamKeys, String> params) {

        if(!params.containsKey(ParamKeys.USER_NAME)){
            // Defaults the user name to the UID held by the Ikk singleton; a stored value that is
            // not a String makes the cast throw ClassCastException.
            params.put(ParamKeys.USER_NAME, (String) Ikk.getInstance().get(ParamKeys.UID));
        }

        if(!params.containsKey(ParamKeys.FCM_STATE)){
            // Like USER_NAME, filled only when absent, so a caller-supplied FCM_STATE wins over
            // the stored one.
            params.put(ParamKeys.FCM_STATE, (String) Ikk.getInstance().get(ParamKeys.FCM_STATE));
        }

    }

}
