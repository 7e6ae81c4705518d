/*
 * Keeps a queue of in-app billing receipts and resends them one at a time. execute takes the head
 * of params and sends it through an InAppBillingTask. That task's onFinished callback removes the
 * head, deletes the receipt's row through InAppBillingDao by order id, then calls execute again,
 * so sends chain through callbacks until the list is empty. add appends a receipt unless its order
 * id is already queued, and getInstance hands out one shared instance so all callers fill the same
 * list.
 */
package com.qualara.mobilesdk.task;

import android.content.Context;
import android.text.TextUtils;

import com.qualara.mobilesdk.database.DatabaseConnection;
import com.qualara.mobilesdk.database.InAppBillingDao;
import com.qualara.mobilesdk.model.InAppBillingDataModel;
import com.qualara.mobilesdk.model.InAppBillingResponseModel;
import com.qualara.mobilesdk.params.ApiError;
import com.qualara.mobilesdk.params.InAppBillingParams;
import com.qualara.mobilesdk.utils.CommonUtils;
import com.qualara.mobilesdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Re-sends pending in-app billing receipts one by one
 */
public class ReInAppBillingTask {
    private static final int EXECUTING_STATUS = 0;
    private static final int FINISH_STATUS = 1;
    /**
     * Pending receipts in send order; index 0 is the receipt being sent while a send runs, so new
     * items must be appended, not inserted at the front.
     */
    public ArrayList<InAppBillingParams> params = new ArrayList<InAppBillingParams>();

    private AtomicInteger mStatus = new AtomicInteger(FINISH_STATUS);
    private static ReInAppBillingTask reAppBillingTask;
    private Context mContext;

    public ReInAppBillingTask(Context context) {
        mContext = context;
        mStatus.set(mStatus.get() | FINISH_STATUS);
    }

    /**
     * Creates the shared instance on the first call only; later calls return it and ignore their
     * context argument.
     */
    public static ReInAppBillingTask getInstance(Context context) {
        if (reAppBillingTask == null) {
            reAppBillingTask = new ReInAppBillingTask(context);
        }
        return reAppBillingTask;
    }

    public boolean isExecuting() {
        return (mStatus.get() & EXECUTING_STATUS) == EXECUTING_STATUS;
    }

    public void execute() {
        if (this.params != null && !this.params.isEmpty()) {
            mStatus.set(mStatus.get() | EXECUTING_STATUS);

            // Captured as final so the callback deletes the database row of the receipt that was
            // actually sent, looked up by its order id.
            final InAppBillingParams currentParam = this.params.get(0);
            InAppBillingTask task = new InAppBillingTask(mContext,
                    InAppBillingResponseModel.class,
                    new BaseTask.ResponseListener<InAppBillingDataModel>() {
                        @Override
                        public void onFinished(boolean isSuccess, int status, String message,
                                               InAppBillingDataModel dataModel) {

                            // The head is dropped and its order id is deleted from the database
                            // whenever onFinished runs, whatever isSuccess says.
                            ReInAppBillingTask.this.params.remove(0);
                            //delete from database
                            DatabaseConnection connection = new DatabaseConnection(mContext);
                            connection.open();
                            new InAppBillingDao(InAppBillingParams.class, mContext,
                                    connection.getDatabase()).delete(currentParam.getOrderid());
                            connection.close();

                            // Starting the next send from the callback instead of a loop means
                            // each receipt goes out only after the previous one's reply.
                            execute();
                        }

                        @Override
                        public void onError(ApiError error) {

                        }
                    }, null);
            CommonUtils.executeAsyTask(task, currentParam);
        } else {
            LogUtil.logApi("ReInAppBillingTask. Param is empty. Not execute re in app billing!");
            mStatus.set(mStatus.get() | FINISH_STATUS);
        }
    }

    public void add(InAppBillingParams newParams) {
        boolean isExist = false;
        for (InAppBillingParams param : this.params) {
            // TextUtils.equals treats two null order ids as equal, so a second receipt without an
            // order id is also skipped.
            if (TextUtils.equals(param.getOrderid(), newParams.getOrderid())) {
                isExist = true;
                break;
            }

        }
        if (!isExist) {
            this.params.add(newParams);
        }
    }
}
