/*
 * Reuses the LoginActivity screen but fills mParentLayout with just three sections: the fast
 * login, the mWelveraLayout section and the bottom section, stacked full width in that order. The
 * other overrides only call the parent.
 */
package com.qualara.mobilesdk.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

public class FastLoginActivity extends LoginActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void relayoutForTopHeader()
	{
		super.relayoutForTopHeader();
	}

	@Override
	protected void addChildLayout() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mParentLayout.addView(mFastLayout, layoutParams);
		mParentLayout.addView(mWelveraLayout, layoutParams);

		LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mParentLayout.addView(mBottomLayout, bottomParams);
	}
}
