/*
 * Each test starts the SDK, either directly through startIkk or through ExampleActivity and
 * CSMasterSDK. It then drives the login and register dialogs by view name and waits on the codes
 * that the local server's answers produce. Results are read from codes, from what userWraper
 * stored, from the local database, and from toasts and popups. So a test checks both what the game
 * is told and what is left on the device.
 */
package com.pelberen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.lib.csmaster.sdk.CSMasterSDK;
import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.RetCode;
import com.pelberen.example.ExampleActivity;
import com.pelberen.inter.managers.IIkkDataBase;
import com.pelberen.local.views.AcountLoginView;
import com.pelberen.local.views.AcountRegisterView;
import com.pelberen.local.views.FloatView3;
import com.pelberen.local.IkkLocalProxy;
import com.pelberen.utils.managers.IkkLog;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Jobs 3 to 9 and 20: accounts end to end against the server stand-in. */
public class AccountTest extends SdkTestBase {

    /** What the CSMaster host SDK hands the game. */
    public static class HostCallBack<T> implements CSMasterCallBack<T> {
        /**
         * Both outcomes append, so the size counts every callback. The copy-on-write list lets
         * callbacks arrive on another thread while the test reads it.
         */
        final List<Object> results = new CopyOnWriteArrayList<>();

        @Override
        public void onSuccess(T result) {
            results.add(result);
        }

        @Override
        public void onFailed(CSMasterErrorInfo errorInfo) {
            results.add(errorInfo);
        }
    }

    private static String newPhone() {
        // 139 plus eight zero-padded random digits: a random 0.00123 gives 13900123000. Repeated
        // runs therefore rarely reuse a number.
        return "139" + String.format("%08d", (long) (Math.random() * 100000000));
    }

    /**
     * Pairs alternate key then value; an odd count or a wrong type throws.
     */
    private HashMap<ParamKeys, String> params(Object... pairs) {
        HashMap<ParamKeys, String> info = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            info.put((ParamKeys) pairs[i], (String) pairs[i + 1]);
        }
        return info;
    }

    /**
     * Clears earlier results, runs the request, then returns the info that waitFor gives for the
     * expected code.
     */
    private HashMap<ParamKeys, String> call(RetCode expected, Runnable request) {
        clearResults();
        request.run();
        return waitFor(expected);
    }

    private void waitForResult(HostCallBack<?> callBack) {
        until(() -> !callBack.results.isEmpty());
    }

    @Test
    public void accountLoginReachesTheGameThroughTheChannelAdapter() {
        // The game's onCreate starts the SDK, and the 300 ms settle comes before any login call.
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        settle(300);
        String name = createAccount();
        HostCallBack<CSMasterGotUserInfo> login = new HostCallBack<>();
        CSMasterSDK.getInstance().login(game, login);
        // The account form is already showing when login returns, before any server answer.
        assertTrue(content(dialog()) instanceof AcountLoginView);
        submitLogin(name, "pass123");
        waitForResult(login);
        assertEquals(1, login.results.size());
        // Expects one callback with a non-empty token, and the account saved first in the list
        // together with its password.
        assertFalse(((CSMasterGotUserInfo) login.results.get(0)).getToken().isEmpty());
        assertEquals(name, utils.userWraper.getUserList().get(0));
        assertEquals("pass123", utils.userWraper.getPWD(name));
    }

    @Test
    public void oneKeyRegisterPrefillsThenRegisterSavesScreenshotAndLogsIn() throws Exception {
        startIkk();
        Ikk.getInstance().showLogin();
        click(dialog(), "btn_submit_register");
        Dialog form = dialog();
        assertTrue(content(form) instanceof AcountRegisterView);
        String name = ((EditText) view(form, "et_acount_input")).getText().toString();
        // The prefilled name is KK, two letters and eight digits, as in KKab12345678, and the
        // prefilled password is six characters.
        assertTrue(name, name.matches("KK[a-zA-Z]{2}\\d{8}"));
        assertEquals(6, ((EditText) view(form, "et_pass_input")).getText().length());

        click(form, "btn_register_immed");
        HashMap<ParamKeys, String> info = waitFor(RetCode.CREATEROLE_SUCCESS);
        assertFalse(info.get(ParamKeys.UID).isEmpty());
        // Registering shows the saved-screenshot tip and leaves exactly one image in
        // Pictures/IkkDemo.
        assertEquals("账号截图已保存到相册", ((TextView) latestPopup().getContentView()).getText().toString());
        File shots = new File(utils.assets.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IkkDemo");
        assertEquals(1, shots.listFiles().length);
        assertEquals(name, utils.userWraper.getUserList().get(0));

        // The log records, which export to pages, hold neither token of this login.
        IIkkDataBase records = (IIkkDataBase) field(utils.log, IkkLog.class, "logdb");
        // Waits until the log holds the success record, so the token checks below run on a log
        // that already contains this login.
        until(() -> records.getAll().toString().contains("login success"));
        String all = records.getAll().toString();
        assertTrue(all.contains("login success"));
        assertFalse(all.contains(info.get(ParamKeys.TOKEN)));
        assertFalse(all.contains(utils.db.read(ParamKeys.MACHINE_TOKEN.toString())));
    }

    @Test
    public void wrongPasswordAndTakenNameGiveTipsAndNoSuccess() {
        startIkk();
        String name = createAccount();
        Ikk.getInstance().showLogin();
        submitLogin(name, "wrong99");
        // A wrong password gives only a tip; no LOGIN_SUCCESS is recorded.
        assertToast("账号或密码错误");
        assertFalse(codes.contains(RetCode.LOGIN_SUCCESS));

        // From the account form, the phone form is opened, and from there the account register
        // form.
        click(dialog(), "tv_phone_login");
        click(dialog(), "tv_acount_register");
        type(dialog(), "et_acount_input", name);
        type(dialog(), "et_pass_input", "other99");
        click(dialog(), "btn_register_immed");
        // Registering a name that is already taken ends in CREATEROLE_FAILED, with its own tip.
        waitFor(RetCode.CREATEROLE_FAILED);
        assertToast("该账号已被注册");
        assertFalse(codes.contains(RetCode.CREATEROLE_SUCCESS));
    }

    /**
     * Waits for the server to hold a code for the number, then 1100 ms more, so the label has
     * ticked once to 59秒.
     */
    private void requestCode(String phone) {
        type(dialog(), "et_acount_input", phone);
        click(dialog(), "tv_acount_code");
        until(() -> server.smsCode(phone) != null);
        settle(1100);
        assertEquals("59秒", ((TextView) view(dialog(), "tv_acount_code")).getText().toString());
    }

    @Test
    public void phoneLoginRefusesAWrongCodeThenLogsInWithTheSentOne() {
        startIkk();
        Ikk.getInstance().showLogin();
        click(dialog(), "tv_phone_login");
        String phone = newPhone();
        requestCode(phone);
        String code = server.smsCode(phone);
        // Picks a wrong code that can never equal the one sent.
        type(dialog(), "et_code_input", code.equals("000000") ? "000001" : "000000");
        click(dialog(), "btn_submit_immed");
        assertToast("验证码错误");
        assertFalse(codes.contains(RetCode.LOGIN_SUCCESS));

        // The same label object is held across the login so it can be read again afterwards.
        TextView countdown = view(dialog(), "tv_acount_code");
        type(dialog(), "et_code_input", code);
        click(dialog(), "btn_submit_immed");
        assertFalse(waitFor(RetCode.LOGIN_SUCCESS).get(ParamKeys.UID).isEmpty());
        // The countdown text is unchanged 2000 ms later, so the login stopped the countdown.
        String left = countdown.getText().toString();
        settle(2000);
        assertEquals(left, countdown.getText().toString());
    }

    @Test
    public void phoneRegisterReportsMobileRegSuccess() {
        startIkk();
        Ikk.getInstance().showLogin();
        click(dialog(), "tv_phone_register");
        String phone = newPhone();
        requestCode(phone);
        type(dialog(), "et_code_input", server.smsCode(phone));
        click(dialog(), "btn_register_immed");
        // A phone registration ends in MOBILE_REG_SUCCESS carrying a non-empty token.
        assertFalse(waitFor(RetCode.MOBILE_REG_SUCCESS).get(ParamKeys.TOKEN).isEmpty());
    }

    @Test
    public void storedMachineTokenLogsInNextTimeAndARefusedOneReopensTheForm() {
        startIkk();
        String uid = formLogin(createAccount()).get(ParamKeys.UID);

        clearResults();
        Ikk.getInstance().showLogin();
        // The second showLogin logs in with no form input and gives the same uid as before.
        assertEquals(uid, waitFor(RetCode.LOGIN_SUCCESS).get(ParamKeys.UID));

        // A stored machine token that the server refuses gives the auto-login tip and reopens the
        // account form.
        utils.db.write(ParamKeys.MACHINE_TOKEN.toString(), "refused");
        clearResults();
        Ikk.getInstance().showLogin();
        assertToast("自动登录失败，请重新登录");
        assertTrue(content(dialog()) instanceof AcountLoginView);
        assertFalse(codes.contains(RetCode.LOGIN_SUCCESS));
    }

    @Test
    public void logoutClearsTheSavedLoginAndTheLoadingBarSwitchesAccount() throws Exception {
        startIkk();
        formLogin(createAccount());
        assertFalse(utils.db.read(ParamKeys.MACHINE_TOKEN.toString()).isEmpty());
        Ikk.getInstance().logout();
        waitFor(RetCode.LOGOUT_SUCCESS);
        // Logout empties both the stored machine token and the uid.
        assertEquals("", utils.db.read(ParamKeys.MACHINE_TOKEN.toString()));
        assertEquals("", Ikk.getInstance().get(ParamKeys.UID));

        clearResults();
        IkkLocalProxy proxy = localProxy();
        // The loading bar's logout button also logs out, and brings the account form back.
        proxy.showLogining();
        click(dialog(), "btn_logout");
        waitFor(RetCode.LOGOUT_SUCCESS);
        assertTrue(content(dialog()) instanceof AcountLoginView);
    }

    @Test
    public void aLoginAfterTheGamesLogoutReachesItsLoginCallBackAndAToolbarSwitchTheSwitchListener()
            throws Exception {
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        settle(300);
        String name = createAccount();
        CSMasterSDK sdk = CSMasterSDK.getInstance();
        HostCallBack<CSMasterGotUserInfo> login = new HostCallBack<>(), switched = new HostCallBack<>();
        sdk.setFloatViewSwitchAccountListener(game, switched);
        sdk.login(game, login);
        submitLogin(name, "pass123");
        waitForResult(login);
        // The floating toolbar is read from the proxy's fv field.
        FloatView3 toolbar = (FloatView3) field(localProxy(), IkkLocalProxy.class, "fv");
        assertTrue(toolbar.isShown());

        HostCallBack<String> logout = new HostCallBack<>();
        sdk.logout(game, logout);
        settle(200);
        // Logout answers once within the 200 ms settle, hides the toolbar and clears the machine
        // token.
        assertEquals(1, logout.results.size());
        assertFalse(toolbar.isShown());
        assertEquals("", utils.db.read(ParamKeys.MACHINE_TOKEN.toString()));

        sdk.login(game, login);
        submitLogin(name, "pass123");
        // A login after logout reaches the same login callback, which now holds 2 results.
        until(() -> login.results.size() == 2);
        assertEquals(2, login.results.size());

        // A switch started through changeAccount reaches only the switch listener, so the login
        // count stays at 2.
        localProxy().changeAccount();
        submitLogin(name, "pass123");
        waitForResult(switched);
        assertEquals(2, login.results.size());
        assertEquals(1, switched.results.size());
    }

    @Test
    public void changePasswordAndBindPhoneGoToTheUserAddress() {
        startIkk();
        String name = createAccount(), phone = newPhone();
        // After the change, login accepts the new password.
        HashMap<ParamKeys, String> info = call(RetCode.SUCCESS, () -> utils.userWraper.changePassword(params(
                ParamKeys.USER_NAME, name, ParamKeys.PASSWORD, "pass123", ParamKeys.NEW_PASSWORD, "pass456"), recorder));
        assertTrue(info.get(ParamKeys.RESULT), info.get(ParamKeys.RESULT).contains("\"code\":0"));
        String uid = call(RetCode.LOGIN_SUCCESS, () -> utils.userWraper.login(
                account(name, "pass456"), recorder)).get(ParamKeys.UID);

        // Each code request returns a token, which goes together with the code into the call that
        // follows.
        String token = call(RetCode.MOBILEVALIDCODE_SUCCESS, () -> utils.phoneWraper.getPhoneValidCode(
                params(ParamKeys.PHONE_NUMBER, phone), recorder)).get(ParamKeys.TOKEN);
        info = call(RetCode.SUCCESS, () -> utils.userWraper.bindPhone(params(ParamKeys.USER_NAME, name,
                ParamKeys.PASSWORD, "pass456", ParamKeys.PHONE_NUMBER, phone,
                ParamKeys.PHONE_VALIDCODE, server.smsCode(phone), ParamKeys.TOKEN, token), recorder));
        assertTrue(info.get(ParamKeys.RESULT), info.get(ParamKeys.RESULT).contains("\"code\":0"));

        String token2 = call(RetCode.MOBILEVALIDCODE_SUCCESS, () -> utils.phoneWraper.getPhoneValidCode(
                params(ParamKeys.PHONE_NUMBER, phone), recorder)).get(ParamKeys.TOKEN);
        // A phone login with a fresh code returns the account's uid, so the bind tied the number
        // to that account.
        assertEquals(uid, call(RetCode.MOBILEVALID_SUCCESS, () -> utils.phoneWraper.mobileValidCode(params(
                ParamKeys.PHONE_NUMBER, phone, ParamKeys.PHONE_VALIDCODE, server.smsCode(phone), ParamKeys.TOKEN, token2),
                ParamKeys.LOGIN_TYPE_MOBILELOGIN, recorder)).get(ParamKeys.UID));
    }
}
