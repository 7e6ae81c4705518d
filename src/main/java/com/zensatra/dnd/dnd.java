/*
 * Serves as the game's main Cocos2d-x activity. It loads the native library, builds the GL surface
 * and lays a LinearLayout over it to hold an optional WebView. onCreate stores the activity in
 * sContext, and every static helper reads that field, so they need onCreate to have run. The web
 * view methods post to the UI thread. A non-null _webView means a page is shown, and that decides
 * how the back key behaves and whether AndroidHelper may request the exit dialog. onPause and
 * onResume are forwarded to the native side, and onResume can also end a startup video that is
 * still showing.
 */
package com.zensatra.dnd;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zensatra.dnd.error.ErrorHelper;
import com.zensatra.dnd.trackingsdk.AbstractTrackingSdk;

import java.io.File;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class dnd extends Cocos2dxActivity{
	
	private static Context sContext = null;									
	/**
	 * onCreate replaces this with the internal files directory path.
	 */
	public static String m_strWriteablePath=new String();

	/**
	 * This layout is added over the game content, so a web view placed in it draws above the GL
	 * scene.
	 */
	private LinearLayout _webLayout;
	/**
	 * Null whenever no page is shown; displayWebView sets it and removeWebView clears it.
	 */
	private WebView _webView;

	
	static {
		// Runs when the class loads, before any instance exists, so native methods can bind.
		System.loadLibrary("cocos2dcpp");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)	{
		super.onCreate (savedInstanceState);
        // This must be set before initWriteablePath, which reads it through GetWriteablePath.
        sContext = this;
        initWriteablePath();
        
        _webLayout = new LinearLayout(this);
        addContentView(_webLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // The surface asks for 5-6-5 RGB bits, no alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }
    
	
	public static Object GetWriteablePath() {
        return sContext.getFilesDir().getPath();
	}
	
	public static void initWriteablePath(){
		m_strWriteablePath = (String)GetWriteablePath();
		// mkdirs also creates missing parents, and its result is not checked.
		File file = new File(m_strWriteablePath+"/cache");
		if(!file.exists()){
			file.mkdirs(); 
		}
	}
	
    public static Object getMacAddr() {
        WifiManager wifi = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }
    
    public static void onNativeCrashed(String dumpPath) {
    	// The crash dump is reported together with the 40-character device id from getUUID.
    	ErrorHelper.sendErrorToGMServer(dumpPath, new String(getUUID()));
    }
	
    /**
     * 生成设备唯一标识，不足40位时末尾补0
     */
    public static char[] getUUID(){
        final TelephonyManager tm = (TelephonyManager) sContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        // Concatenating with an empty string turns a null result into "null", so hashCode below
        // always has a string to work on.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(sContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The high half comes from the Android id hash. The low half ORs the device id hash,
        // shifted left 40, with the SIM serial hash; a negative serial hash sign-extends and fills
        // all upper 32 bits.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 40)
                | tmSerial.hashCode());
        
        String targetString = deviceUuid.toString();
        // UUID.toString is always 36 characters, so the loop runs for i = 3, 2, 1, 0 and appends
        // four zeros, giving 40.
        if (targetString.length() < 40) {
			for (int i = 39 - targetString.length(); i > -1; i--) {
				targetString += "0";
			}
		}
        
        return targetString.toCharArray();
    }
    
    
	
	public static void playVideo() {
		// PlayVideo needs the activity before it can add a view, so it is passed first.
		PlayVideo.SetActivity((dnd)sContext);
		// 播放 ppyzres 根目录下的启动视频
		PlayVideo.playVideo ("ppyzres/startmv.mp4");
	}

    public static Object getPackName() {	
        return sContext.getPackageName();
    }
    public static Object GetExternalFilesDir() {
        return Cocos2dxHelper.getExtSDCardPath();
    }
    
    public static Object getDevice(){
        // Always returns an empty string.
        return "";
    }
    public static Object getJavaActivity(){
    	return sContext;
    }
	
	public void updateURL(final String url)	{
		this.runOnUiThread(new Runnable() {
			public void run(){
				// Needs a web view from displayWebView first; otherwise _webView is null here.
				_webView.loadUrl(url);
			}
		});
	}
	
	public void removeWebView() {
		this.runOnUiThread(new Runnable() {
			public void run(){
				// The null check makes repeated calls harmless.
				if (_webView != null) {
					_webLayout.removeView(_webView);
					_webView.destroy();
					_webView = null;
				}
			}
		});
	}
	
	/**
	 * Same value as AndroidHelper.EXITGAME_DIALOG_SHOW, not AndroidHelper.EXITGAME.
	 */
	private final static int EXITGAME = 10000;

	
	// 返回键：WebView打开时忽略，否则请求显示退出游戏提示框
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	Log.d("SDKTEST", "onKeyDown");
    	// The back key never reaches super: it is ignored while a page is shown, and otherwise it
    	// asks the native side for the exit dialog.
    	if (keyCode == android.view.KeyEvent.KEYCODE_BACK && _webView != null) {
			return false;
		} else if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
	        Cocos2dxHelper.nativeCallJava("SHOW_EXITGAME_DIALOG", EXITGAME);
			return false;
        }
    	return super.onKeyDown(keyCode, event);
    }
	
	public void displayWebView(final int x, final int y, final int width, final int height) {
		this.runOnUiThread(new Runnable() {
			public void run(){
				// Each call replaces the page: the earlier web view is removed first (this runs on
				// the UI thread, so removeWebView does it at once).
				removeWebView();
				_webView = new WebView(sContext);
				_webLayout.addView(_webView);
				
				// After addView the view carries LinearLayout.LayoutParams from its parent, which
				// is why this cast works.
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) _webView.getLayoutParams(); //取WebView当前的布局参数   
				linearParams.leftMargin = x;
				linearParams.topMargin = y;
				linearParams.width = width;
				linearParams.height = height; 
				_webView.setLayoutParams(linearParams);
				
				// A transparent background lets the game show around the page's content.
				_webView.setBackgroundColor(0);
				_webView.setHorizontalScrollBarEnabled(false);
				_webView.setVerticalScrollBarEnabled(false);
				//禁用Cache
				_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				_webView.getSettings().setAppCacheEnabled(false);
				_webView.getSettings().setJavaScriptEnabled(true);
				CookieManager.getInstance().setAcceptCookie(true);
				
				_webView.setWebViewClient (new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Returning false keeps link navigation inside this web view rather than
						// handing it to another app.
						return false;
					};
				});
			}
		});
	}
	
	// 用外部浏览器打开网页
	 public static void ASynBrowUrl (String url) {
	        Uri uri = Uri.parse (url);  
	        
	        // The URL goes to whatever installed app handles ACTION_VIEW for it.
	        Intent it = new Intent (Intent.ACTION_VIEW, uri);  
	        sContext.startActivity(it); 
	    }
	 
	 public boolean webViewIsVisable() {
		 return _webView != null;
	 }
	 
	 
	 	@Override
		protected void onPause() {
			// The SDK pause call is sent before super.onPause, and the tracking pause call after
			// it.
			Cocos2dxHelper.nativeCallJava("sdkOnPause",8);
			super.onPause();
			Cocos2dxHelper.nativeCallJava("trackingSdkOnPause", AbstractTrackingSdk.LOG_ACTIVITY_PAUSE);
		}
		
        @Override
        protected void onResume() {
                super.onResume();
                Cocos2dxHelper.nativeCallJava("onResume",9);
                Cocos2dxHelper.nativeCallJava("trackingSdkOnResume", AbstractTrackingSdk.LOG_ACTIVITY_RESUME);
                
                // If a video is still on screen at resume and the flag allows it, the video is
                // ended and the game jumps to the main scene; NOT_REMOVE keeps the video playing
                // instead.
                if (!PlayVideo.shareInstance().videoViewIsNull() && AndroidHelper.isRemoveVideoView()) {
                	
                	PlayVideo.shareInstance().onVideoFinish();
                	Cocos2dxHelper.nativeCallCFunc("GOTO_MAIN_SCENE");
                }
               
        }
		
				
}
