/*
 * Base for the SDK's dialogs; whichever constructor builds it, the dialog is set to cancel when
 * the user touches outside it.
 */
package com.qualara.mobilesdk.dialog;

import android.app.Activity;
import android.app.Dialog;

/**
 * Abstract class for adjusting all dialog prefereces.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Activity context) {
        super(context);
        setCanceledOnTouchOutside(true);
    }

    public BaseDialog(Activity context, int layoutID) {
        super(context, layoutID);
        setCanceledOnTouchOutside(true);
    }
}
