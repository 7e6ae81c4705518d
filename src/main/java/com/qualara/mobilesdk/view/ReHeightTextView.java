/*
 * A TextView that, when built through the constructor taking an AttributeSet, resizes itself once
 * after its first layout to fit its wrapped lines. Its height is set to the line count times the
 * line height, plus 10 pixels.
 */
package com.qualara.mobilesdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class ReHeightTextView extends TextView {

	public ReHeightTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ReHeightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				{
					// The listener removes itself before resizing, so the relayout that setHeight
					// triggers does not call it again. The older method name is used below API 16,
					// where the newer one is missing.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					// Example: 3 lines of 40 px give 120 + 10 = 130 px.
					int height_in_pixels = getLineCount() * getLineHeight();
					setHeight(height_in_pixels + 10);
				}

			}
		});
	}

	public ReHeightTextView(Context context) {
		super(context);
	}
}
