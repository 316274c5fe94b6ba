/*
 * Drives the SDK's screens in Robolectric: the login and register forms, the saved-user drop-down,
 * the loading dialogs and tips, the floating toolbar forms and the launch activity. Each test
 * starts the SDK through startIkk from SdkTestBase. It then reads the latest dialog or popup from
 * Robolectric's shadows and finds views by resource name through utils.assets.getID. Fake time is
 * moved on with settle, so that timers the SDK posts to the main looper fire. The private helpers
 * add a depth-first view search, hand-built touch events and the x position of the latest popup's
 * window.
 */
package com.pelberen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelberen.constants.ToolBarPos;
import com.pelberen.example.ExampleActivity;
import com.pelberen.local.IkkLocalProxy;
import com.pelberen.local.views.AcountLoginView;
import com.pelberen.local.views.AcountRegisterView;
import com.pelberen.local.views.FloatView;
import com.pelberen.local.views.FloatView3;
import com.pelberen.local.views.FloatView4;
import com.pelberen.local.views.PhoneLoginView;
import com.pelberen.local.views.PhoneRegisterView;
import com.pelberen.third.TitanicTextView;
import com.pelberen.utils.wrapers.UserWraper;
import com.pelberen.view.IkkLaunchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Every screen opens from the SDK's own calls, with its resources (issue 3). */
public class ScreensTest extends SdkTestBase {

    @Test
    public void theFourFormsOpenAndSwitchFromTheirLinks() {
        // startIkk waits for INIT_SUCCESS, so the facade has a host activity before showLogin
        // opens its dialog.
        startIkk();
        Ikk.getInstance().showLogin();
        // dialog() is read again after every click because it returns the latest shown dialog,
        // whether the link swapped that dialog's content or opened a new one.
        assertTrue(content(dialog()) instanceof AcountLoginView);
        click(dialog(), "tv_phone_login");
        assertTrue(content(dialog()) instanceof PhoneLoginView);
        click(dialog(), "tv_acount_register");
        assertTrue(content(dialog()) instanceof AcountRegisterView);
        click(dialog(), "tv_phone_register");
        assertTrue(content(dialog()) instanceof PhoneRegisterView);
        click(dialog(), "tv_acount_have");
        // The "tv_acount_have" link on the phone register form leads to the phone login form, not
        // the account login form.
        assertTrue(content(dialog()) instanceof PhoneLoginView);
        assertEquals("获取验证码", ((TextView) view(dialog(), "tv_acount_code")).getText().toString());
    }

    @Test
    public void aFormSentWithAnEmptyFieldShowsItsTipAndSendsNothing() {
        startIkk();
        // The stats count is taken before any submit, so the last assertion proves that none of
        // the three refused submits reached the server.
        int sent = server.stats().size();
        Ikk.getInstance().showLogin();
        click(dialog(), "btn_submit_immed");
        // assertToast polls, so a toast that is posted later still matches within the wait.
        assertToast("用户名或密码不能为空");
        click(dialog(), "tv_phone_login");
        click(dialog(), "btn_submit_immed");
        assertToast("请输入正确的手机号");
        // Once the phone number passes its check, the next refusal can only come from the empty
        // code field.
        type(dialog(), "et_acount_input", "13800138000");
        click(dialog(), "btn_submit_immed");
        assertToast("请输入验证码");
        assertTrue(content(dialog()) instanceof PhoneLoginView);
        assertEquals(sent, server.stats().size());
    }

    @Test
    public void savedUsersDropDownDeletesAndPasswordLockToggles() throws Exception {
        startIkk();
        // The empty second argument adds no sections; only the user-list cache key joins the
        // config.
        writeConfig(",\"cache_key_userlist\":\"saved_users\"", "");
        utils.userWraper.setUser("player01", "secret01");
        utils.userWraper.setUser("player02", "secret02");
        // Nulling _userList means the list the form shows cannot come from what that field held
        // after the two setUser calls.
        setField(utils.userWraper, UserWraper.class, "_userList", null);
        Ikk.getInstance().showLogin();
        Dialog form = dialog();
        // The user saved last, player02, fills both fields.
        assertEquals("player02", ((EditText) view(form, "et_acount_input")).getText().toString());
        assertEquals("secret02", ((EditText) view(form, "et_pass_input")).getText().toString());

        click(form, "iv_acount_drop");
        PopupWindow drop = latestPopup();
        assertTrue(drop.isShowing());
        ListView list = (ListView) drop.getContentView().findViewById(utils.assets.getID("lv_acount_list"));
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is built straight from the adapter, and its second child is clicked as the delete
        // control. The count drops from 2 to 1, player01 is left and player02's password reads as
        // "", so row 0 held the newest user.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        row.getChildAt(1).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("player01", utils.userWraper.getUserList().get(0));
        assertEquals("", utils.userWraper.getPWD("player02"));

        EditText password = view(form, "et_pass_input");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Each click on the lock flips the masking, so two clicks bring the password
        // transformation back.
        click(form, "iv_pass_lock");
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(form, "iv_pass_lock");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void loadingViewsAndTipsShowAndGo() throws Exception {
        startIkk();
        IkkLocalProxy proxy = localProxy();
        proxy.showLogining();
        settle(600);
        // Only the prefix is checked, since the text after it may vary with elapsed time.
        assertTrue(((TextView) view(dialog(), "tv_acount_space")).getText().toString().startsWith("正在登录"));
        proxy.hideLogining();
        assertFalse(dialog().isShowing());

        utils.tips.showLoadingDialog("正在支付");
        settle(900);
        assertTrue(((TextView) view(dialog(), "message")).getText().toString().startsWith("正在支付"));
        utils.tips.hideLoadingDialog();
        assertFalse(dialog().isShowing());
        // A null message makes the dialog show its default text.
        utils.tips.showLoadingDialog(null);
        settle(900);
        assertTrue(((TextView) view(dialog(), "message")).getText().toString().startsWith("正在查询订单"));
        utils.tips.hideLoadingDialog();
        utils.tips.showLoadingDialog("正在支付");
        settle(900);
        TextView message = view(dialog(), "message");
        // The text is read right after cancel, and 1700 ms later it must be unchanged, so whatever
        // updates the message stops once the dialog is cancelled.
        dialog().cancel();
        String shown = message.getText().toString();
        settle(1700);
        assertEquals(shown, message.getText().toString());

        utils.tips.showLoading("支付中");
        Dialog loading = dialog();
        TitanicTextView titanic = find(loading.getWindow().getDecorView(), TitanicTextView.class);
        assertEquals("支付中", titanic.getText().toString());
        assertTrue(loading.isShowing());
        // Without hideLoading, this dialog closes by itself within 5500 ms of fake time.
        settle(5500);
        assertFalse(loading.isShowing());
        utils.tips.showLoading("支付中");
        Dialog again = dialog();
        assertTrue(again.isShowing());
        utils.tips.hideLoading("支付中");
        // hideLoading does not close the dialog at once, so until polls for it.
        until(() -> !again.isShowing());
        assertFalse(again.isShowing());

        utils.tips.showKKTip("账号截图已保存到相册");
        // The tip popup appears after a short delay and is gone within 3100 ms more.
        settle(100);
        PopupWindow tip = latestPopup();
        assertEquals("账号截图已保存到相册", ((TextView) tip.getContentView()).getText().toString());
        settle(3100);
        assertFalse(tip.isShowing());

        // Null button arguments still give a shown AlertDialog.
        utils.tips.showDialog(activity, "提示", "内容", null, null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * Returns root itself when it has the type, or else the first match in depth-first child
     * order, or null. A root that is not a ViewGroup fails the loop condition at once.
     */
    private static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            V found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y, long downTime) {
        // The event time is the current uptime, and the caller's downTime is shared by DOWN, MOVE
        // and UP, so the events form one gesture; meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Where the latest popup stands against the window of the view it drops from. */
    private int popupX() {
        // The sign of x shows to which side of the toolbar the menu opened.
        return ((WindowManager.LayoutParams) latestPopup().getContentView().getRootView().getLayoutParams()).x;
    }

    @Test
    public void toolbarShowsOpensItsMenuAndHides() throws Exception {
        startIkk();
        Ikk.getInstance().showToolBar(ToolBarPos.ToolBarMidLeft);
        settle(100);
        // The proxy keeps its toolbar in the private field fv, which is read and cast to
        // FloatView3 here.
        FloatView3 toolbar = (FloatView3) field(localProxy(), IkkLocalProxy.class, "fv");
        assertTrue(toolbar.isAttachedToWindow());
        View button = toolbar.findViewById(utils.assets.getID("ib_content_float"));
        long down = SystemClock.uptimeMillis();
        // DOWN and UP at the same point, with no move between them, count as a tap that opens the
        // menu popup.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10, down);
        touch(button, MotionEvent.ACTION_UP, 10, 10, down);
        PopupWindow menu = latestPopup();
        assertTrue(menu.isShowing());
        assertNotNull(menu.getContentView().findViewById(utils.assets.getID("btn_help")));
        Ikk.getInstance().hideToolBar();
        // Hiding leaves the same view attached but INVISIBLE, and showing it again makes that view
        // VISIBLE.
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
        Ikk.getInstance().showToolBar(ToolBarPos.ToolBarMidLeft);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    @Test
    public void theOtherToolbarFormsFollowTheFingerAndOpenTheirMenuTowardsTheMiddle() throws Exception {
        startIkk();
        FloatView4 toolbar4 = new FloatView4(activity, localProxy());
        long down = SystemClock.uptimeMillis();
        touch(toolbar4, MotionEvent.ACTION_DOWN, 10, 10, down);
        touch(toolbar4, MotionEvent.ACTION_UP, 10, 10, down);
        assertTrue(latestPopup().isShowing());
        // At its starting place the toolbar opens its menu with a positive x.
        assertTrue(popupX() > 0);
        latestPopup().dismiss();
        touch(toolbar4, MotionEvent.ACTION_DOWN, 10, 10, down);
        // A drag from (10,10) to (300,400) keeps the finger's offset inside the view: x = 300 - 10
        // = 290.
        touch(toolbar4, MotionEvent.ACTION_MOVE, 300, 400, down);
        touch(toolbar4, MotionEvent.ACTION_UP, 300, 400, down);
        assertEquals(290, ((WindowManager.LayoutParams) toolbar4.getLayoutParams()).x);
        settle(100);
        down = SystemClock.uptimeMillis();
        touch(toolbar4, MotionEvent.ACTION_DOWN, 10, 10, down);
        touch(toolbar4, MotionEvent.ACTION_UP, 10, 10, down);
        // From x 290 the menu opens with a negative x, the opposite side from the first tap.
        assertTrue(popupX() < 0);

        FloatView toolbar = new FloatView(activity, localProxy());
        View button = toolbar.findViewById(utils.assets.getID("ib_content_float"));
        // FloatView moves on MOVE alone, before any UP. From (10,10) to (100,200), x becomes 100 -
        // 10 = 90, while y ends at 220.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10, down);
        touch(button, MotionEvent.ACTION_MOVE, 100, 200, down);
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) toolbar.getLayoutParams();
        assertEquals(90, window.x);
        assertEquals(220, window.y);
    }

    @Test
    public void launchViewShowsItsFramesThenStartsTheGame() {
        // The ACTION_MAIN intent starts the activity the way a launcher does.
        IkkLaunchView launch = Robolectric.buildActivity(IkkLaunchView.class, new Intent(Intent.ACTION_MAIN))
                .setup().get();
        ImageView frame = (ImageView) ((ViewGroup) launch.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, ((AnimationDrawable) frame.getDrawable()).getNumberOfFrames());
        Intent next = null;
        // Polls for up to 50 × 100 ms = 5 s of fake time for the activity the launch view starts.
        for (int i = 0; i < 50 && next == null; i++) {
            settle(100);
            next = shadowOf(launch).getNextStartedActivity();
        }
        assertEquals(ExampleActivity.class.getName(), next.getComponent().getClassName());
        settle(100);
        // Once it has started the game activity, the launch view finishes itself.
        assertTrue(launch.isFinishing());
    }
}
