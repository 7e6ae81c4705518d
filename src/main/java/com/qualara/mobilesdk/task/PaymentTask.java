/*
 * Card payment request: a BaseTask that takes PaymentParams, hands a PaymentDataModel to the
 * listener and reads replies as PaymentResponseModel. Its only behaviour of its own is naming the
 * server command.
 */
package com.qualara.mobilesdk.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.qualara.mobilesdk.model.PaymentDataModel;
import com.qualara.mobilesdk.model.PaymentResponseModel;
import com.qualara.mobilesdk.params.PaymentParams;
import com.qualara.mobilesdk.utils.Constant;

public class PaymentTask extends BaseTask<PaymentParams, PaymentDataModel, PaymentResponseModel> {

    public PaymentTask(Context context,
                       Class<PaymentResponseModel> responseModelClass,
                       ResponseListener<PaymentDataModel> listener,
                       ProgressDialog loadingProgressDialog) {
        super(context, responseModelClass, listener, loadingProgressDialog);
    }

    /**
     * Returns Constant.CMD_PAYCARD, the string "PAYCARD", not the separate CMD_PAYMCOIN command.
     */
    @Override
    String getCmd() {
        return Constant.CMD_PAYCARD;
    }
}
