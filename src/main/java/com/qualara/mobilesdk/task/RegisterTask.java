/*
 * Account registration request: a BaseTask taking RegisterParams whose listener receives an
 * MBZUserSession. Replies are parsed as LoginResponseModel rather than a registration-specific
 * model.
 */
package com.qualara.mobilesdk.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.qualara.mobilesdk.model.LoginResponseModel;
import com.qualara.mobilesdk.model.MBZUserSession;
import com.qualara.mobilesdk.params.RegisterParams;
import com.qualara.mobilesdk.utils.Constant;

/**
 * ****************************************************************
 * Register new account
 * ****************************************************************
 */
public class RegisterTask extends BaseTask<RegisterParams, MBZUserSession, LoginResponseModel> {

    public RegisterTask(Context context, Class<LoginResponseModel> responseModelClass,
                        ResponseListener<MBZUserSession> listener, ProgressDialog loadingProgressDialog) {

        super(context, responseModelClass, listener, loadingProgressDialog);
    }


    /**
     * Supplies CMD_REG, the string "REG". This is the only thing that sets this class apart from
     * the other BaseTask subclasses here.
     */
    @Override
    String getCmd() {
        return Constant.CMD_REG;
    }
}
