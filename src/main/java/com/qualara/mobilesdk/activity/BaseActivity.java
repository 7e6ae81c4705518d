package com.qualara.mobilesdk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.qualara.mobilesdk.MobileSDK;
import com.qualara.mobilesdk.params.ApiError;
import com.qualara.mobilesdk.utils.LogUtil;
import com.mbzgame.mbzgamesdk.R;

/**
 * The Class BaseActivity. From this, you can get API to show error, success or
 * loading screen.
 * 
 */
public abstract class BaseActivity extends FragmentActivity {

	/** The mBackBtn. */
	protected Button mBackBtn;

	/** The m close btn. */
	protected Button mCloseBtn;

	/** The mActionBtn. */
	protected Button mActionBtn;

	/** The content view. */
	protected ViewGroup mContentView;

	/** The mLoadingView. */
	protected ViewGroup mLoadingView;

	/** The progress dialog. */
	public ProgressDialog mProgressDialog;

	/** The check activity is destroy. */
	public boolean mIsDestroy;

	/** The mToast. */
	private Toast mToast;

	/** The mSuccessLayout. */
	private View mSuccessLayout;

	/** The mErrorLayout. */
	private View mErrorLayout;

	/** The mTvError. */
	private TextView mTvError;

	/** The mTvSuccess. */
	private TextView mTvSuccess;

	public MobileSDK mMobileSDK;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Always set request feature
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// API 16 brought SYSTEM_UI_FLAG_FULLSCREEN; older releases get the same result from the
		// window flag.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		} else {

			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
			decorView.setSystemUiVisibility(uiOptions);
		}
		
		mMobileSDK = MobileSDK.getInstance();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtil.logDebug("orientation: " + newConfig.orientation);
	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy so async callbacks that check mIsDestroy skip UI work from
		// then on.
		mIsDestroy = true;
		// A loading dialog still showing would leak its window with the destroyed activity.
		dismissProgresss();
		super.onDestroy();
	}

	/**
	 * Dismiss progresss.
	 */
	public void dismissProgresss() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Cleared so the next showProgress builds a new dialog instead of reusing a dismissed
			// one.
			mProgressDialog = null;
		}
	}

	/**
	 * Show progress.
	 * 
	 * @param msgResId
	 *            the msg res id
	 */
	public void showProgress(int msgResId) {
		showProgress(msgResId, null);
	}

	/**
	 * Display the progress dialog, which is a circular loading icon.
	 * 
	 * @param msgResId
	 *            : The message to be displayed to users.
	 * @param keyListener
	 *            : The key listener that is able to dismiss the progress dialog
	 *            when it is pressed.
	 */
	public void showProgress(int msgResId, DialogInterface.OnKeyListener keyListener) {

		// Nothing new is shown while a dialog is already showing, so repeated calls stack at most
		// one dialog.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(true);
			if (msgResId != 0) {
				mProgressDialog.setMessage(getResources().getString(msgResId));
			}
			if (keyListener != null) {
				mProgressDialog.setOnKeyListener(keyListener);
			} else {
				// Without a key listener the dialog cannot be cancelled with Back and must be
				// closed through dismissProgresss.
				mProgressDialog.setCancelable(false);
			}

			mProgressDialog.show();
		}
	}

	/**
	 * Show toast message.
	 * 
	 * @param msg
	 *            the message to be displayed to users.
	 * @param isCenter
	 *            The true boolean value indicates that the message should be
	 *            displayed in center of screen.
	 */
	public final void showToastMessage(CharSequence msg, boolean isCenter) {
		// One Toast is reused, and the previous one is cancelled so messages replace each other
		// instead of queuing.
		if (mToast == null) {
			mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
		} else {
			mToast.cancel();
		}
		
		// Set toast position of screen before displaying
		if (isCenter) {
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			// Bottom placement sits 20 px above the screen edge.
			mToast.setGravity(Gravity.BOTTOM, 0, 20);
		}
		mToast.setText(msg);
		mToast.show();
	}

	/**
	 * Show toast message.
	 * 
	 * @param resId
	 *            : The string resource ID of the message.
	 * @param isCenter
	 *            The true boolean value indicates that the message should be
	 *            displayed in center of screen.
	 */
	public final void showToastMessage(int resId, boolean isCenter) {
		String msg = getString(resId);
		showToastMessage(msg, isCenter);
	}

	/**
	 * Show a short toast message.
	 * 
	 * @param msg
	 *            the message to be displayed to users
	 */
	public final void showToastMessageNotRelease(CharSequence msg) {
		Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Handle api error.
	 * 
	 * @param error
	 *            the error
	 */
	public void handleApiError(ApiError error) {

		showErrorMessageOnLayout(getString(R.string.error_msg_cannot_connect_to_server), null);
	}

	/**
	 * Show error message on layout.
	 * 
	 * @param message
	 *            the message
	 * @param action
	 *            the action
	 */
	public void showErrorMessageOnLayout(String message, final Runnable action) {

		// An empty or null message shows nothing, and the action is then never run.
		if (!TextUtils.isEmpty(message)) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
			builder.setMessage(message).setTitle("WelveraID").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {

					if (action != null) {
						action.run();
					}
					// The action runs before the dialog is cancelled, so an action calling finish
					// still closes the activity.
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Hide error message on layout.
	 */
	public void hideErrorMessageOnLayout() {

		// Views are looked up lazily once; a layout without error_layout_ll leaves this a no-op.
		if (mErrorLayout == null) {
			mErrorLayout = findViewById(R.id.error_layout_ll);
			mTvError = (TextView) findViewById(R.id.error_layout_tv_message);
		}
		if (mErrorLayout != null) {
			mErrorLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Show success message on layout.
	 * 
	 * @param message
	 *            the message to be displayed to users.
	 * @param action
	 *            The runnable that runs when the message dialog is confirmed.
	 */
	public void showSuccessMessageOnLayout(String message, final Runnable action) {
		// Same dialog as the error path; an empty message skips both the dialog and the action.
		if (!TextUtils.isEmpty(message)) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
			builder.setMessage(message).setTitle("WelveraID").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {

					if (action != null) {
						action.run();
					}
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Hide success message on layout.
	 */
	public void hideSuccessMessageOnLayout() {
		if (mSuccessLayout == null) {
			mSuccessLayout = findViewById(R.id.success_layout_ll);
			mTvSuccess = (TextView) findViewById(R.id.success_layout_tv_message);
		}
		if (mSuccessLayout != null) {
			mSuccessLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * On click button close.
	 * 
	 * @param view
	 *            the view
	 */
	public void onClickButtonClose(View view) {
		finish();
	}
}
