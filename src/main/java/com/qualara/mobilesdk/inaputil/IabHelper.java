/*
 * Wraps the billing service's AIDL interface. startSetup binds it and keeps the stub in mService,
 * which every later query, buy and consume call uses, so setup must have connected first.
 * Inventory queries and consumption each get a new thread and post the listener call through
 * mHandler. launchPurchaseFlow calls the service on the caller's thread. A purchase takes two
 * calls: launchPurchaseFlow records the request code and listener, and handleActivityResult, which
 * must be given the activity's result, matches the code, clears the listener and reports once.
 */
package com.qualara.mobilesdk.inaputil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper over the Play billing service (in-app billing API version 3, "inapp" products only).
 * Setup binds the service; queries and consumption run off the UI thread and report on it; a
 * purchase is only handed out when its signature verifies against the license key.
 */
public class IabHelper {

    /**
     * Codes from the service itself; any other code it returns is passed to IabResult unchanged.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // The helper's own failures
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    private static final String TAG = "IabHelper";
    /**
     * Every service call sends this version and the "inapp" item type.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Bundle key of the service's status code, read by getResponseCode.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * Arguments come purchase first, the reverse of the purchase listener's order.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mPackageName;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so runnables posted from the worker threads run on the UI thread
     * whatever thread built the helper.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    /**
     * Null until onServiceConnected runs and again after a disconnect.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * mRequestCode and mPurchaseListener describe the one pending purchase flow; a new launch that
     * gets a buy intent overwrites both.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * @param packageName
     *         the package the purchases are made for
     * @param base64PublicKey
     *         the license key (Base64 of the X.509 RSA public key) that signs the purchases
     */
    public IabHelper(Context ctx, String packageName, String base64PublicKey) {
        mContext = ctx;
        mPackageName = packageName;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the billing service and checks that it supports in-app products. The listener hears
     * the result once, on the UI thread.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // The system calls these on the main thread, so the setup listener is called there too.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The generated asInterface returns null for a null binder, and that case is
                // reported as billing unavailable.
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    int response = mService.isBillingSupported(API_VERSION, mPackageName, ITEM_TYPE_INAPP);
                    logDebug("isBillingSupported: " + response);
                    // A non-zero answer, for example BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    // becomes the result code with the error text.
                    listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "Error checking for billing v3 support."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the reference is cleared; the setup listener is not called again.
                mService = null;
            }
        };
        // The store package is named explicitly because bindService needs an explicit intent for
        // services.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // false means nothing matched the intent; onServiceConnected will then never run, so the
        // listener is told here instead.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Asks the store for the details of the given SKUs off the UI thread; the listener gets the
     * inventory (null on failure) on the UI thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // Each call starts its own thread, so calls are not queued against one another.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as success with an empty inventory. Every failure below replaces both, so
                // the listener gets either a filled inventory with OK or null with an error code.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = new Inventory();
                try {
                    // With querySkuDetails false the service is not called, and the empty
                    // inventory counts as success.
                    int response = querySkuDetails ? querySkuDetails(inventory, moreSkus) : BILLING_RESPONSE_RESULT_OK;
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        result = new IabResult(response, "Error refreshing inventory (querying prices of items).");
                        inventory = null;
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                    inventory = null;
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                    inventory = null;
                }
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    private int querySkuDetails(Inventory inventory, List<String> skus) throws RemoteException, JSONException {
        Bundle querySkus = new Bundle();
        // The bundle takes only an ArrayList, so the list is copied into one; moreSkus must be
        // non-null when details are queried.
        querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
        Bundle skuDetails = mService.getSkuDetails(API_VERSION, mPackageName, ITEM_TYPE_INAPP, querySkus);
        ArrayList<String> detailsList = skuDetails.getStringArrayList("DETAILS_LIST");
        // With no DETAILS_LIST the service's code is returned. If that code reads as OK it becomes
        // IABHELPER_BAD_RESPONSE, so a reply without a list never counts as success.
        if (detailsList == null) {
            int response = getResponseCode(skuDetails);
            return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
        }
        for (String json : detailsList) {
            logDebug("Got sku details: " + json);
            // SkuDetails parses the JSON. A JSONException here reaches queryInventoryAsync, which
            // then drops the whole inventory.
            inventory.addSkuDetails(new SkuDetails(json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Starts the store's buy screen for the SKU. A refusal by the store goes to the listener at
     * once; otherwise the result comes back through {@link #handleActivityResult}.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Constructing buy intent for " + sku);
        try {
            // Runs on the caller's thread, unlike the inventory query, and needs mService to be
            // connected.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mPackageName, sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored only once a buy intent exists, so a refused request leaves any earlier
            // pending flow as it was.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // Flags and extras are all zero; the store's answer arrives in the activity's
            // onActivityResult with this requestCode.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // The flow never started, so the pending listener is cleared and handleActivityResult
            // will ignore this request code.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the result of the buy screen.
     *
     * @return false if the request code is not that of a pending purchase flow
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A stray or repeated result returns false, so the caller can handle it elsewhere.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any callback, so the listener is called once, and a new flow that the
        // listener starts is not wiped out afterwards.
        mPurchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // getResponseCode reads a missing code as OK, so a purchase fails through resultCode or a
        // code that is present and non-zero.
        int response = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Outcomes: RESULT_OK with code 0 and a valid signature gives a Purchase. RESULT_OK with a
        // non-zero code passes that code on. RESULT_CANCELED gives USER_CANCELED whatever the
        // bundle holds. Any other resultCode gives IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                        "IAB returned null purchaseData or dataSignature"), null);
            } else if (!verifyPurchase(purchaseData, dataSignature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed."), null);
            } else {
                try {
                    // Built only after verification; malformed purchase JSON becomes
                    // IABHELPER_BAD_RESPONSE.
                    Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                } catch (JSONException e) {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                            "Failed to parse purchase data."), null);
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        // true for every result that matched the pending flow, success or not.
        return true;
    }

    /**
     * Consumes the purchase off the UI thread so the product can be bought again; the listener
     * hears the result on the UI thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // A non-zero response is passed on as the result code, with the SKU in the
                    // message.
                    int response = mService.consumePurchase(API_VERSION, mPackageName, purchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku()
                            : "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. " + purchase);
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * SHA1withRSA check of the purchase data with the license key. A missing or malformed key or
     * signature fails the check.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            // The key is decoded and parsed again on every call; nothing is cached.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the UTF-8 bytes of the JSON text exactly as received, so the
            // text must not be changed before this check.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }

    // The store leaves the code out when it is OK; it may be an Integer or a Long
    private static int getResponseCode(Bundle bundle) {
        Object o = bundle == null ? null : bundle.get(RESPONSE_CODE);
        // Example: a null bundle or a missing key gives 0, and a Long holding 4 gives 4 through
        // Number.intValue.
        return o == null ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
