/*
 * Shows a card-payment form with a vendor spinner, a code field, a serial field and a pay button,
 * and sends the entries with character and server identifiers to the payment service. The vendor
 * list comes from the constructor and survives recreation through the saved-state bundle. The
 * other request values are read from the hosting activity's intent each time the view is built.
 * Tapping pay validates the form and starts a PaymentTask, and the shared mListener reports the
 * result to the hosting DoPaymentActivity.
 */
package com.qualara.mobilesdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.qualara.mobilesdk.activity.DoPaymentActivity;
import com.qualara.mobilesdk.model.PayCardModel;
import com.qualara.mobilesdk.model.PaymentDataModel;
import com.qualara.mobilesdk.model.PaymentResponseModel;
import com.qualara.mobilesdk.params.ApiError;
import com.qualara.mobilesdk.params.PaymentParams;
import com.qualara.mobilesdk.task.BaseTask;
import com.qualara.mobilesdk.task.PaymentTask;
import com.qualara.mobilesdk.utils.CommonUtils;
import com.mbzgame.mbzgamesdk.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class PaymentFragment extends Fragment {

	private Spinner mSelectVendorSpinner;
	private EditText mEdtCardCode;
	private EditText mEdtCardSerial;
	private FrameLayout mBtnPay;
	private ArrayList<PayCardModel> mCardModels;
	private String mCharacterid;
	private String mCharacterlevel;
	private String mGameserverid;
	private String mGameTransactionID;
	/**
	 * Bundle key under which onSaveInstanceState stores the card list and onCreateView reads it
	 * back.
	 */
	private static final String KEY_CARD_MODELS = "KEY_CARD_MODELS";

	/**
	 * Takes the vendor cards shown in the spinner; the four string values given here are
	 * overwritten in onCreateView by extras of the activity's intent.
	 */
	public PaymentFragment(ArrayList<PayCardModel> cardModels,
			String characterId, String characterlevel, String gameserverid, String gameTransactionID) {
		mCardModels = cardModels;
		mCharacterid = characterId;
		mCharacterlevel = characterlevel;
		mGameserverid = gameserverid;
		mGameTransactionID = gameTransactionID;
	}

	/**
	 * Used when the platform recreates the fragment; mCardModels is then filled from the saved
	 * bundle in onCreateView.
	 */
	public PaymentFragment() {

	}

	@SuppressWarnings("unchecked")
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_payment, container,
				false);
		// A fragment the platform recreated through the empty constructor gets its cards back
		if (savedInstanceState != null) {
			mCardModels = (ArrayList<PayCardModel>) savedInstanceState.getSerializable(KEY_CARD_MODELS);
		}
		// These extras replace whatever the constructor received, so the request always sends the
		// intent's values; a missing extra yields null.
		mCharacterid = getActivity().getIntent().getStringExtra("PAYMENT_CHARACTER_ID");
		mCharacterlevel = getActivity().getIntent().getStringExtra("PAYMENT_CHARACTER_LEVEL");
		mGameserverid = getActivity().getIntent().getStringExtra("GAME_SERVER_ID");
		mGameTransactionID = getActivity().getIntent().getStringExtra("referralTransaction");
		
		mSelectVendorSpinner = (Spinner) view
				.findViewById(R.id.payment_vender_select_view);
		mEdtCardCode = (EditText) view.findViewById(R.id.payment_card_code);
		mEdtCardSerial = (EditText) view
				.findViewById(R.id.payment_card_serial);
		mBtnPay = (FrameLayout) view.findViewById(R.id.payment_bt_pay);

		// set card model
		List<String> list = new ArrayList<String>();
		// mCardModels comes from the constructor, or from the saved state after a recreation.
		for (PayCardModel data : mCardModels) {
			list.add(data.name);
		}
		// Spinner entries are the card names in list order; requestPayment maps the chosen name
		// back to its code.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.profile_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSelectVendorSpinner.setAdapter(dataAdapter);

		mBtnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPayment();
			}
		});


		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list is stored as a serializable, so each PayCardModel it holds must be serializable
		// for the bundle to be written.
		outState.putSerializable(KEY_CARD_MODELS, mCardModels);
	}

	public void onRadioServiceSelect(View v) {

	}

	protected void requestPayment() {

		// getSelectedItem() returns null when the vendor list is empty.
		if (mSelectVendorSpinner.getSelectedItem() == null
				|| TextUtils.isEmpty(mSelectVendorSpinner.getSelectedItem().toString())
				|| TextUtils.isEmpty(mEdtCardCode.getText().toString())
				|| TextUtils.isEmpty(mEdtCardSerial.getText().toString())) {
			((DoPaymentActivity) getActivity()).showErrorMessageOnLayout(
					getString(R.string.error_msg_please_input_enough_information),
					null);
		} else {
			((DoPaymentActivity) getActivity())
					.showProgress(R.string.loading_msg);
			PaymentTask task = new PaymentTask(getActivity(),
					PaymentResponseModel.class, mListener,
					((DoPaymentActivity) getActivity()).mProgressDialog);
			PaymentParams params = new PaymentParams(getActivity());
			params.setCardcode(mEdtCardCode.getText().toString());
			params.setCardserial(mEdtCardSerial.getText().toString());
			String vendor = "";
			// The first card whose name equals the spinner text supplies the code, e.g. cards A
			// (code a1) and B (code b1) with B selected give cardtype b1; with no match cardtype
			// stays the empty string.
			for (int i = 0; i < mCardModels.size(); i++) {
				if (TextUtils.equals(mCardModels.get(i).name, mSelectVendorSpinner.getSelectedItem().toString())) {
					vendor = mCardModels.get(i).code;
					break;
				}
			}
			params.setCardtype(vendor);
			params.setCharacterid(mCharacterid);
			params.setCharacterlevel(mCharacterlevel);
			params.setGameserverid(mGameserverid);
			params.setGameTransactionId(mGameTransactionID);
			CommonUtils.executeAsyTask(task, params);
		}

	}

	/**
	 * One listener serves every payment request and routes results to the hosting activity's
	 * message layout and its SDK listener.
	 */
	private BaseTask.ResponseListener<PaymentDataModel> mListener = new BaseTask.ResponseListener<PaymentDataModel>() {

		@Override
		public void onFinished(boolean isSuccess, int code, String msg,
				PaymentDataModel response) {
			// When the fragment is detached or the activity is already destroyed the callback
			// returns early, so the progress dialog and SDK listeners are not touched.
			if(getActivity() == null || ((DoPaymentActivity) getActivity()).mIsDestroy)
				return;
			((DoPaymentActivity) getActivity()).dismissProgresss();
			// Success notifies the SDK before showing the server message; failure shows the
			// message first, then forwards the same text to the SDK as the error.
			if (isSuccess) {
				((DoPaymentActivity) getActivity()).mMobileSDK
						.paymentSuccess(response);
				((DoPaymentActivity) getActivity()).showSuccessMessageOnLayout(
						msg, null);
			} else {
				((DoPaymentActivity) getActivity()).showErrorMessageOnLayout(
						msg, null);
				((DoPaymentActivity) getActivity()).mMobileSDK.paymentError(msg);
			}
		}

		@Override
		public void onError(ApiError error) {
			// Transport failures hand the error to the activity and report a fixed cannot-connect
			// text to the SDK rather than the error's own content.
			if(getActivity() == null || ((DoPaymentActivity) getActivity()).mIsDestroy)
				return;
			((DoPaymentActivity) getActivity()).dismissProgresss();
			((DoPaymentActivity) getActivity()).handleApiError(error);
			((DoPaymentActivity) getActivity()).mMobileSDK
					.paymentError(getString(R.string.error_msg_cannot_connect_to_server));
		}
	};
}
