/*
 * A sample game screen that drives CSMasterSDK. onCreate builds a vertical column of buttons above
 * a log TextView, and each button makes one SDK call. Every SDK callback comes back through
 * printer into print, which writes to stdout and to the log view. Each lifecycle and result hook
 * is passed on to the SDK on its own side of super. ExampleRun and AccountTest build this activity
 * and tap its first button.
 */
package com.pelberen.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.contacts.CSMasterGameAction;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.pay.CSMasterCpPayInfo;
import com.cs.master.entity.user.CSMasterPlatformSubUserInfo;
import com.lib.csmaster.sdk.CSMasterSDK;
import com.pelberen.Ikk;

/**
 * The example game: it does the host's part for the SDK and no more. It forwards its lifecycle and
 * results to CSMasterSDK (window focus, which CSMasterSDK has no hook for, to Ikk), offers a
 * button for each call a game makes, and prints every callback.
 */
public class ExampleActivity extends Activity {
    /**
     * The instance CSMasterSDK.getInstance returns, so every hook and button below talks to the
     * same SDK object.
     */
    private final CSMasterSDK sdk = CSMasterSDK.getInstance();
    /**
     * Created in onCreate before any SDK call is made, so print, which appends here, has a view by
     * the time a callback arrives.
     */
    private TextView output;

    /**
     * Builds a callback that only reports: both outcomes are printed under the given name, e.g.
     * "pay onFailed: " followed by the error info.
     */
    private <T> CSMasterCallBack<T> printer(final String name) {
        return new CSMasterCallBack<T>() {
            @Override
            public void onSuccess(T result) {
                print(name + " onSuccess: " + result);
            }

            @Override
            public void onFailed(CSMasterErrorInfo errorInfo) {
                print(name + " onFailed: " + errorInfo);
            }
        };
    }

    void print(String line) {
        System.out.println("[game] " + line);
        output.append(line + "\n");
    }

    private void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    /**
     * The same role every time, with only the level changing: "1" when entering the server and
     * creating the role, "2" for the level-up report.
     */
    private CSMasterPlatformSubUserInfo role(String level) {
        return new CSMasterPlatformSubUserInfo("role1", "勇者", "s1", level, "0", "100");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Login must stay the first button, because ExampleRun taps child 0 of this layout to open
        // the login form.
        addButton(layout, "登录", v -> sdk.login(this, printer("login")));
        addButton(layout, "支付", v -> sdk.doPayBySDK(this, new CSMasterCpPayInfo("6", "60钻石", "ext1"), printer("pay")));
        addButton(layout, "进入服务器", v -> sdk.submitUserInfo(this, CSMasterGameAction.ENTER_SERVER, role("1")));
        addButton(layout, "创建角色", v -> sdk.submitUserInfo(this, CSMasterGameAction.CREATE_ROLE, role("1")));
        addButton(layout, "角色升级", v -> sdk.submitUserInfo(this, CSMasterGameAction.LEVEL_UP, role("2")));
        addButton(layout, "退出账号", v -> sdk.logout(this, printer("logout")));
        output = new TextView(this);
        layout.addView(output);
        setContentView(layout);
        // Runs after setContentView, so the game's views are already in place, and before the
        // switch-account listener is registered.
        sdk.onCreate(this);
        sdk.setFloatViewSwitchAccountListener(this, printer("switchAccount"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(this);
    }

    @Override
    protected void onPause() {
        // The closing hooks call the SDK before super and the opening ones call it after, so the
        // SDK is set up after the framework and torn down before it.
        sdk.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        sdk.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        sdk.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Ikk.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        sdk.onSaveInstanceState(this, outState);
    }
}
