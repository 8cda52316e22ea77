/*
 * Shows the signed-in user's match history in a pull-to-refresh list. onCreateView reads the
 * stored user from SessionManager, sets up the RecyclerView and posts a first LoadData. Each pull
 * calls onRefresh, which either sends a banned or unapproved user back to the splash screen or
 * runs LoadData again. LoadData empties the shared match list, binds a fresh adapter to it and
 * queues a Volley POST. The response callback fills that same list, notifies the adapter, and sets
 * the marquee banner and the list's visibility, while each response or error path stops the
 * spinner that LoadData started.
 */
package com.bu.unitedteamfree;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bu.unitedteamfree.data.Const;
import com.bu.unitedteamfree.data.DividerItem;
import com.bu.unitedteamfree.data.EUserAppIndex;
import com.bu.unitedteamfree.data.Match;
import com.bu.unitedteamfree.data.MatchAdapterHistory;
import com.bu.unitedteamfree.data.SessionManager;
import com.bu.unitedteamfree.data.UserDto;
import com.bu.unitedteamfree.data.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabHistory extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    //TAB1
    String TAG="TAB1";
    View mRootView;
    Context mContext;
    private MatchAdapterHistory mAdapterFree;
    private RecyclerView recyclerViewFree;
    /**
     * Shared by the adapter and the response callback, so it is cleared and filled in place on
     * each load; the adapter built in LoadData reads from this same object.
     */
    private List<Match> matchListFree = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    SessionManager sessionManager;
    UserDto userDto;
    LinearLayout mLLMarquee;
    TextView tvAppMarquee;
    private String UserAppIds;

    public TabHistory() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


            mRootView = inflater.inflate(R.layout.tab_history, container, false);
            // The application context is used for the session manager, toasts and the Volley
            // queue, so the later network callbacks do not depend on a context tied to the
            // activity.
            mContext = getActivity().getApplicationContext();
            mLLMarquee=mRootView.findViewById(R.id.llMarquee);
            tvAppMarquee = mRootView.findViewById(R.id.tvAppMarquee);

            sessionManager=new SessionManager(mContext);
            // userDto is read once here and never reassigned, so the ban, approval and purchase
            // flags used later come from this snapshot; session changes made after the view is
            // created are not seen until it is created again.
            userDto =sessionManager.getUserDetails();
            UserAppIds=userDto.getUserAppIds();

        RecyclerView.LayoutManager mLayoutManagerFree = new LinearLayoutManager(mContext);
            recyclerViewFree = mRootView.findViewById(R.id.recycler_viewFree);
            recyclerViewFree.setHasFixedSize(true);
            recyclerViewFree.setLayoutManager(mLayoutManagerFree);
            recyclerViewFree.addItemDecoration(new DividerItem(getContext(), LinearLayoutManager.VERTICAL));
            recyclerViewFree.setItemAnimator(new DefaultItemAnimator());
            recyclerViewFree.setNestedScrollingEnabled(false);
           // With auto-measure on, the layout manager sizes the RecyclerView from its items rather
           // than from fixed bounds.
           mLayoutManagerFree.setAutoMeasureEnabled(true);

            swipeRefreshLayout = mRootView.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setOnRefreshListener(this);

        // Posting defers the first load until the refresh layout is attached, so
        // setRefreshing(true) inside LoadData shows the spinner; anything LoadData throws
        // synchronously is shown as a toast of its message.
        swipeRefreshLayout.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                LoadData();
                            }
                            catch (Exception e){
                                Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
            );

        return mRootView;
    }


    @Override
    public void onRefresh() {
        // Checked on every pull: a banned or unapproved user is sent to the splash screen and the
        // host activity is closed instead of fetching.
        if(userDto.isBanned() || !userDto.isApprove()){
            sessionManager.redirectToSplashScreen();
            getActivity().finish();
        }
        else {
            LoadData();
        }
    }



    /**
     * Only starts the fetch; rows arrive later on the Volley callback, so the list is empty until
     * onResponse runs.
     */
    void LoadData(){
        swipeRefreshLayout.setRefreshing(true);
        // Clearing before binding a new adapter leaves the view empty while the request runs; the
        // adapter also receives the purchase flag from the stored user.
        matchListFree.clear();
        mAdapterFree= new MatchAdapterHistory(matchListFree,mContext, EUserAppIndex.T_FREE,userDto.isAnyPurchased());

        recyclerViewFree.setHasFixedSize(true);
        recyclerViewFree.setAdapter(mAdapterFree);
        String url= Const.ListMatchHistoryUrl;
        try{
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected() && activeNetwork.isAvailable();

            // A missing connection only raises a toast; the request below is still queued, and its
            // failure reaches the error listener, which stops the spinner.
            if(!isConnected){
                Toast.makeText(mContext, "There is no active network connection!", Toast.LENGTH_LONG).show();
            }
            final String android_id = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

            JSONObject params = new JSONObject();
            // The body carries the T_PROOF app index, the user id, the device's ANDROID_ID and the
            // shared token.
            params.put("userAppIndex", EUserAppIndex.T_PROOF.getValue());
            params.put("userId", userDto.getId());
            params.put("deviceId", android_id);
            params.put("token", Const.TOKEN);

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Any missing key under ListMatchHistoryResult throws JSONException
                            // and ends in the catch below.
                            JSONObject mainObj = response.getJSONObject("ListMatchHistoryResult");
                            if (mainObj.getBoolean("Result"))
                            {
                                JSONArray jsonArray = mainObj.getJSONArray("Datas");
                                if(jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        // TheBet is three-valued: empty text or the word null
                                        // (what getString yields for a JSON null) leave tBet null,
                                        // exactly "true" gives true, and any other text gives
                                        // false; for example "True" gives false because equals is
                                        // case-sensitive.
                                        Boolean tBet = null;
                                        String strTheBet = obj.getString("TheBet");
                                        if(!(strTheBet == null || strTheBet.isEmpty() || strTheBet.equals("null")))
                                        {
                                            if(strTheBet.equals("true"))
                                                tBet = true;
                                            else
                                                tBet = false;
                                        }

                                        // Values are passed to Match by position, so their order
                                        // must follow its constructor; tBet may be null here.
                                        Match eventDto = new Match(
                                            mContext,
                                            obj.getInt("Id"),
                                            obj.getInt("GroupIndex"),
                                            obj.getInt("UserAppId"),
                                            obj.getString("SecurityCode"),
                                            obj.getString("FlagUrl"),
                                            obj.getInt("FlagNo"),
                                            obj.getString("LigNameTR"),
                                            obj.getString("LigNameEN"),
                                            obj.getString("TeamName"),
                                            obj.getString("MatchCode"),
                                            obj.getString("MatchResult"),
                                            obj.getString("Hour"),
                                            obj.getString("Rate"),
                                            obj.getString("Score"),
                                            tBet,
                                            obj.getString("TheBetClass") ,
                                            obj.getString("DayName"),
                                            obj.getBoolean("IsRewarded"));

                                        matchListFree.add(eventDto);
                                    }
                                }
                            }
                            else
                            {
                                // On a false Result nothing is added, yet the steps below still
                                // run: the adapter is notified, the marquee is updated and the
                                // empty list hides the RecyclerView.
                                Toast.makeText(mContext, "Server is not responded. Please try again or let us know. We will fix it and make it faster." , Toast.LENGTH_LONG).show();
                            }

                            mAdapterFree.notifyDataSetChanged();

                            String strAppMessage = mainObj.getString("Message");
                            if(strAppMessage != null && strAppMessage.length() > 0)
                            {
                            }
                            String strAppMarquee = mainObj.getString("Marquee");

                            // The strip is shown only for non-empty text other than the literal
                            // null; setSelected(true) is what lets a TextView with marquee
                            // ellipsizing start scrolling.
                            if(strAppMarquee != null && !strAppMarquee.equals("null") && strAppMarquee.length() > 0)
                            {
                                mLLMarquee.setVisibility(View.VISIBLE);
                                tvAppMarquee.setText(strAppMarquee);
                                tvAppMarquee.setSelected(true);

                            }
                            else{
                                mLLMarquee.setVisibility(View.GONE);
                            }

                            // An empty list, from no data or from a false Result, simply hides the
                            // RecyclerView; this tab shows no empty-state text.
                            if (matchListFree.isEmpty()) {
                                recyclerViewFree.setVisibility(View.GONE);
                            } else {
                                recyclerViewFree.setVisibility(View.VISIBLE);
                            }

                            swipeRefreshLayout.setRefreshing(false);
                            recyclerViewFree.setNestedScrollingEnabled(false);
                        }
                        catch (JSONException e) {
                            // A malformed response leaves whatever rows were added before the
                            // error; it is reported and the spinner stops.
                            Toast.makeText(mContext, "Server is not responded. Please try again or let us know. We will fix it and make it faster.", Toast.LENGTH_LONG).show();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP failures only stop the spinner; the list was already
                    // cleared in LoadData and stays empty, and its visibility keeps whatever the
                    // previous response set.
                    swipeRefreshLayout.setRefreshing(false);
                }
            });

            VolleySingleton.getInstance(mContext).addToRequestQueue(req);
        }
        catch (Exception e) {
            Toast.makeText(mContext, "There is a connection problem.Please try again.", Toast.LENGTH_LONG).show();
        }

    }

}
