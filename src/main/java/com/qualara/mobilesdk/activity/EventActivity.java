/*
 * Shows an event web page for a game character inside a WebView. onCreate needs a
 * CharacterExtraModel extra and a stored login session; if either is missing it shows an error and
 * neither loads the page nor wires the buttons. LoadWebView builds a JSON payload of app, user,
 * token and character fields and encrypts it with TripleDES. It then replaces "+" and "/" and
 * loads the configured event URL with the result as the data query parameter. The back, forward,
 * home and refresh buttons drive the WebView, and home rebuilds the whole URL. The dialog field
 * holds either a loading overlay closed by onPageFinished or a message dialog; onDestroy closes
 * whichever is current.
 */
package com.qualara.mobilesdk.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.qualara.mobilesdk.MobileSDK;
import com.qualara.mobilesdk.model.CharacterExtraModel;
import com.qualara.mobilesdk.model.MBZUserSession;
import com.qualara.mobilesdk.utils.CommonUtils;
import com.qualara.mobilesdk.utils.LogUtil;
import com.qualara.mobilesdk.utils.PreferenceUtils;
import com.qualara.mobilesdk.utils.TripleDES;
import com.mbzgame.mbzgamesdk.R;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class EventActivity extends BaseActivity {
	CharacterExtraModel characterInfo;
	MBZUserSession userSession;
	ImageView btnBack, btnForward, btnHome, btnRefresh;
	WebView webView;

	/**
	 * Replaced on every LoadWebView call, so onPageFinished and onDestroy only reach the most
	 * recent dialog.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);
		characterInfo = (CharacterExtraModel) getIntent().getSerializableExtra("EX_EVENT_CHAR_INFO");
		
		if (characterInfo == null) {
			showErrorMessageOnLayout(getString(R.string.event_not_open), null);
		} else {
			userSession = PreferenceUtils.getLoginResponse(getApplicationContext());
			if (userSession == null) {
				showErrorMessageOnLayout(getString(R.string.error_msg_user_session_is_not_exist), null);
			} else {
				webView = (WebView) findViewById(R.id.eventView);
				LoadWebView();
				btnBack = (ImageView) findViewById(R.id.event_btn_back);
				btnForward = (ImageView) findViewById(R.id.event_btn_forward);
				btnHome = (ImageView) findViewById(R.id.event_btn_home);
				btnRefresh = (ImageView) findViewById(R.id.event_btn_refresh);
				btnBack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (webView.canGoBack() == true) {
							webView.goBack();
						}
					}
				});
				btnForward.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (webView.canGoForward() == true) {
							webView.goForward();
						}
					}
				});
				btnHome.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Rebuilds and re-encrypts the payload from the session read in onCreate,
						// then loads the root event URL again with a new dialog.
						LoadWebView();
					}
				});
				btnRefresh.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						webView.reload();
					}
				});
			}
			
		}

	}

	/**
	 * Everything runs inside one catch-all; any exception, such as a null from a session getter,
	 * is only logged, so the page stays unloaded.
	 */
	private void LoadWebView() {
		try
		{
			String userId = userSession.getUserId();
			String userName = userSession.getUserName();
			String token = userSession.getToken();
			String appid = MobileSDK.getInstance().getAppID();
			int cpId = MobileSDK.getInstance().getCpID(EventActivity.this);
			String rootEventUrl = MobileSDK.getInstance().getEventUrl();
			
			// An empty or invalid root URL skips the request and shows the not-open message
			// instead.
			if(!TextUtils.isEmpty(rootEventUrl) && CommonUtils.isValidURL(rootEventUrl))
			{
				String fixCharName = characterInfo.getCharName();
				// escape backslashes and quotes so the name stays a valid JSON string
				if(!TextUtils.isEmpty(fixCharName) && (fixCharName.indexOf("\"")>=0 || fixCharName.indexOf("\\")>=0))
				{
					// Backslashes are doubled first so the ones added for quotes are not doubled
					// again. Example: a"b becomes a\"b, not a\\\"b.
					fixCharName = fixCharName.replace("\\", "\\\\").replace("\"", "\\\"");
				}
				// cpid is an int but is quoted like the rest, so every value reaches the page as a
				// JSON string; a null value becomes the text null inside quotes.
				String data = "{\"appid\":\"" + appid + "\",\"cpid\":\"" + cpId + "\",\"userid\":\"" + userId + 
						"\",\"user_name\":\""+ userName+ 
						"\",\"token\":\"" + token + 
						"\",\"server_id\":\"" + characterInfo.getServerId() +
						"\",\"character_id\":\"" + characterInfo.getCharId() +
						"\",\"character_name\":\"" + fixCharName + 
						"\",\"character_level\":\"" + characterInfo.getCharLevel() +
						"\"}";
				
				String tripleDesData = tripleDes(data);
				// Empty means encryption threw one of the exceptions caught in tripleDes; only a
				// message dialog is shown.
				if(TextUtils.isEmpty(tripleDesData))
				{
					dialog = new ProgressDialog(EventActivity.this);
					 dialog.setMessage(getString(R.string.event_cant_encrypt_data));
			         dialog.setCanceledOnTouchOutside(false);
			         dialog.show();
				}
				else
				{
					// make the Base64 payload URL-safe
					tripleDesData = tripleDesData.replace("+", "-").replace("/", "_");
					String urlEvt = rootEventUrl + "?data="+tripleDesData;
					
					
					// A transparent dialog with no message acts as a loading overlay until the
					// first page finishes.
					dialog = new ProgressDialog(EventActivity.this,R.style.Theme_Dialog_Transparent);
					
					webView.setWebChromeClient(new WebChromeClient() {
				        @Override
				        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				          
				           return super.onJsAlert(view, url, message, result);

				        }
				    });
					// Script and DOM storage are turned on before loadUrl so the event page can
					// run them.
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setDomStorageEnabled(true);
					webView.setWebViewClient(new WebViewClient() {

						@Override
						public void onPageFinished(WebView view, String url) {
							// onPageFinished fires for every page, including later navigations, so
							// the isShowing check keeps repeated dismisses harmless.
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}

						
					});
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					webView.loadUrl(urlEvt);
					
				}
			}
			else
			{
				dialog = new ProgressDialog(EventActivity.this);
				 dialog.setMessage(getString(R.string.event_not_open));
		         dialog.setCanceledOnTouchOutside(false);
		         dialog.show();
			}
			
		}
		catch(Exception ex)
		{
			LogUtil.logError("EventActivity - Ex:" + ex.getMessage());
		}
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.logDebug("EventActivity - onResume");
	}

	@Override
	protected void onDestroy() {
		// Dismissed before the activity is torn down, because a dialog still on screen then would
		// leak its window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
	/**
	 * Returns an empty string for any of the listed checked exceptions so the caller can test with
	 * isEmpty; other exceptions propagate to LoadWebView's catch.
	 */
	private String tripleDes(String content) {
		String s;
		try
		{
			s = TripleDES.encrypt(content, "YOUR_TRIPLE_DES_KEY");
		}
		catch(InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException ex)
		{
			s = "";
		}
		return s;
	}
}
