package com.qualara.mobilesdk.inaputil;

/**
 * Outcome of one in-app billing operation: the store's response code (0 is success, the helper's
 * own failures are negative) and a message for the log.
 */
public class IabResult {

    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        // Only the OK code counts as success; every other store code and every negative helper
        // code is a failure.
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
