/*
 * Drives the payment screen that doPayment opens against a local account server, and checks three
 * things: the requests the server logged, the dialogs shown and the events the listener recorded.
 * The server's payment config decides which tabs appear. Each test sets it with setPaymentConfig
 * before openPayment or openPaymentScreen, and only then fills fields and presses pay. The
 * listener fills the shared events list as answers are applied on the main looper, so the tests
 * poll it with waitUntil; holdTasks and answer let one test close its screens before any answer
 * exists. storedOrderIds reads the local billing table directly to see which in-app orders are
 * kept.
 */
package com.qualara.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.mbzgame.mbzgamesdk.R;
import com.qualara.accountserver.AccountServerStandIn;
import com.qualara.mobilesdk.activity.DoPaymentActivity;
import com.qualara.mobilesdk.database.DatabaseConnection;
import com.qualara.mobilesdk.model.InAppBillingDataModel;
import com.qualara.mobilesdk.model.InAppBillingResponseModel;
import com.qualara.mobilesdk.model.PaymentDataModel;
import com.qualara.mobilesdk.params.ApiError;
import com.qualara.mobilesdk.params.InAppBillingParams;
import com.qualara.mobilesdk.task.BaseTask;
import com.qualara.mobilesdk.task.InAppBillingTask;
import com.qualara.mobilesdk.task.ReInAppBillingTask;
import com.qualara.mobilesdk.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;

import java.util.ArrayList;
import java.util.List;

/** doPayment and the payment screen's tabs, through the account-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest extends SdkTestSupport {
    /**
     * One card type as a code and a display name: the PAYCARD request must carry the code VTT,
     * while the vendor spinner shows the name Viettel.
     */
    private static final String[][] CARDS = {{"VTT", "Viettel"}};
    /**
     * One product, gold100, which the in-app tab's row shows as 'Item gold100'.
     */
    private static final String[][] PRODUCTS = {{"gold100", "100 gold"}};

    /**
     * Records listener callbacks in order, as 'success' or as 'error:' plus the server's message;
     * tests poll it with waitUntil and clear it between steps.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Shared by every screen a test opens, so events from two screens land in one list.
     * onFormClose records nothing, so destroying a screen by itself leaves events unchanged.
     */
    private final MobileSDK.OnPaymentCallbackListener listener = new MobileSDK.OnPaymentCallbackListener() {
        public void onPaymentSuccess(PaymentDataModel m) { events.add("success"); }
        public void onPaymentError(String error) { events.add("error:" + error); }
        public void onFormClose() { }
    };

    /**
     * JUnit runs the inherited startServerAndGame first, so server and game already exist here,
     * and every test pays as a registered user with a stored session.
     */
    @Before
    public void logIn() throws Exception {
        registerAndStoreSession("payer", "pw1");
    }

    private DoPaymentActivity openPayment() throws Exception {
        return openPayment(listener);
    }

    private static void type(DoPaymentActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    private static boolean shown(DoPaymentActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void cardAndMcoinPaymentsReachTheServerAndEndUnpaid() throws Exception {
        // Cards plus a balance of 50 give both the card and the mcoin tab, and the card form is
        // the one shown first.
        server.setPaymentConfig(CARDS, 50, null, null);
        DoPaymentActivity a = openPayment();
        type(a, R.id.payment_card_code, "1234");
        type(a, R.id.payment_card_serial, "5678");
        a.findViewById(R.id.payment_bt_pay).performClick();
        // The server answers the pay request with an error, which reaches the listener as
        // 'error:Payment not completed'; waiting on that proves the request finished.
        waitUntil(() -> events.contains("error:Payment not completed"));
        String paycard = server.lastRequest("PAYCARD");
        // On failure the assertion message shows the whole logged request; gameserverid s1 comes
        // from the doPayment call in openPaymentScreen.
        assertTrue(paycard, paycard.contains("\"cardtype\":\"VTT\"") && paycard.contains("\"gameserverid\":\"s1\""));
        assertEquals("Payment not completed", lastDialogMessage());

        // Cleared so that the next wait sees only the mcoin payment's error, not the card error
        // already recorded.
        events.clear();
        a.findViewById(R.id.do_payment_btn_mcoin_tab).performClick();
        // Switching tabs replaces the content, so the charge field exists only once the mcoin tab
        // has been applied on the looper.
        waitUntil(() -> a.findViewById(R.id.payment_mcoin_charge) != null);
        type(a, R.id.payment_mcoin_charge, "20");
        a.findViewById(R.id.payment_bt_pay).performClick();
        waitUntil(() -> events.contains("error:Payment not completed"));
        assertTrue(server.lastRequest("PAYMCOIN").contains("\"mcoincharge\":\"20\""));
    }

    @Test
    public void tabsFollowThePaymentConfig() throws Exception {
        // Cards alone give no tab bar; the card form goes straight into the content.
        server.setPaymentConfig(CARDS, null, null, null);
        DoPaymentActivity a = openPayment();
        assertFalse(shown(a, R.id.do_payment_tab_view));
        assertTrue(a.findViewById(R.id.payment_card_code) != null);

        // A balance alone gives the mcoin form without tabs, with 10 shown as the balance label.
        server.setPaymentConfig(null, 10, null, null);
        a = openPayment();
        assertFalse(shown(a, R.id.do_payment_tab_view));
        assertEquals("10", String.valueOf(((TextView) a.findViewById(R.id.lbMcoinBalance)).getText()));

        // All three payment kinds are configured, so the tab bar and all three tab buttons appear,
        // and the card tab opens first.
        server.setPaymentConfig(CARDS, 10, PRODUCTS, "KEY");
        a = openPayment();
        assertTrue(shown(a, R.id.do_payment_tab_view) && shown(a, R.id.do_payment_btn_paycard_tab)
                && shown(a, R.id.do_payment_btn_mcoin_tab) && shown(a, R.id.do_payment_btn_app_billing_tab));
        assertTrue(a.findViewById(R.id.payment_card_code) != null);

        // Nothing is configured, which gives no tab bar and an empty content area; the GONE tab
        // bar is also what ends openPaymentScreen's wait.
        server.setPaymentConfig(null, null, null, null);
        a = openPayment();
        assertFalse(shown(a, R.id.do_payment_tab_view));
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.do_payment_content)).getChildCount());
    }

    @Test
    public void paymentAnswersThatArriveAfterTheScreenClosedAreDropped() throws Exception {
        // Two screens are opened one after the other, each under its own config: first cards only,
        // then a balance of 50 only.
        server.setPaymentConfig(CARDS, null, null, null);
        ActivityController<DoPaymentActivity> card = openPaymentScreen(listener);
        server.setPaymentConfig(null, 50, null, null);
        ActivityController<DoPaymentActivity> coin = openPaymentScreen(listener);
        // From here on, task requests queue on held instead of running, so both pay clicks stay
        // unanswered.
        PausedExecutorService held = holdTasks();
        type(card.get(), R.id.payment_card_code, "1234");
        type(card.get(), R.id.payment_card_serial, "5678");
        card.get().findViewById(R.id.payment_bt_pay).performClick();
        type(coin.get(), R.id.payment_mcoin_charge, "20");
        coin.get().findViewById(R.id.payment_bt_pay).performClick();
        // Both screens are destroyed before any answer exists.
        card.pause().stop().destroy();
        coin.pause().stop().destroy();
        // The requests still reach the server, but their answers land on destroyed screens and
        // must not reach the listener, so events stays empty.
        answer(held);
        assertTrue(server.lastRequest("PAYCARD") != null && server.lastRequest("PAYMCOIN") != null);
        assertTrue(events.isEmpty());
    }

    @Test
    public void paymentTabsSurviveAStrayResultAndARecreation() throws Exception {
        server.setPaymentConfig(CARDS, null, null, null);
        ActivityController<DoPaymentActivity> card = openPaymentScreen(listener);
        // An implicit intent with the arbitrary request code 7; its result returns to a screen
        // that has only the card tab.
        Intent request = new Intent(Intent.ACTION_VIEW);
        card.get().startActivityForResult(request, 7); // the billing tab was never opened
        shadowOf(card.get()).receiveResult(request, Activity.RESULT_OK, null);
        // Recreation must rebuild the vendor spinner from the card config, and position 0 shows
        // the display name, not the code.
        card.recreate();
        Spinner vendors = card.get().findViewById(R.id.payment_vender_select_view);
        assertEquals("Viettel", vendors.getItemAtPosition(0));

        server.setPaymentConfig(null, 50, null, null);
        ActivityController<DoPaymentActivity> coin = openPaymentScreen(listener);
        // Recreating the mcoin screen must keep the balance label at 50.
        coin.recreate();
        assertEquals("50", String.valueOf(((TextView) coin.get().findViewById(R.id.lbMcoinBalance)).getText()));
    }

    @Test
    public void mcoinChargeIsCheckedBeforeItIsSent() throws Exception {
        server.setPaymentConfig(null, 50, null, null);
        DoPaymentActivity a = openPayment();
        String invalid = a.getString(R.string.payment_mcoin_invalid);
        // An empty, a non-numeric and a zero charge each give the invalid message; the charge
        // itself is the assertion message, to show which one failed.
        for (String charge : new String[] {"", "abc", "0"}) {
            type(a, R.id.payment_mcoin_charge, charge);
            a.findViewById(R.id.payment_bt_pay).performClick();
            assertEquals(charge, invalid, lastDialogMessage());
        }
        // A charge of 51 exceeds the balance of 50 by one and gives the not-enough-coin message,
        // and none of the four tries logs a PAYMCOIN request.
        type(a, R.id.payment_mcoin_charge, "51");
        a.findViewById(R.id.payment_bt_pay).performClick();
        assertEquals(a.getString(R.string.payment_mcoin_not_enough_coin), lastDialogMessage());
        assertNull(server.lastRequest("PAYMCOIN"));
    }

    @Test
    public void inAppTabListsStoreProductsAndABuyEndsUnpaid() throws Exception {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Binding the billing intent aimed at com.android.vending returns BillingServiceStandIn's
        // binder, so the in-app tab can query products from it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()),
                new BillingServiceStandIn().onBind(bind));
        server.setPaymentConfig(null, null, PRODUCTS, "KEY");
        DoPaymentActivity a = openPayment();
        ListView list = (ListView) a.findViewById(R.id.inapp_billing_product_lv);
        // The product list fills asynchronously and must end with one row, for the one product in
        // PRODUCTS.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Builds row 0 straight from the adapter, to read its id label and press its pay button.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Item gold100", String.valueOf(((TextView)
                row.findViewById(R.id.in_app_biling_produt_tv_product_id)).getText()));
        row.findViewById(R.id.in_app_biling_produt_btn_pay).performClick();
        // The purchase fails and shows the failure message, and nothing is reported to the server
        // as ANDROIDIAP.
        assertEquals(a.getString(R.string.in_app_billing_purchase_failure_msg), lastDialogMessage());
        assertNull(server.lastRequest("ANDROIDIAP"));
    }

    @Test
    public void failedInAppReportIsKeptAndResent() throws Exception {
        // Built as InAppBillingFragment.mConsumeFinishedListener does after a consumed purchase.
        InAppBillingParams params = new InAppBillingParams(game);
        // These are the fields InAppBillingTask reports; orderid GPA.1 is what must later appear
        // both in the local table and in the resent request.
        params.setGameserverid("s1");
        params.setCharacterid("c1");
        params.setOrderid("GPA.1");
        params.setProductid("gold100");
        params.setPurchasestate("0");
        params.setPurchasetoken("tok");
        // A one-element array, so that the anonymous listener can set it. It turns true on onError
        // or on an unsuccessful onFinished, and a successful finish leaves it false.
        final boolean[] answered = new boolean[1];
        CommonUtils.executeAsyTask(new InAppBillingTask(game, InAppBillingResponseModel.class,
                new BaseTask.ResponseListener<InAppBillingDataModel>() {
                    public void onError(ApiError error) { answered[0] = true; }
                    public void onFinished(boolean ok, int status, String message, InAppBillingDataModel d) {
                        answered[0] = !ok;
                    }
                }, null), params);
        waitUntil(() -> answered[0]);
        // After the failed report the order stays in in_app_billing_tbl, so storedOrderIds gives
        // 'GPA.1'.
        assertEquals("GPA.1", storedOrderIds());

        // Re-sent to a fresh server, whose last ANDROIDIAP proves the second request.
        server.stop();
        // A new server on a fresh port, with the SDK repointed to it, so its request log can only
        // hold the resend.
        server = new AccountServerStandIn(APP_ID, APP_SECRET);
        sdk.setEndPointPort(server.start(0));
        ReInAppBillingTask resend = ReInAppBillingTask.getInstance(game);
        resend.add(params);
        // Params queued with add are sent by execute; the wait below ends once the task's params
        // list is empty.
        resend.execute();
        waitUntil(() -> resend.params.isEmpty());
        assertTrue(server.lastRequest("ANDROIDIAP").contains("\"orderid\":\"GPA.1\""));
        // One row still holds the order after the resend: two rows would read 'GPA.1,GPA.1'.
        assertEquals("GPA.1", storedOrderIds());
    }

    /**
     * Opens its own DatabaseConnection and joins every orderid in in_app_billing_tbl with commas,
     * in query order: two rows give 'GPA.1,GPA.2', and an empty table gives an empty string.
     */
    private String storedOrderIds() {
        DatabaseConnection connection = new DatabaseConnection(game);
        connection.open();
        StringBuilder ids = new StringBuilder();
        // Try-with-resources closes the cursor before the connection is closed.
        try (Cursor c = connection.getDatabase().rawQuery("SELECT orderid FROM in_app_billing_tbl", null)) {
            while (c.moveToNext()) {
                ids.append(ids.length() > 0 ? "," : "").append(c.getString(0));
            }
        }
        connection.close();
        return ids.toString();
    }
}
