/*
 * Sends a gift code for one game character to the server and reports the outcome to MobileSDK.
 * onCreate reads the game server, character id and character level from the intent extras. A tap
 * on the active button checks that a code was typed, shows progress and runs a GiftCodeTask. Its
 * listener dismisses the progress, shows the message on the layout and calls
 * setActiveGiftCodeSuccesss or setActiveGiftCodeError.
 */
package com.qualara.mobilesdk.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qualara.mobilesdk.MobileSDK;
import com.qualara.mobilesdk.model.GiftCodeDataModel;
import com.qualara.mobilesdk.model.GiftCodeResponseModel;
import com.qualara.mobilesdk.params.ApiError;
import com.qualara.mobilesdk.params.GiftCodeParams;
import com.qualara.mobilesdk.task.BaseTask;
import com.qualara.mobilesdk.task.GiftCodeTask;
import com.qualara.mobilesdk.utils.CommonUtils;
import com.mbzgame.mbzgamesdk.R;

public class GiftCodeUIActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mEdtGiftCode;
	private String mGameServerId;
	private String mCharacterId;
	private String mCharacterLevel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_code);
		// Extras that were not put on the intent leave these fields null.
		mGameServerId = getIntent().getStringExtra(MobileSDK.EX_GAME_SERVER_ID);
		mCharacterId = getIntent().getStringExtra(MobileSDK.EX_CHARACTER_ID);
		mCharacterLevel = getIntent().getStringExtra(MobileSDK.EX_CHARACTER_LEVEL);

		mEdtGiftCode = (EditText) findViewById(R.id.gift_code_edt_code);
		findViewById(R.id.gift_code_btn_active).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gift_code_btn_active) {
			requestGiftCode();
		}
	}

	private void requestGiftCode() {
		String giftCode = mEdtGiftCode.getText().toString();
		// Only null or zero length is rejected; a code of spaces passes and is sent untrimmed.
		if (TextUtils.isEmpty(giftCode)) {
			showErrorMessageOnLayout(
					getString(R.string.error_msg_please_input_enough_information),
					null);
		} else {
			showProgress(R.string.loading_msg);

			GiftCodeParams params = new GiftCodeParams(getApplicationContext());
			params.setGameserverid(mGameServerId);
			params.setCharacterid(mCharacterId);
			params.setCharacterlevel(mCharacterLevel);
			params.setGiftcode(giftCode);

			GiftCodeTask task = new GiftCodeTask(getApplicationContext(),
					GiftCodeResponseModel.class,
					new BaseTask.ResponseListener<GiftCodeDataModel>() {

						@Override
						public void onFinished(boolean isSuccess, int status,
								String message, GiftCodeDataModel data) {
							// The reply can arrive after the screen is destroyed; then nothing is
							// shown and the SDK is not told.
							if (!mIsDestroy) {
								dismissProgresss();
								if (isSuccess) {
									showSuccessMessageOnLayout(message, null);
									// The screen stays open after a success, so another code can
									// be entered.
									mMobileSDK.setActiveGiftCodeSuccesss(message);
								} else {
									showErrorMessageOnLayout(message, null);
									mMobileSDK.setActiveGiftCodeError(message);
								}
							}
						}

						@Override
						public void onError(ApiError error) {
							if (!mIsDestroy) {
								dismissProgresss();
								handleApiError(error);
								// A transport error always reports the same fixed message to the
								// SDK; handleApiError deals with what the screen shows.
								mMobileSDK.setActiveGiftCodeError(getString(R.string.error_msg_cannot_connect_to_server));
							}
						}
					}, mProgressDialog);
			CommonUtils.executeAsyTask(task, params);
		}
	}
}
