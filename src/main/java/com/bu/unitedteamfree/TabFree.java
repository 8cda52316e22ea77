/*
 * Shows the list of free matches for the signed-in user and keeps the stored session in step with
 * the match server and the Play Store in-app billing service. On creation and on each
 * pull-to-refresh, LoadData posts user and device identifiers to the match endpoint and fills
 * matchListFree, which a MatchAdapter renders, while a CheckLoginInfo task binds the billing
 * service. When that service connects, CheckSignFromGoogle maps owned subscriptions to app ids,
 * rewrites the session, and caches subscription prices once every one is known. When the task
 * finishes, SaveGoogleLogin merges the server's app ids into the session's and sends banned or
 * unapproved users back to the splash screen. The fields userDto, sessionManager and mService are
 * shared by all these callbacks.
 */
package com.bu.unitedteamfree;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is also the listener for its own SwipeRefreshLayout, so a swipe-down gesture calls
 * onRefresh on this same instance.
 */
public class TabFree extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener {

    String TAG = "TAB1";

    /**
     * Inflated once in onCreateView; every child view below is looked up from it.
     */
    View mRootView;

    /**
     * tvEmptyRecyclerTodayFree shows the server's message when no matches arrive; tvAppMarquee
     * shows the server's scrolling banner inside mLLMarquee.
     */
    TextView tvEmptyRecyclerTodayFree, tvAppMarquee;
    private RecyclerView recyclerViewFree;
    LinearLayout mLLFree, mLLMarquee;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Application context captured in onCreateView and used for toasts, Volley, system services
     * and both bindService and unbindService, which have to be called on the same context to pair
     * up.
     */
    Context mContext;
    SessionManager sessionManager;
    /**
     * Cached copy of the session user, reassigned after every session write so the banned and
     * approved checks in onRefresh see the latest stored flags.
     */
    UserDto userDto;
    /**
     * Comma-separated app ids read from the session at creation; SaveGoogleLogin overwrites it
     * with the merged list of old and new ids.
     */
    private String UserAppIds;
    /**
     * Result of the last purchase check, assigned in onServiceConnected; holds the joined app ids
     * and whatever prices GetPrice managed to fetch.
     */
    UserAppDto mUserAppDto;

    /**
     * Null until the billing service connects and set back to null on disconnect; GetPrice catches
     * NullPointerException, so a null here simply leaves the prices unset.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;

    /**
     * Rebuilt on each LoadData over the same matchListFree instance, so notifyDataSetChanged on it
     * reflects items added to that list in place.
     */
    private MatchAdapter mAdapterFree;
    private List<Match> matchListFree = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.tab_free,
                container,
                false);

        mContext = this.getActivity().getApplicationContext();

        sessionManager = new SessionManager(mContext);
        // userDto has to be non-null, since the next line and every later method read from it
        // without a check.
        userDto = sessionManager.getUserDetails();
        UserAppIds = userDto.getUserAppIds();

        mLLMarquee = mRootView.findViewById(R.id.llMarquee);
        tvAppMarquee = mRootView.findViewById(R.id.tvAppMarquee);

        tvEmptyRecyclerTodayFree = mRootView.findViewById(R.id.tvEmptyRecyclerTodayFree);

        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(mContext);
        recyclerViewFree = mRootView.findViewById(R.id.recycler_viewFree);
        recyclerViewFree.setHasFixedSize(true);
        recyclerViewFree.setLayoutManager(recyclerViewLayoutManager);
        recyclerViewFree.addItemDecoration(new DividerItem(getContext(), LinearLayoutManager.VERTICAL));
        recyclerViewFree.setItemAnimator(new DefaultItemAnimator());

        // With nested scrolling off and auto-measure on, the list measures itself to its full
        // content height instead of scrolling on its own.
        recyclerViewFree.setNestedScrollingEnabled(false);
        recyclerViewLayoutManager.setAutoMeasureEnabled(true);

        mLLFree = mRootView.findViewById(R.id.llFree);
        mLLFree.setVisibility(View.VISIBLE);

        swipeRefreshLayout = mRootView.findViewById(R.id.swipe_refresh_layout);
        // Registers this fragment so a swipe-down gesture calls onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);

        // Deferred with post so it runs after the layout is attached and measured, which lets
        // setRefreshing(true) in LoadData actually show the spinner on first load.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Catches only exceptions thrown while starting the work;
                                        // failures inside the asynchronous Volley and billing
                                        // callbacks are handled in those callbacks.
                                        try {
                                            LoadData();
                                            // A new CheckLoginInfo instance is needed on every
                                            // call because an AsyncTask instance can be executed
                                            // only once.
                                            new CheckLoginInfo().execute();
                                        } catch (Exception e) {
                                            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
        );
        return mRootView;
    }

    @Override
    public void onRefresh() {
        // Reloads only for an approved, non-banned account, using the flags cached in userDto; any
        // other account is sent to the splash screen and the hosting activity is finished.
        if (!userDto.isBanned() && userDto.isApprove()) {
            LoadData();
            new CheckLoginInfo().execute();
        }else{
            sessionManager.redirectToSplashScreen();
            getActivity().finish();
        }
    }

    /**
     * Binds the billing service; the three arguments are captured by the connection callback and
     * passed on to CheckSignFromGoogle once the binder arrives.
     */
    void LoadService(final String userName, final String eMail, final String imgUrl) {
        try {
            // ServiceConnection callbacks are delivered on the main thread, so the purchase and
            // price queries below run there once the connection is made.
            mServiceConn = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mService = null;
                }

                @Override
                public void onServiceConnected(ComponentName name,
                                               IBinder service) {
                    // Wraps the raw binder in the generated AIDL proxy so its billing methods can
                    // be called directly.
                    mService = IInAppBillingService.Stub.asInterface(service);

                    // Queries purchases and prices as soon as the service connects; the returned
                    // DTO is kept in mUserAppDto and the session is rewritten as a side effect.
                    mUserAppDto = CheckSignFromGoogle(userName, eMail, imgUrl);
                }
            };

            // An explicit package is set because binding a service with an implicit intent throws
            // on current Android versions.
            Intent serviceIntent =
                    new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            // BIND_AUTO_CREATE starts the service if it is not already running; the binding is
            // released in CheckLoginInfo.onPostExecute.
            mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears the list, shows the spinner and queues a POST for the user's free matches; the
     * response callback repopulates the list and toggles the empty-state text and marquee.
     */
    void LoadData() {
        swipeRefreshLayout.setRefreshing(true);
        // Clearing first makes each refresh replace the list rather than append to it.
        matchListFree.clear();

        mAdapterFree = new MatchAdapter(matchListFree, mContext, EUserAppIndex.T_FREE, userDto.isAnyPurchased());
        recyclerViewFree.setHasFixedSize(true);
        recyclerViewFree.setAdapter(mAdapterFree);

        String url = Const.ListMatchGMUrl;

        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // Only warns; the request below is still built and queued, and Volley's error listener
            // then stops the spinner.
            if (ni == null || !ni.isConnected() || !ni.isAvailable()) {
                Toast.makeText(mContext, "There is no active network connection!", Toast.LENGTH_LONG).show();
            }

            // ANDROID_ID serves as the deviceId in both requests this class sends.
            String uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

            // Body fields: the free tab's index value, the cached user id, the device id and the
            // app token.
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("userAppIndex", EUserAppIndex.T_FREE.getValue());
            mJsonObject.put("userId", userDto.getId());
            mJsonObject.put("deviceId", uuid);
            mJsonObject.put("token", Const.TOKEN);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.POST, url, mJsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Expected shape: ListMatchGMResult holding Result, Datas, Message
                                // and Marquee; a missing key throws JSONException and lands in the
                                // catch below.
                                JSONObject mJSONObject = response.getJSONObject("ListMatchGMResult");
                                if (mJSONObject.getBoolean("Result")) {
                                    JSONArray jsonArray = mJSONObject.getJSONArray("Datas");

                                    if (jsonArray != null) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject nestedJSONObject = jsonArray.getJSONObject(i);

                                            // TheBet is tri-state: "" or "null" gives null, "true"
                                            // gives TRUE and any other text gives FALSE; for
                                            // example "false" gives FALSE and "yes" also gives
                                            // FALSE.
                                            Boolean thebet = null;
                                            String thebetstr = nestedJSONObject.getString("TheBet");
                                            if (thebetstr != null && !thebetstr.equals("") && !thebetstr.equals("null"))
                                                thebet = thebetstr.equals("true");

                                            // Any missing or mistyped field throws JSONException,
                                            // which skips the rest of the list, stops the spinner
                                            // in the catch and leaves the matches added so far in
                                            // matchListFree.
                                            Match m = new Match(
                                                    mContext,
                                                    nestedJSONObject.getInt("Id"),
                                                    nestedJSONObject.getInt("GroupIndex"),
                                                    nestedJSONObject.getInt("UserAppId"),
                                                    nestedJSONObject.getString("SecurityCode"),
                                                    nestedJSONObject.getString("FlagUrl"),
                                                    nestedJSONObject.getInt("FlagNo"),
                                                    nestedJSONObject.getString("LigNameTR"),
                                                    nestedJSONObject.getString("LigNameEN"),
                                                    nestedJSONObject.getString("TeamName"),
                                                    nestedJSONObject.getString("MatchCode"),
                                                    nestedJSONObject.getString("MatchResult"),
                                                    nestedJSONObject.getString("Hour"),
                                                    nestedJSONObject.getString("Rate"),
                                                    nestedJSONObject.getString("Score"),
                                                    thebet,
                                                    nestedJSONObject.getString("TheBetClass"),
                                                    nestedJSONObject.getString("DayName"),
                                                    nestedJSONObject.getBoolean("IsRewarded")
                                            );
                                            matchListFree.add(m);
                                        }
                                    }
                                } else {
                                    // When Result is false no matches are added, but the message,
                                    // empty state and marquee below are still processed.
                                    Toast.makeText(mContext, "Server is not responded. Please try again or let us know. We will fix it and make it faster.", Toast.LENGTH_LONG).show();
                                }
                                mAdapterFree.notifyDataSetChanged();

                                // A non-empty server message replaces the empty-state text;
                                // otherwise the text already in the view is kept.
                                String message = mJSONObject.getString("Message");
                                if (message != null && message.length() > 0)
                                    tvEmptyRecyclerTodayFree.setText(message);

                                // Example: zero matches shows the message text and hides the list;
                                // three matches hides the text and shows the list.
                                if (matchListFree.isEmpty()) {
                                    tvEmptyRecyclerTodayFree.setVisibility(View.VISIBLE);
                                    recyclerViewFree.setVisibility(View.GONE);
                                } else {
                                    // The text is replaced here even though the view is hidden on
                                    // the next line, so a later empty result with no message shows
                                    // this banner.
                                    tvEmptyRecyclerTodayFree.setText("DEAR FAMILY MEMBER.You can have a FULL TRUST ON US. Let us to decide for u and together lets WIN MORE...");

                                    tvEmptyRecyclerTodayFree.setVisibility(View.GONE);
                                    recyclerViewFree.setVisibility(View.VISIBLE);
                                }

                                String marquee = mJSONObject.getString("Marquee");
                                // The server may send the literal text "null", which is treated
                                // the same as an empty marquee and hides its container.
                                if (marquee != null && !marquee.equals("null") && marquee.length() > 0) {
                                    mLLMarquee.setVisibility(View.VISIBLE);
                                    tvAppMarquee.setText(marquee);
                                    // A TextView set to marquee ellipsizing scrolls only while it
                                    // is selected, so this starts the animation.
                                    tvAppMarquee.setSelected(true);
                                } else {
                                    mLLMarquee.setVisibility(View.GONE);
                                }

                                // The spinner is stopped on every completion path: success here,
                                // the JSON catch below and the Volley error listener.
                                swipeRefreshLayout.setRefreshing(false);
                                recyclerViewFree.setNestedScrollingEnabled(false);
                            } catch (JSONException e) {
                                Toast.makeText(mContext, "Server is not responded. Please try again or let us know. We will fix it and make it faster.", Toast.LENGTH_LONG).show();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network or server error only the spinner stops; the list stays
                            // empty because it was cleared before the request.
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });

            // Volley sends the request on its own threads and delivers both listeners on the main
            // thread.
            VolleySingleton.getInstance(mContext).addToRequestQueue(jsonObjectRequest);
        } catch (Exception e) {
            Toast.makeText(mContext, "There is a connection problem.Please try again.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads owned subscriptions from the billing service, turns them into app ids, writes a new
     * login session with those ids, then fetches and stores prices; any exception is printed and
     * the partially filled DTO is returned.
     */
    UserAppDto CheckSignFromGoogle(String userName, String eMail, String imgUrl) {
        UserAppDto userAppDto = new UserAppDto();
        try {
            ArrayList<String> skuList = new ArrayList<String>();
            skuList.add("vip_monthly");
            skuList.add("vip_three_monthly");
            skuList.add("vip_six_monthly");
            skuList.add("vip_yearly");

            skuList.add("premium_monthly");
            skuList.add("premium_three_monthly");
            skuList.add("premium_six_monthly");
            skuList.add("premium_yearly");

            skuList.add("htft_monthly");
            skuList.add("htft_three_monthly");
            skuList.add("htft_six_monthly");
            skuList.add("htft_yearly");

            skuList.add("correctscore_monthly");
            skuList.add("correctscore_three_monthly");
            skuList.add("correctscore_six_monthly");
            skuList.add("correctscore_yearly");

            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

            // The free app id always comes first, so even a user with no purchases ends up with
            // one id.
            List<Integer> userAppIds = new ArrayList<>();
            userAppIds.add(EInAppType.T_FREE.getValue());

            // Billing API version 3 with type "subs" lists subscriptions only, and a null
            // continuation token requests the first page of results.
            Bundle purchases = mService.getPurchases(3,
                    mContext.getPackageName(),
                    "subs",
                    null);

            // A RESPONSE_CODE of 0 is success; on any other code no purchased ids are added and
            // only the free id is kept.
            if (purchases.getInt("RESPONSE_CODE") == 0) {
                ArrayList<String> ownedSkus = purchases.getStringArrayList(
                        "INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = purchases.getStringArrayList(
                        "INAPP_PURCHASE_DATA_LIST");

                // The item and data lists are parallel, so index i in one matches index i in the
                // other.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String sku = ownedSkus.get(i);

                    // Four independent chains, one per product family; each sku matches at most
                    // one branch. Example: owned ["premium_yearly", "htft_monthly"] adds
                    // T_PREMIUM_SMART_YEAR then T_HTFT_SMART_MONTH after the free id.
                    if (sku.equals("vip_yearly"))
                        userAppIds.add(EInAppType.T_VIP_SMART_YEAR.getValue());
                    else if (sku.equals("vip_six_monthly"))
                        userAppIds.add(EInAppType.T_VIP_SMART_SIX_MONTH.getValue());
                    else if (sku.equals("vip_three_monthly"))
                        userAppIds.add(EInAppType.T_VIP_SMART_THREE_MONTH.getValue());
                    else if (sku.equals("vip_monthly"))
                        userAppIds.add(EInAppType.T_VIP_SMART_MONTH.getValue());

                    if (sku.equals("premium_yearly"))
                        userAppIds.add(EInAppType.T_PREMIUM_SMART_YEAR.getValue());
                    else if (sku.equals("premium_six_monthly"))
                        userAppIds.add(EInAppType.T_PREMIUM_SMART_SIX_MONTH.getValue());
                    else if (sku.equals("premium_three_monthly"))
                        userAppIds.add(EInAppType.T_PREMIUM_SMART_THREE_MONTH.getValue());
                    else if (sku.equals("premium_monthly"))
                        userAppIds.add(EInAppType.T_PREMIUM_SMART_MONTH.getValue());

                    if (sku.equals("htft_yearly"))
                        userAppIds.add(EInAppType.T_HTFT_SMART_YEAR.getValue());
                    else if (sku.equals("htft_six_monthly"))
                        userAppIds.add(EInAppType.T_HTFT_SMART_SIX_MONTH.getValue());
                    else if (sku.equals("htft_three_monthly"))
                        userAppIds.add(EInAppType.T_HTFT_SMART_THREE_MONTH.getValue());
                    else if (sku.equals("htft_monthly"))
                        userAppIds.add(EInAppType.T_HTFT_SMART_MONTH.getValue());

                    if (sku.equals("correctscore_yearly"))
                        userAppIds.add(EInAppType.T_CORRECTSCORE_SMART_YEAR.getValue());
                    else if (sku.equals("correctscore_six_monthly"))
                        userAppIds.add(EInAppType.T_CORRECTSCORE_SMART_SIX_MONTH.getValue());
                    else if (sku.equals("correctscore_three_monthly"))
                        userAppIds.add(EInAppType.T_CORRECTSCORE_SMART_THREE_MONTH.getValue());
                    else if (sku.equals("correctscore_monthly"))
                        userAppIds.add(EInAppType.T_CORRECTSCORE_SMART_MONTH.getValue());
                }
            }

            // Joins in insertion order, e.g. the free id followed by two purchase ids gives
            // "a,b,c" with commas and no spaces.
            String joinedUserAppIds = TextUtils.join(",", userAppIds);

            userAppDto.setUserAppIds(joinedUserAppIds);

            // Keeps the current user id and app name, passes userName for both name arguments and
            // stores the e-mail, image URL and joined ids; the remaining literals go through as
            // shown.
            UserDto newUserSession =
                    new UserDto(userDto.getId(), userName, userName,
                            eMail,
                            true,
                            userDto.getUserAppName(),
                            "",
                            false,
                            "",
                            "",
                            joinedUserAppIds,
                            true,
                            "",
                            imgUrl,
                            false,
                            true,
                            ""
                    );
            // The session is written and then read back so the cached userDto matches exactly what
            // was stored.
            sessionManager.createLoginSession(newUserSession);
            userDto = sessionManager.getUserDetails();

            ArrayList<String> skuList2 = new ArrayList<String>();
            skuList2.add("vip_monthly");
            skuList2.add("vip_three_monthly");
            skuList2.add("vip_six_monthly");
            skuList2.add("vip_yearly");

            skuList2.add("premium_monthly");
            skuList2.add("premium_three_monthly");
            skuList2.add("premium_six_monthly");
            skuList2.add("premium_yearly");

            skuList2.add("htft_monthly");
            skuList2.add("htft_three_monthly");
            skuList2.add("htft_six_monthly");
            skuList2.add("htft_yearly");

            skuList2.add("correctscore_monthly");
            skuList2.add("correctscore_three_monthly");
            skuList2.add("correctscore_six_monthly");
            skuList2.add("correctscore_yearly");

            // This bundle's ITEM_ID_LIST names the sixteen subscriptions whose details GetPrice
            // requests.
            Bundle querySkus2 = new Bundle();
            querySkus2.putStringArrayList("ITEM_ID_LIST", skuList2);

            // Order matters: GetPrice fills the DTO's price fields, then SetPrice persists
            // whichever of them are present.
            GetPrice(userAppDto, querySkus2);
            SetPrice(userAppDto);
        } catch (Exception e) {
            // Any failure, including a null mService or a billing RemoteException, is only
            // printed; the caller still receives the DTO.
            e.printStackTrace();
        }

        return userAppDto;
    }

    /**
     * Skipped entirely once the session records that every price is stored; otherwise asks the
     * billing service for subscription details and copies each product's display price into the
     * matching DTO field.
     */
    void GetPrice(UserAppDto userAppDto, Bundle querySkus) {
        if (!sessionManager.isPriceSet()) {
            try {
                // Same API version and item type as the purchase query, so only subscription
                // products are described.
                Bundle skuDetails = mService.getSkuDetails(3, mContext.getPackageName(), "subs", querySkus);

                int response = skuDetails.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ArrayList<String> responseList
                            = skuDetails.getStringArrayList("DETAILS_LIST");

                    // Each entry is a JSON string with productId and price fields; a sku outside
                    // the sixteen known ids matches no branch and is ignored.
                    for (String thisResponse : responseList) {
                        JSONObject object = new JSONObject(thisResponse);
                        String sku = object.getString("productId");
                        String price = object.getString("price");

                        if (sku.equals("vip_monthly")) {
                            userAppDto.setVIPPriceMonth(price);
                        } else if (sku.equals("vip_three_monthly")) {
                            userAppDto.setVIPPriceThreeMonth(price);
                        } else if (sku.equals("vip_six_monthly")) {
                            userAppDto.setVIPPriceSixMonth(price);
                        } else if (sku.equals("vip_yearly")) {
                            userAppDto.setVIPPriceYear(price);
                        }

                        if (sku.equals("premium_monthly")) {
                            userAppDto.setPREMIUMPriceMonth(price);
                        } else if (sku.equals("premium_three_monthly")) {
                            userAppDto.setPREMIUMPriceThreeMonth(price);
                        } else if (sku.equals("premium_six_monthly")) {
                            userAppDto.setPREMIUMPriceSixMonth(price);
                        } else if (sku.equals("premium_yearly")) {
                            userAppDto.setPREMIUMPriceYear(price);
                        }

                        if (sku.equals("htft_monthly")) {
                            userAppDto.setHTFTPriceMonth(price);
                        } else if (sku.equals("htft_three_monthly")) {
                            userAppDto.setHTFTPriceThreeMonth(price);
                        } else if (sku.equals("htft_six_monthly")) {
                            userAppDto.setHTFTPriceSixMonth(price);
                        } else if (sku.equals("htft_yearly")) {
                            userAppDto.setHTFTPriceYear(price);
                        }

                        if (sku.equals("correctscore_monthly")) {
                            userAppDto.setCORRECTSCOREPriceMonth(price);
                        } else if (sku.equals("correctscore_three_monthly")) {
                            userAppDto.setCORRECTSCOREPriceThreeMonth(price);
                        } else if (sku.equals("correctscore_six_monthly")) {
                            userAppDto.setCORRECTSCOREPriceSixMonth(price);
                        } else if (sku.equals("correctscore_yearly")) {
                            userAppDto.setCORRECTSCOREPriceYear(price);
                        }
                    }
                }
            } catch (NullPointerException | RemoteException | JSONException npE) {
            }
        }
    }

    /**
     * Persists each price present in the DTO under its sku key and records that prices are set
     * only when all sixteen were present, so a partial fetch is retried later.
     */
    void SetPrice(UserAppDto userAppDto) {
        if (!sessionManager.isPriceSet()) {
            // Starts true and is cleared by any of the sixteen checks that finds its price null or
            // equal to the empty literal.
            boolean isAllPriceSet = true;
            if (userAppDto.getVIPPriceMonth() != null && userAppDto.getVIPPriceMonth() != "") {
                sessionManager.createPriceUserAppId("vip_monthly", userAppDto.getVIPPriceMonth());
            } else
                isAllPriceSet =  false;

            if (userAppDto.getVIPPriceThreeMonth() != null && userAppDto.getVIPPriceThreeMonth() != "") {
                sessionManager.createPriceUserAppId("vip_three_monthly", userAppDto.getVIPPriceThreeMonth());
            } else
                isAllPriceSet =  false;

            if (userAppDto.getVIPPriceSixMonth() != null && userAppDto.getVIPPriceSixMonth() != "") {
                sessionManager.createPriceUserAppId("vip_six_monthly", userAppDto.getVIPPriceSixMonth());
            } else
                isAllPriceSet =  false;

            if (userAppDto.getVIPPriceYear() != null && userAppDto.getVIPPriceYear() != "") {
                sessionManager.createPriceUserAppId("vip_yearly", userAppDto.getVIPPriceYear());
            } else
                isAllPriceSet =  false;

            if (userAppDto.getPREMIUMPriceMonth() != null && userAppDto.getPREMIUMPriceMonth() != "") {
                sessionManager.createPriceUserAppId("premium_monthly", userAppDto.getPREMIUMPriceMonth());
            } else
                isAllPriceSet =  false;

            if (userAppDto.getPREMIUMPriceThreeMonth() != null && userAppDto.getPREMIUMPriceThreeMonth() != "") {
                sessionManager.createPriceUserAppId("premium_three_monthly", userAppDto.getPREMIUMPriceThreeMonth());
            } else
                isAllPriceSet =  false;

            if (userAppDto.getPREMIUMPriceSixMonth() != null && userAppDto.getPREMIUMPriceSixMonth() != "") {
                sessionManager.createPriceUserAppId("premium_six_monthly", userAppDto.getPREMIUMPriceSixMonth());
            } else
                isAllPriceSet =  false;

            if (userAppDto.getPREMIUMPriceYear() != null && userAppDto.getPREMIUMPriceYear() != "") {
                sessionManager.createPriceUserAppId("premium_yearly", userAppDto.getPREMIUMPriceYear());
            } else
                isAllPriceSet =  false;

            if (userAppDto.getHTFTPriceMonth() != null && userAppDto.getHTFTPriceMonth() != "") {
                sessionManager.createPriceUserAppId("htft_monthly", userAppDto.getHTFTPriceMonth());
            } else
                isAllPriceSet =  false;

            if (userAppDto.getHTFTPriceThreeMonth() != null && userAppDto.getHTFTPriceThreeMonth() != "") {
                sessionManager.createPriceUserAppId("htft_three_monthly", userAppDto.getHTFTPriceThreeMonth());
            } else
                isAllPriceSet =  false;

            if (userAppDto.getHTFTPriceSixMonth() != null && userAppDto.getHTFTPriceSixMonth() != "") {
                sessionManager.createPriceUserAppId("htft_six_monthly", userAppDto.getHTFTPriceSixMonth());
            } else
                isAllPriceSet =  false;

            if (userAppDto.getHTFTPriceYear() != null && userAppDto.getHTFTPriceYear() != "") {
                sessionManager.createPriceUserAppId("htft_yearly", userAppDto.getHTFTPriceYear());
            } else
                isAllPriceSet =  false;

            if (userAppDto.getCORRECTSCOREPriceMonth() != null && userAppDto.getCORRECTSCOREPriceMonth() != "") {
                sessionManager.createPriceUserAppId("correctscore_monthly", userAppDto.getCORRECTSCOREPriceMonth());
            } else
                isAllPriceSet =  false;

            if (userAppDto.getCORRECTSCOREPriceThreeMonth() != null && userAppDto.getCORRECTSCOREPriceThreeMonth() != "") {
                sessionManager.createPriceUserAppId("correctscore_three_monthly", userAppDto.getCORRECTSCOREPriceThreeMonth());
            } else
                isAllPriceSet =  false;

            if (userAppDto.getCORRECTSCOREPriceSixMonth() != null && userAppDto.getCORRECTSCOREPriceSixMonth() != "") {
                sessionManager.createPriceUserAppId("correctscore_six_monthly", userAppDto.getCORRECTSCOREPriceSixMonth());
            } else
                isAllPriceSet =  false;

            if (userAppDto.getCORRECTSCOREPriceYear() != null && userAppDto.getCORRECTSCOREPriceYear() != "") {
                sessionManager.createPriceUserAppId("correctscore_yearly", userAppDto.getCORRECTSCOREPriceYear());
            } else
                isAllPriceSet =  false;

            // Example: fifteen prices stored and one missing leaves the flag unset, so both
            // GetPrice and SetPrice run again on the next connection.
            if(isAllPriceSet)
                sessionManager.createIsPriceSet();
        }
    }

    /**
     * Binds the billing service off the main thread, then on the main thread sends the login
     * details to the server and releases the binding.
     */
    public class CheckLoginInfo extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // bindService returns without waiting for the connection, so the purchase check
            // happens later in onServiceConnected, not inside this method.
            LoadService(userDto.getName(), userDto.geteMail(), userDto.getImgUrl());

            return null;
        }

        @Override
        @SuppressLint("WrongConstant")
        protected void onPostExecute(Void result) {
            try {
                // Sends the cached user's name, e-mail and image URL; the save runs asynchronously
                // through Volley.
                SaveGoogleLogin(userDto.getId(), userDto.getName(), userDto.geteMail(), userDto.getImgUrl());

                try {
                    // Unbinds with the same application context the binding used; failures here
                    // are shown as a toast rather than stopping the outer block.
                    mContext.unbindService(mServiceConn);
                } catch (Exception e) {
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Posts the device id and profile fields to the login endpoint; on success it merges the
     * returned app ids into the session's, stores the new user and ejects banned or unapproved
     * accounts.
     */
    void SaveGoogleLogin(final int userId, final String name, final String eMail, final String imgUrl) {
        try {
            JSONObject mJsonObject = new JSONObject();

            String url = Const.SaveGoogleLoginGMUrl;

            String uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

            mJsonObject.put("deviceId", uuid);
            mJsonObject.put("name", name);
            mJsonObject.put("eMail", eMail);
            mJsonObject.put("imgUrl", imgUrl);
            mJsonObject.put("token", Const.TOKEN);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.POST, url, mJsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Expected shape: SaveGoogleLoginGMResult holding Result, Message
                                // and, on success, a Data object with the user fields read below.
                                JSONObject mJSONObject = response.getJSONObject("SaveGoogleLoginGMResult");
                                if (mJSONObject.getBoolean("Result")) {
                                    JSONObject nestedJSONObject = mJSONObject.getJSONObject("Data");

                                    // This local userDto shadows the field, so the field is
                                    // reached through TabFree.this below.
                                    UserDto userDto = new UserDto(
                                            nestedJSONObject.getInt("UserId"),
                                            nestedJSONObject.getString("Name"),
                                            nestedJSONObject.getString("Surname"),
                                            nestedJSONObject.getString("EMail"),
                                            nestedJSONObject.getBoolean("IsApprove"),
                                            "",
                                            "",
                                            false,
                                            "",
                                            "",
                                            nestedJSONObject.getString("UserAppIds"),
                                            true,
                                            nestedJSONObject.getString("Message"),
                                            nestedJSONObject.getString("ImgUrl"),
                                            nestedJSONObject.getBoolean("IsBanned"),
                                            false,
                                            ""
                                    );

                                    // Merges the old and new id lists in order without duplicates:
                                    // "1,3" and "3,5" give the set 1, 3, 5 and the string "1,3,5".
                                    String[] preId = TabFree.this.userDto.getUserAppIds().split(",");
                                    String[] nextId = userDto.getUserAppIds().split(",");

                                    Set<Integer> idList = new LinkedHashSet<>();

                                    for (String idStr : preId) {
                                        idList.add(Integer.parseInt(idStr));
                                    }

                                    for (String idStr : nextId) {
                                        idList.add(Integer.parseInt(idStr));
                                    }
                                    // Updates the field so later reads see the merged ids, and the
                                    // same string is put on the new user before it is stored.
                                    UserAppIds = TextUtils.join(",", idList);

                                    userDto.setUserAppIds(UserAppIds);

                                    // Stores the server's user with the merged ids, then refreshes
                                    // the cached copy so onRefresh's banned and approved checks
                                    // use the new flags.
                                    sessionManager.createLoginSession(userDto);
                                    TabFree.this.userDto = sessionManager.getUserDetails();

                                    // Uses the flags the server just returned; banned takes
                                    // precedence in the message when both apply.
                                    if (userDto.isBanned() || !userDto.isApprove()) {
                                        String msg = userDto.isBanned() ? "Your account has been banned." : "Your account has not been approved yet.";

                                        Toast.makeText(mContext, msg + " Please contact us here : support@mail.example", Toast.LENGTH_LONG).show();

                                        sessionManager.redirectToSplashScreen();
                                        getActivity().finish();
                                    }
                                } else {
                                    Toast.makeText(mContext, mJSONObject.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Timeout, connection, auth, server, network and parse errors all show
                            // the same toast; any other VolleyError subtype is silently ignored.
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
                    });

            // Queued on the shared Volley queue; exceptions while building the body or the request
            // are swallowed by the catch below.
            VolleySingleton.getInstance(mContext).addToRequestQueue(jsonObjectRequest);
        } catch (Exception ex) {
        }
    }
}
