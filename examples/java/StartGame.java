import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mbzgame.mbzgamesdk.R;
import com.qualara.accountserver.AccountServerStandIn;
import com.qualara.mobilesdk.MobileSDK;
import com.qualara.mobilesdk.model.MBZUserSession;
import com.qualara.mobilesdk.model.SDKLoginUI;
import com.zensatra.dnd.dnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Starts the game in its host (Robolectric stands in for Android) and prints what its screen holds, then runs
 * the SDK's example: the account-server stand-in on 127.0.0.1, MobileSDK pointed at it, an account registered
 * through the login screen's register link, a logout, and a login with that account; the callbacks are printed.
 * Run with: mvn -B -q test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() throws Exception {
        // Granted before the activity is built, so its setup runs with the permission already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // setup() drives the activity through create, start and resume, so the decor view has been
        // laid out when it is printed below.
        dnd game = Robolectric.buildActivity(dnd.class).setup().get();
        System.out.println("== The game (" + game.getClass().getName() + ") shows:");
        print(game.getWindow().getDecorView(), "  ");
        System.out.println("writable path " + dnd.m_strWriteablePath + ", cache folder made: "
                + new File(dnd.m_strWriteablePath, "cache").isDirectory());

        System.out.println("== SDK example");
        // The same app id and secret are set on the SDK below.
        AccountServerStandIn server = new AccountServerStandIn("example-app", "example-secret");
        MobileSDK sdk = MobileSDK.getInstance();
        sdk.setEndPointIP("127.0.0.1");
        // The port start(0) returns is used as the SDK's endpoint port, so the SDK talks to this
        // server instance.
        sdk.setEndPointPort(server.start(0));
        sdk.setAppID("example-app");
        sdk.setAppSecret("example-secret");
        // A one-slot array lets the anonymous listeners write a result that waitFor reads; waitFor
        // clears it before each wait.
        final String[] last = new String[1];
        // The same listener serves both doLogin calls. The registration also ends in these
        // callbacks, because the register screen is opened from login and passes its result to the
        // SDK's login callbacks as well.
        MobileSDK.OnLoginCallbackListener listener = new MobileSDK.OnLoginCallbackListener() {
            public void onLoginSuccess(MBZUserSession session) {
                last[0] = "onLoginSuccess: " + session.getUserName() + " (user id " + session.getUserId() + ")";
                System.out.println(last[0]);
            }

            public void onLoginError(String error) {
                last[0] = "onLoginError: " + error;
                System.out.println(last[0]);
            }

            public void onFormClose() {
                System.out.println("onFormClose");
            }
        };

        // doLogin only starts a login activity; next(game) idles the looper and builds it from the
        // recorded intent.
        sdk.doLogin(game, SDKLoginUI.Regular.ordinal(), listener);
        Activity login = next(game);
        System.out.println("doLogin opened " + login.getClass().getSimpleName() + "; tapping its register link");
        // The click makes the login screen start RegisterActivity with the from-login extra and
        // then finish.
        login.findViewById(R.id.login_tv_register).performClick();
        // next(login) is used because the register intent was started by the login activity, which
        // is where Robolectric records it.
        Activity register = next(login);
        type(register, R.id.register_edt_user_name, "player1");
        type(register, R.id.register_edt_pass, "secret99");
        type(register, R.id.register_edt_re_pass, "secret99");
        register.findViewById(R.id.register_btn_register).performClick();
        waitFor(last);

        sdk.doLogOut(game, new MobileSDK.OnLogOutCallbackListener() {
            public void onLogoutSucess() {
                last[0] = "onLogoutSucess";
                System.out.println(last[0]);
            }

            public void onLogoutError(String error) {
                last[0] = "onLogoutError: " + error;
                System.out.println(last[0]);
            }
        });
        waitFor(last);

        // A fresh login screen is opened the same way as the first one, this time to log in with
        // the account just registered.
        sdk.doLogin(game, SDKLoginUI.Regular.ordinal(), listener);
        login = next(game);
        System.out.println("doLogin opened " + login.getClass().getSimpleName() + "; logging in as player1");
        type(login, R.id.login_edt_user_name, "player1");
        type(login, R.id.login_edt_pass, "secret99");
        login.findViewById(R.id.login_btn_login).performClick();
        waitFor(last);
        // Stopped only after the last callback, so every request above has had a server to reach.
        server.stop();
    }

    /**
     * from must have started an activity with an explicit component; otherwise
     * getNextStartedActivity returns null and this method throws.
     */
    private static Activity next(Activity from) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class comes from the intent, so whichever screen was started gets built. Passing the
        // intent on makes its extras, such as the from-login flag, reach onCreate.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Runs the main looper until a callback has been printed (the SDK's tasks talk to the server on their own threads). */
    private static void waitFor(String[] last) throws Exception {
        // Cleared first, so a value left by the previous step cannot end this wait.
        last[0] = null;
        // 15_000_000_000 ns is 15 seconds; on timeout the method just returns and the test goes
        // on.
        long deadline = System.nanoTime() + 15_000_000_000L;
        while (last[0] == null && System.nanoTime() < deadline) {
            // Idling runs the callbacks the SDK posted to the main thread; the 10 ms sleep gives
            // the worker threads time to reach the server.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void print(View view, String indent) {
        // A view without an id reports View.NO_ID (-1), so only positive ids are looked up by
        // resource name.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Width and height come from the layout pass done by setup().
        System.out.println(indent + view.getClass().getSimpleName() + id + text + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are printed depth first, two more spaces per level.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
