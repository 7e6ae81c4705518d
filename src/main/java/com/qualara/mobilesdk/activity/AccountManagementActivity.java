/*
 * Runs the account management screen. It first checks that the SDK is initialised and that a user
 * session is stored, then loads the user profile asynchronously. On success it downloads and
 * circle-crops the avatar and opens one of four tabs, chosen by the "request_tab" extra: profile,
 * change password, payment history or upgrade account. Every tab is a fragment swapped into one
 * content container. mCurrentFragmentName records the visible tab, and getCurrentFragment maps
 * that name back to the fragment instance so the next switch can remove it. Profile results are
 * reported to the MobileSDK singleton, which onDestroy also tells that the screen closed.
 */
package com.qualara.mobilesdk.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualara.mobilesdk.MobileSDK;
import com.qualara.mobilesdk.exception.NoNetworkException;
import com.qualara.mobilesdk.exception.NotFoundException;
import com.qualara.mobilesdk.fragment.ChangePassFragment;
import com.qualara.mobilesdk.fragment.ProfileFragment;
import com.qualara.mobilesdk.fragment.TransactionLogFragment;
import com.qualara.mobilesdk.fragment.UpgradeAccountFragment;
import com.qualara.mobilesdk.model.MBZUserSession;
import com.qualara.mobilesdk.model.ProfileDataModel;
import com.qualara.mobilesdk.model.ProfileResponseModel;
import com.qualara.mobilesdk.params.ApiError;
import com.qualara.mobilesdk.params.GetInfoParams;
import com.qualara.mobilesdk.task.BaseTask;
import com.qualara.mobilesdk.task.ProfileTask;
import com.qualara.mobilesdk.utils.CommonUtils;
import com.qualara.mobilesdk.utils.ImageUtils;
import com.qualara.mobilesdk.utils.LogUtil;
import com.qualara.mobilesdk.utils.PreferenceUtils;
import com.mbzgame.mbzgamesdk.R;

import java.net.ConnectException;

/**
 * The Class AccountManagementActivity is view of account management screen
 */
public class AccountManagementActivity extends BaseActivity
{
	/** The mCurrentFragmentName. */
	private String mCurrentFragmentName;
	/**
	 * Holds the tab requested through the "request_tab" extra and is read only after the profile
	 * loads. Any value other than the account, change-password or payment-history names, including
	 * null, leads to the upgrade-account path.
	 */
	private String mRequestFragementName;

	/** The mIvAvatar. */
	private ImageView mIvAvatar;

	/** The tv name of account **/
	private TextView mTvAccountName;

	/** The mPaymentHistoryTab. */
	private View mPaymentHistoryTab;

	/** The mViewInfoTab. */
	private View mViewInfoTab;

	/** The mChangePassTab. */
	private View mChangePassTab;

	/** The mUpgradeAccountTab. */
	private View mUpgradeAccountTab;

	/** The mChangePassTv. */
	private TextView mChangePassTv;

	/** The mViewInfoTv. */
	private TextView mViewInfoTv;

	/** The mHistoryPaymentTv. */
	private TextView mHistoryPaymentTv;

	/** The mUpgradeAccountTv. */
	private TextView mUpgradeAccountTv;

	/** The color of a gray. */
	private static int GRAY_COLOR;	
		
	/** The account Fragment. */
	public static final String ACCOUNT_FRAGMENT_NAME = "ACCOUNT_FRAGMENT_NAME";
	
	/** The upgrade account Fragment. */
	public static final String UPGRADE_ACCOUNT_FRAGMENT_NAME = "UPGRADE_ACCOUNT_FRAGMENT_NAME";

	/** The payment history Fragment. */
	public static final String PAYMENT_HISTORY_FRAGMENT_NAME = "PAYMENT_HISTORY_FRAGMENT_NAME";

	/** The change password Fragment. */
	public static final String CHANGE_PASS_FRAGMENT_NAME = "CHANGE_PASS_FRAGMENT_NAME";

	/** The mUpgradeAccountFragment. */
	private UpgradeAccountFragment mUpgradeAccountFragment;

	/** The mTransactionLogFragment. */
	private TransactionLogFragment mTransactionLogFragment;

	/** The mChangePassFragment. */
	private ChangePassFragment mChangePassFragment;

	/** The mProfileFragment. */
	private ProfileFragment mProfileFragment;

	/** The AccountInfo. */
	public ProfileDataModel mAccountInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static field is reassigned on every onCreate and serves as the inactive-tab text
		// colour, so it must be set before any tab switch runs.
		GRAY_COLOR = getResources().getColor(android.R.color.darker_gray);
		
		setContentView(R.layout.activity_account_management);
		
		// Both failed checks return before any view is bound or the profile is requested; pressing
		// OK on the dialog finishes the activity. The content view is already set, so the dialog
		// appears over the empty layout.
		if (!MobileSDK.getInstance().checkInitializedSDK(this)) {
			showErrorMessageOnLayout(getString(R.string.error_msg_missing_sdk_parameter), new Runnable() {

	            @Override
	            public void run() {
	                finish();
	            }
	        });
			return;
		
		}else if(!MobileSDK.getInstance().checkUserSessionExist(this)){
			showErrorMessageOnLayout(getString(R.string.error_msg_user_session_is_not_exist), new Runnable() {

	            @Override
	            public void run() {
	                finish();
	            }
	        });
			return;
		}
		LogUtil.logDebug("AccountManagement: onCreate");
		// Only stored here; it is acted on later in the profile callback.
		mRequestFragementName = getIntent().getStringExtra("request_tab");
			
		mIvAvatar = (ImageView) findViewById(R.id.profile_iv_avatar);
		mTvAccountName = (TextView) findViewById(R.id.profile_tv_account_name);
        mTvAccountName.setSelected(true);
        
		mChangePassTab = findViewById(R.id.account_management_change_pass_tab);
		mViewInfoTab = findViewById(R.id.account_management_view_info_tab);
		mPaymentHistoryTab = findViewById(R.id.account_management_view_payment_tab);
		mUpgradeAccountTab = findViewById(R.id.account_management_upgrade_account_tab);

		mChangePassTv = (TextView) findViewById(R.id.account_management_change_pass_tv);
		mViewInfoTv = (TextView) findViewById(R.id.account_management_view_profile_tv);
		mHistoryPaymentTv = (TextView) findViewById(R.id.account_management_payment_history_tv);
		mUpgradeAccountTv = (TextView) findViewById(R.id.account_management_upgrade_account_tv);

		// Each tab click calls its view method, which ignores a click on the tab already shown.
		mChangePassTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//change password for account				
				viewChangePassFragment();
				
			}
		});

		mViewInfoTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//view profile for account
				viewAccountFragment();
			}
		});
		
		mUpgradeAccountTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// upgrade account from temporary account
				viewUpgradeAccountFragment();
					
			}
		});
		
		mPaymentHistoryTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//View payment history account
				viewPaymentFragment();
			}
		});
        
		MBZUserSession dataModel = PreferenceUtils.getLoginResponse(getApplicationContext());
		if (null != dataModel) {
		    if (!dataModel.isActiveMobile()) {
		    }		    
        }       
		// Request get user profile
		requestProfile();
	}

	
	
    /**
     * View the account information layout.
     */
    public void viewAccountFragment() {
        // Re-selecting the visible tab returns early, so its fragment is not rebuilt.
        if (TextUtils.equals(mCurrentFragmentName, ACCOUNT_FRAGMENT_NAME)) {
            return;
        }
		// Must run before mCurrentFragmentName is overwritten below, because the lookup uses the
		// old name. If the order were reversed, the outgoing fragment would not be removed and
		// fragments would stack in the container.
		Fragment currentFragment = getCurrentFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tr = fm.beginTransaction();
		if(null != currentFragment){
			tr.remove(currentFragment);
		}
		mCurrentFragmentName = ACCOUNT_FRAGMENT_NAME;
		// Highlight rule shared by all four tab methods: the active tab text is red and the other
		// three are gray.
		mChangePassTv.setTextColor(GRAY_COLOR);
		mViewInfoTv.setTextColor(Color.RED);
		mHistoryPaymentTv.setTextColor(GRAY_COLOR);
		mUpgradeAccountTv.setTextColor(GRAY_COLOR);
		// A fresh fragment is created on every switch, so leaving and returning to a tab rebuilds
		// its state.
		mProfileFragment = new ProfileFragment();
		tr.add(R.id.account_management_content, mProfileFragment);
		// Allows the switch even after the activity state has been saved, which can happen when it
		// is triggered from the asynchronous profile callback. Such a transaction is not restored
		// if the activity is recreated.
		tr.commitAllowingStateLoss();
	}
	
	
    /**
     * View the payment history layout.
     */
    public void viewPaymentFragment() {
        if (TextUtils.equals(mCurrentFragmentName, PAYMENT_HISTORY_FRAGMENT_NAME)) {
            return;
        }
		// Same remove-then-add sequence as the profile tab; the old fragment is looked up before
		// the name changes.
		Fragment currentFragment = getCurrentFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tr = fm.beginTransaction();
		if(null != currentFragment){
			tr.remove(currentFragment);
		}
		mCurrentFragmentName = PAYMENT_HISTORY_FRAGMENT_NAME;
		mChangePassTv.setTextColor(GRAY_COLOR);
		mViewInfoTv.setTextColor(GRAY_COLOR);
		mHistoryPaymentTv.setTextColor(Color.RED);
		mUpgradeAccountTv.setTextColor(GRAY_COLOR);
		mTransactionLogFragment = new TransactionLogFragment();
		tr.add(R.id.account_management_content, mTransactionLogFragment);
		tr.commitAllowingStateLoss();
	}
	
	
    /**
     * View the Upgrade Account layout.
     */
    public void viewUpgradeAccountFragment() {
        if (TextUtils.equals(mCurrentFragmentName, UPGRADE_ACCOUNT_FRAGMENT_NAME)) {
            return;
        }
        
        // Upgrading is offered only to temporary accounts. With a stored non-temporary session,
        // the user gets a toast and is sent to the profile tab instead. With no stored session,
        // the upgrade tab opens. For example, a permanent user opened without "request_tab" lands
        // on the profile tab.
        MBZUserSession currentUserInfo = PreferenceUtils.getLoginResponse(getApplicationContext());
        if (currentUserInfo != null && !currentUserInfo.isTempAccount()) {
            Toast.makeText(AccountManagementActivity.this,
                R.string.upgrade_account_not_temp_account, Toast.LENGTH_SHORT).show();
            viewAccountFragment();
            return;
        }
        
        // Reached only for temporary or missing sessions; it uses the same removal order as the
        // other tabs.
        Fragment currentFragment = getCurrentFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tr = fm.beginTransaction();
		if(null != currentFragment){
			tr.remove(currentFragment);
		}
		mCurrentFragmentName = UPGRADE_ACCOUNT_FRAGMENT_NAME;
		mChangePassTv.setTextColor(GRAY_COLOR);
		mViewInfoTv.setTextColor(GRAY_COLOR);
		mHistoryPaymentTv.setTextColor(GRAY_COLOR);
		mUpgradeAccountTv.setTextColor(Color.RED);
		mUpgradeAccountFragment = new UpgradeAccountFragment();
		tr.add(R.id.account_management_content, mUpgradeAccountFragment);
		tr.commitAllowingStateLoss();
	}

	
	
    /**
     * View the Change password layout.
     */
    public void viewChangePassFragment() {
        if (TextUtils.equals(mCurrentFragmentName, CHANGE_PASS_FRAGMENT_NAME)) {
            return;
        }
        
        Fragment currentFragment = getCurrentFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tr = fm.beginTransaction();
		if (null != currentFragment) {
			tr.remove(currentFragment);
		}
		mCurrentFragmentName = CHANGE_PASS_FRAGMENT_NAME;
		mChangePassTv.setTextColor(Color.RED);
		mViewInfoTv.setTextColor(GRAY_COLOR);
		mHistoryPaymentTv.setTextColor(GRAY_COLOR);
		mUpgradeAccountTv.setTextColor(GRAY_COLOR);
		mChangePassFragment = new ChangePassFragment();
		tr.add(R.id.account_management_content, mChangePassFragment);
		tr.commitAllowingStateLoss();
	}

	/**
	 * Gets the current fragment.
	 * 
	 * @return the current fragment
	 */
	private Fragment getCurrentFragment() {
		// Returns null while no tab has been shown, because mCurrentFragmentName starts as null,
		// so the first switch only adds a fragment.
		return TextUtils.equals(mCurrentFragmentName, UPGRADE_ACCOUNT_FRAGMENT_NAME) ? mUpgradeAccountFragment
				: TextUtils.equals(mCurrentFragmentName, PAYMENT_HISTORY_FRAGMENT_NAME) ? mTransactionLogFragment
						: TextUtils.equals(mCurrentFragmentName, ACCOUNT_FRAGMENT_NAME) ? mProfileFragment
								: TextUtils.equals(mCurrentFragmentName, CHANGE_PASS_FRAGMENT_NAME) ? mChangePassFragment
										: null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// BaseActivity.onDestroy sets mIsDestroy and dismisses the progress dialog first. The SDK
		// is notified even when onCreate returned early on a failed check.
		mMobileSDK.closeGetProfileScreen();

	}

	/**
	 * callback BaseTask.ResponseListener
	 */
	private BaseTask.ResponseListener<ProfileDataModel> mGetProfileCallBack = new BaseTask.ResponseListener<ProfileDataModel>() {

		// Called with the outcome of the profile task started by requestProfile; it either renders
		// the screen or reports the failure to the SDK.
		@Override
		public void onFinished(boolean isSuccess, int status, String msg, ProfileDataModel dataResponse) {

			// Responses that arrive after the activity is destroyed are dropped, so no view of a
			// finished activity is touched.
			if (!mIsDestroy) {
				dismissProgresss();
				// Stored even on failure, so mAccountInfo may hold null or an unsuccessful
				// response.
				mAccountInfo = dataResponse;
				if (isSuccess) {
                    // Response message if get Success
				    mMobileSDK.setGetProfileSuccess(msg);
					
					// The avatar loads in the background; the URL is the task's single parameter,
					// read as params[0].
					BitmapDownloaderTask downloadBitmap = new BitmapDownloaderTask(AccountManagementActivity.this.getApplicationContext());
					CommonUtils.executeAsyTask(downloadBitmap, dataResponse.getAvatarUrl());

					mTvAccountName.setText(dataResponse.getUserName());
                    
                    //process if callback get Account Information Success
					if (TextUtils.equals(ACCOUNT_FRAGMENT_NAME, mRequestFragementName)) {
						viewAccountFragment();
					} else if (TextUtils.equals(CHANGE_PASS_FRAGMENT_NAME, mRequestFragementName)) {
						viewChangePassFragment();
					} else if (TextUtils.equals(PAYMENT_HISTORY_FRAGMENT_NAME, mRequestFragementName)) {
						viewPaymentFragment();
					} else {
						viewUpgradeAccountFragment();
					}				
				} else {
					// An empty msg shows no dialog, because the base method checks for emptiness,
					// but the SDK is still told about the error.
					showErrorMessageOnLayout(msg, null);
					//Response message if get data Failed
                    mMobileSDK.setGetProfileError(msg);
				}
			}
		}

		@Override
		public void onError(ApiError error) {
			// The ApiError contents are not shown; handleApiError and the SDK both receive the
			// generic cannot-connect message.
			if (!mIsDestroy) {
				dismissProgresss();
				handleApiError(error);
				//Response message if catch Exception
                mMobileSDK.setGetProfileError(getString(R.string.error_msg_cannot_connect_to_server));
			}
		}
	};

	/**
	 * Request profile.
	 */

	private void requestProfile() {
		// The progress dialog is shown before the task is created so it can be handed to the task;
		// the callback dismisses it.
		showProgress(R.string.loading_msg);
		ProfileTask task = new ProfileTask(getApplicationContext(), ProfileResponseModel.class, mGetProfileCallBack,
				mProgressDialog);
		GetInfoParams params = new GetInfoParams(getApplicationContext());
		// Attaches the stored login session so the profile request is made for the current user.
		params.setLoginDataModel(PreferenceUtils.getLoginResponse(getApplicationContext()));
		CommonUtils.executeAsyTask(task, params);
	}

	/**
	 * The Class BitmapDownloaderTask. From an url, you can use this task to
	 * create that bitmap.
	 */
	class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {

		/** The mUrl be used to download bitmap. */
		private String mUrl;

		/**
		 * Instantiates a new bitmap downloader task.
		 * 
		 * @param context
		 *            the context
		 */
		public BitmapDownloaderTask(Context context) {
		}

		/**
		 * Returns null for an empty or malformed URL, and after a connection, no-network or
		 * not-found exception. Otherwise it caches the image to a local file and decodes that
		 * file.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			mUrl = params[0];

			if (TextUtils.isEmpty(mUrl) || !CommonUtils.isValidURL(mUrl)) {
				return null;
			}

			try {
				// Downloads the image into a local cache and returns its file path; an empty path
				// skips decoding and leaves the bitmap null.
				String localPath = ImageUtils.cachePublicImage(AccountManagementActivity.this.getApplicationContext(), mUrl, null, null);
				if (!TextUtils.isEmpty(localPath)) {

					bitmap = decodeBitmap(localPath);
					if (bitmap == null) {
						LogUtil.logInfo("create bitmap null for url:" + mUrl);
					} else {
						LogUtil.logInfo("create bitmap OK for url:" + mUrl);
					}
				}
			} catch (ConnectException e) {
				bitmap = null;
			} catch (NoNetworkException e) {
				bitmap = null;
			} catch (NotFoundException e) {
				
			}

			return bitmap;
		}

		/**
		 * Runs on the UI thread. A cancelled task frees its bitmap, while a null result passes
		 * through the crop unchanged and clears the avatar image.
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled()) {
				if (bitmap != null) {
					bitmap.recycle();
				}
			} else {
				bitmap = getCroppedBitmap(bitmap);
				mIvAvatar.setImageBitmap(bitmap);
			}
		}

		/**
		 * Gets the cropped bitmap.
		 * 
		 * @param bmp
		 *            the bmp
		 * @return the cropped bitmap
		 */
		private Bitmap getCroppedBitmap(Bitmap bmp) {
			// A null input is returned as is, which lets onPostExecute pass a failed download
			// straight through.
			if (bmp == null) {
				return null;
			}

			// ARGB_8888 gives an alpha channel, so pixels outside the circle can stay transparent.
			Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

			paint.setAntiAlias(true);
			// Clears the canvas to fully transparent before the mask is drawn.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			// The radius is half the width only. For a 100x60 bitmap the circle has radius 50
			// around (50, 30), so its top and bottom are clipped and no masking happens
			// vertically.
			canvas.drawCircle(bmp.getWidth() / 2, bmp.getHeight() / 2, bmp.getWidth() / 2, paint);
			// SRC_IN keeps source pixels only where the destination is opaque. The circle
			// therefore acts purely as a mask, and its gray colour never shows.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bmp, rect, rect, paint);

			return output;
		}

		/**
		 * Decode bitmap.
		 * 
		 * @param localPath
		 *            the local path
		 * @return the bitmap
		 */
		private synchronized Bitmap decodeBitmap(String localPath) {
			// Synchronised on the task instance, so decodes through one task run one at a time.
			Bitmap bmp = null;
			if (!TextUtils.isEmpty(localPath)) {
				try {
					// The first attempt decodes at full size. On OutOfMemoryError the code
					// requests garbage collection, waits one second and retries at inSampleSize 2,
					// which halves each dimension, for example from 800x600 to 400x300.
					bmp = BitmapFactory.decodeFile(localPath);
				} catch (OutOfMemoryError e) {
					// System is busy
					System.gc();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
						// Do nothing
					}
					BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
					bitmapOptions.inSampleSize = 2;
					bmp = BitmapFactory.decodeFile(localPath, bitmapOptions);
				}
				// decodeFile also returns null when it cannot decode, so a null result from either
				// path gets one more half-size attempt after another collection and pause.
				if (bmp == null) {
					System.gc();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
					BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
					bitmapOptions.inSampleSize = 2;
					bmp = BitmapFactory.decodeFile(localPath, bitmapOptions);
				}
			}

			if (bmp == null) {
				return null;
			}
			// Scaled to the avatar view's current width and height, so the crop circle afterwards
			// matches the view's width.
			bmp = Bitmap.createScaledBitmap(bmp, AccountManagementActivity.this.mIvAvatar.getWidth(), AccountManagementActivity.this.mIvAvatar.getHeight(), true);
			return bmp;
		}
	}
}
