/*
 * Shows the premium tab: non-subscribers get subscription buttons and a server marquee, and
 * subscribers get a pull-to-refresh list of matches fetched from the server. onCreateView builds
 * the views and posts LoadData, which switches between the free and pro panels, calls InitPurchase
 * to set up Google Play billing, and then loads either the marquee or the match list. Billing work
 * runs through callbacks: setup registers a purchase-update receiver and queries the inventory,
 * and the inventory listener records which premium SKU is active. A button tap calls GetPurchase
 * to launch a subscription flow, whose result comes back through onActivityResult to
 * mPurchaseFinishedListener; that listener records the SKU, posts the order with SaveOrder and
 * opens SuccessActivity. The subscription fields are shared by these callbacks, and mHelper is
 * nulled in onDestroy so that late callbacks can detect teardown.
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
 * Acts as its own pull-to-refresh listener, its own receiver for purchase-update broadcasts and
 * its own click handler for a subscription-choice dialog.
 */
public class TabPremium extends Fragment implements SwipeRefreshLayout.OnRefreshListener,IabBroadcastReceiver.IabBroadcastListener,DialogInterface.OnClickListener
{
    String TAG="TABPREM\u0131UM";
    /**
     * Inflated layout root, kept so that the view lookups in onCreateView and ListProducts share
     * one tree.
     */
    View mRootView;
    /**
     * Built once from the application context; it supplies the stored user, the stored price
     * strings for each SKU and the redirect to the splash screen.
     */
    SessionManager sessionManager;
    /**
     * Panel shown to non-subscribers; LoadData shows exactly one of this panel and mLLPro.
     */
    LinearLayout mLLFree;
    LinearLayout mLLPro;
    /**
     * Snapshot of the stored user, read once in onCreateView; isPurchased, onRefresh, LoadData and
     * SaveOrder all read this same copy.
     */
    UserDto userDto;
    LinearLayout mLLMarquee;
    TextView tvAppMarquee;
    Button btnMonth;
    Button btnSixMonth;
    Button btnThreeMonth;
    Button btnYear;
    /**
     * Derived from userDto and not from the billing inventory; it decides which panel LoadData
     * shows and whether InitPurchase runs at all.
     */
    boolean IsPurchased;
    private MatchAdapter mAdapter;
    TextView tvEmptyRecyclerToday;
    Context mContext;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shared with MatchAdapter by reference: LoadData clears it before binding a new adapter, and
     * the response handler appends to it before notifying the adapter.
     */
    private List<Match> matchList=new ArrayList<>();
    UserAppDto mUserAppDto;

    // The helper object
    IabHelper mHelper;
    /**
     * Created and registered in the billing setup callback and unregistered in onDestroy, only
     * when it was created.
     */
    IabBroadcastReceiver mBroadcastReceiver;

    /**
     * Declared together with mServiceConn; billing calls here go through mHelper.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    // Does the user have an active premium subscription?
    boolean mSubscribedToDelaroy = false;

    // Will the subscription auto-renew?
    boolean mAutoRenewEnabled = false;

    // Tracks the currently owned Delaroy SKU, and the options in the Manage dialog
    String mDelaroySku = "";
    /**
     * Choice SKUs read by the dialog onClick when an index from 0 to 4 is picked; GetPurchase and
     * the positive button reset the first two to empty after launching.
     */
    String mFirstChoiceSku = "";
    String mSecondChoiceSku = "";
    String mThirdChoiceSku = "";
    String mFourthChoiceSku="";
    String mFifthChoiceSku="";

    /**
     * Holds the SKU about to be bought; it is set just before launchPurchaseFlow and reset to
     * empty right after, so a choice never carries over to the next purchase.
     */
    String mSelectedSubscriptionPeriod = "";

    // Request code for the purchase flow
    static final int RC_REQUEST = 2;

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
        // Refreshes the UI state once a consume call completes; the purchase and the result are
        // only logged.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            updateUi();
            setWaitScreen(false);
        }
    };

    // Listener that's called when we finish querying the items and subscriptions we
    // own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Stops the refresh spinner first so that it is cleared on every path, including the
            // early returns below.
            swipeRefreshLayout.setRefreshing(false);
            // mHelper is null after onDestroy, so a query that finishes after teardown changes no
            // state.
            if (mHelper == null)
                return;

            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            // Each lookup returns null when the inventory holds no purchase for that SKU.
            Purchase delaroyPurchase1 = inventory.getPurchase("premium_monthly");
            Purchase delaroyPurchase2 = inventory.getPurchase("premium_three_monthly");
            Purchase delaroyPurchase3 = inventory.getPurchase("premium_six_monthly");
            Purchase delaroyPurchase4 = inventory.getPurchase("premium_yearly");

            // Checks SKUs in the fixed order monthly, three-month, six-month, yearly, and the
            // first auto-renewing one wins. For example, a monthly purchase that does not
            // auto-renew plus an auto-renewing yearly one gives mDelaroySku "premium_yearly".
            if (delaroyPurchase1 != null && delaroyPurchase1.isAutoRenewing())
            {

                mDelaroySku ="premium_monthly";
                mAutoRenewEnabled = true;
            }
            else if (delaroyPurchase2 != null && delaroyPurchase2.isAutoRenewing())
            {

                mDelaroySku = "premium_three_monthly";
                mAutoRenewEnabled = true;
            }
            else if (delaroyPurchase3 != null && delaroyPurchase3.isAutoRenewing())
            {

                mDelaroySku = "premium_six_monthly";
                mAutoRenewEnabled = true;
            }
            else if (delaroyPurchase4 != null && delaroyPurchase4.isAutoRenewing())
            {

                mDelaroySku = "premium_yearly";
                mAutoRenewEnabled = true;
            } else
            {

                // With no auto-renewing purchase the current SKU is cleared, so GetPurchase then
                // passes no old SKU to replace.
                mDelaroySku = "";
                mAutoRenewEnabled = false;
            }

            // Unlike the checks above, this ignores auto-renew: any of the four owned purchases
            // that passes verifyDeveloperPayload marks the user as subscribed. In the earlier
            // example the non-renewing monthly purchase alone would already make this true.
            mSubscribedToDelaroy = (delaroyPurchase1 != null && verifyDeveloperPayload(delaroyPurchase1)) || (delaroyPurchase2 != null && verifyDeveloperPayload(delaroyPurchase2)) || (delaroyPurchase3 != null && verifyDeveloperPayload(delaroyPurchase3)) || (delaroyPurchase4 != null && verifyDeveloperPayload(delaroyPurchase4));
            // Inventory has been queried, update the UI
            updateUi();
            setWaitScreen(false);

        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // Same teardown guard as the inventory listener: after onDestroy the result is
            // dropped.
            if (mHelper == null)
                return;

            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                setWaitScreen(false);
                return;
            }
            // Runs the same payload check that the inventory listener uses, so a purchase that
            // fails it is never saved.
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                setWaitScreen(false);
                return;
            }

            // Only the four premium subscription SKUs are recorded and saved; a purchase of any
            // other SKU passes through without a state change, a saved order or navigation.
            if (purchase.getSku().equals("premium_monthly") || purchase.getSku().equals("premium_three_monthly") ||  purchase.getSku().equals("premium_six_monthly") || purchase.getSku().equals("premium_yearly"))
            {
                mSubscribedToDelaroy = true;
                mAutoRenewEnabled = purchase.isAutoRenewing();
                mDelaroySku = purchase.getSku();
                mSubscribedToDelaroy = true;

                // Maps the purchased SKU to the app id that the server stores with the order. For
                // example, "premium_six_monthly" becomes T_PREMIUM_SMART_SIX_MONTH, and T_FREE is
                // the starting value.
                int appId = EInAppType.T_FREE.getValue();
                if (mDelaroySku.equals("premium_monthly")) {
                    appId = EInAppType.T_PREMIUM_SMART_MONTH.getValue();
                } else if (mDelaroySku.equals("premium_three_monthly")) {
                    appId = EInAppType.T_PREMIUM_SMART_THREE_MONTH.getValue();
                } else if (mDelaroySku.equals("premium_six_monthly")) {
                    appId = EInAppType.T_PREMIUM_SMART_SIX_MONTH.getValue();
                } else if (mDelaroySku.equals("premium_yearly")) {
                    appId = EInAppType.T_PREMIUM_SMART_YEAR.getValue();
                }

                // A failure while building or queueing the order shows its message, but the
                // success screen still opens.
                try {
                    SaveOrder(purchase, appId);
                } catch (Exception ex) {
                    Toast.makeText(mContext.getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();

                }
                setWaitScreen(false);
                // mContext is an application context, so starting an activity from it relies on
                // the fragment's own startActivity, which uses the hosting activity.
                Intent i = new Intent(mContext, SuccessActivity.class);
                startActivity(i);
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.tab_premium, container, false);


        // The application context outlives the fragment; the receiver is registered and
        // unregistered on this same context, which is what makes unregisterReceiver in onDestroy
        // match.
        mContext= getActivity().getApplicationContext();
        sessionManager=new SessionManager(mContext);
        userDto = sessionManager.getUserDetails();

        mLLMarquee= mRootView.findViewById(R.id.llMarquee);
        tvAppMarquee=mRootView.findViewById(R.id.tvAppMarquee);

        // Computed here so that the views built below reflect the stored purchase state; it is
        // computed again inside the posted runnable before LoadData.
        IsPurchased= isPurchased();

        tvEmptyRecyclerToday=mRootView.findViewById(R.id.tvEmptyRecyclerToday);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView= mRootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItem(getContext(),LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        // Lets the list measure to its content, which together with nested scrolling turned off
        // lets it sit inside the surrounding scroll layout.
        mLayoutManager.setAutoMeasureEnabled(true);
        mLLFree=mRootView.findViewById(R.id.llFree);
        mLLPro=mRootView.findViewById(R.id.llPro);
        btnMonth=mRootView.findViewById(R.id.btnMonth);
        btnThreeMonth=mRootView.findViewById(R.id.btnThreeMonth);
        btnSixMonth=mRootView.findViewById(R.id.btnSixMonth);
        btnYear=mRootView.findViewById(R.id.btnYear);
        // Runs before the refresh layout is looked up; it only needs the session manager and the
        // four buttons.
        ListProducts();

        swipeRefreshLayout = mRootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        /*****
         * FETCHING DATA FROM SERVER **
         *******/
        swipeRefreshLayout.post(new Runnable()
        {
            @Override
            public void run() {
                try
                {
                    IsPurchased= isPurchased();
                    LoadData();
                }
                catch (Exception ex)
                {
                    // Any exception thrown synchronously by LoadData ends as a toast; failures
                    // inside the Volley callbacks are handled there instead.
                    Toast.makeText(mContext,ex.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        });
        return mRootView;
    }
    /**
     * True when the stored user owns any one of the four premium app ids (monthly, three-month,
     * six-month or yearly).
     */
    boolean isPurchased()
    {
        return  userDto.isAppIdPurchased(EInAppType.T_PREMIUM_SMART_MONTH) || userDto.isAppIdPurchased(EInAppType.T_PREMIUM_SMART_THREE_MONTH) || userDto.isAppIdPurchased(EInAppType.T_PREMIUM_SMART_SIX_MONTH) || userDto.isAppIdPurchased(EInAppType.T_PREMIUM_SMART_YEAR);
    }
    /**
     * Called when the list is pulled to refresh
     */

    @Override
    public void onRefresh() {

        // Uses the userDto snapshot from onCreateView: a banned or unapproved user is sent to the
        // splash screen and the hosting activity is closed instead of reloading.
        if(!userDto.isBanned() && userDto.isApprove()) {

            LoadData();
        }
        else
        {
            sessionManager.redirectToSplashScreen();
            getActivity().finish();
        }
    }

    /**
     * Creates the billing helper and starts its asynchronous setup; GetPurchase and
     * receivedBroadcast depend on mHelper, which this method assigns.
     */
    void InitPurchase() {

        // Users already marked as purchased skip billing entirely, so for them mHelper stays null
        // and onActivityResult returns early.
        if(IsPurchased)
            return;


        String base64PublicKey = "YOUR_BASE64_PUBLIC_KEY";


        mHelper = new IabHelper(mContext, base64PublicKey);

        // enable debug logging
        mHelper.enableDebugLogging(true);


        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // On a failed setup nothing is registered and no inventory is queried, so
                // mDelaroySku keeps its default empty value.
                if (!result.isSuccess())
                {
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null)
                    return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.


                // Dynamically register for broadcast messages about updated purchases.
                // The receiver must be registered after IabHelper is set up,
                // but before the first inventory query.
                mBroadcastReceiver = new IabBroadcastReceiver(TabPremium.this);
                // Play's purchase-update action; the receiver calls back receivedBroadcast, which
                // queries the inventory again.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                mContext.registerReceiver(mBroadcastReceiver, broadcastFilter);


                // And let's get user's supscription status
                try
                {
                    // The result arrives in mGotInventoryListener, which fills mDelaroySku,
                    // mAutoRenewEnabled and mSubscribedToDelaroy.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
                catch (IabHelper.IabAsyncInProgressException e)
                {
                    complain("Error querying inventory. Another async operation in progress.");
                    // Clears the spinner here because mGotInventoryListener, which normally does
                    // it, will not run for this query.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }


    /**
     * Labels each button with its period plus the price stored in the session for that SKU, and
     * binds each button to GetPurchase with its SKU.
     */
    public  void ListProducts()
    {
        btnMonth.setText("MONTHLY " + sessionManager.getPriceUserAppId("premium_monthly"));
        btnThreeMonth.setText("3 MONTH " +  sessionManager.getPriceUserAppId("premium_three_monthly"));
        btnSixMonth.setText("6 MONTH " +  sessionManager.getPriceUserAppId("premium_six_monthly"));
        btnYear.setText("YEARLY " + sessionManager.getPriceUserAppId("premium_yearly"));


        btnMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the monthly button wraps its call, so any exception from that launch,
                // including one caused by mHelper not yet existing, becomes a toast.
                try {
                    GetPurchase("premium_monthly");
                }
                catch (Exception ex)
                {
                    Toast.makeText(mContext, "Service could not be load. Please try again.", Toast.LENGTH_LONG).show();
                }

            }
        });

        btnThreeMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetPurchase("premium_three_monthly");
            }
        });
        btnSixMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetPurchase("premium_six_monthly");
            }
        });
        btnYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetPurchase("premium_yearly");
            }
        });

    }


    /**
     * Handles a choice dialog: indices 0 to 4 only record the matching choice SKU, and the
     * positive button launches the purchase for the recorded choice.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {


        if (which == 0) {
            mSelectedSubscriptionPeriod = mFirstChoiceSku;
        } else if (which == 1) {
            mSelectedSubscriptionPeriod = mSecondChoiceSku;
        }
        else if (which == 2) {
            mSelectedSubscriptionPeriod = mThirdChoiceSku;
        }
        else if (which == 3) {
            mSelectedSubscriptionPeriod = mFourthChoiceSku;
        }
        else if (which == 4) {
            mSelectedSubscriptionPeriod = mFifthChoiceSku;
        }
        else if (which == DialogInterface.BUTTON_POSITIVE) {
            // Pressing the positive button without picking an item falls back to the first choice
            // SKU.
            if (TextUtils.isEmpty(mSelectedSubscriptionPeriod)) {
                mSelectedSubscriptionPeriod = mFirstChoiceSku;
            }



            List<String> oldSkus = null;
            // When a different SKU is already active it is passed as the old SKU, so the new
            // subscription replaces it. For example, owning "premium_monthly" and choosing
            // "premium_yearly" passes ["premium_monthly"]; choosing the owned SKU again passes
            // null.
            if (!TextUtils.isEmpty(mDelaroySku)
                    && !mDelaroySku.equals(mSelectedSubscriptionPeriod)) {
                // The user currently has a valid subscription, any purchase action is going to
                // replace that subscription
                oldSkus = new ArrayList<String>();
                oldSkus.add(mDelaroySku);
            }


            setWaitScreen(true);
            try {
                // "subs" marks a subscription purchase, and RC_REQUEST ties the result that
                // onActivityResult receives back to this flow.
                mHelper.launchPurchaseFlow(getActivity(), mSelectedSubscriptionPeriod, "subs",
                        oldSkus, RC_REQUEST, mPurchaseFinishedListener, "");
            }
            catch (IabHelper.IabAsyncInProgressException e)
            {
                complain("Error launching purchase flow. onclick- Another async operation in progress.");
                setWaitScreen(false);

            }
            // Reset after every launch, successful or not, so the next dialog starts with no
            // selection.
            mSelectedSubscriptionPeriod = "";
            mFirstChoiceSku = "";
            mSecondChoiceSku = "";

        }
    }

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        try {
            // Refreshes the stored subscription state after Play reports changed purchases;
            // mHelper is non-null here because the receiver is only created after setup has
            // assigned it.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            complain("Error querying inventory. Another async operation in progress.");
        }
    }




    public void updateUi() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Without a helper (purchased users, or after onDestroy) results go nowhere, not even to
        // super.
        if (mHelper == null)
            return;
        // The helper consumes only results for its own purchase request code; any other result is
        // passed on to the superclass.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Launches a subscription purchase for the given SKU; mHelper must already have been created
     * by InitPurchase.
     */
    void GetPurchase(String inappPurchase)
    {
        mSelectedSubscriptionPeriod = inappPurchase;
        // An empty SKU argument falls back to mFirstChoiceSku, the same rule the dialog's positive
        // button uses.
        if (TextUtils.isEmpty(mSelectedSubscriptionPeriod))
        {
            mSelectedSubscriptionPeriod = mFirstChoiceSku;
        }
        List<String> oldSkus = null;
        // Same replacement rule as the dialog: a different active SKU is passed as the old SKU to
        // be upgraded or downgraded.
        if (!TextUtils.isEmpty(mDelaroySku)
                && !mDelaroySku.equals(mSelectedSubscriptionPeriod)) {
            // The user currently has a valid subscription, any purchase action is going to
            // replace that subscription
            oldSkus = new ArrayList<String>();
            oldSkus.add(mDelaroySku);
        }

        try {
            mHelper.launchPurchaseFlow(getActivity(), mSelectedSubscriptionPeriod, "subs",
                    oldSkus, RC_REQUEST, mPurchaseFinishedListener, "");
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            complain("Error launching purchase flow... Another async operation in progress.");
            setWaitScreen(false);
        }
        // Clears the selection right after launching; the purchase result is handled later in
        // mPurchaseFinishedListener, which reads the SKU from the purchase itself.
        mSelectedSubscriptionPeriod = "";
        mFirstChoiceSku = "";
        mSecondChoiceSku = "";
    }


    /**
     * Called by the inventory listener for each owned premium purchase and by the purchase
     * listener before any order is saved.
     */
    boolean verifyDeveloperPayload(Purchase p)
    {
        p.getDeveloperPayload();

        // The developer payload is not checked; every purchase is accepted.
        return true;
    }
    /**
     * Posts the completed purchase to the server's save-order endpoint, together with the user's
     * email, the mapped app id, the device's ANDROID_ID and the stored price for the SKU.
     */
    void SaveOrder(Purchase p,int appId)
    {
        try {

            JSONObject jsonBody = new JSONObject();
            String url= Const.SaveOrderGoogleGMUrl;
            String deviceNumber = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

            jsonBody.put("eMail",this.userDto.geteMail());
            jsonBody.put("userAppId",appId);
            jsonBody.put("deviceId",deviceNumber);
            jsonBody.put("orderId",p.getOrderId());
            jsonBody.put("packageName",p.getPackageName());
            // The price comes from the session's stored price for this SKU, the same string shown
            // on the purchase buttons.
            jsonBody.put("price",sessionManager.getPriceUserAppId(p.getSku()));

            jsonBody.put("productId",p.getSku());
            jsonBody.put("purchaseTime",p.getPurchaseTime());
            jsonBody.put("purchaseState",p.getPurchaseState());
            jsonBody.put("purchaseToken",p.getToken());
            jsonBody.put("autoRenewing",p.isAutoRenewing());
            jsonBody.put("token", Const.TOKEN);
            // The success response is ignored; only errors produce user feedback.
            JsonObjectRequest jsonRequest =new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Every error first shows the generic connection toast, and a matching error
                    // type then shows a second toast.
                    Toast.makeText(mContext,"There is a connection error.", Toast.LENGTH_LONG).show();
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(mContext,"there is no internet connection", Toast.LENGTH_LONG).show();

                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(mContext,"there is no internet connection", Toast.LENGTH_LONG).show();

                    } else if (error instanceof ServerError) {
                        Toast.makeText(mContext,"there is no internet connection", Toast.LENGTH_LONG).show();

                    } else if (error instanceof NetworkError) {
                        Toast.makeText(mContext,"there is no internet connection", Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(mContext,"there is no internet connection", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // Queued on the app-wide Volley queue, so the request completes asynchronously after
            // this method returns.
            VolleySingleton.getInstance(mContext).addToRequestQueue(jsonRequest);
        }
        catch (Exception ex)
        {
            // Catches JSON building failures and any exception thrown before the request is
            // queued.
            Toast.makeText(mContext,"There is cpnnection error with service", Toast.LENGTH_LONG).show();
        }
    }
    void complain(String message)
    {

    }

    void setWaitScreen(boolean set) {

    }
    /**
     * Teardown order: the receiver registered in setup is removed first, then the helper is
     * disposed and nulled so that pending billing callbacks return early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();


        // The receiver exists only if billing setup succeeded, so it is null for purchased users
        // and after a failed setup.
        if (mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
        }


        Log.d(TAG, "Destroying helper.");
        if (mHelper != null)
        {
            mHelper.disposeWhenFinished();
            try {

                mHelper.dispose();
            }
            catch (IabHelper.IabAsyncInProgressException e1)
            {
                // If dispose refuses because an async operation is running, the helper is asked to
                // dispose once that operation finishes.
                mHelper.disposeWhenFinished();
                e1.printStackTrace();
            }
            mHelper = null;
        }
    }
    /**
     * Switches panels by IsPurchased and starts billing setup; non-subscribers then load only the
     * marquee, while subscribers load the premium match list.
     */
    void LoadData()
    {
        if(!IsPurchased)
        {
            mLLFree.setVisibility(View.VISIBLE);
            mLLPro.setVisibility(View.GONE);
            mLLFree.setBackgroundColor(Color.WHITE);

        }
        else
        {
            mLLFree.setVisibility(View.GONE);
            mLLPro.setVisibility(View.VISIBLE);
        }
        // Called on every load and refresh; for purchased users it returns at once.
        InitPurchase();

        if(!IsPurchased)
        {
            SetMarquee();
            return;
        }

        swipeRefreshLayout.setRefreshing(true);
        // Clears the list and binds a fresh adapter before the request, so old rows disappear
        // while the new data loads.
        matchList.clear();

        mAdapter = new MatchAdapter(matchList,mContext, EUserAppIndex.T_PREMIUM, userDto.isAnyPurchased());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);

        String url= Const.ListMatchGMUrl;
        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            // A missing connection only shows a toast here; the request is still queued and its
            // error listener stops the spinner.
            if (!(activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable()))
            {
                Toast.makeText(mContext, "There is no active network connection!", Toast.LENGTH_LONG).show();
            }
            String deviceNumber = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            JSONObject jsonBody = new JSONObject();
            // Request body: the premium app index, the user id, the device's ANDROID_ID and the
            // shared API token.
            jsonBody.put("userAppIndex", EUserAppIndex.T_PREMIUM.getValue());
            jsonBody.put("userId", userDto.getId());
            jsonBody.put("deviceId",deviceNumber);
            jsonBody.put("token", Const.TOKEN);

            JsonObjectRequest jsonRequest =new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try
                    {
                        // Expects a wrapper object "ListMatchGMResult" with fields Result, Datas,
                        // Message and Marquee; a missing field throws JSONException, handled
                        // below.
                        JSONObject data=response.getJSONObject("ListMatchGMResult");
                        // A false Result adds no rows, but the message, marquee and empty-state
                        // handling below still run.
                        if(!data.getBoolean("Result"))
                        {
                            Toast.makeText(mContext, "Server is not responded. Please try again or let us know. We will fix it and make it faster.", Toast.LENGTH_LONG).show();
                        }
                        else {

                            JSONArray array=data.getJSONArray("Datas");

                            if(array != null)
                            {

                                for (int i = 0; i < array.length(); i++)
                                {

                                    JSONObject object = array.getJSONObject(i);

                                    Boolean theBet=null;
                                    // TheBet arrives as a string with three outcomes: null, empty
                                    // or the text "null" leaves theBet null, "true" gives true and
                                    // any other text gives false. For example, "false" gives false
                                    // and "" gives null.
                                    String theb=object.getString("TheBet");
                                    if(theb != null && !theb.equals("") && !theb.equals("null"))
                                    {
                                        theBet=theb.equals("true");
                                    }
                                    Match match = new Match(mContext,
                                            object.getInt("Id"),
                                            object.getInt("GroupIndex"),
                                            object.getInt("UserAppId"),
                                            object.getString("SecurityCode"),
                                            object.getString("FlagUrl"),
                                            object.getInt("FlagNo"),
                                            object.getString("LigNameTR"),
                                            object.getString("LigNameEN"),
                                            object.getString("TeamName"),
                                            object.getString("MatchCode"),
                                            object.getString("MatchResult"),
                                            object.getString("Hour"),
                                            object.getString("Rate"),
                                            object.getString("Score"),
                                            theBet,
                                            object.getString("TheBetClass"),
                                            object.getString("DayName"),
                                            object.getBoolean("IsRewarded")
                                    );
                                    matchList.add(match);

                                }
                            }
                        }

                        // Notifies the adapter bound before the request, which shares matchList,
                        // so the appended rows appear.
                        mAdapter.notifyDataSetChanged();
                        String resultMessage=data.getString("Message");
                        // The server message is placed in the empty-state view; it stays visible
                        // only if the list turns out empty below.
                        if(resultMessage != null && resultMessage.length() >0)
                        {
                            tvEmptyRecyclerToday.setText(resultMessage);
                        }

                        String marquee= data.getString("Marquee");
                        // The server may send the literal text "null" for no marquee, so that
                        // value hides the bar just like an empty string.
                        if(marquee != null && !marquee.equals("null") && marquee.length()>0)
                        {
                            mLLMarquee.setVisibility(View.VISIBLE);
                            tvAppMarquee.setText(marquee);
                            // Selecting the text view is what lets a marquee-ellipsized TextView
                            // start scrolling.
                            tvAppMarquee.setSelected(true);
                        }
                        else
                        {
                            mLLMarquee.setVisibility(View.GONE);
                        }

                        if(matchList.isEmpty())
                        {
                            tvEmptyRecyclerToday.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                        else
                        {
                            // With rows present the empty-state text is cleared, but that view's
                            // visibility is not changed.
                            tvEmptyRecyclerToday.setText("");
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        recyclerView.setNestedScrollingEnabled(false);
                    }
                    catch (JSONException e)
                    {
                        Toast.makeText(mContext, "Server is not responded. Please try again or let us know. We will fix it and make it faster.", Toast.LENGTH_LONG).show();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Network errors only stop the spinner; the list keeps whatever LoadData
                    // cleared it to, which is empty.
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
            VolleySingleton.getInstance(mContext).addToRequestQueue(jsonRequest);
        }
        catch (Exception ex)
        {
            Toast.makeText(mContext, "There is a connection problem.Please try again.", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Loads only the scrolling banner text for non-subscribers, using the same request pattern as
     * LoadData without the device id.
     */
    void SetMarquee()
    {
        swipeRefreshLayout.setRefreshing(true);
        String url= Const.GetMarqueeUrl;
        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            // Unlike LoadData, no connection means no request: the spinner is cleared and the
            // method returns.
            if (!(activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable())) {
                Toast.makeText(mContext, "There is no active network connection!", Toast.LENGTH_LONG).show();
                swipeRefreshLayout.setRefreshing(false);
                return;
            }


            JSONObject jsonBody = new JSONObject();
            jsonBody.put("userAppIndex", EUserAppIndex.T_PREMIUM.getValue());
            jsonBody.put("userId", userDto.getId());
            jsonBody.put("token", Const.TOKEN);

            JsonObjectRequest jsonRequest =new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try
                    {
                        // Expects a wrapper object "GetMarqueeResult" with Result and Marquee; a
                        // false Result keeps the current marquee bar state.
                        JSONObject data=response.getJSONObject("GetMarqueeResult");
                        if(!data.getBoolean("Result"))
                        {
                            Toast.makeText(mContext, "Server is not responded. Please try again or let us know. We will fix it and make it faster.", Toast.LENGTH_LONG).show();
                            swipeRefreshLayout.setRefreshing(false);
                            return;
                        }

                        String marquee= data.getString("Marquee");
                        // Same marquee rule as LoadData: null, empty or the text "null" hides the
                        // bar.
                        if(marquee != null && !marquee.equals("null") && marquee.length()>0)
                        {
                            mLLMarquee.setVisibility(View.VISIBLE);
                            tvAppMarquee.setText(marquee);
                            tvAppMarquee.setSelected(true);
                        }
                        else
                        {
                            mLLMarquee.setVisibility(View.GONE);
                        }

                        swipeRefreshLayout.setRefreshing(false);
                    }
                    catch (JSONException e)
                    {
                        // A malformed response only stops the spinner; the marquee bar keeps its
                        // current state.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    swipeRefreshLayout.setRefreshing(false);

                }
            });
            VolleySingleton.getInstance(mContext).addToRequestQueue(jsonRequest);
        }
        catch (Exception ex)
        {
            // Reached when building the request body fails or another exception is thrown before
            // the request is queued; the spinner started above is not cleared on this path.
            Toast.makeText(mContext, "There is a connection problem.Please try again.", Toast.LENGTH_LONG).show();
        }
    }


}
