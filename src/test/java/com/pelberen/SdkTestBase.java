/*
 * Base class for the SDK's Robolectric tests. Before each test it starts one shared SdkServer on a
 * free port and writes an ikk.json whose *_URL entries point at that server, then loads it.
 * Helpers start the SDK from a plain Activity, make and log in accounts through UserWraper, drive
 * dialogs by view resource name, and advance the main looper's fake time while sleeping real time,
 * so that the SDK's own threads can answer. Results arrive in Recorder, whose lists waitFor polls.
 * After each test, finishStartedWork drains the network, worker and main loopers, and then the
 * SDK's static singletons and its uncaught-exception handler are reset.
 */
package com.pelberen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lib.csmaster.sdk.CSMasterSDK;
import com.pelberen.constants.KeyCode;
import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.RetCode;
import com.pelberen.inter.IAPICallback;
import com.pelberen.local.IkkLocalProxy;
import com.pelberen.local.fcm.FCMManage;
import com.pelberen.proxy.IkkProxy;
import com.pelberen.utils.IkkUtils;
import com.pelberen.utils.managers.IkkDataBase;
import com.pelberen.utils.managers.IkkExceptionHandler;
import com.pelberen.utils.managers.IkkNetwork;
import com.pelberen.utils.managers.IkkThread;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.SdkServer;

/**
 * Each test gets the app as the manifest starts it, with its config pointed by an ikk.json in the
 * external files dir at the server stand-in, which the test run starts on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static SdkServer server;
    protected IkkUtils utils;
    protected Activity activity;
    protected final Recorder recorder = new Recorder();
    /**
     * These alias the recorder's lists, so clearResults empties what Recorder holds.
     */
    protected final List<RetCode> codes = recorder.codes;
    protected final List<HashMap<ParamKeys, String>> infos = recorder.infos;

    /** Keeps every result the host gets; public, so that Lua scripts can call it too. */
    public static class Recorder implements IAPICallback {
        /**
         * Copy-on-write lists let the test thread read them while results are added, which may
         * happen from other threads.
         */
        public final List<RetCode> codes = new CopyOnWriteArrayList<>();
        public final List<HashMap<ParamKeys, String>> infos = new CopyOnWriteArrayList<>();

        @Override
        public void OnComplete(RetCode code, HashMap<ParamKeys, String> info) {
            // Codes and infos are added in pairs, so an index found in codes picks the matching
            // info, and waitFor relies on this.
            codes.add(code);
            infos.add(info);
        }
    }

    @Before
    public void pointAtServer() throws Exception {
        if (server == null) {
            server = new SdkServer(0);
            server.start();
        }
        // Ikk._instance is cleared after every test, so utils is fetched anew here.
        utils = Ikk.getInstance().utils;
        writeConfig("");
    }

    /** Writes ikk.json with the stand-in's addresses plus the given sections, and loads it. */
    protected void writeConfig(String moreSections) throws Exception {
        writeConfig("", moreSections);
    }

    protected void writeConfig(String moreConfig, String moreSections) throws Exception {
        // moreConfig goes inside the config object, for example ",\"package_id\":\"7\"". Each
        // KeyCode ending in _URL becomes a lowercase key holding its default value, with ":8090/"
        // replaced by the server's port. moreSections follows the config's closing brace, so it
        // must begin with a comma, as in {"config":{...},"lua":{...}}.
        StringBuilder json = new StringBuilder("{\"config\":{\"game_id\":\"1001\"" + moreConfig);
        for (KeyCode kc : KeyCode.values()) {
            if (kc.name().endsWith("_URL")) {
                json.append(",\"").append(kc.name().toLowerCase()).append("\":\"")
                        .append(kc.strValue().replace(":8090/", ":" + server.port() + "/")).append('"');
            }
        }
        json.append('}').append(moreSections).append('}');
        writeFile("ikk.json", json.toString());
        // The config is loaded only after the file is written, so it reads this test's values.
        utils.config.loadAndSetConfig();
    }

    protected void writeFile(String name, String content) throws Exception {
        File file = new File(utils.assets.getExternalFilesDir(), name);
        // mkdirs lets names with folders, such as "lua/IkkProxy.lua", be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A host activity that uses the Ikk facade, as a game without the channel adapter does. */
    protected Activity startIkk() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // onCreate runs before init. Results go to recorder, and waitFor blocks until init has
        // reported success.
        Ikk.getInstance().onCreate(null);
        Ikk.getInstance().init(activity, recorder);
        waitFor(RetCode.INIT_SUCCESS);
        return activity;
    }

    protected IkkLocalProxy localProxy() throws Exception {
        // _client is declared in IkkProxy, so that class owns the lookup; the cast holds only when
        // the local proxy was chosen.
        return (IkkLocalProxy) field(Ikk.getInstance(), IkkProxy.class, "_client");
    }

    protected static HashMap<ParamKeys, String> account(String name, String password) {
        HashMap<ParamKeys, String> info = new HashMap<>();
        info.put(ParamKeys.USER_NAME, name);
        info.put(ParamKeys.PASSWORD, password);
        return info;
    }

    /** A new account on the stand-in, password pass123, made by the SDK's own register call. */
    protected String createAccount() {
        // "u" plus 10 random hex characters gives a new name on every call, since the server is
        // shared across tests.
        String name = "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        utils.userWraper.createRole(account(name, "pass123"), recorder);
        waitFor(RetCode.CREATEROLE_SUCCESS);
        // Clearing the results keeps this CREATEROLE_SUCCESS from matching a later waitFor.
        clearResults();
        return name;
    }

    /** Logs in through the SDK's own user call, as the login form does. */
    protected String login() {
        String name = createAccount();
        utils.userWraper.login(account(name, "pass123"), recorder);
        waitFor(RetCode.LOGIN_SUCCESS);
        clearResults();
        return name;
    }

    protected void submitLogin(String name, String password) {
        Dialog form = dialog();
        type(form, "et_acount_input", name);
        type(form, "et_pass_input", password);
        click(form, "btn_submit_immed");
    }

    /** Logs in through the login form, as a person does. */
    protected HashMap<ParamKeys, String> formLogin(String name) {
        // Clearing first keeps waitFor from matching an earlier LOGIN_SUCCESS.
        clearResults();
        Ikk.getInstance().showLogin();
        submitLogin(name, "pass123");
        return waitFor(RetCode.LOGIN_SUCCESS);
    }

    /** GETs a page of the stand-in, as the web view would. */
    protected static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Lets the app run until the condition holds, for 10 s of its time at the most. */
    protected void until(BooleanSupplier condition) {
        // Runs at most 100 × 100 ms = 10 s of fake time. It returns quietly if the condition never
        // holds, so callers assert afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            settle(100);
        }
    }

    /** Toasts come from the SDK's worker thread, after the logs it writes first. */
    protected void assertToast(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    protected PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The view a dialog shows, as the SDK set it. */
    protected View content(Dialog dialog) {
        return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Lets the main looper and the SDK's threads run for the given fake time. */
    protected void settle(long millis) {
        // Steps through the time in 100 ms slices, so 150 becomes two steps (200 ms) and 0 runs
        // only the final idle. The 15 ms real sleep per step gives the SDK's threads time to post
        // their replies, and the last idle runs tasks already due.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(15);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    protected void clearResults() {
        codes.clear();
        infos.clear();
    }

    protected HashMap<ParamKeys, String> waitFor(RetCode code) {
        for (int i = 0; i < 200; i++) {
            // The first matching code wins. Waiting gives up after 200 × 100 ms = 20 s of fake
            // time and fails with everything recorded.
            int at = codes.indexOf(code);
            if (at >= 0) {
                return infos.get(at);
            }
            settle(100);
        }
        fail("no " + code.name() + " in " + codes + " " + infos);
        return null;
    }

    protected Dialog dialog() {
        // This is the latest dialog created, which may already be dismissed.
        return ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V view(Dialog dialog, String name) {
        // The cast is unchecked, so the caller's chosen type decides it; the result is null when
        // the dialog has no view with that ID.
        return (V) dialog.findViewById(utils.assets.getID(name));
    }

    protected void type(Dialog dialog, String name, String text) {
        ((TextView) view(dialog, name)).setText(text);
    }

    protected void click(Dialog dialog, String name) {
        view(dialog, name).performClick();
        // Idling after the click runs the main-looper work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Object field(Object target, Class<?> owner, String name) throws Exception {
        // getDeclaredField does not search superclasses, so owner must be the declaring class. The
        // target is null for static fields.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    protected static void setField(Object target, Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Lets what this test started finish before the next one begins: the requests on the SDK's
     * network and worker threads and the replies they post to the main looper, until no reply
     * starts another. Timers not yet due are dropped with the main looper.
     */
    private void finishStartedWork() throws Exception {
        Looper network = ((HandlerThread) field(utils.net, IkkNetwork.class, "htNetwork")).getLooper();
        Looper worker = ((Handler) field(utils.thread, IkkThread.class, "handler")).getLooper();
        // Each round posts a marker to the network and worker loopers and waits up to 30 s of real
        // time for it, so that everything queued ahead has run. If the main looper is then idle,
        // the work is done. Otherwise its tasks run, and they may post more to the threads, so at
        // most 20 rounds follow.
        for (int i = 0; i < 20; i++) {
            for (Looper looper : new Looper[] {network, worker}) {
                CountDownLatch reached = new CountDownLatch(1);
                new Handler(looper).post(reached::countDown);
                reached.await(30, TimeUnit.SECONDS);
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The SDK keeps singletons; the next test's Application must start from scratch. */
    @After
    public void resetSingletons() throws Exception {
        // This must run before the singletons are cleared, because it reads utils.net and
        // utils.thread.
        finishStartedWork();
        Ikk._instance = null;
        setField(null, CSMasterSDK.class, "masterSDk", null);
        setField(null, FCMManage.class, "instance", null);
        setField(null, IkkDataBase.class, "_dbs", null);
        // Putting back the handler IkkExceptionHandler kept as previous stops handlers from
        // stacking up across tests.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if (handler instanceof IkkExceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler(
                    (Thread.UncaughtExceptionHandler) field(handler, IkkExceptionHandler.class, "previous"));
        }
    }
}
