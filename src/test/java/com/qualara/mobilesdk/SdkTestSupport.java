package com.qualara.mobilesdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mbzgame.mbzgamesdk.R;
import com.qualara.accountserver.AccountServerStandIn;
import com.qualara.mobilesdk.activity.DoPaymentActivity;
import com.qualara.mobilesdk.activity.RegularLoginActivity;
import com.qualara.mobilesdk.model.LoginResponseModel;
import com.qualara.mobilesdk.model.MBZUserSession;
import com.qualara.mobilesdk.model.SDKLoginUI;
import com.qualara.mobilesdk.params.ApiError;
import com.qualara.mobilesdk.params.RegisterParams;
import com.qualara.mobilesdk.task.BaseTask;
import com.qualara.mobilesdk.task.RegisterTask;
import com.qualara.mobilesdk.utils.CommonUtils;
import com.qualara.mobilesdk.utils.PreferenceUtils;
import com.zensatra.dnd.dnd;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Callable;

/**
 * Shared set-up of the SDK tests: the account-server stand-in on 127.0.0.1, MobileSDK pointed at it
 * and the game's own activity (dnd) as the host that calls the SDK.
 */
public abstract class SdkTestSupport {
    protected static final String APP_ID = "app-1";
    protected static final String APP_SECRET = "secret-1";

    protected AccountServerStandIn server;
    protected MobileSDK sdk;
    protected dnd game;

    @Before
    public void startServerAndGame() throws Exception {
        // Granted before any SDK call, so phone-state permission checks pass in every test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        server = new AccountServerStandIn(APP_ID, APP_SECRET);
        // Port 0 lets the server choose a free port. The SDK must use the port it returns.
        int port = server.start(0);
        // getInstance returns one shared object for all tests, so every setting is applied again
        // here.
        sdk = MobileSDK.getInstance();
        sdk.setEndPointIP("127.0.0.1");
        sdk.setEndPointPort(port);
        sdk.setAppID(APP_ID);
        sdk.setAppSecret(APP_SECRET);
        sdk.setEnableEmailReg(false);
        sdk.setEnableMobileReg(false);
        // Clears any session an earlier test stored, so each test starts logged out.
        PreferenceUtils.saveLoginResponse(RuntimeEnvironment.getApplication(), null);
        game = Robolectric.buildActivity(dnd.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the tasks talk to the server on real threads). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 15 seconds in nanoseconds. nanoTime does not follow wall-clock changes.
        long deadline = System.nanoTime() + 15_000_000_000L;
        while (System.nanoTime() < deadline) {
            // Idling each turn runs the task results posted to the main looper, which the
            // condition usually depends on.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // A short pause that leaves the server and the task threads time to work.
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Holds the tasks' requests until {@link #answer}, so that a test can act before an answer comes. */
    protected static PausedExecutorService holdTasks() {
        PausedExecutorService held = new PausedExecutorService();
        // From here on, the tasks' background work queues in this executor until runAll.
        ShadowPausedAsyncTask.overrideExecutor(held);
        return held;
    }

    /** Sends the held requests and delivers their answers. */
    protected static void answer(PausedExecutorService held) {
        held.runAll();
        // runAll does the background work. The idle then delivers the results on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates the activity that {@code from} started last (the SDK starts its screens with startActivity). */
    protected static <T extends Activity> T startedActivity(Activity from, Class<T> type) {
        return startedController(from, type).get();
    }

    /** As {@link #startedActivity}, with the controller that drives the screen's lifecycle. */
    protected static <T extends Activity> ActivityController<T> startedController(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each started screen can be taken only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent means nothing was started. The message shows what was started instead.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** doPayment, then waits until GETPAYMENTCONFIG has been answered and applied. */
    protected DoPaymentActivity openPayment(MobileSDK.OnPaymentCallbackListener listener) throws Exception {
        return openPaymentScreen(listener).get();
    }

    protected ActivityController<DoPaymentActivity> openPaymentScreen(MobileSDK.OnPaymentCallbackListener listener)
            throws Exception {
        sdk.doPayment(game, "s1", "c1", "5", "tx1", 0, listener);
        ActivityController<DoPaymentActivity> screen = startedController(game, DoPaymentActivity.class);
        DoPaymentActivity a = screen.get();
        // The screen is ready when the config has hidden the tab bar (one method or none) or added
        // a form. This covers every config the tests use.
        waitUntil(() -> a.findViewById(R.id.do_payment_tab_view).getVisibility() == View.GONE
                || ((ViewGroup) a.findViewById(R.id.do_payment_content)).getChildCount() > 0);
        return screen;
    }

    /** The message of the dialog shown last, or null. */
    protected static String lastDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Registers an account on the server through RegisterTask and stores its session, as a login does. */
    protected MBZUserSession registerAndStoreSession(String name, String password) throws Exception {
        // One-element arrays so the anonymous listener can write to them.
        final MBZUserSession[] session = new MBZUserSession[1];
        final boolean[] done = new boolean[1];
        RegisterParams params = new RegisterParams(game);
        params.setUsername(name);
        params.setRawpass(password);
        RegisterTask task = new RegisterTask(game, LoginResponseModel.class, new BaseTask.ResponseListener<MBZUserSession>() {
            @Override
            public void onError(ApiError error) {
                done[0] = true;
            }

            @Override
            public void onFinished(boolean isSuccess, int status, String message, MBZUserSession data) {
                // On a failed registration the session stays null. Saving null then clears any
                // stored session.
                session[0] = isSuccess ? data : null;
                done[0] = true;
            }
        }, null);
        CommonUtils.executeAsyTask(task, params);
        waitUntil(() -> done[0]);
        PreferenceUtils.saveLoginResponse(game, session[0]);
        return session[0];
    }

    /** Opens the regular login screen through doLogin and submits the name and password on it. */
    protected RegularLoginActivity submitLogin(MobileSDK.OnLoginCallbackListener listener, String name, String password) {
        sdk.doLogin(game, SDKLoginUI.Regular.ordinal(), listener);
        RegularLoginActivity login = startedActivity(game, RegularLoginActivity.class);
        ((EditText) login.findViewById(R.id.login_edt_user_name)).setText(name);
        ((EditText) login.findViewById(R.id.login_edt_pass)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
        return login;
    }
}
