/*
 * Drives the login API end to end against a local back end that `BackendServer.start()` opens
 * before each test and that is stopped after it. Each test makes real calls through the `LoginApi`
 * singleton and waits on a `Result` callback that polls the main looper. It then checks both the
 * response and the shared `UserSession`. The flows covered are one-tap login by SIM, SMS-code
 * login, password reset then password login, and WeChat login with phone binding and logout. The
 * SMS codes come from `LoginEndpoints.lastSms`.
 */
package com.norvarel.open.biz.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.norvarel.backend.BackendServer;
import com.norvarel.backend.LoginEndpoints;
import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.game.words.account.LoginConfigImpl;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.callback.ApiCallback;
import com.norvarel.open.biz.login.callback.LoginErrorException;
import com.norvarel.open.biz.login.config.SdkLoginConfig;
import com.norvarel.open.biz.login.fastlogin.FastLoginManager;
import com.norvarel.open.biz.login.model.LoginModel;
import com.norvarel.open.biz.login.model.SmsCaptchaModel;
import com.norvarel.open.biz.login.repository.ApiResponse;
import com.norvarel.open.biz.login.repository.LoginApiException;
import com.norvarel.open.qbase.account.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Robolectric supplies the application, `TelephonyManager` and looper shadows that these tests set
 * up and drive.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginApiTest {

    /**
     * Masked forms of this number are asserted below as "138****5678": the first three and last
     * four digits stay visible.
     */
    private static final String PHONE = "13812345678";

    private Application app;
    private BackendServer server;
    /**
     * A singleton, so the same instance and its state carry across tests; `setUp` calls `init` on
     * it again each time.
     */
    private final LoginApi api = LoginApi.getInstance();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        App.setApplicationContext(app);
        UserSession.init(app);
        // Registered before `init` so the login API can find its config through `ServiceManager`.
        ServiceManager.register(SdkLoginConfig.class, new LoginConfigImpl());
        server = BackendServer.start();
        api.init(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Records the outcome of one async call. Its fields are volatile because the callback may run
     * on a thread other than the test's.
     */
    static class Result<T> implements ApiCallback<T> {
        volatile T value;
        volatile Throwable error;
        volatile boolean done;

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onFailed(Throwable e) {
            error = e;
            done = true;
        }

        @Override
        public void onCancel() {
            done = true;
        }

        /**
         * Polls for up to 10 s, idling the main looper each round so callbacks posted there run. A
         * timeout fails on the `done` assertion. Returns `null` after a failure or a cancel.
         */
        T await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertTrue(done);
            return value;
        }

        /**
         * Only for calls expected to fail with `LoginApiException`: after a success, `error` is
         * null and reading `code` throws `NullPointerException`; any other error type throws
         * `ClassCastException`.
         */
        int code() throws InterruptedException {
            await();
            return ((LoginApiException) error).code;
        }
    }

    /** The code in the last SMS the phone got. */
    private static String smsCode(String phone) {
        // Takes the first run of four digits, so a message holding "4821" yields "4821".
        Matcher m = Pattern.compile("\\d{4}").matcher(LoginEndpoints.lastSms(phone));
        assertTrue(m.find());
        return m.group();
    }

    /**
     * Returns the `captchaId` of the send, which `resetPassword` needs alongside the code.
     */
    private int sendSms(String phone, int type) throws InterruptedException {
        Result<ApiResponse<SmsCaptchaModel>> sent = new Result<>();
        api.requestSmsCaptcha(app, phone, type, "", 0, sent);
        return sent.await().data.captchaId;
    }

    /**
     * Sets the operator and line number that `initPhoneInfo` and `fetchMobile` read from the
     * shadowed telephony service.
     */
    private void simCard(String operator, String number) {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator(operator);
        shadowOf(telephony).setLine1Number(number);
    }

    @Test
    public void oneTapLoginThroughEitherCarrierThenFetchUserByDevice() throws Exception {
        simCard("46001", PHONE);
        Result<ApiResponse<UserModel>> denied = new Result<>();
        api.login(app, denied);
        denied.await();
        assertTrue(denied.error instanceof LoginErrorException); // no READ_PHONE_STATE yet

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Must run after the grant: the phone info is read here and not at login time.
        api.initPhoneInfo(app);
        assertTrue(FastLoginManager.getInstance().hasMobile());
        assertEquals("138****5678", FastLoginManager.getInstance().getMobile());
        // The test expects operator 46001 to map to "cucc" and, further down, 46000 to "cmcc".
        assertEquals("cucc", FastLoginManager.getInstance().getOperatorType());

        Result<ApiResponse<UserModel>> login = new Result<>();
        api.login(app, login);
        UserModel user = login.await().data;
        assertEquals(PHONE, user.getPhone());
        // A successful login also stores the user in `UserSession`.
        assertEquals(user.getToken(), UserSession.getCurrentUser().getToken());

        // China Mobile SIM: the CMCC SDK answers; a token for another number shown is refused
        simCard("46000", "13900001111");
        // An array, because the lambda cannot assign to a local; the asserts follow with no wait,
        // so the callback is expected to fire before `fetchMobile` returns.
        String[] fetched = new String[2];
        ((FastLoginManager) FastLoginManager.getInstance()).fetchMobile(app, (operator, code, msg, mobile) -> {
            fetched[0] = operator;
            fetched[1] = code + " " + mobile;
        });
        assertEquals("cmcc", fetched[0]);
        assertEquals("0 139****1111", fetched[1]);
        Result<ApiResponse<UserModel>> wrongPhone = new Result<>();
        // The number fetched is now "139****1111", so logging in with the first SIM's masked
        // number is refused with 40201.
        api.login(app, "138****5678", wrongPhone);
        assertEquals(40201, wrongPhone.code());

        Result<ApiResponse<UserModel>> fetch = new Result<>();
        // Takes no phone or token, yet returns the earlier user's token.
        api.fetchUser(app, fetch);
        assertEquals(user.getToken(), fetch.await().data.getToken());
    }

    @Test
    public void smsCodeLoginChecksTheCode() throws Exception {
        sendSms(PHONE, 7);
        String code = smsCode(PHONE);
        Result<ApiResponse<UserModel>> wrong = new Result<>();
        // `wrong` is always a four-digit code that differs from the real one.
        api.loginBySmsCode(app, PHONE, code.equals("0000") ? "1111" : "0000", wrong);
        assertEquals(40501, wrong.code());
        // A failed login leaves the session logged out.
        assertFalse(UserSession.isLoggedIn());

        Result<ApiResponse<UserModel>> login = new Result<>();
        api.loginBySmsCode(app, PHONE, code, login);
        // The first login for this phone creates the account.
        assertTrue(login.await().data.isNewUser());
        assertEquals(PHONE, UserSession.getCurrentUser().getPhone());

        Result<ApiResponse<UserModel>> again = new Result<>();
        api.loginBySmsCode(app, PHONE, code, again);
        assertEquals(40502, again.code()); // used

        // After the send at the start of the test, this one is the second for the phone; the next
        // request is then answered with 40171.
        sendSms(PHONE, 7);
        Result<ApiResponse<SmsCaptchaModel>> third = new Result<>();
        api.requestSmsCaptcha(app, PHONE, 7, "", 0, third);
        assertEquals(40171, third.code()); // image code needed
    }

    @Test
    public void resetPasswordThenLoginByPassword() throws Exception {
        // Creates the account by SMS login first, so there is a user whose password can be set.
        sendSms(PHONE, 7);
        Result<ApiResponse<UserModel>> signUp = new Result<>();
        api.loginBySmsCode(app, PHONE, smsCode(PHONE), signUp);
        signUp.await();
        // Type 2 here, against type 7 for SMS login; the returned id goes into `resetPassword`.
        int captchaId = sendSms(PHONE, 2);
        Result<ApiResponse> reset = new Result<>();
        api.resetPassword(app, PHONE, "secret1", null, smsCode(PHONE), captchaId, reset);
        reset.await();
        assertNull(reset.error);
        // Clears the session so the password login below starts logged out.
        UserSession.setCurrentUser(UserModel.EMPTY);

        Result<ApiResponse<UserModel>> wrong = new Result<>();
        api.loginByPassword(app, PHONE, "secret2", wrong);
        // 40101 is what the back end returns here for a password that does not match the one set
        // by the reset.
        assertEquals(40101, wrong.code());
        Result<ApiResponse<UserModel>> login = new Result<>();
        api.loginByPassword(app, PHONE, "secret1", login);
        assertEquals(PHONE, login.await().data.getPhone());
        assertTrue(UserSession.isLoggedIn());
    }

    @Test
    public void wechatLoginBindPhoneUserInfoAndLogout() throws Exception {
        Result<ApiResponse<LoginModel>> wx = new Result<>();
        // `wxConsent` produces the code that WeChat would hand back after the user agrees.
        api.wxLogin(app, LoginEndpoints.wxConsent("wx-open-1", "Ann"), wx);
        String token = wx.await().data.getUser().getToken();
        assertEquals(token, UserSession.getCurrentUser().getToken());
        Result<ApiResponse<LoginModel>> auth = new Result<>();
        api.requestWxAuth(app, auth);
        assertEquals("wx-open-1", auth.await().data.getWxUser().getOpenId());

        // Type 6 is the send used before binding a phone.
        sendSms(PHONE, 6);
        Result<ApiResponse> bind = new Result<>();
        api.bindTelephone(app, token, PHONE, 0, smsCode(PHONE), bind);
        bind.await();
        assertNull(bind.error);
        Result<ApiResponse<UserModel>> info = new Result<>();
        api.getUserInfo(app, token, info);
        UserModel user = info.await().data;
        assertTrue(user.isPhoneBound());
        assertEquals(PHONE, user.getPhone());

        Result<ApiResponse> logout = new Result<>();
        api.logout(app, token, logout);
        logout.await();
        // Logout clears the session locally.
        assertFalse(UserSession.isLoggedIn());
        Result<ApiResponse<UserModel>> stale = new Result<>();
        api.getUserInfo(app, token, stale);
        // The token used before logout is refused afterwards with -126.
        assertEquals(-126, stale.code());
    }
}
