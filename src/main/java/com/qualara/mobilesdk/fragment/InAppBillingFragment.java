/*
 * Shows the store products the player can buy and takes a chosen one through purchase, consumption
 * and a report to the server. The constructor turns the given product models into a list of
 * product codes. onCreateView then sets up the billing helper and, once setup succeeds, asks the
 * store for those codes, and the inventory callback fills the list with one row per code the store
 * knows. A buy button starts the purchase flow. A successful purchase is consumed, and a
 * successful consumption sends the purchase and character details to the server. Every callback
 * casts the hosting activity to DoPaymentActivity and reports through it and its SDK object.
 */
package com.qualara.mobilesdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualara.mobilesdk.activity.DoPaymentActivity;
import com.qualara.mobilesdk.inaputil.IabHelper;
import com.qualara.mobilesdk.inaputil.IabResult;
import com.qualara.mobilesdk.inaputil.Inventory;
import com.qualara.mobilesdk.inaputil.Purchase;
import com.qualara.mobilesdk.model.InAppBillingDataModel;
import com.qualara.mobilesdk.model.InAppBillingProductModel;
import com.qualara.mobilesdk.model.InAppBillingResponseModel;
import com.qualara.mobilesdk.model.MBZUserSession;
import com.qualara.mobilesdk.model.PaymentDataModel;
import com.qualara.mobilesdk.params.ApiError;
import com.qualara.mobilesdk.params.InAppBillingParams;
import com.qualara.mobilesdk.task.BaseTask;
import com.qualara.mobilesdk.task.InAppBillingTask;
import com.qualara.mobilesdk.utils.CommonUtils;
import com.qualara.mobilesdk.utils.LogUtil;
import com.qualara.mobilesdk.utils.PreferenceUtils;
import com.mbzgame.mbzgamesdk.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The fragment gets its data only through a constructor with arguments, and this annotation stops
 * lint from flagging that.
 */
@SuppressLint("ValidFragment")
public class InAppBillingFragment extends Fragment {

    @SuppressWarnings("hiding")
    public static final String TAG = "InAppBillingActivity";

    private ListView mInAppBilingProductLv;
    /**
     * Rows shown in the list, rebuilt on each inventory result, holding only codes for which the
     * store returned details.
     */
    private ArrayList<ProductDetail> mProductDetails;
    /**
     * Created in onCreateView only when there is at least one product code. Purchase and consume
     * calls use it, and they can only be reached from rows that exist after a successful query.
     */
    public IabHelper mHelper;
    private String mGamePackageName = "";
    private String mLicenseKey = "";
    private String mGameServerID;
    private String mCharacterId;
    private String mCharacterLevel;
    private String mReferralTransaction;
    private ArrayList<InAppBillingProductModel> mBillingProduct;
    /**
     * Icon resource used for every row; a value at or below INVALID_DRAWABLE_ID (0) leaves each
     * row's icon as the layout defines it.
     */
    private int mProductDrawableId;

    private static final int INVALID_DRAWABLE_ID = 0;
    /**
     * Request code passed with the activity to launchPurchaseFlow.
     */
    static final int RC_REQUEST = 10001;

    /**
     * Stores the game, character and transaction values for later requests. It copies each
     * product's code, in list order, into the code list; a null or empty product list leaves the
     * code list empty.
     */
    public InAppBillingFragment(ArrayList<InAppBillingProductModel> bilingProduct, String gamePackageName,
                                String licenceKey, String gameServerID, String characterID, String characterLevel,
                                String referralTransaction, int productIconDrawableId) {
        mBillingProduct = bilingProduct;
        mGamePackageName = gamePackageName;
        mLicenseKey = licenceKey;
        mGameServerID = gameServerID;
        mCharacterId = characterID;
        mCharacterLevel = characterLevel;
        mReferralTransaction = referralTransaction;
        mProductDrawableId = productIconDrawableId;
        // Created here so onCreateView never meets a null list, even when no products were given.
        mAdditionalSkuList = new ArrayList<String>();
        if (mBillingProduct != null && mBillingProduct.size() > 0) {
            for (InAppBillingProductModel billingProductModel : mBillingProduct) {
                mAdditionalSkuList.add(billingProductModel.code);
            }
        }
    }

    @SuppressWarnings("javadoc")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inapp_billing, container, false);
        mInAppBilingProductLv = (ListView) view.findViewById(R.id.inapp_billing_product_lv);
        // With no codes there is nothing to query: the list is hidden and mHelper stays null.
        if (mAdditionalSkuList != null && mAdditionalSkuList.size() > 0) {
            mHelper = new IabHelper(getActivity(), mGamePackageName, mLicenseKey);
            mHelper.enableDebugLogging(true);
            ((DoPaymentActivity) getActivity()).showProgress(R.string.loading_msg);
            // Setup is asynchronous; the progress dialog shown just before stays up until one of
            // the callbacks dismisses it.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

                @Override
                public void onIabSetupFinished(IabResult result) {

                    // A failed setup hides the list and skips the store query.
                    if (!result.isSuccess()) {
                        ((DoPaymentActivity) getActivity()).dismissProgresss();
                        mInAppBilingProductLv.setVisibility(View.GONE);
                    } else {
                        // Passes true and the code list; the answer arrives in
                        // mQueryFinishedListener.
                        mHelper.queryInventoryAsync(true, mAdditionalSkuList,
                                mQueryFinishedListener);
                    }
                }
            });
        } else {
            mInAppBilingProductLv.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * A field initializer, so it exists before the constructor body runs and before any query can
     * be started.
     */
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // The store can answer after the screen was left, when no activity is attached
            if (getActivity() == null) {
                return;
            }
            if (result.isFailure()) {
                ((DoPaymentActivity) getActivity()).dismissProgresss();
                mInAppBilingProductLv.setVisibility(View.GONE);
                return;
            }
            // Rows follow the order of mAdditionalSkuList, not the store's answer, and codes
            // without details are skipped. With codes a, b, c where the store knows only a and c,
            // the list shows a then c.
            mProductDetails = new ArrayList<ProductDetail>();
            for (int i = 0; i < mAdditionalSkuList.size(); i++) {
                if (inventory.hasDetails(mAdditionalSkuList.get(i))) {
                    ProductDetail productDetail = new ProductDetail();
                    productDetail.productID = mAdditionalSkuList.get(i);
                    // The title and the payload both take the store's description; the price is
                    // the store's own formatted price text.
                    productDetail.productTitle = inventory.getSkuDetails(productDetail.productID).getDescription();
                    productDetail.developerPayload = inventory.getSkuDetails(productDetail.productID).getDescription();
                    productDetail.productMoneyAmmount = inventory.getSkuDetails(productDetail.productID).getPrice();
                    mProductDetails.add(productDetail);
                }
            }
            // If none of the codes matched, the list is hidden and the dialog closed instead of
            // showing an empty list.
            if (mProductDetails == null || mProductDetails.size() == 0) {
                mInAppBilingProductLv.setVisibility(View.GONE);
                ((DoPaymentActivity) getActivity()).mProgressDialog.dismiss();
                return;
            }
            mInAppBilingProductLv.setVisibility(View.VISIBLE);
            // The adapter keeps this same list object, so it reads the rows built above.
            ProductAdapter adapter = new ProductAdapter(getActivity(), mProductDetails);
            mInAppBilingProductLv.setAdapter(adapter);
            ((DoPaymentActivity) getActivity()).mProgressDialog.dismiss();
            LogUtil.logApi("result: " + result);
        }
    };

    /**
     * One row's data, filled from the store's details for one code.
     */
    class ProductDetail {
        String productID;
        String productTitle;
        String developerPayload;
        String productMoneyAmmount;
    }

    /**
     * Builds each row with icon, title, price and a buy button bound to that row's product.
     */
    class ProductAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<ProductDetail> mDataModels;

        public ProductAdapter(Context context, ArrayList<ProductDetail> dataModels) {
            mContext = context;
            mDataModels = dataModels;
        }

        @Override
        public int getCount() {
            return mDataModels.size();
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows themselves cannot be selected; only the buy button inside a row reacts to taps.
            return false;
        }

        @Override
        public ProductDetail getItem(int position) {
            return mDataModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids do not tell rows apart.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // This new holder is thrown away when a recycled view is given, and the one stored in
            // its tag is used instead.
            Holder holder = new Holder();
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.in_app_billing_product_item, parent, false);
                holder.productIconIv = (ImageView) convertView
                        .findViewById(R.id.in_app_biling_iv_product_icon);
                holder.produtTitleTv = (TextView) convertView
                        .findViewById(R.id.in_app_biling_produt_tv_product_id);
                holder.buyBtn = (FrameLayout) convertView
                        .findViewById(R.id.in_app_biling_produt_btn_pay);
                holder.productMoneyAmmount = (TextView) convertView
                        .findViewById(R.id.in_app_biling_produt_tv_money);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The icon is decoded and cropped again on every call, recycled views included,
            // because getCircleBitmap recycles the decoded source.
            if (mProductDrawableId > INVALID_DRAWABLE_ID) {
                Bitmap productBitmap = BitmapFactory.decodeResource(getResources(), mProductDrawableId);
                holder.productIconIv.setImageBitmap(getCircleBitmap(productBitmap));
            }
            holder.produtTitleTv.setText(getItem(position).productTitle);
            holder.productMoneyAmmount.setText(getItem(position).productMoneyAmmount);

            // The listener is replaced on every bind, so a recycled view buys the product of its
            // current position.
            holder.buyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.logApi("in app. pos:" + position);
                    purchase(getItem(position).productID);
                }
            });
            return convertView;
        }
    }

    /**
     * View references cached in a row's tag so recycled rows skip the lookups.
     */
    static class Holder {
        ImageView productIconIv;
        TextView produtTitleTv;
        TextView productMoneyAmmount;
        FrameLayout buyBtn;
    }

    /**
     * Return a circle bitmap base on source bitmap
     *
     * @param bitmap
     *         : source bitmap
     * @return circle bitmap
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        try {
            // A null source makes getWidth throw, which the catch below answers by returning that
            // same null.
            final int w = bitmap.getWidth();
            final int h = bitmap.getHeight();

            // Same size as the source; ARGB_8888 keeps an alpha channel so the area outside the
            // oval can stay transparent.
            final Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(output);

            final int color = 0xffff0000;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, w, h);
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            // Clears the new bitmap to fully transparent before the mask is drawn.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            // The oval fills the whole bitmap. A square source gives a circle, while a 100×60
            // source gives an ellipse 100 wide and 60 high.
            canvas.drawOval(rectF, paint);

            // SRC_IN keeps source pixels only where the oval was drawn, so everything outside it
            // stays transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            // The source is recycled once copied, so callers must not draw it again; getView
            // decodes a fresh one each time.
            bitmap.recycle();

            return output;
        } catch (Exception e) {
            // Anything thrown before the copy returns the source unchanged, uncropped.
            return bitmap;
        }
    }

    // Launches the in-app billing flow for the given product
    protected void purchase(String id) {
        // Reads the stored login session to get the user id for the payload.
        MBZUserSession loginResponse = PreferenceUtils.getLoginResponse(getActivity());
        // The payload hashes the user id, package name, product id and current time in
        // milliseconds, so two taps on the same product a millisecond apart get different
        // payloads.
        String payload = CommonUtils.md5(loginResponse.getUserId() + mGamePackageName + id + (new Date().getTime()));
        LogUtil.logInfo("Start to purchase. Product info: ");
        LogUtil.logDebug("+++ id: " + id);
        // The result is delivered to mPurchaseFinishedListener.
        mHelper.launchPurchaseFlow(getActivity(), id, RC_REQUEST, mPurchaseFinishedListener, payload);
    }

    // Callback when the purchase flow is done
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // On failure an error message is shown and the flow stops. On success the purchase is
        // consumed, which the store requires before the same product can be bought again.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            LogUtil.logInfo("purcharse result");
            LogUtil.logDebug("+++ success: " + result.isSuccess());
            if (purchase != null) {
                LogUtil.logDebug("+++ packageName: " + purchase.getPackageName());
                LogUtil.logDebug("+++ orderId: " + purchase.getOrderId());
            }
            if (result.isFailure()) {
                ((DoPaymentActivity) getActivity()).showErrorMessageOnLayout(getString(R.string.in_app_billing_purchase_failure_msg), null);
                return;
            } else {
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }

        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Only a successful consumption reaches the server; on failure nothing further happens
        // here.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                ((DoPaymentActivity) getActivity()).showProgress(R.string.loading_msg);
                // Combines the values given to the constructor with the purchase fields; the
                // numeric state and time are sent as their decimal strings.
                InAppBillingParams inAppBillingParams = new InAppBillingParams(getActivity());
                inAppBillingParams.setCharacterid(mCharacterId);
                inAppBillingParams.setCharacterlevel(mCharacterLevel);
                inAppBillingParams.setGameserverid(mGameServerID);
                inAppBillingParams.setGameTransactionId(mReferralTransaction);
                inAppBillingParams.setDeveloperpayload(purchase.getDeveloperPayload()); // DeveloperPayload
                inAppBillingParams.setOrderid(purchase.getOrderId()); // OrderId
                inAppBillingParams.setPackagename(purchase.getPackageName());
                inAppBillingParams.setProductid(purchase.getSku());
                inAppBillingParams.setPurchasestate("" + purchase.getPurchaseState());
                inAppBillingParams.setPurchasetime("" + purchase.getPurchaseTime());
                inAppBillingParams.setPurchasetoken(purchase.getToken());

                // The task receives the activity's progress dialog, which showProgress has just
                // opened.
                InAppBillingTask task = new InAppBillingTask(getActivity(), InAppBillingResponseModel.class,
                        mListener, ((DoPaymentActivity) getActivity()).mProgressDialog);
                CommonUtils.executeAsyTask(task, inAppBillingParams);
            }
        }
    };

    /**
     * Handles the server's answer to the purchase report. On success it copies the transaction id,
     * gold, money and user id into a PaymentDataModel for the SDK's paymentSuccess; on failure it
     * passes the server message to paymentError.
     */
    private BaseTask.ResponseListener<InAppBillingDataModel> mListener = new BaseTask.ResponseListener<InAppBillingDataModel>() {
        @Override
        public void onFinished(boolean isSuccess, int code, String message,
                               InAppBillingDataModel data) {
            // Results that arrive after the fragment is detached or the activity is marked
            // destroyed are dropped, so no UI or SDK callback runs on a dead screen.
            if (getActivity() != null && !((DoPaymentActivity) getActivity()).mIsDestroy) {
                ((DoPaymentActivity) getActivity()).dismissProgresss();
                if (isSuccess) {

                    PaymentDataModel model = new PaymentDataModel();
                    model.setTransactionid(data.getTransactionid());
                    model.setGold(data.getGold());
                    model.setMoney(data.getMoney());
                    model.setUserid(data.getUserid());

                    ((DoPaymentActivity) getActivity()).mMobileSDK.paymentSuccess(model);
                    ((DoPaymentActivity) getActivity()).showSuccessMessageOnLayout(message, null);
                } else {
                    ((DoPaymentActivity) getActivity()).showErrorMessageOnLayout(message, null);
                    ((DoPaymentActivity) getActivity()).mMobileSDK.paymentError(message);
                }
            }

        }

        // The activity handles the error itself, while the SDK receives a fixed cannot-connect
        // message rather than the error's details.
        @Override
        public void onError(ApiError error) {
            if (getActivity() != null && !((DoPaymentActivity) getActivity()).mIsDestroy) {
                ((DoPaymentActivity) getActivity()).dismissProgresss();
                ((DoPaymentActivity) getActivity()).handleApiError(error);
                ((DoPaymentActivity) getActivity()).mMobileSDK.paymentError(getString(R.string.error_msg_cannot_connect_to_server));
            }
        }
    };

    /**
     * Product codes in the order the constructor received them; both the store query and the row
     * order use it.
     */
    List<String> mAdditionalSkuList;
}
