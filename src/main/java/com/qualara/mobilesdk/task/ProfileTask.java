/*
 * Profile lookup: a BaseTask that takes GetInfoParams, gives the listener a ProfileDataModel and
 * parses replies as ProfileResponseModel. It differs from its sibling tasks only in the command it
 * names.
 */
package com.qualara.mobilesdk.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.qualara.mobilesdk.model.ProfileDataModel;
import com.qualara.mobilesdk.model.ProfileResponseModel;
import com.qualara.mobilesdk.params.GetInfoParams;
import com.qualara.mobilesdk.utils.Constant;

/**
 * Get profile info
 */
public class ProfileTask extends BaseTask<GetInfoParams, ProfileDataModel, ProfileResponseModel> {

    public ProfileTask(Context context, Class<ProfileResponseModel> responseModelClass,
                       ResponseListener<ProfileDataModel> listener, ProgressDialog loadingProgressDialog) {
        super(context, responseModelClass, listener, loadingProgressDialog);
    }

    /**
     * Names the GETPROFILE server command through Constant.CMD_GET_PROFILE.
     */
    @Override
    String getCmd() {
        return Constant.CMD_GET_PROFILE;
    }
}
