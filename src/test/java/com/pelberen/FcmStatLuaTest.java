/*
 * Robolectric tests that drive the SDK against the local test server through the anti-addiction
 * prompt and page, the anti-addiction poll timer, game stats and a Lua proxy. Each test starts the
 * SDK (or a host activity that does), acts through the Ikk singleton or the game SDK, and then
 * checks callback codes with waitFor, started pages and dialogs through Robolectric shadows, and
 * records kept by the server. Background work is given time with settle, or with until, which
 * waits for a condition. The server's tuning fields are shared with other tests, so any test that
 * changes them sets them back in a finally block.
 */
package com.pelberen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.cs.master.contacts.CSMasterGameAction;
import com.cs.master.entity.user.CSMasterPlatformSubUserInfo;
import com.lib.csmaster.sdk.CSMasterSDK;
import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.RetCode;
import com.pelberen.example.ExampleActivity;
import com.pelberen.local.fcm.FCMManage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

/** Jobs 13 to 15: anti-addiction, game stats and the Lua proxy. */
public class FcmStatLuaTest extends SdkTestBase {

    @Test
    public void unregisteredLoginOpensFcmDialogAndPageAndItsResultEndsIt() throws Exception {
        startIkk();
        String name = createAccount();
        formLogin(name);
        // After a form login with a fresh, unverified account, the newest alert dialog is the
        // anti-addiction prompt, and its positive button opens the verification page.
        AlertDialog fcm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(fcm.isShowing());
        fcm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle(100);
        // getNextStartedActivityForResult removes the intent it returns, so the check at the end
        // of this test sees only the page opened for the second account.
        String url = shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("url");
        String token = (String) Ikk.getInstance().get(ParamKeys.TOKEN);
        assertEquals("http://localhost:" + server.port() + "/web/fcm?token=" + token, url);
        assertTrue(fetch(url).contains("/web/fcm/submit"));
        // Submitting a name and an ID number to the submit path must return a page that closes
        // with type 7000, which is the result code fed back in the next step.
        assertTrue(fetch(url.replace("/web/fcm?", "/web/fcm/submit?") + "&real_name=%E5%BC%A0&id_number=11010119900307777X")
                .contains("js://close?type=7000"));
        // 9980 is the request code for web pages (WEB in PayWebTest). Passing result 7000 for it
        // ends verification with FCM_SUCCESS and sets FCM_STATE to "1".
        Ikk.getInstance().onActivityResult(9980, 7000, null);
        waitFor(RetCode.FCM_SUCCESS);
        assertEquals("1", Ikk.getInstance().get(ParamKeys.FCM_STATE));

        // The old dialog is dismissed by hand, so its isShowing after the re-login shows that the
        // verified account is not prompted again.
        fcm.dismiss();
        Ikk.getInstance().logout();
        waitFor(RetCode.LOGOUT_SUCCESS);
        formLogin(name);
        settle(300);
        assertFalse(fcm.isShowing());

        // A second new account is still unverified, so it gets the prompt again, and its page URL
        // carries that account's own token.
        Ikk.getInstance().logout();
        waitFor(RetCode.LOGOUT_SUCCESS);
        formLogin(createAccount());
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals("http://localhost:" + server.port() + "/web/fcm?token=" + Ikk.getInstance().get(ParamKeys.TOKEN),
                shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("url"));
    }

    @Test
    public void fcmPollsOnItsOwnTimerAndReportsIncomeChanges() throws Exception {
        // halfIncomeSeconds 0 makes the server report income state 1 at once, and pollSeconds 2
        // makes the poll interval short. The finally block restores 3 hours and 300 s for the
        // other tests.
        server.halfIncomeSeconds = 0;
        server.pollSeconds = 2;
        try {
            startIkk();
            formLogin(createAccount());
            waitFor(RetCode.FCM_STATE);
            assertEquals(1, Ikk.getInstance().get(ParamKeys.FCM_INCOME));
            FCMManage fcm = FCMManage.getInstance();
            settle(300);
            // The private timer field is read by reflection. It must exist while the game is in
            // the foreground, be cleared by onPause, come back with onResume and be cleared again
            // by logout.
            assertNotNull(field(fcm, FCMManage.class, "mRateCountDownTimer"));
            Ikk.getInstance().onPause();
            settle(300);
            assertNull(field(fcm, FCMManage.class, "mRateCountDownTimer"));
            Ikk.getInstance().onResume();
            settle(300);
            assertNotNull(field(fcm, FCMManage.class, "mRateCountDownTimer"));
            Ikk.getInstance().logout();
            settle(300);
            assertNull(field(fcm, FCMManage.class, "mRateCountDownTimer"));
        } finally {
            server.halfIncomeSeconds = 3 * 3600;
            server.pollSeconds = 300;
        }
    }

    /**
     * Counts the server's stat records whose text starts with the path and a space. The space
     * keeps "/stat/vip" from matching a longer path that shares the prefix, while a record such as
     * "/stat/level level=3 ..." still counts for "/stat/level".
     */
    private long count(String path) {
        return server.stats().stream().filter(s -> s.startsWith(path + " ")).count();
    }

    @Test
    public void gameStatsReachTheServerAndOnesMissingAFieldAreNotSent() {
        // Setting up ExampleActivity starts the SDK as a host game would, and its start-up may
        // already send stats, so the counts are taken only after that.
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        settle(300);
        long login = count("/stat/login"), create = count("/stat/createrole"), level = count("/stat/level"),
                vip = count("/stat/vip"), money = count("/stat/money");
        // The role has level "3", which the level record below must carry as level=3.
        CSMasterPlatformSubUserInfo role = new CSMasterPlatformSubUserInfo("role9", "勇者", "s9", "3", "1", "50");
        CSMasterSDK sdk = CSMasterSDK.getInstance();
        sdk.submitUserInfo(game, CSMasterGameAction.ENTER_SERVER, role);
        sdk.submitUserInfo(game, CSMasterGameAction.CREATE_ROLE, role);
        sdk.submitUserInfo(game, CSMasterGameAction.LEVEL_UP, role);
        HashMap<ParamKeys, String> vipInfo = new HashMap<>();
        vipInfo.put(ParamKeys.SERVER_ID, "s9");
        vipInfo.put(ParamKeys.USER_ID, "role9");
        // The first VIP send has no VIP_LEVEL and goes as a copy, so adding VIP_LEVEL afterwards
        // cannot change it. Only the second send may reach the server, which gives vip + 1.
        Ikk.getInstance().sendGameData(ParamKeys.STAT_VIP, new HashMap<>(vipInfo));
        vipInfo.put(ParamKeys.VIP_LEVEL, "2");
        Ikk.getInstance().sendGameData(ParamKeys.STAT_VIP, vipInfo);
        HashMap<ParamKeys, String> moneyInfo = new HashMap<>();
        moneyInfo.put(ParamKeys.SERVER_ID, "s9");
        moneyInfo.put(ParamKeys.USER_ID, "role9");
        moneyInfo.put(ParamKeys.GOLD, "50");
        Ikk.getInstance().sendGameData(ParamKeys.STAT_MONEY, moneyInfo);
        // The money stat is sent last, so waiting for it and then settling gives the earlier sends
        // time to arrive before the counts are compared.
        until(() -> count("/stat/money") > money);
        settle(300);
        assertEquals(login + 1, count("/stat/login"));
        assertEquals(create + 1, count("/stat/createrole"));
        assertEquals(level + 1, count("/stat/level"));
        assertEquals(vip + 1, count("/stat/vip"));
        assertEquals(money + 1, count("/stat/money"));
        // Beyond the fields passed in, the level record carries a guild_name value that the role
        // never supplied.
        assertTrue(server.stats().stream().anyMatch(s -> s.startsWith("/stat/level ")
                && s.contains("level=3") && s.contains("guild_name=无") && s.contains("nick_name=勇者")));
    }

    @Test
    public void luaProxyGetsIkksCallsAndPanelShowRunsOnResume() throws Exception {
        // The script appends each proxy call's name to IkkCalls. __init loads RetCode through the
        // activity's class loader and reports INIT_SUCCESS to the callback, which is what lets
        // startIkk finish, and __pay records the size of the info map.
        writeFile("lua/IkkProxy.lua", "IkkProxy = {}\nIkkCalls = ''\n"
                + "local function record(name) IkkCalls = IkkCalls .. name .. ',' end\n"
                + "function IkkProxy.__init(activity, callback, info)\n"
                + "  record('init')\n"
                + "  local RetCode = activity:getClassLoader():loadClass('com.pelberen.constants.RetCode')\n"
                + "  callback:OnComplete(RetCode.INIT_SUCCESS, info)\n"
                + "end\n"
                + "function IkkProxy.__showLogin(info) record('showLogin') end\n"
                + "function IkkProxy.__pay(info) record('pay' .. info:size()) end\n"
                + "function IkkProxy.__logout() record('logout') end\n"
                + "function IkkProxy.__onResume() record('onResume') end\n"
                + "function IkkProxy.__isSupportToolBar() return true end\n"
                + "function PanelShow(activity) record('PanelShow') end\n"
                + "function calls() return IkkCalls end\n");
        // The config switches Lua on and lists the script as its debug file. utils.start comes
        // after it so that the script is loaded when the SDK starts.
        writeConfig(",\"lua\":{\"open\":true,\"debug\":[\"lua/IkkProxy.lua\"]}");
        utils.start();
        settle(300);
        startIkk();
        // The proxy name shows that the SDK picked the Lua proxy over the local one.
        assertEquals("IkkLuaProxy", Ikk.getInstance().proxyName());
        Ikk.getInstance().showLogin();
        HashMap<ParamKeys, String> order = new HashMap<>();
        order.put(ParamKeys.ORDER_ID, "cp-9");
        Ikk.getInstance().pay(order);
        Ikk.getInstance().logout();
        Ikk.getInstance().onResume();
        assertTrue(Ikk.getInstance().isSupportToolBar());
        // Building a new activity is what calls the global PanelShow after onResume.
        Robolectric.buildActivity(Activity.class).setup();
        until(() -> utils.lua.doMethodCall("calls").tojstring().endsWith("onResume,PanelShow,"));
        // The expected order is PanelShow from the first activity, then init, then one entry per
        // call. pay1 is the one-entry order map, and isSupportToolBar records nothing but must
        // return the script's true.
        assertEquals("PanelShow,init,showLogin,pay1,logout,onResume,PanelShow,",
                utils.lua.doMethodCall("calls").tojstring());
    }
}
