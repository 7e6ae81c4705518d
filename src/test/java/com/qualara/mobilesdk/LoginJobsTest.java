/*
 * Robolectric tests of the SDK's login flows (regular, fast, automatic), registration, forgotten
 * password, and the check for required SDK parameters. They use the sdk, game activity and test
 * server from SdkTestSupport. Each test calls a sdk.do* method, gets the started activity, fills
 * and clicks its views, then waits for a logged callback or checks the request the server
 * recorded. The static helpers type, click and dialogOf and the Calls listener are shared with
 * AccountJobsTest.
 */
package com.qualara.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.mbzgame.mbzgamesdk.R;
import com.qualara.mobilesdk.activity.FastLoginActivity;
import com.qualara.mobilesdk.activity.ForgotPassActivity;
import com.qualara.mobilesdk.activity.RegisterActivity;
import com.qualara.mobilesdk.activity.RegularLoginActivity;
import com.qualara.mobilesdk.model.MBZUserSession;
import com.qualara.mobilesdk.model.PaymentDataModel;
import com.qualara.mobilesdk.model.SDKLoginUI;
import com.qualara.mobilesdk.utils.CommonUtils;
import com.qualara.mobilesdk.utils.Constant;
import com.qualara.mobilesdk.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Parameter check, login (regular, fast, auto), register, forgot password; and their rules. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends SdkTestSupport {
    /**
     * JUnit makes a new instance per test, so each test starts with an empty log.
     */
    private final Calls calls = new Calls();

    @Test
    public void callsWithoutEndpointPortAppIdOrSecretShowMissingParameterAndStartNothing() {
        String missing = game.getString(R.string.error_msg_missing_sdk_parameter);
        // Kept so each round can put the valid port back.
        int port = sdk.getEndPointPort();
        // Each entry clears one required parameter: an empty IP, port 0, a null app id, or an
        // empty secret.
        Runnable[] unset = {() -> sdk.setEndPointIP(""), () -> sdk.setEndPointPort(0),
                () -> sdk.setAppID(null), () -> sdk.setAppSecret("")};
        // All thirteen public do* calls, including those that take no listener.
        Runnable[] doCalls = {
                () -> sdk.doLogin(game, SDKLoginUI.Regular.ordinal(), calls),
                () -> sdk.doRegister(game, calls),
                () -> sdk.doForgotPassEmail(game, calls),
                () -> sdk.doPayment(game, "s1", "c1", "10", "t1", 0, null),
                () -> sdk.doGiftCode(game, "s1", "c1", "10", "CODE", null),
                () -> sdk.doGiftCodeUI(game, "s1", "c1", "10", null),
                () -> sdk.doGetProfile(game, calls),
                () -> sdk.doChangePassword(game, calls),
                () -> sdk.doUpgradeAccount(game, calls),
                () -> sdk.doGetTransactionList(game, calls),
                () -> sdk.doActiveService(game, null),
                () -> sdk.doSelectServer(game, "s1", null),
                () -> sdk.doLogOut(game, null)};
        // All four parameters are reset before one is cleared, so each round has exactly one
        // missing: 4 rounds × 13 calls = 52 checks.
        for (Runnable clear : unset) {
            sdk.setEndPointIP("127.0.0.1");
            sdk.setEndPointPort(port);
            sdk.setAppID(APP_ID);
            sdk.setAppSecret(APP_SECRET);
            clear.run();
            for (Runnable call : doCalls) {
                // dialogOf also fails if no new dialog appeared.
                assertEquals(missing, dialogOf(call));
                assertNull(shadowOf(game).getNextStartedActivity());
            }
        }
        // The refusal is a dialog only; no listener is called.
        assertTrue(calls.log.isEmpty());
    }

    @Test
    public void regularLoginSavesTheSession() throws Exception {
        MBZUserSession registered = registerAndStoreSession("alice", "pw-alice");
        // Without a stored session, doLogin shows the regular form rather than logging in
        // automatically.
        PreferenceUtils.saveLoginResponse(game, null);

        RegularLoginActivity login = submitLogin(calls, "alice", "pw-alice");
        waitUntil(() -> calls.has("loginSuccess alice"));

        // The password goes out only as its MD5 under "md5pass".
        assertTrue(server.lastRequest("LOGIN").contains("\"md5pass\":\"" + CommonUtils.md5("pw-alice") + "\""));
        MBZUserSession stored = PreferenceUtils.getLoginResponse(game);
        assertEquals(registered.getUserId(), stored.getUserId());
        assertEquals(calls.session.getToken(), stored.getToken());
        // A successful login closes the form.
        assertTrue(login.isFinishing());
    }

    @Test
    public void fastLoginFromPlayNowAndNoLoginGivesTempSession() throws Exception {
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");

        sdk.doLogin(game, SDKLoginUI.Fast.ordinal(), calls);
        FastLoginActivity fast = startedActivity(game, FastLoginActivity.class);
        // The Fast screen sends nothing until Play Now is clicked.
        assertNull(server.lastRequest("FASTLOGIN"));
        click(fast, R.id.login_btn_play_now);
        // The test server names a fast-login account "guest".
        waitUntil(() -> calls.has("loginSuccess guest"));
        assertTrue(server.lastRequest("FASTLOGIN").contains("\"deviceid\":\"dev-1\""));
        assertTrue(PreferenceUtils.getLoginResponse(game).isTempAccount());
        String guestId = calls.session.getUserId();

        calls.log.clear();
        // Clearing the session makes the next doLogin do a fast login rather than an automatic
        // one.
        PreferenceUtils.saveLoginResponse(game, null);
        sdk.doLogin(game, SDKLoginUI.NoLogin.ordinal(), calls);
        FastLoginActivity noLogin = startedActivity(game, FastLoginActivity.class);
        // NoLogin starts the fast screen with the "fast_login" extra. Login then starts without
        // any click.
        assertTrue(noLogin.getIntent().getBooleanExtra("fast_login", false));
        waitUntil(() -> calls.has("loginSuccess guest"));
        MBZUserSession stored = PreferenceUtils.getLoginResponse(game);
        assertTrue(stored.isTempAccount());
        // The same device id gives back the same temporary account.
        assertEquals(guestId, stored.getUserId());
    }

    @Test
    public void storedSessionLogsInAutomatically() throws Exception {
        MBZUserSession session = registerAndStoreSession("bob", "pw-bob");

        // Regular is asked for, but a stored session sends doLogin to FastLoginActivity with
        // "autologin" set.
        sdk.doLogin(game, SDKLoginUI.Regular.ordinal(), calls);
        FastLoginActivity auto = startedActivity(game, FastLoginActivity.class);
        assertTrue(auto.getIntent().getBooleanExtra("autologin", false));
        waitUntil(() -> calls.has("loginSuccess bob"));
        // Automatic login sends the stored token, not a password.
        assertTrue(server.lastRequest("AUTOLOGIN").contains("\"token\":\"" + session.getToken() + "\""));
        assertEquals(session.getUserId(), calls.session.getUserId());
    }

    @Test
    public void registerThroughDoRegisterAndFromTheLoginScreen() throws Exception {
        sdk.doRegister(game, calls);
        RegisterActivity register = startedActivity(game, RegisterActivity.class);
        fillRegister(register, "carol", "pw-carol", "pw-carol", null, null);
        click(register, R.id.register_btn_register);
        waitUntil(() -> calls.has("registerSuccess carol"));
        assertTrue(server.lastRequest("REG").contains("\"username\":\"carol\""));
        assertEquals("carol", PreferenceUtils.getLoginResponse(game).getUserName());
        // Registering through doRegister reports registerSuccess only, without loginSuccess.
        assertFalse(calls.has("loginSuccess"));

        PreferenceUtils.saveLoginResponse(game, null);
        sdk.doLogin(game, SDKLoginUI.Regular.ordinal(), calls);
        RegularLoginActivity login = startedActivity(game, RegularLoginActivity.class);
        click(login, R.id.login_tv_register);
        // The register screen is started from the login activity, not from the game.
        register = startedActivity(login, RegisterActivity.class);
        assertTrue(register.getIntent().getBooleanExtra(Constant.EX_START_FROM_LOGIN, false));
        fillRegister(register, "dan", "pw-dan", "pw-dan", null, null);
        click(register, R.id.register_btn_register);
        // Registering from the login screen also reports loginSuccess, since that flow began as a
        // login.
        waitUntil(() -> calls.has("loginSuccess dan"));
        assertTrue(calls.has("registerSuccess dan"));
        assertEquals("dan", PreferenceUtils.getLoginResponse(game).getUserName());
    }

    @Test
    public void forgotPasswordThroughDoForgotPassEmailAndFromTheLoginScreen() throws Exception {
        // Email registration on, so erin's account gets an email.
        sdk.setEnableEmailReg(true);
        sdk.doRegister(game, calls);
        RegisterActivity register = startedActivity(game, RegisterActivity.class);
        fillRegister(register, "erin", "pw-erin", "pw-erin", "erin@example.com", null);
        click(register, R.id.register_btn_register);
        waitUntil(() -> calls.has("registerSuccess erin"));
        // A second account, for which the server refuses the reset with "No email for this
        // account". Storing its session replaces erin's, which the next line clears.
        registerAndStoreSession("noemail", "pw-noemail");
        PreferenceUtils.saveLoginResponse(game, null);

        sdk.doForgotPassEmail(game, calls);
        ForgotPassActivity forgot = startedActivity(game, ForgotPassActivity.class);
        type(forgot, R.id.forgot_pass_edt_user_name, "erin");
        click(forgot, R.id.forgot_pass_btn_get_pass);
        waitUntil(() -> calls.has("forgotSuccess"));
        // The server's message is shown as a dialog.
        assertEquals("A new password was sent to the email of erin", lastDialogMessage());
        assertTrue(server.lastRequest("FORGOTPASSEMAIL").contains("\"username\":\"erin\""));

        // No session is stored, so this shows the regular form with its forgot-password link.
        sdk.doLogin(game, SDKLoginUI.Regular.ordinal(), calls);
        RegularLoginActivity login = startedActivity(game, RegularLoginActivity.class);
        click(login, R.id.login_tv_forgot_pass);
        forgot = startedActivity(login, ForgotPassActivity.class);
        type(forgot, R.id.forgot_pass_edt_user_name, "noemail");
        click(forgot, R.id.forgot_pass_btn_get_pass);
        waitUntil(() -> calls.has("forgotError No email for this account"));
        assertEquals("No email for this account", lastDialogMessage());
    }

    @Test
    public void loginFormNeedsNameAndPassword() {
        String enough = game.getString(R.string.error_msg_please_input_enough_information);
        sdk.doLogin(game, SDKLoginUI.Regular.ordinal(), calls);
        RegularLoginActivity login = startedActivity(game, RegularLoginActivity.class);
        type(login, R.id.login_edt_pass, "pw");
        assertEquals(enough, dialogOf(() -> click(login, R.id.login_btn_login)));
        type(login, R.id.login_edt_user_name, "alice");
        // The name stays from the first check; only the password is now empty.
        type(login, R.id.login_edt_pass, "");
        assertEquals(enough, dialogOf(() -> click(login, R.id.login_btn_login)));
        // Neither incomplete form sends a request.
        assertNull(server.lastRequest("LOGIN"));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndReportsLoginError() throws Exception {
        registerAndStoreSession("frank", "pw-frank");
        PreferenceUtils.saveLoginResponse(game, null);

        RegularLoginActivity login = submitLogin(calls, "frank", "not-it");
        waitUntil(() -> calls.has("loginError"));
        // The server's message reaches both the listener and, below, a dialog, and it is the only
        // callback logged.
        assertEquals("loginError Wrong user name or password", calls.log.get(0));
        assertEquals("Wrong user name or password", lastDialogMessage());
        // A failed login stores no session.
        assertNull(PreferenceUtils.getLoginResponse(game));
        // The form stays open so the user can retry.
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerFormChecksFieldsEmailMobileAndConfirmation() {
        sdk.setEnableEmailReg(true);
        sdk.setEnableMobileReg(true);
        sdk.doRegister(game, calls);
        RegisterActivity register = startedActivity(game, RegisterActivity.class);
        // Each row breaks exactly one rule and keeps the others valid, so the expected message
        // names that rule. Row 4 uses the user name as the password.
        String[][] cases = {
                {"", "pw1", "pw1", "g@example.com", "0912345678", str(R.string.error_msg_please_input_enough_information)},
                {"gail", "pw1", "pw1", "", "0912345678", str(R.string.error_msg_please_input_enough_information)},
                {"gail", "pw1", "pw1", "g@example.com", "", str(R.string.error_msg_please_input_enough_information)},
                {"gail", "gail", "gail", "g@example.com", "0912345678", str(R.string.error_msg_register_account_password_must_not_match)},
                {"gail", "pw1", "pw1", "not-an-email", "0912345678", str(R.string.error_msg_register_invalid_email)},
                {"gail", "pw1", "pw1", "g@example.com", "12345678", str(R.string.error_msg_register_invalid_mobile)},
                {"gail", "pw1", "pw2", "g@example.com", "0912345678", str(R.string.error_msg_register_confirm_pass_not_match)}};
        for (String[] c : cases) {
            fillRegister(register, c[0], c[1], c[2], c[3], c[4]);
            // The assertion message lists all five inputs, so a failing row can be told apart.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2] + "/" + c[3] + "/" + c[4], c[5],
                    dialogOf(() -> click(register, R.id.register_btn_register)));
        }
        // No case may send a request.
        assertNull(server.lastRequest("REG"));
    }

    private String str(int id) {
        return game.getString(id);
    }

    private static void fillRegister(Activity a, String name, String pass, String confirm, String email, String mobile) {
        type(a, R.id.register_edt_user_name, name);
        type(a, R.id.register_edt_pass, pass);
        type(a, R.id.register_edt_re_pass, confirm);
        type(a, R.id.register_edt_email, email);
        type(a, R.id.register_edt_mobile, mobile);
    }

    /**
     * Null becomes an empty field, so every call overwrites what a previous case typed.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text == null ? "" : text);
    }

    /**
     * performClick runs the view's click listener at once on the calling thread.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Runs the action and returns the message of the new dialog it showed (fails if none). */
    static String dialogOf(Runnable action) {
        // The dialog shown before the action, to compare against afterwards.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        // Runs work posted to the main looper, so a dialog posted by the action is shown before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Fails when the action showed no new dialog, rather than returning an older dialog's
        // message.
        assertNotSame("no new dialog", before, ShadowAlertDialog.getLatestAlertDialog());
        return lastDialogMessage();
    }

    /** The app's listeners: every callback is logged as "<event> <detail>". */
    static class Calls implements MobileSDK.OnLoginCallbackListener, MobileSDK.OnRegisterCallbackListener,
            MobileSDK.OnForgotPassCallbackListener, MobileSDK.OnGetProfileCallbackListener,
            MobileSDK.OnChangePassCallBackListener, MobileSDK.OnUpgradeAccountCallBackListener,
            MobileSDK.OnGetTransactionListCallBackListener, MobileSDK.OnPaymentCallbackListener {
        /**
         * Copy-on-write, so has() can iterate while a callback adds an entry, without
         * ConcurrentModificationException.
         */
        final List<String> log = new CopyOnWriteArrayList<>();
        /**
         * The session from the last onLoginSuccess, for token and user id checks.
         */
        MBZUserSession session;

        /**
         * Prefix match, so has("loginSuccess") matches "loginSuccess hank", and has("loginSuccess
         * hank") does not match another user.
         */
        boolean has(String prefix) {
            return log.stream().anyMatch(e -> e.startsWith(prefix));
        }

        /**
         * Keeps the session, and logs the user name so waits can name the expected account.
         */
        @Override public void onLoginSuccess(MBZUserSession s) { session = s; log.add("loginSuccess " + s.getUserName()); }
        @Override public void onLoginError(String e) { log.add("loginError " + e); }
        @Override public void onFormClose() { log.add("close"); }
        @Override public void onRegisterSuccess(MBZUserSession s) { log.add("registerSuccess " + s.getUserName()); }
        @Override public void onRegisterError(String e) { log.add("registerError " + e); }
        @Override public void onForgotPassSuccess(String m) { log.add("forgotSuccess " + m); }
        @Override public void onForgotPassError(String m) { log.add("forgotError " + m); }
        @Override public void onGetProfileSuccess(String m) { log.add("profileSuccess " + m); }
        @Override public void onGetProfileError(String m) { log.add("profileError " + m); }
        @Override public void onChangePassSuccess(String m) { log.add("changePassSuccess " + m); }
        @Override public void onChangePassError(String m) { log.add("changePassError " + m); }
        @Override public void onUpgradeAccountSuccess(String m) { log.add("upgradeSuccess " + m); }
        @Override public void onUpgradeAccountError(String m) { log.add("upgradeError " + m); }
        @Override public void onGetTransSuccess(String m) { log.add("transSuccess " + m); }
        @Override public void onGetTransError(String m) { log.add("transError " + m); }
        /**
         * No detail is logged on payment success.
         */
        @Override public void onPaymentSuccess(PaymentDataModel m) { log.add("paymentSuccess"); }
        @Override public void onPaymentError(String e) { log.add("paymentError " + e); }
    }
}
