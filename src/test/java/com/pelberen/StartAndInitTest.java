/*
 * Checks the SDK's start and init: the install and startup stats, the proxy that the channel
 * adapter and ikk.json choose (including a Lua one), the encode helpers for sign, md5, escape and
 * JSON, and the pausable CountDownTimer. The shared server keeps the stats of every test, so
 * counts are filtered by path and by a package id unique to the test.
 */
package com.pelberen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lib.csmaster.sdk.CSMasterApplication;
import com.pelberen.constants.KeyCode;
import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.RetCode;
import com.pelberen.example.ExampleActivity;

import com.pelberen.local.fcm.CountDownTimer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Jobs 1 and 2: the start and the init. */
public class StartAndInitTest extends SdkTestBase {

    /** Stats this app sent: its ikk.json gives it a package id of its own. */
    private long count(String path, String packageId) {
        // An entry counts when it begins with the path and a space and carries this package_id.
        return server.stats().stream().filter(s -> s.startsWith(path + " ")
                && s.contains("package_id=" + packageId)).count();
    }

    @Test
    public void applicationStartsSdkAndSendsInstallUntilStartupSucceeds() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CSMasterApplication);
        // nanoTime gives an id that no earlier test's stats carry.
        String packageId = Long.toString(System.nanoTime());
        writeConfig(",\"package_id\":\"" + packageId + "\"", "");
        utils.start();
        // Waits until the install mark is saved in the database, by which time the first stats
        // have been sent.
        until(() -> !utils.db.read("IKKSTAT_KEY_INSTALL").isEmpty());
        assertEquals(1, count("/stat/install", packageId));
        assertEquals(1, count("/stat/startup", packageId));
        // With the install mark already saved, a second start sends only another startup.
        utils.start();
        until(() -> count("/stat/startup", packageId) == 2);
        // The extra 300 ms gives a late install stat the chance to show up before the count.
        settle(300);
        assertEquals(1, count("/stat/install", packageId));
        assertEquals(2, count("/stat/startup", packageId));
    }

    @Test
    public void channelAdapterInitChoosesLocalProxyAndReportsInitSuccess() {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // ExampleActivity's results appear on System.out. The old stream is put back in finally,
        // even if setup throws.
        System.setOut(new PrintStream(printed, true));
        try {
            Robolectric.buildActivity(ExampleActivity.class).setup();
            settle(500);
        } finally {
            System.setOut(console);
        }
        assertEquals("KuyouLocalProxy", Ikk.getInstance().proxyName());
        assertTrue(printed.toString().contains("#OnComplete:" + RetCode.INIT_SUCCESS));
    }

    @Test
    public void proxiesThatDoNotLoadLeaveTheSdksOwnProxy() throws Exception {
        // Both entries name a class that does not exist, so the SDK keeps its own local proxy.
        writeConfig(",\"main_entry_proxy\":\"com.example.Missing\",\"impl_entry_proxy\":\"com.example.Missing\"", "");
        startIkk();
        assertEquals("KuyouLocalProxy", Ikk.getInstance().proxyName());
    }

    @Test
    public void ikkJsonOverridesConfigAndLuaOnChoosesLuaProxy() throws Exception {
        writeFile("lua/IkkProxy.lua", "IkkProxy = {}\n"
                + "function IkkProxy.__init(activity, callback, info)\n"
                + "  local RetCode = activity:getClassLoader():loadClass('com.pelberen.constants.RetCode')\n"
                + "  callback:OnComplete(RetCode.INIT_SUCCESS, info)\n"
                + "end\n");
        // The script path is relative to the external files dir where writeFile put it. The same
        // file still points the URLs at the server, as the next line checks.
        writeConfig(",\"lua\":{\"open\":true,\"debug\":[\"lua/IkkProxy.lua\"]}");
        assertEquals("http://localhost:" + server.port() + "/user/login", utils.config.getConfig(KeyCode.USER_LOGIN_URL));
        utils.start();
        settle(300);
        startIkk();
        assertEquals("IkkLuaProxy", Ikk.getInstance().proxyName());
    }

    @Test
    public void signCoversSortedPlainValuesWithKeyAppended() {
        HashMap<ParamKeys, String> params = new HashMap<>();
        // The sign sorts keys, writes null as empty, leaves out SIGN and does not escape values,
        // then appends the key without a separator: "game_id=1001&role_id=&user_name=玩家 a&bKEY".
        params.put(ParamKeys.USER_NAME, "玩家 a&b");
        params.put(ParamKeys.GAME_ID, "1001");
        params.put(ParamKeys.ROLE_ID, null);
        params.put(ParamKeys.SIGN, "old");
        assertEquals(utils.encode.md5("game_id=1001&role_id=&user_name=玩家 a&bKEY"),
                utils.encode.encodeSign(params, "KEY"));
        assertEquals("e10adc3949ba59abbe56e057f20f883e", utils.encode.md5("123456"));
        // Space becomes "+", "&" and "=" are percent-encoded, non-ASCII text becomes its UTF-8
        // bytes, and null becomes "".
        assertEquals("a+b%26c%3D%E4%BD%A0", utils.encode.escape("a b&c=你"));
        assertEquals("", utils.encode.escape(null));
    }

    @Test
    public void jsonParseGivesMapsListsAndValuesOrNull() {
        HashMap<String, Object> map = utils.encode.parse("{\"code\":0,\"data\":{\"list\":[\"a\",1],\"n\":null}}");
        // A parsed number need not be a String, so it is compared through toString.
        assertEquals("0", map.get("code").toString());
        HashMap<String, Object> data = (HashMap<String, Object>) map.get("data");
        assertEquals(new ArrayList<Object>(Arrays.asList("a", 1)), data.get("list"));
        assertTrue(data.containsKey("n"));
        assertNull(data.get("n"));
        // Text that is not JSON, or null, parses to null. stringify followed by parse gives back
        // an equal map.
        assertNull(utils.encode.parse("not json"));
        assertNull(utils.encode.parse(null));
        assertEquals(map, utils.encode.parse(utils.encode.stringify(map)));
    }

    @Test
    public void fcmTimerPausesOnStopAndGoesOnFromTheTimeLeft() {
        final List<Long> ticks = new ArrayList<>();
        final long[] finished = {0};
        CountDownTimer timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ticks.add(millisUntilFinished);
            }

            @Override
            public void onFinish(long millisUntilFinished) {
                finished[0]++;
            }
        };
        timer.start();
        // After 1500 ms of a 3000 ms timer with 1000 ms ticks, one tick has come, with 2000 left.
        idleFor(1500);
        assertEquals(Arrays.asList(2000L), ticks);
        // stop pauses the timer, so 5000 ms pass without a finish.
        timer.stop();
        idleFor(5000);
        assertEquals(0, finished[0]);
        // start resumes from the 1500 ms left, so the finish comes after 1400 ms and by 1600 ms.
        timer.start();
        idleFor(1400);
        assertEquals(0, finished[0]);
        idleFor(200);
        assertEquals(1, finished[0]);
        timer.start();
        idleFor(1000);
        // After cancel, start runs the full 3000 ms again: no finish at 2900 ms, a finish by 3100
        // ms.
        timer.cancel();
        timer.start();
        idleFor(2900);
        assertEquals(1, finished[0]);
        idleFor(200);
        assertEquals(2, finished[0]);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
