/*
 * Robolectric tests for the log store and its HTML export, for records kept before the log starts,
 * for crash records and how they pass crashes on, for asset and file operations, and for the
 * device data put into request parameters. The tests reach the SDK's helpers through the shared
 * utils object and read private fields by reflection where no getter exists. Results that arrive
 * on worker threads are awaited with until, or with a latch posted to the same worker.
 */
package com.pelberen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.pelberen.constants.ParamKeys;
import com.pelberen.inter.IIkkCallback;
import com.pelberen.inter.managers.IIkkDataBase;
import com.pelberen.utils.managers.IkkLog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Jobs 18, 19 and 21: log records and their export, crash records, files and device data. */
public class RecordsAndUtilitiesTest extends SdkTestBase {

    /**
     * IOException is wrapped in an unchecked exception so the helper can be used inside until's
     * lambdas.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void logRecordsExportToHtmlPages() throws Exception {
        utils.log.s("record-for-export");
        settle(300);
        // The export writes logs.html as an index, with one href for each kklog_ page. Exactly one
        // page may hold the record, so the record is not duplicated across pages.
        utils.log.exportToHtml();
        File logs = new File(utils.assets.getExternalFilesDir(), "logs");
        until(() -> new File(logs, "logs.html").exists());
        String index = read(new File(logs, "logs.html"));
        List<String> pages = new ArrayList<>();
        for (String name : logs.list()) {
            if (name.startsWith("kklog_") && read(new File(logs, name)).contains("record-for-export")) {
                pages.add(name);
                assertTrue(index, index.contains("href=\"" + name + "\""));
            }
        }
        assertEquals(1, pages.size());

        utils.log.s("record-after-export");
        settle(300);
        // A second export appends the new record to the same page and does not start a new one.
        utils.log.exportToHtml();
        File page = new File(logs, pages.get(0));
        until(() -> read(page).contains("record-after-export"));
        assertTrue(read(page).contains("record-after-export"));
    }

    @Test
    public void recordsMadeBeforeTheLogStartsAreKeptEachUnderItsOwnTime() throws Exception {
        // A log that has only been initialised still accepts records and holds them until start,
        // when they are written to logdb.
        IkkLog log = new IkkLog();
        log.init();
        log.s("before-start-1");
        finishWorker();
        // Two records with the same time would collide, so the 5 ms sleep makes sure each gets its
        // own time. Each value is stored as the text in square brackets.
        sleep(5);
        log.s("before-start-2");
        finishWorker();
        log.start();
        Map<String, ?> records = ((IIkkDataBase) field(log, IkkLog.class, "logdb")).getAll();
        assertEquals(records.toString(), 2, records.size());
        assertTrue(records.values().contains("[before-start-1]"));
        assertTrue(records.values().contains("[before-start-2]"));
    }

    /**
     * Returns once a task posted to utils.thread has run, and fails if that takes more than 10 s.
     */
    private void finishWorker() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        utils.thread.run(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void crashRecordsKeepTheNewestAndHandOnToThePreviousHandler() throws Exception {
        // crash_log_count 2 keeps only the two newest crash records.
        writeConfig(",\"crash_log_count\":2", "");
        final List<Throwable> handedOn = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        // The handler installed before exHandler starts becomes the previous handler, so it
        // collects every crash that is passed on. The finally block restores the process-wide
        // handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        try {
            utils.exHandler.start();
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() == utils.exHandler);
            for (int i = 0; i < 3; i++) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                        new IllegalStateException("boom" + i));
                // The short sleep gives each crash record a distinct name. Sorting by name then
                // puts boom1 before boom2, and boom0 must have been removed.
                sleep(5);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        assertEquals(3, handedOn.size());
        File[] records = new File(utils.assets.getExternalFilesDir(), "crash").listFiles();
        Arrays.sort(records);
        assertEquals(2, records.length);
        assertTrue(read(records[0]).contains("boom1"));
        assertTrue(read(records[1]).contains("IllegalStateException: boom2"));
    }

    @Test
    public void assetFilesCopyRenameAndDelete() throws Exception {
        assertTrue(utils.assets.hasAsset("pelberen/launch_0.png"));
        assertFalse(utils.assets.hasAsset("pelberen/launch_1.png"));
        final List<String> done = new CopyOnWriteArrayList<>();
        IIkkCallback<String> callback = new IIkkCallback<String>() {
            @Override
            public void OnComplete(String result) {
                done.add("ok " + result);
            }

            @Override
            public void OnFail(String error) {
                done.add("fail " + error);
            }
        };
        File copy = new File(utils.assets.getExternalFilesDir(), "copy/ikk.json");
        // The copy of an existing asset must match the asset's text. A missing asset reports
        // OnFail with a file-not-found message.
        utils.assets.moveAssetTo("ikk.json", copy.getPath(), callback);
        utils.assets.moveAssetTo("missing.json", copy.getPath() + ".x", callback);
        until(() -> done.size() == 2);
        assertEquals(utils.assets.getAssetsText("ikk.json"), utils.assets.getStringFromExtern(copy.getPath()));
        assertTrue(done.toString(), done.contains("fail 文件:文件不存在"));
        assertEquals(copy, utils.assets.fullPathForFilename("copy/ikk.json"));

        // Callbacks 2 to 4 come in call order: the rename into a directory that does not exist
        // fails, the plain rename succeeds, and the delete of the parent directory reports true.
        utils.assets.renameFile(copy.getPath(), "missing/renamed.json", callback);
        utils.assets.renameFile(copy.getPath(), "renamed.json", callback);
        utils.assets.deleteFile(copy.getParent(), callback);
        until(() -> done.size() == 5);
        assertTrue(done.get(2), done.get(2).startsWith("fail "));
        assertTrue(done.get(3), done.get(3).startsWith("ok "));
        // Deleting the directory also removes the renamed file inside it.
        assertFalse(copy.getParentFile().exists());
        assertEquals("ok 删除结果：true", done.get(4));
    }

    @Test
    public void requestParamsCarryTheDeviceData() {
        HashMap<ParamKeys, String> params = new HashMap<>();
        utils.commonWraper.provideParams(params);
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, params.get(ParamKeys.DEVICENAME));
        assertEquals("android", params.get(ParamKeys.OS));
        assertEquals("2", params.get(ParamKeys.IN_TYPE));
        assertEquals("com.pelberen", params.get(ParamKeys.PACKAGE_NAME));
        // IMEI is sent as an empty string and DEVICEID carries the Android ID.
        assertEquals("", params.get(ParamKeys.IMEI));
        assertEquals(utils.device.getAndroidID(), params.get(ParamKeys.DEVICEID));
        HashMap<ParamKeys, String> install = new HashMap<>();
        utils.commonWraper.provideInstallParams(install);
        // The resolution is width, "*", height, so a 720 by 1280 screen gives "720*1280".
        assertEquals(utils.device.getScreenSize().getWidth() + "*" + utils.device.getScreenSize().getHeight(),
                install.get(ParamKeys.STAT_RESOLUTION));
        assertEquals(Build.VERSION.RELEASE, install.get(ParamKeys.STAT_RYOSVERSION));

        ApplicationInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.pelberen").applicationInfo;
        // With labelRes 0 the app name comes from nonLocalizedLabel, so setting it changes what
        // getAppName returns.
        app.labelRes = 0;
        app.nonLocalizedLabel = "Game";
        assertEquals("Game", utils.info.getAppName());
    }
}
