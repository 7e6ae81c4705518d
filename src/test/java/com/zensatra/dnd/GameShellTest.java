package com.zensatra.dnd;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;
import com.tendcloud.tenddata.TalkingDataGA;
import com.zensatra.dnd.trackingsdk.impl.TalkingDataTrackingSdk;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The game shell's jobs and the rules they rest on. The test plays the native game library's
 * part: it makes the bridge calls that library would make, and checks what the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {
	private static final String BACK_PROMPT = "nativeCallJava SHOW_EXITGAME_DIALOG 10000";
	private static final String PROMPT = "nativeCallCFunc showExitGameDialog";
	private static final String MAIN_SCENE = "nativeCallCFunc GOTO_MAIN_SCENE";

	private ActivityController<dnd> controller;
	private dnd game;
	private AndroidHelper helper;

	@Before
	public void launchGame() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		controller = Robolectric.buildActivity(dnd.class).setup();
		game = controller.get();
		helper = new AndroidHelper();
		helper.setContext(game);
		Cocos2dxHelper.clearNativeCalls();
		TalkingDataGA.clearEvents();
	}

	/** The bridge keeps process-wide state (video singleton, NOT_REMOVE, collect URL): put it back. */
	@After
	public void resetBridgeState() throws Exception {
		setStatic(PlayVideo.class, "pv", null);
		setStatic(AndroidHelper.class, "removeVideoView", true);
		helper.callFun(AndroidHelper.SET_ERROR_COLLECT_URL, null);
	}

	@Test
	public void launcherShowsEngineViewUnderTransparentWebLayerAndMakesCache() {
		Intent launch = game.getPackageManager().getLaunchIntentForPackage(game.getPackageName());
		assertEquals(dnd.class.getName(), launch.getComponent().getClassName());
		dnd launched = Robolectric.buildActivity(dnd.class, launch).setup().get();
		ViewGroup content = launched.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		LinearLayout webLayer = (LinearLayout) content.getChildAt(1);
		assertEquals(null, webLayer.getBackground());
		assertEquals(0, webLayer.getChildCount());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webLayer.getLayoutParams().height);
		assertTrue(new File(launched.getFilesDir(), "cache").isDirectory());
	}

	@Test
	public void webPageShowsAtItsPlaceLoadsUrlAndIsRemoved() {
		game.displayWebView(10, 20, 300, 200);
		LinearLayout webLayer = webLayer();
		WebView web = (WebView) webLayer.getChildAt(0);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) web.getLayoutParams();
		assertEquals(asList(10, 20, 300, 200), asList(lp.leftMargin, lp.topMargin, lp.width, lp.height));
		game.updateURL("http://127.0.0.1/news");
		assertEquals("http://127.0.0.1/news", shadowOf(web).getLastLoadedUrl());
		game.removeWebView();
		assertEquals(0, webLayer.getChildCount());
		assertFalse(game.webViewIsVisable());
	}

	@Test
	public void openWebPageSwallowsBackAndExitPrompt() {
		game.displayWebView(0, 0, 100, 100);
		assertFalse(pressBack());
		helper.callFun(AndroidHelper.EXITGAME_DIALOG_SHOW, null);
		assertEquals(Collections.emptyList(), Cocos2dxHelper.getNativeCalls());
		game.removeWebView();
		pressBack();
		helper.callFun(AndroidHelper.EXITGAME_DIALOG_SHOW, null);
		assertEquals(asList(BACK_PROMPT, PROMPT), Cocos2dxHelper.getNativeCalls());
	}

	@Test
	public void backAsksNativeForExitPromptAndExitFinishesGame() {
		assertFalse(pressBack());
		assertEquals(asList(BACK_PROMPT), Cocos2dxHelper.getNativeCalls());
		helper.callFun(AndroidHelper.EXITGAME, null);
		assertTrue(game.isFinishing());
		// Robolectric's killProcess only records the pid; the test JVM goes on.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void exitPromptShownOnceUntilCancelled() {
		helper.callFun(AndroidHelper.EXITGAME_DIALOG_SHOW, null);
		helper.callFun(AndroidHelper.EXITGAME_DIALOG_SHOW, null);
		assertEquals(1, Collections.frequency(Cocos2dxHelper.getNativeCalls(), PROMPT));
		helper.callFun(AndroidHelper.EXITGAME_DIALOG_CANCEL, null);
		helper.callFun(AndroidHelper.EXITGAME_DIALOG_SHOW, null);
		assertEquals(2, Collections.frequency(Cocos2dxHelper.getNativeCalls(), PROMPT));
	}

	@Test
	public void bridgeHelpersDeleteLogAndAnswer() throws Exception {
		File old = new File(game.getFilesDir(), "oldres");
		assertTrue(new File(old, "sub").mkdirs());
		Files.write(new File(old, "sub/a.png").toPath(), new byte[] {1});
		helper.callFun(AndroidHelper.DELETE_OLD_RESOURCE, old.getPath());
		assertFalse(old.exists());
		helper.callFun(AndroidHelper.SHOW_LOG, "hello from native");
		assertTrue(ShadowLog.getLogsForTag("SHOW_LOG").stream().anyMatch(l -> l.msg.equals("hello from native")));

		assertEquals(game.getFilesDir().getPath(), dnd.GetWriteablePath());
		assertEquals("vn.welvera.shot9", dnd.getPackName());
		assertEquals(Environment.getExternalStorageDirectory().getPath(), dnd.GetExternalFilesDir());
		assertNotNull(dnd.getMacAddr());
		assertSame(game, dnd.getJavaActivity());
		dnd.ASynBrowUrl("http://127.0.0.1/page");
		Intent browse = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(Uri.parse("http://127.0.0.1/page"), browse.getData());
	}

	@Test
	public void uuidIsFortyCharacters() {
		String uuid = new String(dnd.getUUID());
		assertEquals(40, uuid.length());
		UUID.fromString(uuid.substring(0, 36));
		assertEquals("0000", uuid.substring(36));
	}

	@Test
	public void nativeCrashPostsDumpWithUuidToCollectUrl() throws Exception {
		List<String> posts = new CopyOnWriteArrayList<String>();
		HttpServer server = collector(posts);
		try {
			helper.callFun(AndroidHelper.SET_ERROR_COLLECT_URL, urlOf(server));
			String dump = "MDMP\u0001\u0002crash-dump-bytes\u00ff";
			dnd.onNativeCrashed(writeDump(dump));
			long deadline = System.currentTimeMillis() + 10_000;
			while (posts.isEmpty() && System.currentTimeMillis() < deadline) {
				Thread.sleep(20);
			}
			assertEquals(1, posts.size());
			assertTrue(posts.get(0).contains(dump));
			assertTrue(posts.get(0).contains(new String(dnd.getUUID())));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void crashWithoutCollectUrlSendsNothing() throws Exception {
		List<String> posts = new CopyOnWriteArrayList<String>();
		HttpServer server = collector(posts);
		try {
			helper.callFun(AndroidHelper.SET_ERROR_COLLECT_URL, urlOf(server));
			helper.callFun(AndroidHelper.SET_ERROR_COLLECT_URL, "");
			dnd.onNativeCrashed(writeDump("dump"));
			Thread.sleep(500);
			assertEquals(Collections.emptyList(), posts);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void startVideoPlaysOverWindowToItsEndAndSkipEndsIt() {
		final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		playVideo();
		ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
		View top = decor.getChildAt(decor.getChildCount() - 1);
		assertTrue(top instanceof VideoView);
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		assertFalse(PlayVideo.isVideoFinished());
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertEquals(-1, decor.indexOfChild(top));
		assertTrue(PlayVideo.isVideoFinished());

		playVideo();
		assertFalse(PlayVideo.shareInstance().videoViewIsNull());
		PlayVideo.skipVideo();
		assertTrue(PlayVideo.shareInstance().videoViewIsNull());
		assertFalse(decor.getChildAt(decor.getChildCount() - 1) instanceof VideoView);
	}

	@Test
	public void resumeEndsVideoAndGoesToMainSceneUnlessNotRemove() {
		helper.callFun(AndroidHelper.SET_REMOVE_VIDEO_ON_RESUME, "REMOVE");
		playVideo();
		controller.pause().resume();
		assertTrue(PlayVideo.shareInstance().videoViewIsNull());
		assertTrue(Cocos2dxHelper.getNativeCalls().contains(MAIN_SCENE));

		helper.callFun(AndroidHelper.SET_REMOVE_VIDEO_ON_RESUME, " NOT_REMOVE ");
		playVideo();
		Cocos2dxHelper.clearNativeCalls();
		controller.pause().resume();
		assertFalse(PlayVideo.shareInstance().videoViewIsNull());
		assertEquals(asList("nativeCallJava sdkOnPause 8", "nativeCallJava trackingSdkOnPause 114",
				"nativeCallJava onResume 9", "nativeCallJava trackingSdkOnResume 113"), Cocos2dxHelper.getNativeCalls());
	}

	@Test
	public void trackingCodesReachTalkingData() {
		TalkingDataTrackingSdk sdk = tracking();
		String[][] calls = {{"115", "app1|game1|chan"}, {"113", ""}, {"114", ""}, {"100", "acc|5|Bob|s1"}, {"101", "acc|6"},
				{"102", "ignored"}, {"103", "shop"}, {"104", "shop"}, {"107", "m1"}, {"106", "m1"}, {"105", "m2|boss"},
				{"108", "potion|2"}, {"109", "sword|2|100"}, {"110", "5|daily"}, {"111", "o1|iap1|10|VND|100|card"}, {"112", "o1"}};
		for (String[] call : calls) {
			sdk.callFun(Integer.parseInt(call[0]), call[1]);
		}
		assertEquals(asList("TCAgent.init app1 chan", "TalkingDataGA.init game1 chan", "TCAgent.onResume",
				"TalkingDataGA.onResume", "TCAgent.onPause", "TalkingDataGA.onPause", "TDGAAccount.setAccount acc",
				"TDGAAccount.setAccountType REGISTERED", "TDGAAccount.setAccountName Bob", "TDGAAccount.setLevel 5",
				"TDGAAccount.setGameServer s1", "TDGAAccount.setGender MALE", "TDGAAccount.setAccount acc",
				"TDGAAccount.setLevel 6", "TCAgent.onPageStart shop", "TCAgent.onPageEnd shop", "TDGAMission.onBegin m1",
				"TDGAMission.onCompleted m1", "TDGAMission.onFailed m2 boss", "TDGAItem.onUse potion 2",
				"TDGAItem.onPurchase sword 2 100", "TDGAVirtualCurrency.onReward 5 daily",
				"TDGAVirtualCurrency.onChargeRequest o1 iap1 10 VND 100 card", "TDGAVirtualCurrency.onChargeSuccess o1"),
				TalkingDataGA.getEvents());
	}

	@Test
	public void trackingDropsShortParamsAndLifecycleBeforeValidInit() {
		TalkingDataTrackingSdk sdk = tracking();
		sdk.callFun(113, "");
		sdk.callFun(114, "");
		sdk.callFun(115, "app1|game1");
		sdk.callFun(113, "");
		sdk.callFun(100, "acc|5|Bob");
		sdk.callFun(111, "o1|iap1|10|VND|100");
		sdk.callFun(109, "sword|2");
		assertEquals(Collections.emptyList(), TalkingDataGA.getEvents());

		sdk.callFun(100, "acc|5| NULL |s1");
		assertEquals(asList("TDGAAccount.setAccount acc", "TDGAAccount.setAccountType ANONYMOUS", "TDGAAccount.setLevel 5",
				"TDGAAccount.setGameServer s1", "TDGAAccount.setGender MALE"), TalkingDataGA.getEvents());
	}

	private boolean pressBack() {
		return game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private LinearLayout webLayer() {
		return (LinearLayout) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(1);
	}

	private void playVideo() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		dnd.playVideo();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TalkingDataTrackingSdk tracking() {
		TalkingDataTrackingSdk sdk = new TalkingDataTrackingSdk();
		sdk.setContext(game);
		return sdk;
	}

	private String writeDump(String content) throws Exception {
		File dump = new File(game.getFilesDir(), "crash.dmp");
		Files.write(dump.toPath(), content.getBytes(ISO_8859_1));
		return dump.getPath();
	}

	private static String urlOf(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/crash";
	}

	/** A collect server on 127.0.0.1 that keeps the body of each POST it gets. */
	private static HttpServer collector(List<String> posts) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			if ("POST".equals(exchange.getRequestMethod())) {
				posts.add(new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1));
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		return server;
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
