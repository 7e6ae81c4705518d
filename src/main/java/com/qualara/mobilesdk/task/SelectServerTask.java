/*
 * Server selection request: a BaseTask that takes SelectServerParams, gives the listener a
 * SelectServerDataModel and parses replies as SelectServerResponseModel. Its constructor forwards
 * all four arguments to BaseTask unchanged.
 */
package com.qualara.mobilesdk.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.qualara.mobilesdk.model.SelectServerDataModel;
import com.qualara.mobilesdk.model.SelectServerResponseModel;
import com.qualara.mobilesdk.params.SelectServerParams;
import com.qualara.mobilesdk.utils.Constant;

/**
 * ****************************************************************
 * Select server
 * ****************************************************************
 */
public class SelectServerTask extends BaseTask<SelectServerParams, SelectServerDataModel, SelectServerResponseModel> {

    public SelectServerTask(Context context, Class<SelectServerResponseModel> responseModelClass,
                            ResponseListener<SelectServerDataModel> listener, ProgressDialog loadingProgressDialog) {

        super(context, responseModelClass, listener, loadingProgressDialog);
    }


    /**
     * Returns Constant.CMD_SELECTSERVER, the string "SELECTSERVER". This is the task's only
     * override.
     */
    @Override
    String getCmd() {
        return Constant.CMD_SELECTSERVER;
    }
}
