/*
 * Robolectric tests of the account screens: profile, change password, upgrade and transaction
 * list. Each test starts one with a sdk.do* call, then openedTab creates the
 * AccountManagementActivity that was started and waits until the wanted tab's view exists.
 * Assertions check what the test server recorded per request type, what the screen shows, and the
 * callbacks that LoginJobsTest.Calls logs. Some tests hold background work with holdTasks and
 * release it with answer. This puts lifecycle steps such as stop or destroy between a request and
 * its answer.
 */
package com.qualara.mobilesdk;

import static com.qualara.mobilesdk.LoginJobsTest.click;
import static com.qualara.mobilesdk.LoginJobsTest.dialogOf;
import static com.qualara.mobilesdk.LoginJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mbzgame.mbzgamesdk.R;
import com.qualara.mobilesdk.activity.AccountManagementActivity;
import com.qualara.mobilesdk.activity.DoPaymentActivity;
import com.qualara.mobilesdk.activity.FastLoginActivity;
import com.qualara.mobilesdk.model.MBZUserSession;
import com.qualara.mobilesdk.model.SDKLoginUI;
import com.qualara.mobilesdk.model.TransactionDataModel;
import com.qualara.mobilesdk.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowToast;

/** Profile, change password, upgrade, transaction list; and their rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends SdkTestSupport {
    /**
     * JUnit makes a new instance per test, so each test starts with an empty log.
     */
    private final LoginJobsTest.Calls calls = new LoginJobsTest.Calls();

    @Test
    public void profileShowsNameNewsAndOtherGames() throws Exception {
        // One news item with a link and one other game give the counts of 1 checked below.
        server.addNews("Season two opens", "http://example.com/news/2");
        server.addOtherGame("icon.png", "market://details?id=other.game");
        MBZUserSession session = registerAndStoreSession("gina", "pw-gina");

        sdk.doGetProfile(game, calls);
        AccountManagementActivity account = openedTab(R.id.profile_ln_news);
        assertTrue(calls.has("profileSuccess"));
        // The GETPROFILE body must carry the stored session's token as a JSON pair.
        assertTrue(server.lastRequest("GETPROFILE").contains("\"token\":\"" + session.getToken() + "\""));
        assertEquals("gina", text(account.findViewById(R.id.profile_tv_account_name)));
        ViewGroup news = account.findViewById(R.id.profile_ln_news);
        assertEquals(1, news.getChildCount());
        assertEquals("Season two opens", text(news.findViewById(R.id.news_tv_content)));
        assertEquals(1, ((ViewGroup) account.findViewById(R.id.profile_hori_other_games)).getChildCount());
    }

    @Test
    public void profileThatArrivesAfterTheScreenWentToTheBackgroundOpensItsTab() throws Exception {
        registerAndStoreSession("owen", "pw-owen");
        // Work is held from here, so the profile answer cannot arrive before the screen is
        // stopped.
        PausedExecutorService held = holdTasks();
        sdk.doGetProfile(game, calls);
        ActivityController<AccountManagementActivity> screen = startedController(game, AccountManagementActivity.class);
        // Saving state and stopping puts the screen in the background before the answer is let
        // through.
        screen.pause().saveInstanceState(new Bundle()).stop();
        answer(held);
        assertTrue(calls.has("profileSuccess"));
        // The tab has to appear once the screen is back in front, even though its data came while
        // the screen was stopped.
        screen.start().resume();
        assertNotNull(screen.get().findViewById(R.id.profile_ln_news));
    }

    @Test
    public void profileLinksThatNothingOpensAreIgnored() throws Exception {
        // A news item without a link.
        server.addNews("No link yet", null);
        server.addOtherGame("icon.png", "market://details?id=other.game");
        registerAndStoreSession("pete", "pw-pete");
        // With activity checking on, Robolectric throws ActivityNotFoundException from
        // startActivity when nothing resolves the intent. An unguarded start on either click below
        // would therefore fail the test.
        shadowOf(game.getApplication()).checkActivities(true); // no installed app opens the store link
        sdk.doGetProfile(game, calls);
        AccountManagementActivity account = openedTab(R.id.profile_ln_news);
        click(account, R.id.news_tv_content);
        ((ViewGroup) account.findViewById(R.id.profile_hori_other_games)).getChildAt(0).performClick();
        // Neither the news text nor the other-game icon may start anything.
        assertNull(shadowOf(account).getNextStartedActivity());
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        registerAndStoreSession("hank", "old-pass");

        sdk.doChangePassword(game, calls);
        AccountManagementActivity account = openedTab(R.id.change_pass_edt_current_pass);
        fillChangePass(account, "old-pass", "new-pass", "new-pass");
        click(account, R.id.change_pass_bt_change_pass);
        waitUntil(() -> calls.has("changePassSuccess"));
        // The last callback has to be the success carrying the server's message, not an error
        // logged after it.
        assertEquals("changePassSuccess Password changed", calls.log.get(calls.log.size() - 1));
        assertTrue(account.isFinishing());

        // Clearing the stored session makes submitLogin go through the regular form. A stored
        // session would log in automatically instead (see
        // LoginJobsTest.storedSessionLogsInAutomatically).
        PreferenceUtils.saveLoginResponse(game, null);
        submitLogin(calls, "hank", "new-pass");
        // Only the new password is typed, so reaching loginSuccess shows the server took the
        // change.
        waitUntil(() -> calls.has("loginSuccess hank"));
    }

    @Test
    public void upgradeTurnsTheTempAccountIntoANamedOne() throws Exception {
        fastLogin();

        sdk.doUpgradeAccount(game, calls);
        AccountManagementActivity account = openedTab(R.id.upgrade_account_edt_user_name);
        // Email and mobile stay empty, which passes because email and mobile registration are not
        // enabled in this test.
        fillUpgrade(account, "ivan", "pw-ivan", "pw-ivan", null, null);
        click(account, R.id.upgrade_account_bt_upgrade);
        waitUntil(() -> calls.has("upgradeSuccess"));
        // The upgrade goes out as a MERGEACCOUNT request carrying the new name.
        assertTrue(server.lastRequest("MERGEACCOUNT").contains("\"username\":\"ivan\""));
        MBZUserSession stored = PreferenceUtils.getLoginResponse(game);
        assertEquals("ivan", stored.getUserName());
        // The stored session is replaced by the named, non-temporary one, not just reported in a
        // callback.
        assertFalse(stored.isTempAccount());
        assertTrue(account.isFinishing());
    }

    @Test
    public void transactionListShowsThePaymentAttempts() throws Exception {
        MBZUserSession session = registerAndStoreSession("jill", "pw-jill");
        ListView list = transactionList();
        // GETTRANS is keyed by the stored user id.
        assertTrue(server.lastRequest("GETTRANS").contains("\"userid\":\"" + session.getUserId() + "\""));
        assertEquals(View.GONE, list.getVisibility()); // no attempt yet: the empty list is hidden

        // A payment config with one card vendor, VTT, so the card tab can send an attempt.
        server.setPaymentConfig(new String[][] {{"VTT", "Viettel"}}, 50, null, null);
        DoPaymentActivity pay = openPayment(calls);
        type(pay, R.id.payment_card_code, "1234");
        type(pay, R.id.payment_card_serial, "5678");
        click(pay, R.id.payment_bt_pay);
        // The card attempt ends in paymentError, but it should still be listed below as an
        // attempt.
        waitUntil(() -> calls.has("paymentError"));
        click(pay, R.id.do_payment_btn_mcoin_tab);
        waitUntil(() -> pay.findViewById(R.id.payment_mcoin_charge) != null);
        type(pay, R.id.payment_mcoin_charge, "20");
        click(pay, R.id.payment_bt_pay);
        // Waits for a second paymentError, the Mcoin attempt; has() alone would already be true
        // from the card attempt.
        waitUntil(() -> calls.log.stream().filter(e -> e.startsWith("paymentError")).count() == 2);

        // A fresh doGetTransactionList, so the list reflects both attempts.
        list = transactionList();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // The Mcoin attempt came second, so it is row 0. The card row has an empty amount because
        // no amount was typed for it.
        String[][] rows = {{"Mcoin", "20"}, {"VTT", ""}}; // newest first
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i][0], text(row.findViewById(R.id.transaction_log_tv_vendor)));
            assertEquals(rows[i][1], text(row.findViewById(R.id.transaction_log_tv_ammount)));
            // Both failed attempts carry the same status text.
            assertEquals("Payment not completed", ((TransactionDataModel) list.getAdapter().getItem(i)).getStatus());
        }
    }

    @Test
    public void answersThatArriveAfterTheAccountScreenClosedAreDropped() throws Exception {
        registerAndStoreSession("quin", "old-pass");
        sdk.doChangePassword(game, calls);
        ActivityController<AccountManagementActivity> screen = openedTabScreen(R.id.change_pass_edt_current_pass);
        // Held after the tab opened, so only the CHANGEPASS request is waiting.
        PausedExecutorService held = holdTasks();
        fillChangePass(screen.get(), "old-pass", "new-pass", "new-pass");
        click(screen.get(), R.id.change_pass_bt_change_pass);
        // The screen is destroyed before the answer is let through.
        screen.pause().stop().destroy();
        answer(held);
        // The request still reached the server; only its answer comes too late for the screen.
        assertNotNull(server.lastRequest("CHANGEPASS"));

        sdk.doGetTransactionList(game, calls);
        ActivityController<AccountManagementActivity> log = startedController(game, AccountManagementActivity.class);
        // Work is still held, so each answer call lets one stage through. First the profile, which
        // opens the tab and sends GETTRANS.
        answer(held); // GETPROFILE: the tab opens and asks for the list
        assertNotNull(log.get().findViewById(R.id.transaction_log_lv));
        // Destroyed while GETTRANS is still held.
        log.pause().stop().destroy();
        answer(held);
        assertNotNull(server.lastRequest("GETTRANS"));
        // The late GETTRANS answer must not reach the app's listener.
        assertFalse(calls.has("transSuccess"));
    }

    /** doGetTransactionList, its tab once GETTRANS has been answered. */
    private ListView transactionList() throws Exception {
        // transactionList runs twice in one test, so without clearing, the wait below would pass
        // at once on the first transSuccess.
        calls.log.clear();
        sdk.doGetTransactionList(game, calls);
        AccountManagementActivity account = openedTab(R.id.transaction_log_lv);
        // The list is only filled once GETTRANS has been answered.
        waitUntil(() -> calls.has("transSuccess"));
        return account.findViewById(R.id.transaction_log_lv);
    }

    @Test
    public void changePasswordFormChecks() throws Exception {
        registerAndStoreSession("kate", "pw-kate");
        sdk.doChangePassword(game, calls);
        AccountManagementActivity account = openedTab(R.id.change_pass_edt_current_pass);
        // Each row breaks exactly one rule and keeps the others valid, so the expected message
        // names that rule. Row 2 uses the user name as the new password; row 3 reuses the old one.
        String[][] cases = {
                {"", "new1", "new1", str(R.string.error_msg_please_input_enough_information)},
                {"pw-kate", "kate", "kate", str(R.string.error_msg_changepass_account_password_must_not_match)},
                {"pw-kate", "pw-kate", "pw-kate", str(R.string.error_msg_changepass_newpass_equal_oldpass)},
                {"pw-kate", "new1", "new2", str(R.string.error_msg_changepass_confirm_pass_not_match)}};
        for (String[] c : cases) {
            fillChangePass(account, c[0], c[1], c[2]);
            // dialogOf fails if a click shows no new dialog, so each case must produce its own
            // dialog.
            assertEquals(c[3], dialogOf(() -> click(account, R.id.change_pass_bt_change_pass)));
        }
        // No case may send a request.
        assertNull(server.lastRequest("CHANGEPASS"));
    }

    @Test
    public void upgradeFormChecksFieldsEmailMobileAndConfirmation() throws Exception {
        fastLogin();
        // With email and mobile registration on, an empty email or mobile counts as missing
        // information (rows 2 and 3).
        sdk.setEnableEmailReg(true);
        sdk.setEnableMobileReg(true);
        sdk.doUpgradeAccount(game, calls);
        AccountManagementActivity account = openedTab(R.id.upgrade_account_edt_user_name);
        // As in changePasswordFormChecks, each row breaks one rule. "lars@" is an invalid email,
        // and "12345678" fails where the ten-digit "0912345678" passes.
        String[][] cases = {
                {"lars", "", "pw1", "l@example.com", "0912345678", str(R.string.error_msg_please_input_enough_information)},
                {"lars", "pw1", "pw1", "", "0912345678", str(R.string.error_msg_please_input_enough_information)},
                {"lars", "pw1", "pw1", "l@example.com", "", str(R.string.error_msg_please_input_enough_information)},
                {"lars", "lars", "lars", "l@example.com", "0912345678", str(R.string.error_msg_register_account_password_must_not_match)},
                {"lars", "pw1", "pw1", "lars@", "0912345678", str(R.string.error_msg_register_invalid_email)},
                {"lars", "pw1", "pw1", "l@example.com", "12345678", str(R.string.error_msg_register_invalid_mobile)},
                {"lars", "pw1", "pw2", "l@example.com", "0912345678", str(R.string.error_msg_register_confirm_pass_not_match)}};
        for (String[] c : cases) {
            fillUpgrade(account, c[0], c[1], c[2], c[3], c[4]);
            // The assertion message lists the inputs, so a failing row can be told apart.
            assertEquals(c[1] + "/" + c[2] + "/" + c[3] + "/" + c[4], c[5],
                    dialogOf(() -> click(account, R.id.upgrade_account_bt_upgrade)));
        }
        assertNull(server.lastRequest("MERGEACCOUNT"));
    }

    @Test
    public void upgradeOfANonTempAccountFallsBackToTheProfile() throws Exception {
        registerAndStoreSession("mona", "pw-mona");

        sdk.doUpgradeAccount(game, calls);
        // Asking to upgrade a non-temporary account still opens the screen, but on the profile
        // tab.
        AccountManagementActivity account = openedTab(R.id.profile_ln_news);
        assertEquals(str(R.string.upgrade_account_not_temp_account), ShadowToast.getTextOfLatestToast());
        // The upgrade form is never built.
        assertNull(account.findViewById(R.id.upgrade_account_edt_user_name));
        assertNull(server.lastRequest("MERGEACCOUNT"));
    }

    @Test
    public void sessionIsStoredEncryptedAndReadBack_withoutOneProfileIsRefused() throws Exception {
        MBZUserSession session = registerAndStoreSession("nina", "pw-nina");
        MBZUserSession stored = PreferenceUtils.getLoginResponse(game);
        assertEquals(session.getUserId(), stored.getUserId());
        assertEquals("nina", stored.getUserName());
        assertEquals(session.getToken(), stored.getToken());
        assertEquals(session.getLoginTime(), stored.getLoginTime());
        // Dumps every stored preference as text to search for the token.
        String raw = game.getSharedPreferences(game.getPackageName(), Context.MODE_PRIVATE).getAll().toString();
        // The token must not be stored as plain text anywhere in the app's preferences.
        assertFalse(raw.contains(session.getToken()));

        PreferenceUtils.saveLoginResponse(game, null);
        // Saving null clears the session, so reading back gives null.
        assertNull(PreferenceUtils.getLoginResponse(game));
        // Without a session, the profile call is refused up front with a dialog: no screen, no
        // request.
        assertEquals(str(R.string.error_msg_user_session_is_not_exist), dialogOf(() -> sdk.doGetProfile(game, calls)));
        assertNull(shadowOf(game).getNextStartedActivity());
        assertNull(server.lastRequest("GETPROFILE"));
    }

    /** A temporary account through doLogin(NoLogin), its session stored. */
    private void fastLogin() throws Exception {
        // A fixed device id for the FASTLOGIN request.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-9");
        // NoLogin with a null listener; the stored session is the only result waited on.
        sdk.doLogin(game, SDKLoginUI.NoLogin.ordinal(), null);
        startedActivity(game, FastLoginActivity.class);
        waitUntil(() -> PreferenceUtils.getLoginResponse(game) != null);
        assertTrue(PreferenceUtils.getLoginResponse(game).isTempAccount());
    }

    /** Creates the account screen the last do* call started and waits for its tab (after GETPROFILE). */
    private AccountManagementActivity openedTab(int viewId) throws Exception {
        // For tests that only need the activity, not its lifecycle.
        return openedTabScreen(viewId).get();
    }

    /**
     * Returns the controller so callers can pause, stop or destroy the screen.
     */
    private ActivityController<AccountManagementActivity> openedTabScreen(int viewId) throws Exception {
        ActivityController<AccountManagementActivity> screen = startedController(game, AccountManagementActivity.class);
        // The tab's views only exist once the screen has its data, so this waits on the view id.
        waitUntil(() -> screen.get().findViewById(viewId) != null);
        return screen;
    }

    private static void fillChangePass(AccountManagementActivity a, String current, String pass, String confirm) {
        type(a, R.id.change_pass_edt_current_pass, current);
        type(a, R.id.change_pass_edt_new_pass, pass);
        type(a, R.id.change_pass_edt_confirm_new_pass, confirm);
    }

    /**
     * type turns null into an empty field, so a null email or mobile leaves that field blank.
     */
    private static void fillUpgrade(AccountManagementActivity a, String name, String pass, String confirm,
                                    String email, String mobile) {
        type(a, R.id.upgrade_account_edt_user_name, name);
        type(a, R.id.upgrade_account_edt_pass, pass);
        type(a, R.id.upgrade_account_edt_re_pass, confirm);
        type(a, R.id.upgrade_account_edt_email, email);
        type(a, R.id.upgrade_account_edt_mobile, mobile);
    }

    private String str(int id) {
        return game.getString(id);
    }

    /**
     * The view must be a TextView, or the cast throws ClassCastException.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
