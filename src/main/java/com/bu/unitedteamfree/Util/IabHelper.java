/*
 * Binds Google Play's billing service, then runs two kinds of asynchronous subscription request:
 * an inventory query on a worker thread, and a purchase whose result arrives later through
 * handleActivityResult. Both pass through flagStartAsync and flagEndAsync, which guard one
 * in-progress flag under a lock, so a second request throws IabAsyncInProgressException while one
 * is open. Purchase JSON, whether queried or returned by the purchase screen, becomes a Purchase
 * only after verifyPurchase accepts its signature. launchPurchaseFlow reports billing unavailable
 * until startSetup's connection sets mService. dispose unbinds and clears that state, and
 * disposeWhenFinished defers the dispose until the open operation ends.
 */
package com.bu.unitedteamfree.Util;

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
 * Talks to Google Play's billing service (API version 3) for subscriptions: setup, inventory
 * queries and the purchase flow. A purchase, bought or queried, counts only when its signature
 * verifies against the app's public key. One asynchronous operation runs at a time; listeners are
 * called on the main thread.
 */
public class IabHelper {
    /**
     * Google Play response codes; IabResult.isSuccess accepts only 0.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Negative codes the helper reports for failures on its own side, as opposed to Google Play's
     * response codes, which it passes on unchanged.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static final String TAG = "IabHelper";
    /**
     * Item type sent with the support check and the purchases query, so setup and inventory deal
     * only in subscriptions.
     */
    private static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Held as the application context, not the caller's activity; dispose sets it to null.
     */
    private Context mContext;
    private final String mSignatureBase64;
    /**
     * Posts inventory results back to the main thread, where the listeners run.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Set by dispose; a late service connection or inventory result is then dropped without
     * calling its listener.
     */
    private boolean mDisposed = false;
    /**
     * Set when disposeWhenFinished found an operation open; flagEndAsync then tries the dispose
     * again.
     */
    private boolean mDisposeAfterAsync = false;

    /**
     * Binder to the billing service; null until connected, and null again after a disconnect or
     * dispose.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;

    /**
     * Guards mAsyncInProgress and mAsyncOperation, which are reached from the caller's thread and
     * from the main thread.
     */
    private final Object mAsyncInProgressLock = new Object();
    private boolean mAsyncInProgress = false;
    /**
     * Name of the open operation, used only in exception messages; empty when none is open.
     */
    private String mAsyncOperation = "";

    /**
     * Request code and listener of the purchase screen now open; handleActivityResult matches the
     * code and clears the listener, so each result is delivered once.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Thrown when an operation starts, or dispose runs, while another operation is still open.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds Google Play's billing service and checks that it supports subscriptions.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Android calls both callbacks on the main thread.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // A lost connection leaves mService null; if the service reconnects,
                // onServiceConnected runs again and calls the setup listener a second time.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // After dispose, a late connection is ignored and the listener is not called.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                // Setup reports success only when the service says subscriptions are supported.
                listener.onIabSetupFinished(checkSubscriptionsSupported());
            }
        };

        // Setting Google Play's package makes the intent explicit, which newer Android releases
        // require for bindService.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // False means the billing service could not be bound; the listener then hears billing
        // unavailable at once, on the caller's thread.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(billingUnavailable());
        }
    }

    /**
     * Passes any non-OK code from Google Play through unchanged, with its own message; a null
     * service gives the same result as a failed bind.
     */
    private IabResult checkSubscriptionsSupported() {
        if (mService == null) {
            return billingUnavailable();
        }
        try {
            // Asks with API version 3; only the replace call in launchPurchaseFlow uses version 5.
            int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_SUBS);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Subscriptions are not available.");
            }
            logDebug("Setup successful.");
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
        }
    }

    /**
     * Asks Google Play for the user's subscriptions on a background thread; the listener gets
     * those whose signature verifies.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Throws before the thread starts, so the caller sees a busy helper synchronously.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(inventory);
                } catch (RemoteException | JSONException | RuntimeException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before the listener runs, so the listener may start
                        // the next operation; if disposeWhenFinished was called meanwhile,
                        // flagEndAsync disposes here and the mDisposed check drops the result.
                        flagEndAsync();
                        if (!mDisposed) {
                            listener.onQueryInventoryFinished(finalResult, inventory);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Pages through the owned subscriptions: each call returns one batch and a continuation token,
     * and the loop repeats with that token until it is null or empty. A non-OK code on any page
     * ends the loop with that code, leaving purchases from earlier pages already in the inventory.
     */
    private IabResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_SUBS, continueToken);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The lists are parallel: entry i of the signature list signs entry i of the data
            // list.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                // A purchase that fails verification is skipped, not reported, so the result stays
                // OK with fewer purchases.
                if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
                    inventory.addPurchase(new Purchase(purchaseDataList.get(i)));
                } else {
                    logDebug("Purchase signature verification FAILED, not adding it.");
                }
            }
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Starts Google Play's purchase screen for the SKU, for result with requestCode; with oldSkus
     * the new subscription replaces those. The result comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus,
                                   int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // Without a bound service, the listener hears billing unavailable at once and no operation
        // is flagged.
        if (mService == null) {
            listener.onIabPurchaseFinished(billingUnavailable(), null);
            return;
        }
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle;
            // A null or empty oldSkus gives a plain purchase on API 3; otherwise the API 5 replace
            // call makes the new SKU take the place of the listed ones.
            if (oldSkus == null || oldSkus.isEmpty()) {
                buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, itemType, extraData);
            } else {
                buyIntentBundle = mService.getBuyIntentToReplaceSkus(5, mContext.getPackageName(), oldSkus, sku, itemType, extraData);
            }
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the screen starts, so handleActivityResult can match its result; the
            // operation stays open until then.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The screen's result reaches act.onActivityResult with requestCode; until it is
            // forwarded to handleActivityResult the operation stays flagged, and other operations
            // throw.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Each failure path clears the flag before calling the listener, so the listener may
            // retry at once.
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the result of the purchase screen started by launchPurchaseFlow; false when the
     * request code is not the one of the purchase in progress.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Also false once the result has been delivered, because the listener is cleared below; a
        // repeat with the same code is then ignored.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        // Checked in order: no data is a bad response; RESULT_OK with code 0 goes on to the data,
        // signature and parsing checks; RESULT_OK with any other code passes that code on; any
        // other result code counts as a cancel. A missing RESPONSE_CODE extra reads as 0.
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else if (resultCode == Activity.RESULT_OK && data.getIntExtra("RESPONSE_CODE", 0) == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (purchaseData == null || dataSignature == null) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature");
            } else if (!verifyPurchase(purchaseData, dataSignature)) {
                // Even when Google Play reported success, a failed signature leaves the Purchase
                // null.
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    purchase = new Purchase(purchaseData);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            result = new IabResult(data.getIntExtra("RESPONSE_CODE", 0), "Problem purchasing item.");
        } else {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        }
        // Runs on the thread that called handleActivityResult.
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * True only when the signature of the signed data verifies against the app's public key.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // Decodes the key on each call; any exception, from malformed Base64, a bad key or a null
        // argument, yields false instead of escaping.
        try {
            byte[] keyBytes = Base64.decode(mSignatureBase64, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // Checks the JSON text exactly as received; it must not be parsed and rebuilt first,
            // or its bytes would differ from what was signed.
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }

    public void dispose() throws IabAsyncInProgressException {
        // Refuses while an operation is open; otherwise unbinds if setup bound the service, then
        // clears the state so that late callbacks are dropped.
        synchronized (mAsyncInProgressLock) {
            if (mAsyncInProgress) {
                throw new IabAsyncInProgressException("Can't dispose because an async operation ("
                        + mAsyncOperation + ") is in progress.");
            }
        }
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mDisposed = true;
        mContext = null;
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /** Disposes now, or when the operation in progress ends. */
    public void disposeWhenFinished() {
        try {
            // On failure the dispose is deferred; flagEndAsync calls this again once the flag is
            // clear, and dispose then succeeds.
            dispose();
        } catch (IabAsyncInProgressException e) {
            mDisposeAfterAsync = true;
        }
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // Check and set under one lock, so two threads cannot both start an operation.
        synchronized (mAsyncInProgressLock) {
            if (mAsyncInProgress) {
                throw new IabAsyncInProgressException("Can't start async operation (" + operation
                        + ") because another async operation (" + mAsyncOperation + ") is in progress.");
            }
            mAsyncOperation = operation;
            mAsyncInProgress = true;
        }
    }

    private void flagEndAsync() {
        synchronized (mAsyncInProgressLock) {
            mAsyncOperation = "";
            mAsyncInProgress = false;
        }
        // Runs only after the flag is cleared, so the deferred dispose no longer throws.
        if (mDisposeAfterAsync) {
            disposeWhenFinished();
        }
    }

    /**
     * Code 3 with a fixed message, shared by all three places that find no service.
     */
    private static IabResult billingUnavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
