/*
 * Shows one tab that offers four subscription periods to users who have not bought them and a
 * server-loaded match list to users who have. onCreateView reads the stored user, labels the
 * buttons with stored prices and posts a first LoadData call. LoadData switches between the free
 * and pro panels, starts in-app billing setup for non-buyers, and then either fetches marquee text
 * (SetMarquee) or the match list. Billing runs as a chain: setup registers a purchase-update
 * receiver and queries inventory; a button tap calls GetPurchase; onActivityResult forwards the
 * result to the helper; the purchase listener records the SKU, posts the order through SaveOrder
 * and opens SuccessActivity. mHelper, mDelaroySku and IsPurchased are shared across these steps,
 * and onDestroy tears down the receiver and helper.
 */
package com.bu.unitedteamfree;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bu.unitedteamfree.Util.IabBroadcastReceiver;
import com.bu.unitedteamfree.Util.IabHelper;
import com.bu.unitedteamfree.Util.IabResult;
import com.bu.unitedteamfree.Util.Inventory;
import com.bu.unitedteamfree.Util.Purchase;
import com.bu.unitedteamfree.data.Const;
import com.bu.unitedteamfree.data.DividerItem;
import com.bu.unitedteamfree.data.EInAppType;
import com.bu.unitedteamfree.data.EUserAppIndex;
import com.bu.unitedteamfree.data.Match;
import com.bu.unitedteamfree.data.MatchAdapter;
import com.bu.unitedteamfree.data.SessionManager;
import com.bu.unitedteamfree.data.UserAppDto;
import com.bu.unitedteamfree.data.UserDto;
import com.bu.unitedteamfree.data.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the swipe-refresh listener, the listener that IabBroadcastReceiver calls on purchase
 * updates, and the click listener for a subscription-choice dialog.
 */
public class TabHtft extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,IabBroadcastReceiver.IabBroadcastListener, DialogInterface.OnClickListener {
    View mRootView;
    String TAG = "TAB1";
    UserAppDto mUserAppDto;
    UserDto userDto;
    Context mContext;
    SessionManager sessionManager;
    TextView tvEmptyRecyclerToday,tvAppMarquee;
    LinearLayout mLLFree,mLLPro,mLLMarquee;
    /**
     * Cached result of isPurchased(). It is set when the view is created and again before the
     * first load, and it decides which path LoadData takes and whether InitPurchase runs at all.
     */
    boolean IsPurchased;

    private List<Match> matchList = new ArrayList<>();
    private RecyclerView recyclerView;
    private MatchAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    IabHelper mHelper;
    ServiceConnection mServiceConn;
    IInAppBillingService mService;
    IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Set by the inventory query when any of the four HTFT SKUs is owned, and set by the purchase
     * listener after a successful buy.
     */
    boolean mSubscribedToDelaroy = false;
    boolean mAutoRenewEnabled = false;
    /**
     * SKU of the subscription found in inventory or just bought. When it is non-empty and differs
     * from the chosen SKU, it is passed as the old SKU so the new purchase replaces it.
     */
    String mDelaroySku = "";
    Button btnMonth,btnThreeMonth,btnSixMonth,btnYear;
    /**
     * Dialog choices that onClick maps from item indices 0 to 4. GetPurchase and the positive
     * button fall back to mFirstChoiceSku when no SKU is selected.
     */
    String mFirstChoiceSku = "",mSecondChoiceSku = "",mThirdChoiceSku = "",mFourthChoiceSku = "",mFifthChoiceSku = "";
    /**
     * SKU waiting to be bought. It is cleared to "" after every launch attempt, so each purchase
     * starts with no leftover selection.
     */
    String mSelectedSubscriptionPeriod = "";
    /**
     * Request code handed to launchPurchaseFlow. The helper matches it in handleActivityResult to
     * recognise its own result.
     */
    static final int RC_REQUEST = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.tab_htft, container, false);
        // The application context is used for toasts, receiver registration and request queues.
        // onDestroy must unregister the receiver on this same context.
        mContext = this.getActivity().getApplicationContext();
        sessionManager = new SessionManager(mContext);
        userDto = sessionManager.getUserDetails();

        mLLMarquee = mRootView.findViewById(R.id.llMarquee);
        tvAppMarquee = mRootView.findViewById(R.id.tvAppMarquee);
        // Computed early from the stored user record, before any billing query has run.
        IsPurchased = isPurchased();
        tvEmptyRecyclerToday = mRootView.findViewById(R.id.tvEmptyRecyclerToday);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView = mRootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        // Layout settings that must be in place before LoadData attaches an adapter.
        recyclerView.addItemDecoration(new DividerItem(getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        // Auto-measure lets the linear layout manager size the list to its content inside the
        // non-scrolling container.
        mLayoutManager.setAutoMeasureEnabled(true);


        mLLFree = mRootView.findViewById(R.id.llFree);
        mLLPro = mRootView.findViewById(R.id.llPro);

        btnMonth = mRootView.findViewById(R.id.btnMonth);
        btnThreeMonth = mRootView.findViewById(R.id.btnThreeMonth);
        btnSixMonth = mRootView.findViewById(R.id.btnSixMonth);
        btnYear = mRootView.findViewById(R.id.btnYear);

        // Must run after the four buttons are looked up above, because it sets their text and
        // click listeners.
        ListProducts();

        swipeRefreshLayout = mRootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the first load until the swipe layout is attached, so the
        // setRefreshing(true) calls inside LoadData and SetMarquee can show the spinner. Any
        // exception from the load is shown as a toast with its message.
        swipeRefreshLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            IsPurchased = isPurchased();
                            LoadData();
                        }
                        catch (Exception ex) {
                            Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );
        return mRootView;
    }

    /**
     * True when the stored user record holds any of the four HTFT subscription types: monthly,
     * three-month, six-month or yearly. It reads only the session data, not the billing inventory.
     */
    boolean isPurchased()
    {
        return userDto.isAppIdPurchased(EInAppType.T_HTFT_SMART_MONTH) ||userDto.isAppIdPurchased(EInAppType.T_HTFT_SMART_THREE_MONTH)
                ||userDto.isAppIdPurchased(EInAppType.T_HTFT_SMART_SIX_MONTH) ||userDto.isAppIdPurchased(EInAppType.T_HTFT_SMART_YEAR) ;
    }

    /**
     * A pull to refresh reloads only for a user who is not banned and is approved. Any other user
     * is sent back to the splash screen and the hosting activity is finished.
     */
    @Override
    public void onRefresh() {
        if(!userDto.isBanned() && userDto.isApprove())
        {
            LoadData();
        }
        else
        {
            sessionManager.redirectToSplashScreen();
            getActivity().finish();
        }
    }

    /**
     * Builds the billing helper and starts its asynchronous setup, but only for users without a
     * stored purchase. Each call from LoadData creates a new helper.
     */
    void InitPurchase()
    {
        if(IsPurchased) return ;
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        mHelper = new IabHelper(mContext, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        // Setup completes asynchronously. On success the listener registers the update receiver
        // first and only then queries inventory, as the comment below requires.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // There was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Dynamically register for broadcast messages about updated purchases.
                // The receiver must be registered after IabHelper is set up,
                // but before the first inventory query.
                mBroadcastReceiver = new IabBroadcastReceiver(TabHtft.this);
                // The Play Store broadcasts this action when purchases change, and the receiver
                // then calls receivedBroadcast to query again.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                mContext.registerReceiver(mBroadcastReceiver, broadcastFilter);
                try {
                    // The inventory result arrives in mGotInventoryListener. If another helper
                    // operation is still running, the query is refused and the spinner is stopped
                    // here instead.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error querying inventory. Another async operation in progress.");
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Each button label joins its period text with the price that sessionManager stores under the
     * matching SKU key, and each tap starts the purchase of that same SKU. Only the monthly
     * handler catches exceptions and shows a toast.
     */
    public void ListProducts()
    {
        btnMonth.setText("MONTHLY "+sessionManager.getPriceUserAppId("htft_monthly"));
        btnThreeMonth.setText("3 MONTH "+sessionManager.getPriceUserAppId("htft_three_monthly"));
        btnSixMonth.setText("6 MONTH "+sessionManager.getPriceUserAppId("htft_six_monthly"));
        btnYear.setText("YEARLY "+sessionManager.getPriceUserAppId("htft_yearly"));
        btnMonth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                try
                {
                    GetPurchase("htft_monthly");
                }
                catch (Exception ex)
                {
                    Toast.makeText(mContext, "Service could not be load. Please try again.", Toast.LENGTH_LONG).show();
                }

            }
        });
        btnThreeMonth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                GetPurchase("htft_three_monthly");
            }
        });
        btnSixMonth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                GetPurchase("htft_six_monthly");
            }
        });
        btnYear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                GetPurchase("htft_yearly");
            }
        });
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            mSelectedSubscriptionPeriod = mFirstChoiceSku;
        } else if (which == 1) {
            mSelectedSubscriptionPeriod = mSecondChoiceSku;
        } else if (which == 2) {
            mSelectedSubscriptionPeriod = mThirdChoiceSku;
        }
        else if (which == 3) {
            mSelectedSubscriptionPeriod = mFourthChoiceSku;
        }
        else if (which == 4) {
            mSelectedSubscriptionPeriod = mFifthChoiceSku;
        }
        else if (which == DialogInterface.BUTTON_POSITIVE) {
            if (TextUtils.isEmpty(mSelectedSubscriptionPeriod)) {
                // The user has not changed from the default selection
                mSelectedSubscriptionPeriod = mFirstChoiceSku;
            }

            // oldSkus stays null for a first purchase or when the same SKU is chosen again. That
            // way the flow replaces an existing subscription only when the user switches periods.
            List<String> oldSkus = null;
            if (!TextUtils.isEmpty(mDelaroySku) &&
                    !mDelaroySku.equals(mSelectedSubscriptionPeriod)) {
                // The user currently has a valid subscription, any purchase action is going to
                // replace that subscription
                oldSkus = new ArrayList<String>();
                oldSkus.add(mDelaroySku);
            }

            // The wait screen is turned off again here if launching fails, or later by the
            // purchase listener.
            setWaitScreen(true);

            try {
                // "subs" marks a subscription purchase. The outcome is delivered through
                // onActivityResult to mPurchaseFinishedListener.
                mHelper.launchPurchaseFlow(getActivity(), mSelectedSubscriptionPeriod, "subs",
                        oldSkus, RC_REQUEST, mPurchaseFinishedListener, "");
            } catch (IabHelper.IabAsyncInProgressException e) {

                complain("Error launching purchase flow. onclick- Another async operation in progress.");
                setWaitScreen(false);
            }

            // Reset the dialog options
            mSelectedSubscriptionPeriod = "";
            mFirstChoiceSku = "";
            mSecondChoiceSku = "";
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // The spinner is stopped before the early returns, so it is cleared whatever the
            // outcome.
            swipeRefreshLayout.setRefreshing(false);

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }
            Purchase premiumPurchase = inventory.getPurchase("htft_monthly");
            Purchase premiumPurchase3Month = inventory.getPurchase("htft_three_monthly");
            Purchase premiumPurchase6Month = inventory.getPurchase("htft_six_monthly");
            Purchase premiumPurchase12Month = inventory.getPurchase("htft_yearly");

            if (premiumPurchase != null && premiumPurchase.isAutoRenewing()) {
                mDelaroySku = "htft_monthly";
                mAutoRenewEnabled = true;
            } else if (premiumPurchase3Month != null && premiumPurchase3Month.isAutoRenewing()) {
                mDelaroySku = "htft_three_monthly";
                mAutoRenewEnabled = true;
            } else if (premiumPurchase6Month != null && premiumPurchase6Month.isAutoRenewing()) {
                mDelaroySku = "htft_six_monthly";
                mAutoRenewEnabled = true;
            } else if (premiumPurchase12Month != null && premiumPurchase12Month.isAutoRenewing()) {
                mDelaroySku = "htft_yearly";
                mAutoRenewEnabled = true;
            } else {
                mDelaroySku = "";
                mAutoRenewEnabled = false;
            }

            // verifyDeveloperPayload returns true for every purchase, so this is true whenever any
            // of the four SKUs is owned, renewing or not.
            mSubscribedToDelaroy = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase)) || (premiumPurchase3Month != null && verifyDeveloperPayload(premiumPurchase3Month))
                    || (premiumPurchase6Month != null && verifyDeveloperPayload(premiumPurchase6Month)) || (premiumPurchase12Month != null && verifyDeveloperPayload(premiumPurchase12Month));

            updateUi();
            setWaitScreen(false);
        }
    };

    /**
     * Runs when the purchase flow ends. After the failure and payload checks, it acts only on the
     * four HTFT SKUs; any other SKU leaves state untouched and opens nothing.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mHelper == null) return;
            // Is it a failure?
            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                setWaitScreen(false);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                setWaitScreen(false);
                return;
            }

            if (purchase.getSku().equals("htft_monthly") || purchase.getSku().equals("htft_three_monthly") || purchase.getSku().equals("htft_six_monthly")
                    ||  purchase.getSku().equals("htft_yearly")) {
                mSubscribedToDelaroy = true;
                mAutoRenewEnabled = purchase.isAutoRenewing();
                mDelaroySku = purchase.getSku();
                mSubscribedToDelaroy = true;
                // userAppId starts as T_FREE and is replaced by the matching subscription type.
                // Since the enclosing condition already matched one of the four SKUs, one branch
                // always applies.
                int userAppId = EInAppType.T_FREE.getValue();
                if(mDelaroySku.equals("htft_monthly")){userAppId = EInAppType.T_HTFT_SMART_MONTH.getValue();}
                else if(mDelaroySku.equals("htft_three_monthly")){userAppId = EInAppType.T_HTFT_SMART_THREE_MONTH.getValue();}
                else if(mDelaroySku.equals("htft_six_monthly")){userAppId = EInAppType.T_HTFT_SMART_SIX_MONTH.getValue();}
                else if(mDelaroySku.equals("htft_yearly")){userAppId = EInAppType.T_HTFT_SMART_YEAR.getValue();}
                try
                {
                    // SaveOrder only queues a request, so SuccessActivity opens without waiting
                    // for the server to reply.
                    SaveOrder(purchase,userAppId);
                }
                catch (Exception ex)
                {
                    Toast.makeText(mContext.getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                setWaitScreen(false);
                Intent intent = new Intent(mContext, SuccessActivity.class);
                TabHtft.this.startActivity(intent);
            }
        }
    };

    /**
     * Logs the consume result and then calls updateUi and setWaitScreen(false).
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            updateUi();
            setWaitScreen(false);
        }
    };

    void complain(String message) {
    }

    void setWaitScreen(boolean set) {
    }

    public void updateUi() {
    }


    @Override
    public void receivedBroadcast() {
        try {
            // Query the owned items and subscriptions
            mHelper.queryInventoryAsync(mGotInventoryListener);

        } catch (IabHelper.IabAsyncInProgressException e) {
            complain("Error querying inventory. Another async operation in progress.");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (mHelper == null) return;
        // The helper returns false for request codes other than its own. Those results then go to
        // the default fragment handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Launches a subscription purchase for a button's SKU without first showing the wait screen.
     * For example, with mDelaroySku "htft_monthly" and pId "htft_yearly", oldSkus becomes
     * ["htft_monthly"], so the yearly plan replaces the monthly one.
     */
    void GetPurchase(String pId)
    {
        mSelectedSubscriptionPeriod = pId;
        if (TextUtils.isEmpty(mSelectedSubscriptionPeriod)) {
            mSelectedSubscriptionPeriod = mFirstChoiceSku;
        }

        List<String> oldSkus = null;
        if (!TextUtils.isEmpty(mDelaroySku) &&
                !mDelaroySku.equals(mSelectedSubscriptionPeriod)) {
            oldSkus = new ArrayList<String>();
            oldSkus.add(mDelaroySku);
        }
        try {
            mHelper.launchPurchaseFlow(getActivity(), mSelectedSubscriptionPeriod, "subs",
                    oldSkus, RC_REQUEST, mPurchaseFinishedListener, "");
        } catch (IabHelper.IabAsyncInProgressException e) {

            complain("Error launching purchase flow... Another async operation in progress.");
            setWaitScreen(false);
        }

        // The selection is reset here just as the dialog path resets it, even when launching
        // threw.
        mSelectedSubscriptionPeriod = "";
        mFirstChoiceSku = "";
        mSecondChoiceSku = "";
    }

    /**
     * Reads the developer payload but returns true for any purchase. Both listeners therefore
     * accept every purchase that reaches them.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }


    /**
     * Reports a completed subscription to the server as a JSON POST. The body holds the user's
     * e-mail, the mapped userAppId, the device's ANDROID_ID, the billing order fields, the price
     * stored for the SKU and the shared token. The success body is ignored; errors only produce
     * toasts.
     */
    void SaveOrder(Purchase order,int userAppId)
    {
        try
        {
            JSONObject jsonOrder = new JSONObject();
            String url =Const.SaveOrderGoogleGMUrl;
            String deviceId =  Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            jsonOrder.put("eMail",userDto.geteMail());
            jsonOrder.put("userAppId",userAppId);
            jsonOrder.put("deviceId",deviceId);
            jsonOrder.put("orderId",order.getOrderId());
            jsonOrder.put("packageName",order.getPackageName());
            jsonOrder.put("price", sessionManager.getPriceUserAppId(order.getSku()));
            jsonOrder.put("productId",order.getSku());
            jsonOrder.put("purchaseTime",order.getPurchaseTime());
            jsonOrder.put("purchaseState",order.getPurchaseState());
            jsonOrder.put("purchaseToken",order.getToken());
            jsonOrder.put("autoRenewing",order.isAutoRenewing());

            jsonOrder.put("token", Const.TOKEN);

            JsonObjectRequest jsonRequest = new JsonObjectRequest (Request.Method.POST, url,jsonOrder,
                    new Response.Listener<JSONObject>(){

                        @Override
                        public void onResponse(JSONObject response)  {
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(mContext, "There is a connection error.", Toast.LENGTH_LONG).show();
                            // A generic toast is shown first, then one more for each recognised
                            // Volley error type. NoConnectionError is checked before NetworkError
                            // because it is a subclass of NetworkError in Volley.
                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                Toast.makeText(mContext, "there is no internet connection", Toast.LENGTH_LONG).show();
                            } else if (error instanceof AuthFailureError) {
                                Toast.makeText(mContext, "there is no internet connection", Toast.LENGTH_LONG).show();
                            } else if (error instanceof ServerError) {
                                Toast.makeText(mContext, "there is no internet connection", Toast.LENGTH_LONG).show();
                            } else if (error instanceof NetworkError) {
                                Toast.makeText(mContext, "there is no internet connection", Toast.LENGTH_LONG).show();
                            } else if (error instanceof ParseError) {
                                Toast.makeText(mContext, "there is no internet connection", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
            );

            // Add the request to the RequestQueue.
            VolleySingleton.getInstance(mContext).addToRequestQueue(jsonRequest);
        }
        catch (Exception ex)
        {
            Toast.makeText(mContext, "There is cpnnection error with service", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
        }

        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                mHelper.disposeWhenFinished();
                e.printStackTrace();
            }
            mHelper = null;
        }
    }


    /**
     * Shows the free panel for non-buyers and the pro panel for buyers, then sets up billing.
     * Non-buyers get only the marquee; buyers get a fresh match list from the server.
     */
    void LoadData()
    {
        if(!IsPurchased)
        {
            mLLFree.setVisibility(View.VISIBLE);
            mLLPro.setVisibility(View.GONE);
            mLLFree.setBackgroundColor(Color.WHITE);
        }
        else {
            mLLFree.setVisibility(View.GONE);
            mLLPro.setVisibility(View.VISIBLE);
        }
        InitPurchase();

        if(!IsPurchased)
        {
            SetMarquee();
           return;
        }
        swipeRefreshLayout.setRefreshing(true);
        // The list is cleared and a new adapter is bound before the request, so old rows disappear
        // during the reload. The response appends into the same matchList object.
        matchList.clear();
        mAdapter = new MatchAdapter(matchList, mContext, EUserAppIndex.T_HTFT,userDto.isAnyPurchased());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);

        String url =Const.ListMatchGMUrl;

        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // This only warns; the request below is still queued without a connection, and its
            // error listener stops the spinner.
            if(activeNetworkInfo == null || !activeNetworkInfo.isConnected() || !activeNetworkInfo.isAvailable()) {
                Toast.makeText(mContext, "There is no active network connection!", Toast.LENGTH_LONG).show();
            }
            String deviceId =  Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            JSONObject jsonRequestListMatch = new JSONObject();
            // The request identifies the tab by the HTFT index, the user by id and the device by
            // ANDROID_ID.
            jsonRequestListMatch.put("userAppIndex",EUserAppIndex.T_HTFT.getValue());
            jsonRequestListMatch.put("userId",userDto.getId());
            jsonRequestListMatch.put("deviceId",deviceId);
            jsonRequestListMatch.put("token", Const.TOKEN);

            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.POST, url, jsonRequestListMatch, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The expected reply is an object "ListMatchGMResult" with
                                // "Result", "Datas", "Message" and "Marquee". A missing key throws
                                // JSONException, which the catch below handles.
                                JSONObject jsonResponse = response.getJSONObject("ListMatchGMResult");
                                boolean bResult = jsonResponse.getBoolean("Result");
                                if(!bResult)
                                {
                                    Toast.makeText(mContext, "Server is not responded. Please try again or let us know. We will fix it and make it faster.", Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    JSONArray jsonMatches = jsonResponse.getJSONArray("Datas");
                                    if (jsonMatches != null) {
                                        for (int i = 0; i < jsonMatches.length(); i++) {
                                            JSONObject obj = jsonMatches.getJSONObject(i);
                                            Boolean theBet = null;
                                            String theBetStr = obj.getString("TheBet");
                                            // TheBet is three-valued. "true" gives TRUE, any other
                                            // non-empty text gives FALSE, and an empty string or
                                            // the text "null" gives null. org.json's getString
                                            // turns a JSON null into the text "null", so a null
                                            // field becomes null here.
                                            if (theBetStr != null && !theBetStr.isEmpty() && !theBetStr.equals("null")) {
                                                theBet = theBetStr.equals("true");
                                            }

                                            Match match = new Match(mContext,obj.getInt("Id"),
                                                    obj.getInt("GroupIndex"),
                                                    obj.getInt("UserAppId"), obj.getString("SecurityCode"), obj.getString("FlagUrl"), obj.getInt("FlagNo"), obj.getString("LigNameTR"), obj.getString("LigNameEN"),
                                                    obj.getString("TeamName"), obj.getString("MatchCode"), obj.getString("MatchResult"),
                                                    obj.getString("Hour"),obj.getString("Rate"),obj.getString("Score"),theBet,
                                                    obj.getString("TheBetClass"),obj.getString("DayName"), obj.getBoolean("IsRewarded"));
                                            matchList.add(match);
                                        }
                                    }
                                }
                                // The adapter is notified even when Result is false, so a cleared
                                // list is redrawn as empty.
                                mAdapter.notifyDataSetChanged();

                                // The server message becomes the empty-list text only when
                                // non-empty. When matches arrived, the text is cleared further
                                // down.
                                String msg = jsonResponse.getString("Message");
                                if(msg != null && msg.length()>0) {
                                    tvEmptyRecyclerToday.setText(msg);
                                }

                                String appMarquee = jsonResponse.getString("Marquee");
                                // The marquee bar shows only for real text. setSelected(true) is
                                // what lets a TextView with marquee ellipsizing start scrolling.
                                if(appMarquee != null && !appMarquee.equals("null") && appMarquee.length() > 0)
                                {mLLMarquee.setVisibility(View.VISIBLE);tvAppMarquee.setText(appMarquee);tvAppMarquee.setSelected(true);}
                                else { mLLMarquee.setVisibility(View.GONE);}

                                if(matchList.isEmpty())  {
                                    tvEmptyRecyclerToday.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                                else{tvEmptyRecyclerToday.setText("");recyclerView.setVisibility(View.VISIBLE);}

                                swipeRefreshLayout.setRefreshing(false);
                                recyclerView.setNestedScrollingEnabled(false);
                            } catch (JSONException e) {
                                Toast.makeText(mContext, "Server is not responded. Please try again or let us know. We will fix it and make it faster.", Toast.LENGTH_LONG).show();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and server errors only stop the spinner, leaving the list
                            // empty.
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
            // Access the RequestQueue through your singleton class.
            VolleySingleton.getInstance(mContext).addToRequestQueue(jsObjRequest);
        }
        catch (Exception ex) {
            Toast.makeText(mContext, "There is a connection problem.Please try again.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Fetches marquee text for users without a subscription. Unlike LoadData, it stops the spinner
     * and returns before sending when no active network is found. The reply is an object
     * "GetMarqueeResult" holding "Result" and "Marquee".
     */
    void SetMarquee()
    {
        swipeRefreshLayout.setRefreshing(true);
        String url =Const.GetMarqueeUrl;
        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if(activeNetworkInfo == null || !activeNetworkInfo.isConnected() || !activeNetworkInfo.isAvailable()) {
                Toast.makeText(mContext, "There is no active network connection!", Toast.LENGTH_LONG).show();
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
           JSONObject jsonRequestMarquee = new JSONObject();
            jsonRequestMarquee.put("userAppIndex",EUserAppIndex.T_HTFT.getValue());
            jsonRequestMarquee.put("userId",userDto.getId());
            jsonRequestMarquee.put("token", Const.TOKEN);

            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.POST, url, jsonRequestMarquee, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONObject jsonResponse = response.getJSONObject("GetMarqueeResult");
                                boolean bResult = jsonResponse.getBoolean("Result");
                                // Result false leaves the marquee bar as it was and shows a toast.
                                // Result true shows or hides the bar depending on whether the text
                                // is non-empty and not "null".
                                if(bResult)
                                {
                                    String appMarquee = jsonResponse.getString("Marquee");
                                    if (appMarquee != null && !appMarquee.equals("null") && appMarquee.length() > 0)
                                    {
                                        mLLMarquee.setVisibility(View.VISIBLE);
                                        tvAppMarquee.setText(appMarquee);
                                        tvAppMarquee.setSelected(true);
                                    }
                                    else
                                    {
                                        mLLMarquee.setVisibility(View.GONE);
                                    }
                                }
                                else
                                {
                                    Toast.makeText(mContext, "Server is not responded. Please try again or let us know. We will fix it and make it faster.", Toast.LENGTH_LONG).show();
                                    swipeRefreshLayout.setRefreshing(false);
                                    return;
                                }
                                 // The spinner is stopped on every response path, including the
                                 // JSON-parse failure below.
                                 swipeRefreshLayout.setRefreshing(false);
                                 } catch (JSONException e) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
            // Access the RequestQueue through your singleton class.
            VolleySingleton.getInstance(mContext).addToRequestQueue(jsObjRequest);
        }
        catch (Exception ex) {
            Toast.makeText(mContext, "There is a connection problem.Please try again.", Toast.LENGTH_LONG).show();
        }
    }


}
