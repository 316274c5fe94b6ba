/*
 * Robolectric tests for paying through the SDK's web pay page, the other web pages and the results
 * they return, the links a page hands to other apps, and the floating toolbar's menu. The helpers
 * find the page the SDK opened last, with its request code and URL, and read its query. The tests
 * then drive results through onActivityResult or the host's receiveResult and check the callback
 * codes, toasts and dialogs that follow. The server's /control/pay path sets a transaction's
 * state, so the check after a pay result sees that state.
 */
package com.pelberen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.RetCode;
import com.pelberen.constants.ToolBarPos;
import com.pelberen.example.ExampleActivity;
import com.pelberen.local.IkkLocalProxy;
import com.pelberen.local.IkkLocalWebActivity;
import com.pelberen.local.views.AcountLoginView;
import com.pelberen.local.views.FloatView3;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;

/** Jobs 10 to 12: pay, the web pages and their results, the toolbar's actions. */
public class PayWebTest extends SdkTestBase {
    /**
     * Request codes the SDK uses when it starts IkkLocalWebActivity: 9980 for ordinary pages and
     * 9990 for the pay page.
     */
    private static final int WEB = 9980, WEB_PAY = 9990;

    /**
     * A null orderId leaves ORDER_ID out, to hit the missing-parameter check. The order name mixes
     * "&" with non-ASCII text, to test how the URL and the page carry it.
     */
    private HashMap<ParamKeys, String> order(String orderId) {
        HashMap<ParamKeys, String> info = new HashMap<>();
        if (orderId != null) {
            info.put(ParamKeys.ORDER_ID, orderId);
        }
        info.put(ParamKeys.PAY_MONEY, "6");
        info.put(ParamKeys.ORDER_NAME, "60钻石 & 礼包");
        info.put(ParamKeys.EXT, "ext=1");
        return info;
    }

    /** The web page the SDK opened last, from the activity that asked for it. */
    private String openedUrl(Activity host, int requestCode) {
        // peek leaves the intent in place, so the get below still finds it, and the request code
        // and target class are checked before the URL is returned.
        until(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(IkkLocalWebActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent.getStringExtra("url");
    }

    private String query(String url, String key) {
        return android.net.Uri.parse(url).getQueryParameter(key);
    }

    @Test
    public void payChecksItsParamsOpensThePayPageAndEndsUnpaidAfterThreeChecks() throws Exception {
        startIkk();
        login();
        Ikk.getInstance().pay(order(null));
        waitFor(RetCode.PAY_FAIL);
        settle(200);
        // A pay without ORDER_ID fails at once with PAY_FAIL and a toast, and opens no page.
        assertToast("缺少订单号");

        Ikk.getInstance().pay(order("cp-1"));
        String url = openedUrl(activity, WEB_PAY);
        assertTrue(url, url.startsWith("http://localhost:" + server.port() + "/pay/page?"));
        assertEquals("60钻石 & 礼包", java.net.URLDecoder.decode(query(url, "order_name"), "UTF-8"));
        String page = fetch(url);
        // The page must show "&" escaped as &amp; and must close with type 4120.
        assertTrue(page, page.contains("60钻石 &amp; 礼包") && page.contains("js://close?type=4120"));
        // A second pay while the first page is still open must start no new page.
        Ikk.getInstance().pay(order("cp-2"));
        settle(300);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        clearResults();
        // Result 4120 together with regaining window focus starts the payment check behind a
        // loading dialog. During the first 1500 ms no code arrives, and with no state set on the
        // server the check ends in PAY_CANCEL, carrying the page's transactionid.
        Ikk.getInstance().onActivityResult(WEB_PAY, 4120, null);
        Ikk.getInstance().onWindowFocusChanged(true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        settle(1500);
        assertTrue(codes.isEmpty());
        HashMap<ParamKeys, String> info = waitFor(RetCode.PAY_CANCEL);
        assertEquals(query(url, "transactionid"), info.get(ParamKeys.TRANSACTIONID));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Opens a pay page and can set that transaction's state on the server before feeding the page
     * result. A null state leaves the server state unset.
     */
    private String payAndSet(String state, int pageResult) throws Exception {
        clearResults();
        Ikk.getInstance().pay(order("cp-" + state + pageResult));
        String url = openedUrl(activity, WEB_PAY);
        if (state != null) {
            fetch("http://localhost:" + server.port() + "/control/pay?transactionid="
                    + query(url, "transactionid") + "&state=" + state);
        }
        Ikk.getInstance().onActivityResult(WEB_PAY, pageResult, null);
        return url;
    }

    @Test
    public void payResultCodesAndCheckedStatesGiveTheirPayCodes() throws Exception {
        startIkk();
        login();
        // Checked state 1 with 4120 gives PAY_SUCCESS. State 2 with 4123 gives PAY_FAIL. An unset
        // state gives PAY_FAIL with 4121 and PAY_CANCEL with 4122. State -1 with 4120 gives
        // PAY_CANCEL.
        payAndSet("1", 4120);
        waitFor(RetCode.PAY_SUCCESS);
        payAndSet("2", 4123);
        waitFor(RetCode.PAY_FAIL);
        payAndSet(null, 4121);
        waitFor(RetCode.PAY_FAIL);
        payAndSet(null, 4122);
        waitFor(RetCode.PAY_CANCEL);
        payAndSet("-1", 4120);
        waitFor(RetCode.PAY_CANCEL);

        IkkLocalWebActivity page = Robolectric.buildActivity(IkkLocalWebActivity.class,
                new Intent().putExtra("url", "http://localhost:" + server.port() + "/web/help")).setup().get();
        page.onJSCallback("js://close?type=4121");
        assertEquals(4121, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void channelPayReachesTheGamesPayCallbackWhileTheCheckShowsItsLoadingDialog() throws Exception {
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        settle(300);
        login();
        // In ExampleActivity's layout, child 1 of the first content view is the pay button and the
        // last child is the text view the game prints its callbacks into.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        TextView printed = (TextView) buttons.getChildAt(buttons.getChildCount() - 1);
        buttons.getChildAt(1).performClick();
        String url = openedUrl(game, WEB_PAY);
        assertEquals("ext1", query(url, "extension"));
        // The result is delivered through the host activity as Android would, so it reaches the
        // SDK by the game's own onActivityResult.
        shadowOf(game).receiveResult(new Intent(game, IkkLocalWebActivity.class), 4120, new Intent());
        game.onWindowFocusChanged(true);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        fetch("http://localhost:" + server.port() + "/control/pay?transactionid="
                + query(url, "transactionid") + "&state=1");
        until(() -> printed.getText().toString().contains("pay onSuccess"));
        assertTrue(printed.getText().toString(), printed.getText().toString()
                .contains("transactionid=" + query(url, "transactionid")));
        assertFalse(loading.isShowing());

        sleep(3000); // the host takes one pay request in 3 s
        buttons.getChildAt(1).performClick();
        openedUrl(game, WEB_PAY);
        shadowOf(game).receiveResult(new Intent(game, IkkLocalWebActivity.class), 4122, new Intent());
        until(() -> printed.getText().toString().contains("pay onFailed"));
        // A 4122 result reaches the game's pay onFailed with code -100105.
        assertTrue(printed.getText().toString().contains("pay onFailed: -100105:支付取消"));
    }

    @Test
    public void webPagesOpenFromTheStandInAndUserCenterResultsAct() throws Exception {
        startIkk();
        login();
        IkkLocalProxy proxy = localProxy();
        Ikk.getInstance().userCenter();
        String url = openedUrl(activity, WEB);
        // The user-center page takes the current login token in its query.
        assertEquals(Ikk.getInstance().get(ParamKeys.TOKEN), query(url, "token"));
        assertTrue(fetch(url).contains("js://close?type=6000"));
        proxy.showHelp();
        assertTrue(fetch(openedUrl(activity, WEB)).contains("帮助"));
        proxy.showUserProtocol();
        assertTrue(fetch(openedUrl(activity, WEB)).contains("用户协议"));
        proxy.showForgotPassword();
        assertTrue(fetch(openedUrl(activity, WEB)).contains("忘记密码"));

        // Result 6000 from a web page logs out. Result 6001 also logs out and then shows the login
        // dialog with AcountLoginView.
        Ikk.getInstance().onActivityResult(WEB, 6000, null);
        waitFor(RetCode.LOGOUT_SUCCESS);
        login();
        Ikk.getInstance().onActivityResult(WEB, 6001, null);
        waitFor(RetCode.LOGOUT_SUCCESS);
        assertTrue(content(dialog()) instanceof AcountLoginView);
    }

    @Test
    public void linksOfTheIntentListGoToAnotherAppOrTellItIsMissing() {
        startIkk();
        IkkLocalWebActivity page = Robolectric.buildActivity(IkkLocalWebActivity.class,
                new Intent().putExtra("url", "http://localhost:" + server.port() + "/web/help")).setup().get();
        // onStartLoading returns false for http links, which the page loads itself, and true for
        // other schemes, which it hands to an ACTION_VIEW intent.
        assertFalse(page.onStartLoading("http://localhost/next"));
        assertTrue(page.onStartLoading("tel://10086"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        // checkActivities(true) makes intents that no app can resolve fail, so the weixin link
        // ends in a toast instead of a started activity.
        shadowOf(page.getApplication()).checkActivities(true);
        assertTrue(page.onStartLoading("weixin://pay"));
        assertToast("未安装微信");
    }

    /** The toolbar times a press by the wall clock: 5 to 10 s is a long press. */
    private void press(View button, long millis) {
        // Both events share the same down time, and the up event's time is read after the sleep,
        // so the toolbar sees the real length of the press.
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        sleep(millis);
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private View menuButton(FloatView3 toolbar, String name) {
        // A short press on the main float button opens the popup menu, whose buttons are looked up
        // by resource name through utils.assets.
        press(toolbar.findViewById(utils.assets.getID("ib_content_float")), 0);
        PopupWindow menu = latestPopup();
        assertTrue(menu.isShowing());
        return menu.getContentView().findViewById(utils.assets.getID(name));
    }

    @Test
    public void toolbarMenuOpensUserCenterHelpSwitchesAccountAndLongPressesHandleLogs() throws Exception {
        startIkk();
        login();
        Ikk.getInstance().showToolBar(ToolBarPos.ToolBarMidLeft);
        settle(100);
        FloatView3 toolbar = (FloatView3) field(localProxy(), IkkLocalProxy.class, "fv");
        press(menuButton(toolbar, "btn_user"), 0);
        assertTrue(openedUrl(activity, WEB).contains("/web/usercenter?token="));
        press(menuButton(toolbar, "btn_help"), 0);
        assertTrue(openedUrl(activity, WEB).endsWith("/web/help"));

        // A long press of about 5.2 s on the logout button exports the logs to HTML instead of
        // logging out, giving logs.html plus at least one page.
        press(menuButton(toolbar, "btn_logout"), 5200);
        File logs = new File(utils.assets.getExternalFilesDir(), "logs");
        until(() -> new File(logs, "logs.html").exists());
        assertTrue(new File(logs, "logs.html").exists());
        assertTrue(logs.list().length > 1);
        // A long press on help shows a dialog instead of opening the help page.
        press(menuButton(toolbar, "btn_help"), 5200);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A short press on logout logs out and brings back the login view.
        press(menuButton(toolbar, "btn_logout"), 0);
        waitFor(RetCode.LOGOUT_SUCCESS);
        assertTrue(content(dialog()) instanceof AcountLoginView);
    }
}
