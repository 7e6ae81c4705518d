/*
 * Hosts a tabbed payment screen that swaps among three fragments: a card payment form, a Mcoin
 * balance payment and in-app billing. onCreate reads character and server details from the
 * launching intent, wires the three tab images and then asks the server for the payment config. A
 * successful response decides which tabs stay visible and stores the card list, Mcoin balance,
 * billing products and billing key in fields, then opens the first enabled method. Each view
 * method checks and updates mCurrentFragmentName, removes the other fragments and builds a new
 * fragment from those fields. A tab opened before the config arrives therefore gets null lists or
 * a zero balance.
 */
package com.qualara.mobilesdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.qualara.mobilesdk.fragment.InAppBillingFragment;
import com.qualara.mobilesdk.fragment.McoinPaymentFragment;
import com.qualara.mobilesdk.fragment.PaymentFragment;
import com.qualara.mobilesdk.model.InAppBillingProductModel;
import com.qualara.mobilesdk.model.PayCardModel;
import com.qualara.mobilesdk.model.PaymentConfigDataModel;
import com.qualara.mobilesdk.model.PaymentConfigResponseModel;
import com.qualara.mobilesdk.params.ApiError;
import com.qualara.mobilesdk.params.GetPaymentConfigParams;
import com.qualara.mobilesdk.task.BaseTask;
import com.qualara.mobilesdk.task.GetPaymentConfigTask;
import com.qualara.mobilesdk.utils.CommonUtils;
import com.mbzgame.mbzgamesdk.R;

import java.util.ArrayList;

public class DoPaymentActivity extends BaseActivity {
	/**
	 * These names are the values mCurrentFragmentName takes; only the billing name is also used as
	 * a fragment tag.
	 */
	public final static String PAY_CARD_FRAGMENT_NAME = "PAY_CARD_FRAGMENT_NAME";
	public final static String PAY_MCOIN_FRAGMENT_NAME = "PAY_MCOIN_FRAGMENT_NAME";
	public final static String IN_APP_BILLING_FRAGMENT_NAME = "IN_APP_BILLING_FRAGMENT_NAME";

	private PaymentFragment mDoPaycardFragment;
	private InAppBillingFragment mInAppBillingFragment;
	private McoinPaymentFragment mcoinPaymentFragment;

	private ImageView mPrepaidTab;
	private ImageView mCreditPayTab;
	private ImageView mMcoinPayTab;

	/**
	 * Null until the first view method runs, so the first switch to any tab always goes ahead.
	 */
	private String mCurrentFragmentName;
	/**
	 * Stays 0 until a successful config response overwrites it.
	 */
	private int mcoinBalance = 0;
	private ArrayList<PayCardModel> mPayCardModels;
	private ArrayList<InAppBillingProductModel> mBillingProductModels;
	private String inAppBillingKey;
	private String characterID;
	private String characterLevel;
	private String gameServerId;
	private String referralTransaction;
	private int productResourceId;
	private int GRAY_COLOR;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GRAY_COLOR =getResources().getColor(android.R.color.darker_gray);
		// getStringExtra gives null for a missing extra, and these values go as they are into the
		// config request and the billing fragment.
		characterID = getIntent().getStringExtra("PAYMENT_CHARACTER_ID");
		gameServerId = getIntent().getStringExtra("GAME_SERVER_ID");
		characterLevel = getIntent().getStringExtra("PAYMENT_CHARACTER_LEVEL");
		referralTransaction = getIntent().getStringExtra( "referralTransaction" );
		// -1 when the launcher did not supply a drawable id.
		productResourceId = getIntent().getIntExtra("INAPP_PRODUCT_DRAWABLE_ID",-1);
		setContentView(R.layout.activity_do_payment);
		mPrepaidTab = (ImageView) findViewById(R.id.do_payment_btn_paycard_tab);
		mCreditPayTab = (ImageView) findViewById(R.id.do_payment_btn_app_billing_tab);
		mMcoinPayTab = (ImageView) findViewById(R.id.do_payment_btn_mcoin_tab);

		mPrepaidTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

					viewPaycardFragment();

			}
		});
		mCreditPayTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

					viewInAppBillingFragment();
			}
		});
		mMcoinPayTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				viewPayMcoinFragment();
			}
		});

		// Started last, after the tab listeners are set; the content area stays empty until the
		// response picks a method.
		requestGetPaymentConfig();
	}

	/**
	 * Shows progress, fills the request with the intent values and runs GetPaymentConfigTask
	 * asynchronously; both callbacks dismiss the progress before handling the outcome.
	 */
	private void requestGetPaymentConfig() {
		showProgress(R.string.loading_msg);
		GetPaymentConfigParams getPaymentConfigParams = new GetPaymentConfigParams(
				getApplicationContext());
		getPaymentConfigParams.setGameserverid( gameServerId );
		getPaymentConfigParams.setGameTransactionId(referralTransaction);
		getPaymentConfigParams.setCharacterid( characterID );
		getPaymentConfigParams.setCharacterlevel( characterLevel );

		GetPaymentConfigTask configTask = new GetPaymentConfigTask(
				getApplicationContext(), PaymentConfigResponseModel.class,
				new BaseTask.ResponseListener<PaymentConfigDataModel>() {

					@Override
					public void onFinished(boolean isSuccess, int status,
							String message, PaymentConfigDataModel data) {
						dismissProgresss();

						if (isSuccess) {
							// show the tab bar only when at least two payment methods are enabled
							if( (data.prepaidDataModel.show || data.mcoinDataModel.show)
									&& (data.prepaidDataModel.show || data.creditDataModel.show)
									&& (data.mcoinDataModel.show || data.creditDataModel.show) )
							{
								// Example: card and billing on, Mcoin off passes all three pairs,
								// so only the Mcoin tab is hidden. With only the card on, the
								// Mcoin-or-billing pair fails and the else branch hides the whole
								// bar.
								if (!data.prepaidDataModel.show) {
									findViewById(R.id.do_payment_btn_paycard_tab).setVisibility(View.GONE);
								}
								if (!data.mcoinDataModel.show) {
									findViewById(R.id.do_payment_btn_mcoin_tab).setVisibility(View.GONE);
								}
								if (!data.creditDataModel.show) {
									findViewById(R.id.do_payment_btn_app_billing_tab).setVisibility(View.GONE);
								}
							} else {
								// The tabs inside keep their own visibility, but isShown() now
								// returns false for them because an ancestor is gone, and
								// onBackPressed relies on that.
								findViewById(R.id.do_payment_tab_view).setVisibility(View.GONE);
							}

							// Copied whatever the show flags say; later tab switches read these
							// fields, not the response.
							mPayCardModels = data.prepaidDataModel.cardModels;
							mcoinBalance = data.mcoinDataModel.mcoin_balance;
							mBillingProductModels = data.creditDataModel.billingProductModels;
							inAppBillingKey = data.creditDataModel.billing_key;
							// goi man hinh thanh toan
							if (data.prepaidDataModel.show) {
								// Priority is card, then Mcoin, then billing; with all three
								// hidden, no fragment is added.
								viewPaycardFragment();
							} else if (data.mcoinDataModel.show) {
								viewPayMcoinFragment();
							} else if (data.creditDataModel.show) {
								viewInAppBillingFragment();
							}

						} else {
							// The server answered with a failure; its message goes both to the
							// screen and to the SDK payment error callback.
							showErrorMessageOnLayout(message, null);
							mMobileSDK.paymentError(message);
						}
					}

					@Override
					public void onError(ApiError error) {
						dismissProgresss();
						// Transport-level failure; the SDK gets a generic cannot-connect message
						// rather than the ApiError detail.
						handleApiError(error);
						mMobileSDK
								.paymentError(getString(R.string.error_msg_cannot_connect_to_server));
					}
				}, mProgressDialog);
		CommonUtils.executeAsyTask(configTask,
				getPaymentConfigParams);
	}

	@Override
	public void onBackPressed() {
		// Back from the billing tab goes to the card tab, unless the config hid it.
		if (TextUtils.equals(mCurrentFragmentName, IN_APP_BILLING_FRAGMENT_NAME) && mPrepaidTab.isShown()) {
			viewPaycardFragment();
		} else {
			// Any other tab finishes the screen through the default handling, as does billing when
			// the card tab or its whole bar is hidden.
			super.onBackPressed();
		}
	}

	/**
	 * Does nothing if billing is already current. Otherwise it queues removal of the card and
	 * Mcoin fragments if they were ever created, and reports closePaymentScreen once per removal.
	 * It then adds a new billing fragment in one transaction.
	 */
	public void viewInAppBillingFragment() {

		if (!TextUtils.equals(IN_APP_BILLING_FRAGMENT_NAME,
				mCurrentFragmentName)) {
			mCurrentFragmentName = IN_APP_BILLING_FRAGMENT_NAME;
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction tr = fm.beginTransaction();
			if (mDoPaycardFragment != null) {
				tr.remove(mDoPaycardFragment);
				mMobileSDK.closePaymentScreen();
			}
			if( mcoinPaymentFragment != null )
			{
				tr.remove(mcoinPaymentFragment);
				mMobileSDK.closePaymentScreen();
			}
			tabSelected(3);
			// Gets the stored product list and billing key, which are still null if the config
			// failed or has not arrived.
			mInAppBillingFragment = new InAppBillingFragment(
					mBillingProductModels, this.getPackageName(),
					inAppBillingKey, gameServerId, characterID, characterLevel, referralTransaction,productResourceId);
			tr.add(R.id.do_payment_content, mInAppBillingFragment,
					IN_APP_BILLING_FRAGMENT_NAME);
			// commitAllowingStateLoss lets the switch run even after the activity state is saved,
			// for example from the async config callback, at the cost of the change not surviving
			// a state restore.
			tr.commitAllowingStateLoss();
		}
	}

	/**
	 * Same pattern as the billing switch: no-op when the card tab is current, otherwise remove the
	 * other two, highlight tab 1 and add a new card fragment without a tag.
	 */
	public void viewPaycardFragment() {
		if (!TextUtils.equals(mCurrentFragmentName, PAY_CARD_FRAGMENT_NAME)) {
			mCurrentFragmentName = PAY_CARD_FRAGMENT_NAME;
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction tr = fm.beginTransaction();
			if (mInAppBillingFragment != null) {
				tr.remove(mInAppBillingFragment);
				mMobileSDK.closePaymentScreen();
			}
			if( mcoinPaymentFragment != null )
			{
				tr.remove(mcoinPaymentFragment);
				mMobileSDK.closePaymentScreen();
			}
			tabSelected(1);

			mDoPaycardFragment = new PaymentFragment(mPayCardModels, "",
					"", "", "");
			tr.add(R.id.do_payment_content, mDoPaycardFragment);
			tr.commitAllowingStateLoss();
		}
	}

	/**
	 * Same pattern again for tab 2; the new fragment receives the Mcoin balance, which is 0 if no
	 * config has been stored.
	 */
	public void viewPayMcoinFragment() {

		if (!TextUtils.equals(mCurrentFragmentName, PAY_MCOIN_FRAGMENT_NAME)) {
			mCurrentFragmentName = PAY_MCOIN_FRAGMENT_NAME;
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction tr = fm.beginTransaction();

			if (mInAppBillingFragment != null) // remove inapp billing fragment
			{
				tr.remove(mInAppBillingFragment);
				mMobileSDK.closePaymentScreen();
			}
			if (mDoPaycardFragment != null) // remove paycard fragment
			{
				tr.remove(mDoPaycardFragment);
				mMobileSDK.closePaymentScreen();
			}

			tabSelected(2);
			mcoinPaymentFragment = new McoinPaymentFragment(mcoinBalance, "", "", "", "");
			tr.add(R.id.do_payment_content, mcoinPaymentFragment);
			tr.commitAllowingStateLoss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling; a billing tab never opened, or
		// opened without products, has no helper
		if (mInAppBillingFragment == null || mInAppBillingFragment.mHelper == null
				|| !mInAppBillingFragment.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// Reached when no billing helper exists or its handleActivityResult returned false.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Clears all three images, then sets one highlighted and two plain icons: 1 is card, 2 is
	 * Mcoin, 3 is billing. Any other id leaves all three blank.
	 */
	private void tabSelected(int tabId) {
		mPrepaidTab.setImageBitmap(null);
		mMcoinPayTab.setImageBitmap(null);
		mCreditPayTab.setImageBitmap(null);
		switch (tabId) {
		case 1:
			mPrepaidTab.setImageResource(R.drawable.tab_card_on);
			mMcoinPayTab.setImageResource(R.drawable.tab_mcoin);
			mCreditPayTab.setImageResource(R.drawable.tab_iap);
			break;

		case 2:
			mPrepaidTab.setImageResource(R.drawable.tab_card);
			mMcoinPayTab.setImageResource(R.drawable.tab_mcoin_on);
			mCreditPayTab.setImageResource(R.drawable.tab_iap);
			break;

		case 3:
			mPrepaidTab.setImageResource(R.drawable.tab_card);
			mMcoinPayTab.setImageResource(R.drawable.tab_mcoin);
			mCreditPayTab.setImageResource(R.drawable.tab_iap_on);
			break;
		default:
			break;
		}
	}
}
