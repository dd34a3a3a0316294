/*
 * Opens the login screens the way the app does, through `LoginUiManager` and `start` methods, and
 * drives them with taps and typed text against a back end started per test. A blank host activity
 * launches each screen. `next` reads the intent the launcher started, builds that activity with
 * Robolectric and records its controller so `tearDown` can close it. Helpers `type` and `click`
 * idle the main looper after each action so posted work and debounced taps settle, and `await`
 * waits for toasts, dialogs or listener results. Checks cover the toasts, dialogs, countdown
 * labels, `UserSession`, the stored login type and the next started activity.
 */
package com.norvarel.open.biz.login.ui;

import static com.norvarel.TestWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.norvarel.backend.BackendServer;
import com.norvarel.backend.LoginEndpoints;
import com.norvarel.framework.core.utils.SpUtils;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.LoginApi;
import com.norvarel.open.biz.login.callback.ApiCallback;
import com.norvarel.open.biz.login.model.LoginModel;
import com.norvarel.open.biz.login.repository.ApiResponse;
import com.norvarel.open.biz.login.repository.LoginApiException;
import com.norvarel.open.biz.login.ui.activity.ConfirmResultDialog;
import com.norvarel.open.biz.login.ui.activity.GraphVerifyDialog;
import com.norvarel.open.biz.login.ui.activity.JFBindTelActivity;
import com.norvarel.open.biz.login.ui.activity.JFFindPwdActivity;
import com.norvarel.open.biz.login.ui.activity.JFLoginActivity;
import com.norvarel.open.biz.login.ui.activity.JFModifyPwdActivity;
import com.norvarel.open.biz.login.ui.base.ProgressLoginDialog;
import com.norvarel.open.biz.login.ui.widget.span.StyledStringBuilder;
import com.norvarel.open.qbase.account.UserSession;
import com.norvarel.qu.open.Const;
import com.tencent.mm.opensdk.WeChat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The login screens as the app opens them, against the stand-in sign-in back end.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * Masked on screen as "138****5678", or as "138 **** 5678" on the one-tap page.
     */
    private static final String PHONE = "13812345678";

    private Application app;
    private BackendServer server;
    private Activity host;
    /**
     * Every screen built by `next`, closed in order in `tearDown`.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // the app's start registered LoginUiImpl, the login configs and the session
        app = RuntimeEnvironment.getApplication();
        server = BackendServer.start();
        // A plain activity that only serves as the starting point; `next` reads what it launched.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // closed screens leave EventBus, so the next test's events reach only its own
        for (ActivityController<?> screen : screens) {
            // Paused, stopped and destroyed in that order, as the lifecycle requires.
            screen.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void phoneAndCodeLoginReachesTheListenerAndTheSession() {
        Object[] result = new Object[1];
        // The listener stores whatever the login hands back; a non-null value marks success.
        LoginUiManager.getInstance().startLoginWithListener(host, data -> result[0] = data);
        JFLoginActivity login = next(host, JFLoginActivity.class).get();

        // The pager page holding the "not got a code" link is the SMS login page; all fields on it
        // are found through that page.
        View page = page(login, R.id.tv_not_get_captcha);
        type(page, R.id.edt_login_phone, PHONE);
        click(page.findViewById(R.id.tv_get_captcha));
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The send button turns into a countdown label.
        assertTrue(text(page, R.id.tv_get_captcha).endsWith("s后重发"));

        // a wrong code: the screen says so, and its second button calls the customer service
        type(page, R.id.edt_login_captcha, wrong(smsCode(PHONE)));
        click(page.findViewById(R.id.btn_confirm));
        // A wrong code opens a `ConfirmResultDialog` instead of a toast.
        await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmResultDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("wrong code", text(dialog.findViewById(R.id.dcr_text_desc)));
        // The cancel button both closes the dialog and shows a toast.
        click(dialog.findViewById(R.id.du_btn_cancel));
        assertFalse(dialog.isShowing());
        assertEquals("客服", ShadowToast.getTextOfLatestToast());

        type(page, R.id.edt_login_captcha, smsCode(PHONE));
        click(page.findViewById(R.id.btn_confirm));
        // Success is seen through the listener, then through the session.
        await(() -> result[0] != null);
        UserModel user = (UserModel) result[0];
        assertEquals(user.getToken(), UserSession.getCurrentUser().getToken());
        assertEquals(PHONE, UserSession.getCurrentUser().getPhone());
        assertTrue(login.isFinishing());
        // The login method is saved in shared preferences under "key_login_type".
        assertEquals("tel_login", SpUtils.getString(app, "key_login_type", ""));
    }

    @Test
    public void findPasswordFromThePasswordPageThenLogInWithIt() {
        // Creates the account through the API so the password can be reset.
        signInBySms(PHONE);
        UserSession.setCurrentUser(UserModel.EMPTY);
        LoginUiManager.startLogin(host);
        JFLoginActivity login = next(host, JFLoginActivity.class).get();
        // The link on the SMS page moves the pager to the password page, index 1.
        click(page(login, R.id.tv_not_get_captcha).findViewById(R.id.tv_to_pwd_login));
        View page = page(login, R.id.tv_find_pwd);
        assertEquals(1, ((ViewPager) login.findViewById(R.id.login_view_pager)).getCurrentItem());
        click(page.findViewById(R.id.tv_find_pwd));
        // The find-password screen is started by the login screen, not by the host.
        JFFindPwdActivity find = next(login, JFFindPwdActivity.class).get();

        // an empty phone field: the screen says so
        click(find.findViewById(R.id.btn_confirm));
        // Checked on the screen before any request: a toast and nothing sent.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

        type(find, R.id.edt_login_phone, PHONE);
        click(find.findViewById(R.id.tv_get_captcha));
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(text(find, R.id.tv_get_captcha).endsWith("s后重发"));
        type(find, R.id.edt_find_new_pwd, "secret1");
        type(find, R.id.edt_find_captcha, wrong(smsCode(PHONE)));
        click(find.findViewById(R.id.btn_confirm));
        // The back end's message is shown as a toast, and the code field is emptied.
        await(() -> "wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(find, R.id.edt_find_captcha));

        type(find, R.id.edt_find_captcha, smsCode(PHONE));
        click(find.findViewById(R.id.btn_confirm));
        // A successful reset also logs the user in.
        await(find::isFinishing);
        assertEquals(PHONE, UserSession.getCurrentUser().getPhone());

        // the new password opens the account on the password page
        UserSession.setCurrentUser(UserModel.EMPTY);
        // The login screen is still alive behind the finished reset screen, so its password page
        // can be used directly.
        type(page, R.id.edt_login_phone, PHONE);
        type(page, R.id.edt_login_pwd, "secret1");
        click(page.findViewById(R.id.btn_confirm));
        await(login::isFinishing);
        assertEquals(PHONE, UserSession.getCurrentUser().getPhone());
        // the game opens for this player
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(shadowOf(login).getNextStartedActivity().getStringExtra(Const.WEBVIEW_URL)
                .contains("uid=" + UserSession.getUserId() + "&"));
    }

    @Test
    public void oneTapAndWechatLogin() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("46001");
        shadowOf(telephony).setLine1Number(PHONE);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The same SIM setup and permission as the API test, so the one-tap page has a number to
        // show.
        LoginApi.getInstance().initPhoneInfo(app);

        LoginUiManager.startLogin(host);
        JFLoginActivity login = next(host, JFLoginActivity.class).get();
        ((ViewPager) login.findViewById(R.id.login_view_pager)).setCurrentItem(2);
        View page = page(login, R.id.tv_cmcc_login);
        assertEquals("138 **** 5678", text(page, R.id.tv_phone));
        click(page.findViewById(R.id.tv_cmcc_login));
        await(login::isFinishing);
        assertEquals(PHONE, UserSession.getCurrentUser().getPhone());

        // WeChat's consent comes back to the login screen with its code
        UserSession.setCurrentUser(UserModel.EMPTY);
        Object[] result = new Object[1];
        LoginUiManager.getInstance().startLoginWithListener(host, data -> result[0] = data);
        ActivityController<JFLoginActivity> wechat = next(host, JFLoginActivity.class);
        // `newIntent` delivers the code to the already-running screen, the way a return from
        // WeChat would.
        wechat.newIntent(new Intent(app, JFLoginActivity.class)
                .putExtra("wechat_code", LoginEndpoints.wxConsent("wx-open-1", "Ann")));
        await(() -> result[0] != null);
        assertEquals("Ann", UserSession.getCurrentUser().getNickname());
        assertEquals("wechat_login", SpUtils.getString(app, "key_login_type", ""));

        // with no code the WeChat button asks WeChat: a cancel is shown, a consent signs a new user in
        UserSession.setCurrentUser(UserModel.EMPTY);
        // Sets the user and the answer the WeChat SDK gives when the button asks it.
        WeChat.setUser("wx-open-3", "Cy");
        WeChat.setChoice(WeChat.ERR_USER_CANCEL);
        LoginUiManager.startLogin(host);
        login = next(host, JFLoginActivity.class).get();
        ((ViewPager) login.findViewById(R.id.login_view_pager)).setCurrentItem(3);
        View button = login.findViewById(R.id.tv_wechat_login);
        click(button);
        await(() -> "你已取消微信授权".equals(ShadowToast.getTextOfLatestToast()));
        WeChat.setChoice(WeChat.ERR_OK);
        // The same button asked again, now with consent, signs in a user not seen before.
        click(button);
        await(login::isFinishing);
        assertEquals("Cy", UserSession.getCurrentUser().getNickname());
        assertTrue(UserSession.getCurrentUser().isNewUser());
    }

    @Test
    public void bindPhoneWithTheFourCodeBoxesAndAResend() {
        ApiResult<ApiResponse<LoginModel>> wx = new ApiResult<>();
        // Logs in by WeChat first; binding needs a signed-in user without a phone.
        LoginApi.getInstance().wxLogin(app, LoginEndpoints.wxConsent("wx-open-2", "Bo"), wx);
        await(() -> wx.done);
        Object[] result = new Object[1];
        LoginUiManager.getInstance().startBindTel(host, data -> result[0] = data);
        JFBindTelActivity bind = next(host, JFBindTelActivity.class).get();

        // `type` casts to `TextView`, so this id must resolve to one.
        type(bind, R.id.ll_phone, PHONE);
        click(bind.findViewById(R.id.tv_get_captcha));
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(text(bind, R.id.tv_has_send_captcha).contains(PHONE));
        assertTrue(text(bind, R.id.tv_count_down).matches("收不到验证码？\\d+s后重新发送"));
        // Kept so the resend can be shown to deliver a new message.
        String first = LoginEndpoints.lastSms(PHONE);

        // Moving the clock 60 s on and idling lets the countdown run out, and the label turns into
        // the resend link.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        ShadowLooper.idleMainLooper();
        assertEquals("重新发送", text(bind, R.id.tv_count_down));
        // Without the reset, the earlier sent toast would satisfy the await below at once.
        ShadowToast.reset();
        click(bind.findViewById(R.id.tv_count_down));
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(first.equals(LoginEndpoints.lastSms(PHONE)));

        String code = smsCode(PHONE);
        int[] boxes = {R.id.edt_input_1, R.id.edt_input_2, R.id.edt_input_3, R.id.edt_input_4};
        // One digit per box; the bind is sent once the fourth box is filled, with no button tap.
        for (int i = 0; i < 4; i++) {
            type(bind, boxes[i], code.substring(i, i + 1));
        }
        await(() -> result[0] != null);
        assertTrue(bind.isFinishing());
        assertEquals(PHONE, UserSession.getCurrentUser().getPhone());
        assertTrue(UserSession.getCurrentUser().isPhoneBound());
    }

    @Test
    public void modifyPasswordThroughTheImageCodeAfter40171() throws Exception {
        // Sign-in sends one code and the next line a second, so the tap below is the third request
        // and gets 40171.
        signInBySms(PHONE);
        sendSms(PHONE);
        JFModifyPwdActivity.start(host);
        JFModifyPwdActivity modify = next(host, JFModifyPwdActivity.class).get();
        assertEquals("138****5678", text(modify, R.id.tv_modify_pwd_tel));

        // a refusal other than 40171 is shown, with no image code asked
        Constructor<?> sent = Class.forName(JFModifyPwdActivity.class.getPackage().getName() + ".ModifyPwdSendCodeCallback")
                .getDeclaredConstructor(JFModifyPwdActivity.class, String.class);
        sent.setAccessible(true);
        ((ApiCallback<?>) sent.newInstance(modify, PHONE)).onFailed(new LoginApiException(40001, "bad phone number"));
        assertEquals("bad phone number", ShadowToast.getTextOfLatestToast());
        // Only 40171 leads to the image dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // the third code to this phone needs the image code first
        click(modify.findViewById(R.id.tv_modify_pwd_get_captcha));
        await(() -> ShadowDialog.getLatestDialog() instanceof GraphVerifyDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Waits until the back end has drawn an image and the dialog shows it.
        await(() -> imageCode() != null && ((android.widget.ImageView) dialog.findViewById(R.id.iv_code)).getDrawable() != null);
        // Filling the image-code field sends the SMS request with no extra tap.
        type(dialog.findViewById(R.id.rpv_normal), imageCode());
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        assertTrue(text(modify, R.id.tv_modify_pwd_get_captcha).endsWith("s后重发"));
        // the page opened again resumes the resend countdown from the stored send time
        JFModifyPwdActivity.start(host);
        assertTrue(text(next(host, JFModifyPwdActivity.class).get(), R.id.tv_modify_pwd_get_captcha).endsWith("s后重发"));

        // The token before the change; a new one is expected afterwards.
        String token = UserSession.getCurrentUser().getToken();
        type(modify, R.id.et_modify_pwd_sms_captcha, smsCode(PHONE));
        type(modify, R.id.edt_modify_pwd, "secret2");
        click(modify.findViewById(R.id.btn_login));
        await(modify::isFinishing);
        assertFalse(token.equals(UserSession.getCurrentUser().getToken()));
    }

    @Test
    public void progressDialogCancelAndStyledTextRange() {
        boolean[] cancelled = new boolean[1];
        // The listener runs only once the looper is idled after `cancel`.
        ProgressLoginDialog.showProgress(host, "", "...", true, true, d -> cancelled[0] = true).cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(cancelled[0]);
        // The end index is exclusive: start 1 and end 3 of "abcd" give "bc".
        assertEquals("bc", new StyledStringBuilder().append("abcd", 1, 3).toString());
    }

    /**
     * Marks only that the call finished, whatever the outcome; the tests check results through
     * `UserSession` instead.
     */
    static class ApiResult<T> implements ApiCallback<T> {
        volatile boolean done;

        @Override
        public void onSuccess(T result) {
            done = true;
        }

        @Override
        public void onFailed(Throwable error) {
            done = true;
        }

        @Override
        public void onCancel() {
            done = true;
        }
    }

    private void sendSms(String phone) {
        ApiResult<Object> sent = new ApiResult<>();
        // Type 7, the same send used before SMS login in the API test.
        LoginApi.getInstance().requestSmsCaptcha(app, phone, 7, "", 0, sent);
        await(() -> sent.done);
    }

    private void signInBySms(String phone) {
        sendSms(phone);
        ApiResult<Object> login = new ApiResult<>();
        LoginApi.getInstance().loginBySmsCode(app, phone, smsCode(phone), login);
        await(() -> login.done);
        // Fails at once if the login did not put this phone in the session.
        assertEquals(phone, UserSession.getCurrentUser().getPhone());
    }

    /**
     * The activity the given one started, created and shown.
     */
    private <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Consumes the intent, so each call takes the next activity started from `from`.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the same intent so its extras reach the screen; `setup` runs create, start
        // and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * The login pager's page that holds this view.
     */
    private static View page(Activity activity, int id) {
        View view = activity.findViewById(id);
        ViewParent parent = view.getParent();
        // Climbs until the parent is the pager and returns the pager's direct child. The view must
        // sit inside a `ViewPager`; otherwise the walk runs off the top of the tree.
        while (!(parent instanceof ViewPager)) {
            view = (View) parent;
            parent = view.getParent();
        }
        return view;
    }

    private static void type(Activity activity, int id, String text) {
        type(activity.findViewById(id), text);
    }

    private static void type(View parent, int id, String text) {
        type(parent.findViewById(id), text);
    }

    private static void type(View field, String text) {
        ((TextView) field).setText(text);
        // Idling lets work posted by text watchers run, such as auto-submitting the last code box.
        ShadowLooper.idleMainLooper();
    }

    /**
     * A tap, well after the one before (the screens drop double taps).
     */
    private static void click(View view) {
        // Moves the clock 600 ms first so the tap is not dropped as a double tap. `performClick`
        // is true only when a click listener is set.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * The code in the last SMS the phone got.
     */
    private static String smsCode(String phone) {
        Matcher m = Pattern.compile("\\d{4}").matcher(LoginEndpoints.lastSms(phone));
        assertTrue(m.find());
        return m.group();
    }

    private static String wrong(String code) {
        return code.equals("0000") ? "1111" : "0000";
    }

    /**
     * The digits of the image the back end drew last, as the user reads them off the picture.
     */
    @SuppressWarnings("unchecked")
    private static String imageCode() {
        try {
            Field field = LoginEndpoints.class.getDeclaredField("images");
            field.setAccessible(true);
            synchronized (LoginEndpoints.class) {
                Map<Integer, String> images = (Map<Integer, String>) field.get(null);
                // Returns the entry with the largest key, taken as the latest image, or `null`
                // before any image is drawn. The map is read under the `LoginEndpoints` class
                // lock.
                return images.isEmpty() ? null : images.get(Collections.max(images.keySet()));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
