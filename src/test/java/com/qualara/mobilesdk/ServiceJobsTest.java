/*
 * Exercises the SDK's jobs other than payment, each through a public MobileSDK call and mostly
 * against the local account server: gift codes, device activation, server choice, logout, push
 * registration and push display, the floating widget, analytics hits and the CP id. Listener
 * callbacks record 'ok:' or 'error:' plus the message in a synchronized events list, which
 * waitUntil polls while the tasks talk to the server. Server-side effects are checked through
 * server.lastRequest. Local effects are checked through PreferenceUtils, Robolectric shadows of
 * notifications, toasts and windows, and the activities or services the SDK started.
 */
package com.qualara.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.analytics.Tracker;
import com.mbzgame.mbzgamesdk.R;
import com.qualara.mobilesdk.activity.EventActivity;
import com.qualara.mobilesdk.activity.GiftCodeUIActivity;
import com.qualara.mobilesdk.activity.LogOutFromWidgetActivity;
import com.qualara.mobilesdk.model.MBZUserSession;
import com.qualara.mobilesdk.service.WidgetService;
import com.qualara.mobilesdk.utils.PreferenceUtils;
import com.qualara.mobilesdk.utils.TripleDES;
import com.zensatra.dnd.dnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Gift code, device, server, logout, push, widget, analytics and CP id jobs. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest extends SdkTestSupport {
    /**
     * Every listener below writes here, with 'ok:' for success and 'error:' for failure, so one
     * list serves all the tests.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * The server's message becomes the suffix, for example 'ok:Gift code activated'.
     */
    private final MobileSDK.OnGiftCodeCallbackListener giftListener = new MobileSDK.OnGiftCodeCallbackListener() {
        public void onActiveGiftCodeSuccess(String m) { events.add("ok:" + m); }
        public void onActiveGiftCodeError(String m) { events.add("error:" + m); }
    };

    /**
     * Widget logout outcomes, recorded in the same way.
     */
    private final MobileSDK.OnWidgetListener widgetListener = new MobileSDK.OnWidgetListener() {
        public void onLogoutSucess(String m) { events.add("ok:" + m); }
        public void onLogoutError(String m) { events.add("error:" + m); }
    };

    private final MobileSDK.OnSelectServerCallbackListener serverListener = new MobileSDK.OnSelectServerCallbackListener() {
        public void onSelectServerSuccess(String m) { events.add("ok:" + m); }
        public void onSelectServerError(String m) { events.add("error:" + m); }
    };

    /**
     * The Robolectric application, used for settings, system services and the shadowed record of
     * started activities and services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void giftCodeIsActivatedOnce() throws Exception {
        // A session is stored first, and GC-1 is added to the server once.
        registerAndStoreSession("gifted", "pw1");
        server.addGiftCode("GC-1");
        sdk.doGiftCode(game, "s1", "c1", "5", "GC-1", giftListener);
        waitUntil(() -> events.contains("ok:Gift code activated"));
        String request = server.lastRequest("ACTIVEGC");
        assertTrue(request, request.contains("\"giftcode\":\"GC-1\"") && request.contains("\"gameserverid\":\"s1\""));
        assertEquals("Gift code activated", lastDialogMessage());

        // The same code again: the server now rejects it as used, so the second call ends in the
        // error event.
        sdk.doGiftCode(game, "s1", "c1", "5", "GC-1", giftListener);
        waitUntil(() -> events.contains("error:Invalid or used gift code"));
    }

    @Test
    public void giftCodeScreenSendsTheTypedCodeAndAsksForOne() throws Exception {
        registerAndStoreSession("gifted", "pw1");
        server.addGiftCode("GC-2");
        sdk.doGiftCodeUI(game, "s2", "c2", "7", giftListener);
        GiftCodeUIActivity screen = startedActivity(game, GiftCodeUIActivity.class);
        // Pressed with an empty code field, so the screen asks for input and sends no ACTIVEGC
        // request.
        screen.findViewById(R.id.gift_code_btn_active).performClick();
        assertEquals(screen.getString(R.string.error_msg_please_input_enough_information), lastDialogMessage());
        assertNull(server.lastRequest("ACTIVEGC"));

        ((EditText) screen.findViewById(R.id.gift_code_edt_code)).setText("GC-2");
        screen.findViewById(R.id.gift_code_btn_active).performClick();
        waitUntil(() -> events.contains("ok:Gift code activated"));
        // The character id c2 comes from the doGiftCodeUI call, so the screen must forward the id
        // it was opened with.
        assertTrue(server.lastRequest("ACTIVEGC").contains("\"characterid\":\"c2\""));
    }

    @Test
    public void activeServiceSendsTheDevice() throws Exception {
        // ANDROID_ID is set to dev-1, so the request's deviceid is known in advance.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        sdk.doActiveService(game, new MobileSDK.OnActiveDeviceCallbackListener() {
            public void onActiveDeviceSuccess(String m) { events.add("ok:" + m); }
            public void onActiveDeviceError(String m) { events.add("error:" + m); }
        });
        waitUntil(() -> events.contains("ok:Device activated"));
        assertTrue(server.lastRequest("ACTIVEDEVICE").contains("\"deviceid\":\"dev-1\""));

        // A null listener leaves no event to wait on, so the test instead waits for the latest
        // dialog, shown by this call, to close.
        sdk.doActiveService(game, null); // a game that wants no answer
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
    }

    @Test
    public void selectServerSendsTheServerId() throws Exception {
        registerAndStoreSession("player", "pw1");
        // The server id passed in must reach the server as serverid, and success arrives as
        // 'ok:Server selected'.
        sdk.doSelectServer(game, "srv-7", serverListener);
        waitUntil(() -> events.contains("ok:Server selected"));
        assertTrue(server.lastRequest("SELECTSERVER").contains("\"serverid\":\"srv-7\""));
    }

    @Test
    public void logOutDeletesTheSessionAndEndsTheToken() throws Exception {
        // The returned session keeps its token after logout clears the stored copy.
        MBZUserSession session = registerAndStoreSession("leaver", "pw1");
        sdk.doLogOut(game, new MobileSDK.OnLogOutCallbackListener() {
            public void onLogoutSucess() { events.add("logout"); }
            public void onLogoutError(String error) { events.add("error:" + error); }
        });
        waitUntil(() -> events.contains("logout"));
        assertTrue(server.lastRequest("LOGOUT").contains("\"token\":\"" + session.getToken() + "\""));
        // Logout removes the stored login response.
        assertNull(PreferenceUtils.getLoginResponse(game));

        // Storing the old session again shows that the server ended the token: the next call made
        // with it fails as 'Invalid session'.
        PreferenceUtils.saveLoginResponse(game, session); // the old token no longer works
        sdk.doSelectServer(game, "srv-1", serverListener);
        waitUntil(() -> events.contains("error:Invalid session"));
    }

    @Test
    public void pushRegistrationSendsTheGcmIdAndSavesIt() throws Exception {
        // The expected registration id is built from this sender id and the package name, as
        // 'gcm-123-' followed by the package.
        sdk.setSenderId("123");
        sdk.doRegisterPushNotification(game, "vn.welvera.shot9", "brand", new MobileSDK.OnGCMRegisterListener() {
            public void onGCMRegisterSuccess(String m) { events.add("ok:" + m); }
            public void onGCMRegisterError(String m) { events.add("error:" + m); }
        });
        waitUntil(() -> events.contains("ok:Device token registered"));
        String id = "gcm-123-" + app.getPackageName();
        assertTrue(server.lastRequest("DEVICETOKEN").contains("\"devicetoken\":\"" + id + "\""));
        // The same id is also saved locally.
        assertEquals(id, PreferenceUtils.getGCMRegistrationId(game));
    }

    /**
     * Makes the activity manager report one task whose top activity belongs to packageName; the
     * push tests use it to put the game in the background or in front.
     */
    private void topActivityPackage(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, "Top");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * A GCM receive broadcast whose 'alert' extra must become the notification text.
     */
    private Intent push() {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "Sale today");
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushInBackgroundNotifiesAndItsTapOpensTheGame() throws Exception {
        // Another app is on top, so the push posts a notification under NOTIFICATION_ID.
        topActivityPackage("com.other.app");
        new GCMBroadcastReceiver().onReceive(app, push());
        Notification n = shadowOf(notifications()).getNotification(GCMBroadcastReceiver.NOTIFICATION_ID);
        assertEquals("Sale today", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // Sending the tap intent and idling the looper must start dnd and leave no notification
        // behind.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dnd.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void pushInForegroundShowsNothing() {
        // The app's own package is on top, so the push posts nothing.
        topActivityPackage(app.getPackageName());
        new GCMBroadcastReceiver().onReceive(app, push());
        assertEquals(0, shadowOf(notifications()).size());
    }

    /**
     * Takes the service intent that showWidget started from game, checks it is WidgetService, then
     * runs create and one start command with flags 0 and start id 1.
     */
    private WidgetService startWidget() {
        Intent intent = shadowOf(game).getNextStartedService();
        assertEquals(WidgetService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(WidgetService.class, intent).create().startCommand(0, 1).get();
    }

    /** Taps the floating button (down + up at once) and returns the panel's button {@code id}. */
    private View tapWidgetFor(WidgetService service, int id) {
        // These are the windows the service added. The loop keeps the last ImageView among them,
        // which is taken as the floating button.
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        View button = null;
        for (View v : windows.getViews()) {
            button = v instanceof ImageView ? v : button;
        }
        // A down and an up at point (1,1), both at time 0, make a tap with no movement.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // After the tap, a panel window holding the button appears; the first window that contains
        // id wins.
        for (View v : windows.getViews()) {
            if (v.findViewById(id) != null) {
                return v.findViewById(id);
            }
        }
        // No window holds id, meaning the tap did not open the panel.
        throw new AssertionError("no widget panel");
    }

    @Test
    public void widgetLogoutButtonLogsOutAndHidesTheWidget() throws Exception {
        registerAndStoreSession("widgeter", "pw1");
        sdk.showWidget(game, widgetListener);
        // The panel's logout button starts LogOutFromWidgetActivity, and building that activity is
        // what sends the logout.
        tapWidgetFor(startWidget(), R.id.widget_panel_btn_logout).performClick();
        Intent logout = shadowOf(app).getNextStartedActivity();
        assertEquals(LogOutFromWidgetActivity.class.getName(), logout.getComponent().getClassName());
        Robolectric.buildActivity(LogOutFromWidgetActivity.class, logout).setup();
        waitUntil(() -> events.contains("ok:Logged out"));
        assertNull(PreferenceUtils.getLoginResponse(game));
        // After logout the widget service is stopped as well.
        assertEquals(WidgetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void widgetEventButtonOpensTheEventPageWithEncryptedData() throws Exception {
        MBZUserSession session = registerAndStoreSession("eventer", "pw1");
        // With an http URL the page loads, and its address must start with this URL plus '?data='.
        sdk.setEventUrl("http://events.example/e");
        sdk.showWidget(game, "s1", "c1", "Hero", "5", widgetListener);
        tapWidgetFor(startWidget(), R.id.widget_panel_btn_event).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), open.getComponent().getClassName());
        EventActivity page = Robolectric.buildActivity(EventActivity.class, open).setup().get();

        String url = shadowOf((WebView) page.findViewById(R.id.eventView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://events.example/e?data="));
        // The '-' and '_' characters are turned back into '+' and '/' before TripleDES.decrypt is
        // applied.
        String data = url.substring(url.indexOf("=") + 1).replace("-", "+").replace("_", "/");
        String json = TripleDES.decrypt(data, "YOUR_TRIPLE_DES_KEY");
        // The decrypted JSON carries the character name given to showWidget and the registered
        // session's user id.
        assertTrue(json, json.contains("\"character_name\":\"Hero\"") && json.contains("\"userid\":\"" + session.getUserId() + "\""));

        sdk.setEventUrl("events.example/e"); // no page to load: its buttons do nothing
        // A second page is built from the same intent under this URL, and the final check shows
        // that no URL was ever loaded, even after all three buttons are pressed.
        EventActivity closed = Robolectric.buildActivity(EventActivity.class, open).setup().get();
        for (int id : new int[] {R.id.event_btn_back, R.id.event_btn_forward, R.id.event_btn_refresh}) {
            closed.findViewById(id).performClick();
        }
        assertNull(shadowOf((WebView) closed.findViewById(R.id.eventView)).getLastLoadedUrl());
    }

    @Test
    public void widgetEventButtonNeedsAnEventUrlAndACharacter() throws Exception {
        registerAndStoreSession("eventer", "pw1");
        // No event URL and a widget shown without a character, so the first press gives the
        // not-open toast.
        sdk.setEventUrl(null);
        sdk.showWidget(game, widgetListener);
        View eventButton = tapWidgetFor(startWidget(), R.id.widget_panel_btn_event);
        eventButton.performClick();
        assertEquals(app.getString(R.string.event_not_open), ShadowToast.getTextOfLatestToast());

        // A URL is now set, but there is still no character, so the toast asks the user to log in
        // to the game and no activity starts.
        sdk.setEventUrl("http://events.example/e");
        eventButton.performClick();
        assertEquals(app.getString(R.string.event_login_to_game_can_use), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void gaScreenAndEventReachTheTracker() {
        // Clears hits recorded earlier, so the count below sees only these two.
        Tracker.clearSentHits();
        sdk.trackGAScreen(game, "Shop");
        sdk.trackGAEvent(game, "pay", "buy", "gold", 5);
        List<Map<String, String>> hits = Tracker.getSentHits();
        assertEquals(2, hits.size());
        // Key &cd carries the screen name, and &tid carries the tracking id from the
        // tracking_ga_id resource.
        assertEquals("Shop", hits.get(0).get("&cd"));
        assertEquals(app.getString(R.string.tracking_ga_id), hits.get(0).get("&tid"));
        // The event's category, action, label and value, joined with '/' to give pay/buy/gold/5.
        assertEquals("pay/buy/gold/5", hits.get(1).get("&ec") + "/" + hits.get(1).get("&ea") + "/"
                + hits.get(1).get("&el") + "/" + hits.get(1).get("&ev"));
    }

    @Test
    public void cpIdComesFromTheRawResource() {
        // getCpID reads the id with game as its context and must give 1000.
        assertEquals(1000, sdk.getCpID(game));
    }
}
