/*
 * A phone-number registration screen: the user types a number, requests a verification code,
 * enters the code, agrees to the user terms, and registers. One onClick handler routes every click
 * by comparing view ids. A code request validates the number, calls phoneWraper.getPhoneValidCode,
 * and stores the returned token in phoneValid_token. A register click sends the number, code and
 * that token to phoneWraper.mobileValidCode. On success it asks sdkWraper for login params and
 * reports MOBILE_REG_SUCCESS or MOBILE_REG_FAILED to the proxy on the main thread. codeTimeCount
 * is started on each code request and cancelled in onDestroy.
 */
package com.pelberen.local.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelberen.constants.KeyCode;
import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.RetCode;
import com.pelberen.inter.IAPICallback;
import com.pelberen.local.IkkLocalProxy;
import com.pelberen.view.IkkFrameLayout;

import java.util.HashMap;

/**
 * 根据手机号码注册
 *
 */
public class PhoneRegisterView extends IkkFrameLayout implements View.OnClickListener {

    private Context context;

    /**
     * Receives the screen switches, protocol and help requests, dialog closing and the final
     * registration result.
     */
    private IkkLocalProxy proxy;

    private TextView acountHaveTextView;

    private CheckBox cb_argeement;

    private EditText et_phone; // 手机号
    private EditText et_code; // 验证码

    private Button btnRegister; // 立即注册

    private TextView acountRegisterTextView;

    private TextView acountCodeTextView;
    private TextView userProtocol;// 用户协议

    /**
     * Bound to the get-code text view and built with 60000 and 1000. It is started after each code
     * request and cancelled in onDestroy.
     */
    private TimeCount codeTimeCount;

    /**
     * Null until a code request returns MOBILEVALIDCODE_SUCCESS, and overwritten by each later
     * success. A register click puts its current value into the TOKEN entry as it stands.
     */
    private String phoneValid_token; // 请求验证码时返回的 token

    public PhoneRegisterView(Context context, IkkLocalProxy proxy) {
        super(context);

        this.context = context;
        this.proxy = proxy;

        // The layout must be inflated into this view first, because every findViewById call below
        // looks up ids inside it.
        LayoutInflater.from(context).inflate(
                utils.assets.getLayoutId("phone_register"), this);

        acountHaveTextView = (TextView) findViewById(utils.assets
                .getID("tv_acount_have"));
        acountHaveTextView.setOnClickListener(this);

        cb_argeement = (CheckBox) findViewById(utils.assets.getID("cb"));

        et_phone = (EditText) findViewById(utils.assets
                .getID("et_acount_input"));
        et_code = (EditText) findViewById(utils.assets.getID("et_code_input"));

        btnRegister = (Button) findViewById(utils.assets
                .getID("btn_register_immed"));
        btnRegister.setOnClickListener(this);

        acountRegisterTextView = (TextView) findViewById(utils.assets
                .getID("tv_acount_register"));
        acountRegisterTextView.setOnClickListener(this);

        acountCodeTextView = (TextView) findViewById(utils.assets
                .getID("tv_acount_code"));
        acountCodeTextView.setOnClickListener(this);

        userProtocol = (TextView) findViewById(utils.assets
                .getID("userProtocol"));
        userProtocol.setOnClickListener(this);

        // Created once per view and reused by every code request, so starting it again restarts
        // the same countdown object.
        codeTimeCount = new TimeCount(this.acountCodeTextView, 60000, 1000);

        //客服
        findViewById(utils.assets.getID("iv_head_help")).setOnClickListener(this);
        //客服
        findViewById(utils.assets.getID("tv_head_help")).setOnClickListener(this);
        //同意
        findViewById(utils.assets.getID("cb_word")).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so it does not keep ticking after the view is torn down.
        if (codeTimeCount != null)
            codeTimeCount.cancel();

        super.onDestroy();
    }

    /**
     * 检查用户协议
     */
    private Boolean isInAgreement() {
        // Returns the checkbox state. When it is unchecked, it also shows the user-license tip, so
        // callers need not show their own message.
        final Boolean chk = cb_argeement.isChecked();

        if (!chk) {
            utils.tips.showShort(KeyCode.STR_ERROR_USERLICENSE);
        }

        return chk;
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked id with one known view. Only the first match runs, and
        // an unmatched id does nothing.
        if (v.getId() == acountHaveTextView.getId()) {
            proxy.changeView(IkkLocalProxy.PHONELOGIN);

        } else if (v.getId() == acountRegisterTextView.getId()) {
            proxy.changeView(IkkLocalProxy.ACOUNTREGISTER);

        } else if (v.getId() == acountCodeTextView.getId()) {
            // Code request: builds a fresh map holding only the trimmed phone number. An invalid
            // number stops the request, and the countdown is not started.
            final HashMap<ParamKeys, String> info = new HashMap<>();

            final String phoneNumber = et_phone.getText().toString().trim();
            if (utils.valid.validPhoneNumber(phoneNumber, true)) {
                info.put(ParamKeys.PHONE_NUMBER, phoneNumber);

                utils.phoneWraper.getPhoneValidCode(info, new IAPICallback() {
                    @Override
                    public void OnComplete(RetCode code,
                                           HashMap<ParamKeys, String> info) {
                        String msg = info.get(ParamKeys.MSG);

                        // 重设 token
                        utils.tips.showShort(msg);
                        // Only a MOBILEVALIDCODE_SUCCESS reply replaces the token. The server
                        // message is shown whatever the result.
                        if (code == RetCode.MOBILEVALIDCODE_SUCCESS) {
                            phoneValid_token = info.get(ParamKeys.TOKEN);
                        }
                    }
                });

                // Started right after the request is sent, without waiting for its callback, so
                // the countdown also runs when the request later fails.
                codeTimeCount.start();
            }
        } else if (v.getId() == userProtocol.getId()) {// 用户协议
            proxy.showUserProtocol();
        } else if (v.getId() == utils.assets.getID("cb_word")) {
            // The agreement text next to the box toggles the checkbox, so a tap on the words acts
            // like a tap on the box.
            cb_argeement.setChecked(!cb_argeement.isChecked());
        } else if (v.getId() == btnRegister.getId()) {
            // Checks run in order: agreement, then phone number, then code. The first one that
            // fails ends the click, and nothing is sent.
            if (isInAgreement()) {
                final HashMap<ParamKeys, String> info = new HashMap<>();

                final String phoneNumber = et_phone.getText().toString().trim();
                if (utils.valid.validPhoneNumber(phoneNumber, true)) {
                    final String validCode = et_code.getText().toString()
                            .trim();

                    if (utils.valid.validPhoneValidCode(validCode, true)) {
                        info.put(ParamKeys.PHONE_NUMBER, phoneNumber);
                        info.put(ParamKeys.PHONE_VALIDCODE, validCode);
                        // The token comes from the last successful code request. It is null if no
                        // request has succeeded on this view.
                        info.put(ParamKeys.TOKEN, phoneValid_token);

                        // 手机验证码
                        utils.phoneWraper.mobileValidCode(info,
                                ParamKeys.LOGIN_TYPE_MOBILEREGISTER,
                                new IAPICallback() {
                                    // Verification result: on MOBILEVALID_SUCCESS the reply's UID
                                    // and TOKEN are packed into login params; on any other code
                                    // the message is shown and failure is reported.
                                    @Override
                                    public void OnComplete(RetCode code,
                                                           HashMap<ParamKeys, String> info) {
                                        String msg = info.get(ParamKeys.MSG);

                                        // 校验成功
                                        if (code == RetCode.MOBILEVALID_SUCCESS) {
                                            String uid = info
                                                    .get(ParamKeys.UID);

                                            utils.log.s("手机验证成功:uid(" + uid + ")");

                                            // 获取登录参数
                                            ParamKeys[] keys = {
                                                    ParamKeys.UID,
                                                    ParamKeys.TOKEN};
                                            // Passes a map that utils.cloneInfo builds from the
                                            // reply with the keys UID and TOKEN, rather than the
                                            // whole reply.
                                            utils.sdkWraper.sdkLoginParams(
                                                    utils.cloneInfo(info, keys),
                                                    new IAPICallback() {

                                                        @Override
                                                        public void OnComplete(
                                                                RetCode code,
                                                                HashMap<ParamKeys, String> info) {
                                                            String msg = info
                                                                    .get(ParamKeys.MSG);
                                                            utils.log
                                                                    .s("参数打包结果"
                                                                            + code.toString()
                                                                            + ","
                                                                            + msg);

                                                            // 创建参数成功
                                                            if (code == RetCode.SDK_LOGINPARAM_SUCCESS) {
                                                                // On success the dialog is closed before the result
                                                                // is posted. On failure the result is posted first
                                                                // and the dialog closed after. Both paths end with
                                                                // the dialog closed.
                                                                proxy.closeDialog();
                                                                proxy
                                                                        .callbackInMain(
                                                                                RetCode.MOBILE_REG_SUCCESS,
                                                                                info);
                                                            } else {
                                                                proxy
                                                                        .callbackInMain(
                                                                                RetCode.MOBILE_REG_FAILED,
                                                                                info);
                                                                proxy.closeDialog();
                                                            }
                                                        }
                                                    });
                                        } // 注册失败
                                        else {
                                            // After a failed verification the dialog stays open,
                                            // so the user can correct the code and try again.
                                            // MOBILE_REG_FAILED is still reported.
                                            utils.tips.showShort(msg);
                                            proxy
                                                    .callbackInMain(
                                                            RetCode.MOBILE_REG_FAILED,
                                                            info);
                                        }
                                    }
                                });
                    }
                }
            }
        } else if (v.getId() == utils.assets.getID("iv_head_help") || v.getId() == utils.assets.getID
                ("tv_head_help")) {
            // The help icon and the help text both open the same help view.
            proxy.showHelp();
        }
    }

}
