/*
 * Tests the account check with the server replacement and the store check with the bound Google
 * Play billing service. Each test runs against a fresh copy of the server data and the stored
 * session of the Robolectric application. The tests launch the app from its launcher, then run the
 * main looper until the stored user, the stored prices or the server data show the outcome. This
 * waiting is needed because network replies arrive on other threads.
 */
package com.bu.unitedteamfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.bu.unitedteamfree.data.EInAppType;
import com.bu.unitedteamfree.data.SessionManager;
import com.bu.unitedteamfree.data.UserDto;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.PlayBillingStandIn;

/**
 * TabFree's account check with the server and its store check with Google Play,
 * and the stored user and prices they rest on.
 */
public class AccountTest extends AppHost {
    /**
     * Reads the same shared session the app writes, so each call below sees what the app had
     * stored by then.
     */
    private final SessionManager session = new SessionManager(application());

    @Test
    public void accountCheckRegistersTheDeviceAndStoresTheUserItReturns() throws Exception {
        // The check adds this device to the server data as the third user, at index 2 with id 3,
        // and the stored user takes that id.
        launch();
        waitFor(() -> session.getUserDetails().getId() == 3);
        JSONObject registered = data.getJSONArray("users").getJSONObject(2);
        assertEquals(DEVICE_ID, registered.getString("DeviceId"));
        assertEquals(3, registered.getInt("UserId"));
        assertTrue(session.getUserDetails().isApprove());
    }

    @Test
    public void bannedOrUnapprovedUsersGetTheToastAndStayOnTheSplashScreen() throws Exception {
        // Each case gives a device id, the message expected for it, and the full text the splash
        // screen then shows; the toast and the splash add the same contact sentence.
        String[][] cases = {
                {"banned-device", "Your account has been banned.", "Your account has been banned. Please contact us here : support@mail.example"},
                {"waiting-device", "Your account has not been approved yet.", "Your account has not been approved yet. Please contact us here : support@mail.example"}
        };
        for (String[] c : cases) {
            // An approved user is stored before each case so both cases start from the same
            // session. The device id is then switched so the server answers for that device.
            storeUser(0, true, false, "1");
            Settings.Secure.putString(application().getContentResolver(), Settings.Secure.ANDROID_ID, c[0]);
            final Activity main = launch();
            // The main screen finishes itself once the check answers, and the activity it leaves
            // started is the splash screen.
            waitFor(main::isFinishing);
            assertEquals(c[1] + " Please contact us here : support@mail.example", ShadowToast.getTextOfLatestToast());
            Intent splashIntent = shadowOf(application()).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());

            // The splash built from that intent shows the message and goes no further: it does not
            // finish and starts no activity.
            Activity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
            assertEquals(c[2], ((TextView) splash.findViewById(R.id.tvSplashMessage)).getText().toString());
            assertFalse(splash.isFinishing());
            assertNull(shadowOf(application()).getNextStartedActivity());
        }
    }

    @Test
    public void storeCheckStoresTheSixteenPricesAndTheButtonsShowThem() throws Exception {
        launch();
        // isPriceSet turns true only once all sixteen prices are stored.
        waitFor(session::isPriceSet);
        assertEquals("€14.99", session.getPriceUserAppId("vip_monthly"));
        assertEquals("€99.99", session.getPriceUserAppId("correctscore_yearly"));

        // A second launch comes after the prices are stored, so its premium tab (1) and HT/FT tab
        // (2) are built with them. Each button joins a label and a price, as in "MONTHLY €9.99".
        Activity later = launch();
        View premium = tab(later, 1).getView();
        assertEquals("MONTHLY €9.99", text(premium, R.id.btnMonth));
        assertEquals("3 MONTH €26.99", text(premium, R.id.btnThreeMonth));
        assertEquals("6 MONTH €47.99", text(premium, R.id.btnSixMonth));
        assertEquals("YEARLY €84.99", text(premium, R.id.btnYear));
        assertEquals("YEARLY €64.99", text(tab(later, 2).getView(), R.id.btnYear));
    }

    @Test
    public void pricesCountAsSetOnlyWhenAllSixteenCame() throws Exception {
        // The billing service drops htft_yearly from the list of SKUs it is asked about, so only
        // fifteen prices come back.
        bindBilling(new PlayBillingStandIn(application()) {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                skusBundle.getStringArrayList("ITEM_ID_LIST").remove("htft_yearly");
                return super.getSkuDetails(apiVersion, packageName, type, skusBundle);
            }
        });
        launch();
        // Waits for another HT/FT price to arrive. By then the dropped one is stored as empty, and
        // the set as a whole does not count as set.
        waitFor(() -> !session.getPriceUserAppId("htft_six_monthly").isEmpty());
        assertEquals("", session.getPriceUserAppId("htft_yearly"));
        assertFalse(session.isPriceSet());
    }

    @Test
    public void storedUserStartsFreeApprovedAndHoldsTheKindsOfItsIds() {
        // Before any launch, the stored user has id 0, is approved, is not banned and holds only
        // the free kind, which isAnyPurchased does not count.
        UserDto fresh = session.getUserDetails();
        assertEquals(0, fresh.getId());
        assertTrue(fresh.isApprove());
        assertFalse(fresh.isBanned());
        assertTrue(fresh.isAppIdPurchased(EInAppType.T_FREE));
        assertFalse(fresh.isAnyPurchased());

        // These ids hold the correct-score six month kind but not the premium month kind. Holding
        // a non-free kind makes isAnyPurchased true.
        storeUser(7, true, false, "1,16");
        UserDto paying = session.getUserDetails();
        assertTrue(paying.isAppIdPurchased(EInAppType.T_CORRECTSCORE_SMART_SIX_MONTH));
        assertFalse(paying.isAppIdPurchased(EInAppType.T_PREMIUM_SMART_MONTH));
        assertTrue(paying.isAnyPurchased());
    }

    @Test
    public void accountCheckMergesGooglesSubscriptionsWithTheServersOrders() throws Exception {
        // Google Play reports premium_monthly owned, and the server holds an HT/FT order for user
        // 3. storeUser then resets the stored ids to "1". After the check, the HT/FT kind can come
        // only from the server's order and the premium kind only from Google's list, while VIP
        // comes from neither.
        bindBilling(new PaidBilling().own("premium_monthly", "c2lnbmVk"));
        addSubscriber(EInAppType.T_HTFT_SMART_MONTH.getValue());
        storeUser(3, true, false, "1");
        launch();
        waitFor(() -> session.getUserDetails().isAppIdPurchased(EInAppType.T_HTFT_SMART_MONTH));
        assertTrue(session.getUserDetails().isAppIdPurchased(EInAppType.T_PREMIUM_SMART_MONTH));
        assertFalse(session.getUserDetails().isAppIdPurchased(EInAppType.T_VIP_SMART_MONTH));
    }
}
