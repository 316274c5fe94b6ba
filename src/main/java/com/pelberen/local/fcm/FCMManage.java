/*
 * A single shared instance polls a server for the anti-addiction state. onLogin reads the
 * FCM_STATE flag, the user id and the game id from Ikk. It then posts a signed request with the
 * game id, user id and a timestamp. The JSON reply supplies a state and a rate in seconds: a
 * changed state is stored as FCM_INCOME and announced with RetCode.FCM_STATE, and a timer of rate
 * milliseconds triggers the next post. Lifecycle calls stop, restart or trigger posts, and an
 * _fcmState of "1" disables all of it.
 */
package com.pelberen.local.fcm;

import android.os.Bundle;

import com.pelberen.Ikk;
import com.pelberen.constants.KeyCode;
import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.RetCode;
import com.pelberen.inter.IAPICallback;
import com.pelberen.utils.IkkUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMManage {

    //时间转化成毫秒
    public final static int TIME_MILLISECOND = 1000;
    /**
     * Created on the first getInstance call.
     */
    private static FCMManage instance = null;

    private CountDownTimer mRateCountDownTimer = null;

    private boolean isLogin = false;
    private String _userId = "";
    private String _gameId = "";

    /**
     * "1" turns off every post and timer. onLogin sets "-1" when Ikk holds no FCM_STATE.
     */
    private String _fcmState = "";

    /**
     * Starts at -1, so any first server state other than -1 counts as a change and is announced.
     */
    private int _state = -1;
    /**
     * Milliseconds: the server rate times TIME_MILLISECOND, so a rate of 60 becomes 60000.
     */
    private int _rate = 0;
    /**
     * True while paused; replies that arrive then do not restart the timer.
     */
    private boolean isStop = false;
    /**
     * When nonzero, onStartTimer uses it instead of the rate as the timer length.
     */
    private long leaveTime = 0;

    private IkkUtils _utils;

    private FCMManage() {
        // The utils are read once here, so Ikk must be set up before the first getInstance call.
        _utils = Ikk.getInstance().utils;
    }

    public static FCMManage getInstance() {
        if (null == instance) {
            instance = new FCMManage();
        }
        return instance;
    }

    public void setFcmState(String state) {
        _fcmState = state;
        // Also stored in Ikk, because onLogin reads the flag back from there.
        Ikk.getInstance().put(ParamKeys.FCM_STATE, state);
    }

    public void onLogin() {
        isLogin = true;
        _state = -1;
        _fcmState = "-1";
        Object fcmState = Ikk.getInstance().get(ParamKeys.FCM_STATE);
        if (fcmState != null)
            _fcmState = fcmState.toString();

        Object userId = Ikk.getInstance().get(ParamKeys.UID);
        if (userId != null)
            _userId = userId.toString();

        Object gameId = Ikk.getInstance().get(ParamKeys.GAME_ID);
        if (gameId != null)
            _gameId = gameId.toString();

        // "0" shows the anti-addiction UI and then posts. "1" stops here. Any other value,
        // including the default "-1", just posts.
        if ("0".equals(_fcmState)) {
            //开启防沉迷系统
            Ikk.getInstance().showFCM();
        } else if ("1".equals(_fcmState)) {
            return;
        }

        fcmDoPost();
    }

    /**
     * isLogin is cleared first, so response() ignores the final reply and starts no new timer, and
     * polling ends.
     */
    public void onLoginout() {
        isLogin = false;
        fcmDoPost();
    }

    public void onPause() {
        isStop = true;
        if ("1".equals(_fcmState) || !isLogin) {
            //防沉迷关闭或者未登录不执行
        } else {
            // This stops the timer, and fcmDoPost then cancels it and drops the reference. Because
            // isStop is set, the reply does not start another timer.
            onStopTimer();
            fcmDoPost();
        }
    }

    public void onResume() {
        isStop = false;
        if ("1".equals(_fcmState) || !isLogin) {
            //防沉迷关闭或者未登录不执行
        } else {
            fcmDoPost();
            // Starts a timer right away, and the reply to the post above starts it again through
            // response().
            onStartTimer(_rate);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if ("1".equals(_fcmState)) {
            //防沉迷关闭 不执行
            return;
        }
    }

    public void onDestroy() {
        if ("1".equals(_fcmState)) {
            //防沉迷关闭 不执行
            return;
        }

        fcmDoPost();
    }

    private void fcmDoPost() {
        if ("1".equals(_fcmState)) {
            return;
        }

        // Cancels any running timer before posting, so the reply's new timer replaces it rather
        // than running alongside it.
        onCancel();
        doRequest();
    }

    private void doRequest() {
        if ("1".equals(_fcmState)) {
            return;
        }

        String srcUrl = _utils.config.getConfig(KeyCode.SDK_FCMTIME_URL);

        //签名参数
        HashMap<ParamKeys, String> params = fcmParams();
        // The parameters are signed with the KEY_SDK_USERS config value before sending, so
        // changing the map after this line would break the signature.
        _utils.commonWraper.signParams(params, _utils.config.getConfig(KeyCode.KEY_SDK_USERS));

        _utils.commonWraper.doRequest(srcUrl, params, new IAPICallback() {
            @Override
            public void OnComplete(RetCode code, HashMap<ParamKeys, String> data) {
                if (code == RetCode.SUCCESS) {
                    //请求成功
                    String result = data.get(ParamKeys.RESULT);
                    // An empty reply returns without starting a timer, so polling waits for the
                    // next lifecycle call that posts.
                    if (null == result || "".equals(result)) {
                        return;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        //游戏收益状态
                        int state = jsonObject.getInt("state");
                        //游戏时间间隔，下次请求时间 /秒
                        int rate = jsonObject.getInt("rate");
                        _rate = rate * TIME_MILLISECOND;

                        if (!isStop) {
                            response(state, _rate);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On bad JSON, repeat the last state and rate so polling continues, unless
                        // paused.
                        if (!isStop) {
                            // A reply that cannot be parsed reuses the last state and rate, which
                            // keeps the timer going.
                            response(_state, _rate);
                        }
                        Ikk.getInstance().utils.log.s("防沉迷json数据转换异常，请求次数多？" + e.getMessage());
                    }
                } else {
                    //接口请求失败
                    Ikk.getInstance().utils.log.s("防沉迷请求失败！");
                }
            }
        });
    }

    private HashMap<ParamKeys, String> fcmParams() {
        HashMap<ParamKeys, String> params = new HashMap<>();
        params.put(ParamKeys.GAME_ID, _gameId);
        params.put(ParamKeys.USER_ID, _userId);
        // The timestamp in milliseconds is included in the signed parameters.
        params.put(ParamKeys.TIME, System.currentTimeMillis() + "");
        return params;
    }

    private void response(int state, int rate) {
        // Nothing happens after logout or when the flag is "1", so the timer chain ends.
        if ("1".equals(_fcmState) || !isLogin) {
            return;
        }

        if (_state != state) {
            _state = state;
            Ikk.getInstance().put(ParamKeys.FCM_INCOME, _state);
            //回调方法
            Ikk.getInstance().callbackInMain(RetCode.FCM_STATE, null);
        }

        // Restarted with _rate, not the rate argument; both hold the same value from doRequest.
        onStartTimer(_rate);
    }


    private void onStartTimer(long rate) {
        if ("1".equals(_fcmState)) {
            return;
        }

        onCancel();

        if (0 != leaveTime) {
            rate = leaveTime;
        }

        mRateCountDownTimer = new CountDownTimer(rate, rate) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, with _rate 30000 and leaveTime 0, a tick reporting 10000 sets
                // leaveTime to 20000.
                if (0 != leaveTime) {
                    leaveTime -= millisUntilFinished;
                } else {
                    leaveTime = _rate - millisUntilFinished;
                }
            }

            @Override
            public void onFinish(long millisUntilFinished) {
                // Cleared so the next timer uses the full _rate again.
                leaveTime = 0;
                fcmDoPost();
            }
        };

        mRateCountDownTimer.start();
    }

    private void onStopTimer() {
        if (null != mRateCountDownTimer) {
            // Keeps the reference, unlike onCancel, which also sets it to null.
            mRateCountDownTimer.stop();
        }
    }

    private void onCancel() {
        if (null != mRateCountDownTimer) {
            mRateCountDownTimer.cancel();
            mRateCountDownTimer = null;
        }
    }

}
