/*
 * Robolectric tests that launch the app through AppHost, reach each of the five pager tabs and
 * check what their lists, marquee strip and empty-state text show for the JSON the server
 * replacement answers with. Most tests read a first reply, then edit the shared data object and
 * call the tab's onRefresh, polling with waitFor until the views show the edit. Other tests stop
 * the server, clear the active network or change the token to drive the failure paths, and one
 * stores a banned user to check that every tab returns to the splash screen.
 */
package com.bu.unitedteamfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The tabs and their lists, against the server replacement.
 */
public class TabsTest extends AppHost {

    @Test
    public void launcherOpensTheMainScreenWithFiveReachableTabs() {
        Activity main = launch();
        assertTrue(main instanceof MainActivity);
        ViewPager pager = main.findViewById(R.id.pager);
        String[] titles = {"FREE", "PREMIUM", "HT/FT", "HISTORY", "YESTERDAY"};
        Class<?>[] tabs = {TabFree.class, TabPremium.class, TabHtft.class, TabHistory.class, TabYesterday.class};
        // Index i pairs a pager position with both its title and its fragment class, so reordering
        // the adapter's pages breaks both checks below.
        assertEquals(5, pager.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            Fragment tab = tab(main, i);
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
            assertTrue(tabs[i].isInstance(tab));
            // A resumed fragment with a view shows the tab was really created and attached, not
            // only counted by the adapter.
            assertTrue(tab.isResumed() && tab.getView() != null);
        }
    }

    @Test
    public void freeTabListsTheServersFreeTipsAndMarqueeAndReloads() throws Exception {
        TabFree free = (TabFree) tab(launch(), 0);
        final View root = free.getView();
        final RecyclerView list = root.findViewById(R.id.recycler_viewFree);
        waitFor(() -> list.getChildCount() == 2);
        // texts joins the text of the row's views, so this checks both the field order and the
        // formatting of the first tip.
        assertEquals("Friday 21:00 | Premier League | Arsenal - Chelsea | Over 2.5 | 1.85", texts(list.getChildAt(0)));
        assertEquals(View.VISIBLE, root.findViewById(R.id.llMarquee).getVisibility());
        assertEquals("Free tips are updated every morning. Good luck!", text(root, R.id.tvAppMarquee));

        data.put("matches", new JSONArray());
        // Removing the marquee under key 1 is what the GONE check below depends on, so an empty
        // marquee text must hide the whole strip.
        data.getJSONObject("marquees").remove("1");
        free.onRefresh();
        // With no matches the child count stays at zero, so the empty message becoming visible is
        // the sign that the reload finished.
        waitFor(() -> root.findViewById(R.id.tvEmptyRecyclerTodayFree).getVisibility() == View.VISIBLE);
        assertEquals("No free tips for today yet. Pull down to check again.", text(root, R.id.tvEmptyRecyclerTodayFree));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.llMarquee).getVisibility());
    }

    @Test
    public void historyListsDecidedTipsAsWonOrLostAndReloads() throws Exception {
        TabHistory history = (TabHistory) tab(launch(), 3);
        final View root = history.getView();
        final RecyclerView list = root.findViewById(R.id.recycler_viewFree);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Thursday 16:00 | Premier League | Everton - Fulham | Under 2.5 | 1.75 | 1-0 | WON", texts(list.getChildAt(0)));
        assertTrue(texts(list.getChildAt(1)).endsWith("Ajax - Utrecht | Over 3.5 | 2.30 | 2-1 | LOST"));
        assertEquals("Last week: 9 of 12 tips won.", text(root, R.id.tvAppMarquee));

        // The server lists in history only matches whose TheBet is not null, so deciding this
        // match adds a third row to the two shown before.
        data.getJSONArray("matches").getJSONObject(0).put("Score", "2-0").put("TheBet", true);
        history.onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void yesterdayListsEntriesOpensTheirPageAndShowsTheMessageWhenEmpty() throws Exception {
        TabYesterday yesterday = (TabYesterday) tab(launch(), 4);
        final View root = yesterday.getView();
        final RecyclerView list = root.findViewById(R.id.recycler_viewFree);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Thursday: 3 of 4 tips won", texts(list.getChildAt(0)));

        // The click must start an ACTION_VIEW intent for the entry's results page rather than a
        // screen inside the app.
        list.getChildAt(0).performClick();
        Intent page = shadowOf(application()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://127.0.0.1:8089/web/results/thursday", page.getDataString());

        data.put("yesterday", new JSONArray());
        yesterday.onRefresh();
        waitFor(() -> root.findViewById(R.id.tvEmptyRecyclerTodayFree).getVisibility() == View.VISIBLE);
        assertEquals("Yesterday's results are not ready yet.", text(root, R.id.tvEmptyRecyclerTodayFree));
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void pullingDownAsABannedUserGoesToTheSplashScreenOnEveryTab() {
        // The server is stopped, so the redirect below has to happen without any reply from it.
        stopServer();
        bindBilling(null);
        storeUser(1, true, true, "1");
        for (int i = 0; i < 5; i++) {
            // A new activity is built for each tab because the previous one is already finishing
            // after its redirect.
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            SwipeRefreshLayout.OnRefreshListener tab = (SwipeRefreshLayout.OnRefreshListener) tab(main, i);
            // Clearing the started activities makes getNextStartedActivity return the one this
            // tab's refresh started, not one from an earlier pass.
            shadowOf(application()).clearNextStartedActivities();
            tab.onRefresh();
            Intent next = shadowOf(application()).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void withoutServerOrNetworkTheTabsWarnAndStopTheirSpinners() throws Exception {
        stopServer();
        Activity main = launch();
        for (int position : new int[]{0, 3, 4}) {
            final SwipeRefreshLayout spinner = tab(main, position).getView().findViewById(R.id.swipe_refresh_layout);
            // Each spinner must stop even though its load failed.
            waitFor(() -> !spinner.isRefreshing());
        }
        waitFor(() -> "there is no internet connection".equals(ShadowToast.getTextOfLatestToast()));

        ConnectivityManager connectivity = (ConnectivityManager) application().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the check before any request fails, which gives a different toast
        // from the unreachable server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((TabFree) tab(main, 0)).onRefresh();
        // No waitFor here: this toast is shown synchronously inside onRefresh.
        assertEquals("There is no active network connection!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReplyRefusedForItsTokenListsNothing() throws Exception {
        // The server compares each request's token with this value, so every reply becomes Result
        // false with the message "Invalid token.", which the tab shows in place of its list.
        data.put("token", "another-token");
        final View root = tab(launch(), 0).getView();
        waitFor(() -> root.findViewById(R.id.tvEmptyRecyclerTodayFree).getVisibility() == View.VISIBLE);
        assertEquals("Invalid token.", text(root, R.id.tvEmptyRecyclerTodayFree));
        assertEquals(0, ((RecyclerView) root.findViewById(R.id.recycler_viewFree)).getAdapter().getItemCount());
        assertTrue(ShadowToast.showedToast("Server is not responded. Please try again or let us know. We will fix it and make it faster."));
    }
}
