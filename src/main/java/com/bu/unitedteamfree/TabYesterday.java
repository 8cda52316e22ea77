/*
 * Lists server-provided entries, each with a title, a path and a web address, in a pull-to-refresh
 * list. onCreateView loads the stored user, sets up the RecyclerView and posts a first LoadData.
 * onRefresh reloads on each pull unless the user is banned or unapproved, in which case it returns
 * to the splash screen and closes the activity. LoadData clears the shared list, binds a new
 * adapter to it and queues a Volley POST carrying only the token. The callback then fills the list
 * and switches between the RecyclerView and an empty-state text.
 */
package com.bu.unitedteamfree;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bu.unitedteamfree.data.Const;
import com.bu.unitedteamfree.data.DividerItem;
import com.bu.unitedteamfree.data.SessionManager;
import com.bu.unitedteamfree.data.UserDto;
import com.bu.unitedteamfree.data.VolleySingleton;
import com.bu.unitedteamfree.data.Yesterday;
import com.bu.unitedteamfree.data.YesterdayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabYesterday extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    //TAB1
    String TAG="TAB1";
    View mRootView;
    Context mContext;
    private YesterdayAdapter mAdapterFree;
    private RecyclerView recyclerViewFree;
    /**
     * Shared by the adapter and the response callback; it is cleared and refilled in place on
     * every load rather than replaced.
     */
    private List<Yesterday> proofDtoList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    SessionManager sessionManager;
    UserDto userDto;
    /**
     * Serves as the empty-state message: it shows the server's Message when no rows arrive and is
     * hidden once there are rows.
     */
    TextView tvEmptyRecyclerTodayFree;


    private String UserAppIds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


            mRootView = inflater.inflate(R.layout.tab_yesterday, container, false);
            // The application context backs the session manager, toasts and the Volley queue used
            // by the later callbacks.
            mContext = getActivity().getApplicationContext();
            sessionManager=new SessionManager(mContext);
            // Read once and never reassigned, so onRefresh checks ban and approval against this
            // snapshot.
            userDto =sessionManager.getUserDetails();
            UserAppIds=userDto.getUserAppIds();
            tvEmptyRecyclerTodayFree=mRootView.findViewById(R.id.tvEmptyRecyclerTodayFree);

            RecyclerView.LayoutManager mLayoutManagerFree = new LinearLayoutManager(mContext);
            recyclerViewFree = mRootView.findViewById(R.id.recycler_viewFree);
            recyclerViewFree.setHasFixedSize(true);
            recyclerViewFree.setLayoutManager(mLayoutManagerFree);
            recyclerViewFree.addItemDecoration(new DividerItem(getContext(), LinearLayoutManager.VERTICAL));
            recyclerViewFree.setItemAnimator(new DefaultItemAnimator());
            recyclerViewFree.setNestedScrollingEnabled(false);
            mLayoutManagerFree.setAutoMeasureEnabled(true);

            swipeRefreshLayout = mRootView.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setOnRefreshListener(this);

            // Posting waits until the refresh layout is attached so the spinner started in
            // LoadData is visible; a synchronous exception becomes a toast of its message.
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
        // A banned or unapproved user is sent to the splash screen and the activity is closed
        // instead of reloading.
        if(userDto.isBanned() || !userDto.isApprove()){
            sessionManager.redirectToSplashScreen();
            getActivity().finish();
        }
        else {
            LoadData();
        }
    }



    void LoadData(){
        swipeRefreshLayout.setRefreshing(true);
        // Clearing and binding a fresh adapter empties the view while the request is in flight.
        proofDtoList.clear();
        mAdapterFree= new YesterdayAdapter(proofDtoList,mContext);

        recyclerViewFree.setHasFixedSize(true);
        recyclerViewFree.setAdapter(mAdapterFree);
        String url= Const.ListYesterdayUrl;
        try{
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected() && activeNetwork.isAvailable();

            // Only a toast; the request is still queued, and a failure then reaches the error
            // listener.
            if(!isConnected){
                Toast.makeText(mContext, "There is no active network connection!", Toast.LENGTH_LONG).show();
            }

            JSONObject params = new JSONObject();
            // Unlike the history tab, the body carries only the token, with no user or device
            // fields.
            params.put("token", Const.TOKEN);
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject mainObj = response.getJSONObject("ListYesterdayResult");
                            if (mainObj.getBoolean("Result"))
                            {
                                JSONArray jsonArray = mainObj.getJSONArray("Datas");
                                if(jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        // Title, Path and UserAppWebUrl are passed by position; a
                                        // missing key throws out of the loop, keeping the rows
                                        // already added.
                                        Yesterday eventDto = new Yesterday(
                                            obj.getString("Title"),
                                            obj.getString("Path"),
                                            obj.getString("UserAppWebUrl"));
                                        proofDtoList.add(eventDto);
                                    }
                                }
                            }
                            else
                            {
                                Toast.makeText(mContext, "Server is not responded. Please try again or let us know. We will fix it and make it faster." , Toast.LENGTH_LONG).show();
                            }
                            // Runs for both a true and a false Result, so the view always reflects
                            // the list's current contents.
                            mAdapterFree.notifyDataSetChanged();

                            // Replaces the empty-state text only when Message is non-empty;
                            // otherwise the text keeps its previous value, which after an earlier
                            // load with rows is the fixed text set in the else branch below.
                            String strMessage = mainObj.getString("Message");
                            if(strMessage != null && strMessage.length() > 0)
                            {
                                tvEmptyRecyclerTodayFree.setText(strMessage);
                            }


                            // No rows, from empty data or a false Result, shows the message text
                            // in place of the list.
                            if (proofDtoList.isEmpty()) {
                                tvEmptyRecyclerTodayFree.setVisibility(View.VISIBLE);
                                recyclerViewFree.setVisibility(View.GONE);
                            } else {
                                // The text is reset while being hidden, so a later empty load with
                                // an empty Message shows this fixed text.
                                tvEmptyRecyclerTodayFree.setText("DEAR FAMILY MEMBER.You can have a FULL TRUST ON US. Let us to decide for u and together lets WIN MORE...");
                                tvEmptyRecyclerTodayFree.setVisibility(View.GONE);
                                recyclerViewFree.setVisibility(View.VISIBLE);

                            }

                            swipeRefreshLayout.setRefreshing(false);
                            recyclerViewFree.setNestedScrollingEnabled(false);
                        }
                        catch (JSONException e) {
                            // A malformed response keeps any rows added before the error, reports
                            // it and stops the spinner without changing visibility.
                            Toast.makeText(mContext, "Server is not responded. Please try again or let us know. We will fix it and make it faster.", Toast.LENGTH_LONG).show();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures only stop the spinner; the list was cleared in LoadData, and the
                    // visibility set by the previous response stays as it was.
                    swipeRefreshLayout.setRefreshing(false);
                }
            });

            VolleySingleton.getInstance(mContext).addToRequestQueue(req);
        }
        catch (Exception e) {
            // Catches failures while building or queuing the request, such as a JSONException from
            // params.put.
            Toast.makeText(mContext, "There is a connection problem.Please try again.", Toast.LENGTH_LONG).show();
        }

    }

}
