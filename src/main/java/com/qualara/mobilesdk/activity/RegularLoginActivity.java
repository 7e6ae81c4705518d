/*
 * Fills the login screen below the header that relayoutForTopHeader placed at index 0, appending
 * the form, then the fast-login section, then the register and forgot-password links.
 */
package com.qualara.mobilesdk.activity;

import android.widget.LinearLayout;

/**
 * Login screen with the user name / password form first.
 */
public class RegularLoginActivity extends LoginActivity {

	@Override
	protected void addChildLayout() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mParentLayout.addView(mWelveraLayout, layoutParams);
		mParentLayout.addView(mFastLayout, layoutParams);

		LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A separate params object for the bottom section, with the same width and height rules.
		mParentLayout.addView(mBottomLayout, bottomParams);
	}
}
