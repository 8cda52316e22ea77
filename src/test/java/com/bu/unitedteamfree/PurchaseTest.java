/*
 * Drives the premium (tab 1) and HT/FT (tab 2) tabs from the launcher, against the server
 * replacement and a bound Google Play billing service, and checks the orders the server receives.
 * A purchase is started by tapping the month button until Google Play's screen is requested. It is
 * then finished either by feeding the activity a result or by calling the tab's purchase listener
 * directly. Orders are read from the server data this test holds. The last test uses IabHelper
 * alone, with generated RSA keys, to show which signatures pass.
 */
package com.bu.unitedteamfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;

import com.bu.unitedteamfree.Util.IabHelper;
import com.bu.unitedteamfree.Util.IabResult;
import com.bu.unitedteamfree.Util.Inventory;
import com.bu.unitedteamfree.Util.Purchase;
import com.bu.unitedteamfree.data.EInAppType;
import com.bu.unitedteamfree.data.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * The premium and HT/FT tabs, for users who have not subscribed and for those who
 * have, their purchases through Google Play, and the signature check those rest on.
 */
public class PurchaseTest extends AppHost {
    private final SessionManager session = new SessionManager(application());

    @Test
    public void premiumShowsThePurchasePanelAndMarqueeToAnUnsubscribedUser() throws Exception {
        // The default billing service owns nothing, so the tab shows the marquee and the free
        // panel with its buttons, not the subscriber panel.
        final View premium = tab(launch(), 1).getView();
        waitFor(() -> premium.findViewById(R.id.llMarquee).getVisibility() == View.VISIBLE);
        assertEquals("Premium tips: four picks a day.", text(premium, R.id.tvAppMarquee));
        assertEquals(View.VISIBLE, premium.findViewById(R.id.llFree).getVisibility());
        assertEquals(View.GONE, premium.findViewById(R.id.llPro).getVisibility());
        assertTrue(text(premium, R.id.btnMonth).startsWith("MONTHLY"));
        assertTrue(text(premium, R.id.btnYear).startsWith("YEARLY"));
    }

    @Test
    public void premiumListsTheServersPremiumTipsToASubscriber() throws Exception {
        // With a premium order at the server for this device, the tab hides the purchase panel and
        // lists the server's two premium tips. Each row's texts are joined by " | ".
        addSubscriber(EInAppType.T_PREMIUM_SMART_MONTH.getValue());
        final View premium = tab(launch(), 1).getView();
        final RecyclerView list = premium.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Friday 20:45 | Serie A | Roma - Lazio | BTTS Yes | 1.95", texts(list.getChildAt(0)));
        assertEquals(View.GONE, premium.findViewById(R.id.llFree).getVisibility());
        assertEquals(View.VISIBLE, premium.findViewById(R.id.llPro).getVisibility());
    }

    @Test
    public void premiumPurchaseGoesThroughPlayAndOnlyAPassingOneIsOrdered() throws Exception {
        // Owns nothing but counts purchase queries, which the end of this test reads.
        final PaidBilling billing = new PaidBilling();
        bindBilling(billing);
        Activity main = launch();
        TabPremium premium = (TabPremium) tab(main, 1);
        // The order carries the stored price and user id, so both must be stored before the tap.
        waitFor(() -> session.isPriceSet() && session.getUserDetails().getId() == 3);
        // Request code 2 belongs to the premium tab.
        startPurchase(main, premium.getView(), 2);

        // A cancelled result leads to no success screen and no order, and a new purchase can still
        // be started.
        shadowOf(main).callOnActivityResult(2, Activity.RESULT_CANCELED, null);
        assertNoSuccessNorOrder();
        startPurchase(main, premium.getView(), 2);

        // Calls the listener directly with a success and a purchase, skipping the signature check,
        // to show what a passing purchase leads to: the success screen and exactly one order.
        premium.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"),
                new Purchase(PaidBilling.purchaseJson("premium_monthly")));
        assertEquals(SuccessActivity.class.getName(), shadowOf(application()).getNextStartedActivity().getComponent().getClassName());
        JSONObject order = awaitOrder();
        assertEquals(EInAppType.T_PREMIUM_SMART_MONTH.getValue(), order.getInt("userAppId"));
        assertEquals("premium_monthly", order.getString("productId"));
        // The price is the monthly one the store check stored, the same one the button shows.
        assertEquals("€9.99", order.getString("price"));
        assertEquals(3, order.getInt("UserId"));

        // A PURCHASES_UPDATED broadcast makes the app query its purchases again, which shows as
        // the query count rising.
        final int queries = billing.purchaseQueries;
        application().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        waitFor(() -> billing.purchaseQueries > queries);
    }

    @Test
    public void htftSellsItsSubscriptionsAndListsItsTipsToTheBuyer() throws Exception {
        Activity main = launch();
        TabHtft htft = (TabHtft) tab(main, 2);
        final View root = htft.getView();
        waitFor(() -> root.findViewById(R.id.llMarquee).getVisibility() == View.VISIBLE && session.getUserDetails().getId() == 3);
        assertEquals("HT/FT tips: half time and full time results.", text(root, R.id.tvAppMarquee));
        assertEquals(View.VISIBLE, root.findViewById(R.id.llFree).getVisibility());
        // The HT/FT tab uses request code 3.
        startPurchase(main, root, 3);

        htft.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"),
                new Purchase(PaidBilling.purchaseJson("htft_monthly")));
        assertEquals(SuccessActivity.class.getName(), shadowOf(application()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(EInAppType.T_HTFT_SMART_MONTH.getValue(), awaitOrder().getInt("userAppId"));

        // A later launch's account check merges the server's new order, so the stored ids gain the
        // HT/FT kind and the tab lists its one tip.
        Activity later = launch();
        waitFor(() -> session.getUserDetails().isAppIdPurchased(EInAppType.T_HTFT_SMART_MONTH));
        final RecyclerView list = tab(later, 2).getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Friday 21:00 | Ligue 1 | Lyon - Nice | 1/1 | 3.40", texts(list.getChildAt(0)));
    }

    @Test
    public void thePlaceholderKeyRefusesAPaidPurchase() throws Exception {
        // The owned purchase carries a signature the app does not accept. The subscriber flag
        // stays false, and a RESULT_OK with the same signature leads to no success screen and no
        // order. The purchase can then be started again.
        bindBilling(new PaidBilling().own("premium_monthly", "c2lnbmVk"));
        Activity main = launch();
        TabPremium premium = (TabPremium) tab(main, 1);
        waitFor(() -> session.getUserDetails().getId() == 3);
        startPurchase(main, premium.getView(), 2);
        assertFalse(premium.mSubscribedToDelaroy);

        shadowOf(main).callOnActivityResult(2, Activity.RESULT_OK, purchaseResult("premium_monthly", "c2lnbmVk"));
        assertNoSuccessNorOrder();
        startPurchase(main, premium.getView(), 2);
    }

    @Test
    public void onlyPurchasesSignedWithTheAppsKeyCount() throws Exception {
        // Two generated key pairs. The helper gets the public half of appKey, Base64 without line
        // breaks, and otherKey signs the purchases it must reject.
        KeyPair appKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        PrivateKey otherKey = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
        bindBilling(new PaidBilling()
                .own("premium_monthly", sign(appKey.getPrivate(), PaidBilling.purchaseJson("premium_monthly")))
                .own("htft_monthly", sign(otherKey, PaidBilling.purchaseJson("htft_monthly"))));
        final IabHelper helper = new IabHelper(application(), Base64.encodeToString(appKey.getPublic().getEncoded(), Base64.NO_WRAP));
        final IabResult[] setup = new IabResult[1];
        final Inventory[] inventory = new Inventory[1];
        helper.startSetup(result -> setup[0] = result);
        waitFor(() -> setup[0] != null);
        helper.queryInventoryAsync((result, inv) -> inventory[0] = inv);
        waitFor(() -> inventory[0] != null);
        // The inventory keeps only the purchase signed with the app's key.
        assertNotNull(inventory[0].getPurchase("premium_monthly"));
        assertNull(inventory[0].getPurchase("htft_monthly"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Purchase[] bought = new Purchase[1];
        final IabResult[] outcome = new IabResult[1];
        IabHelper.OnIabPurchaseFinishedListener listener = (result, purchase) -> {
            outcome[0] = result;
            bought[0] = purchase;
        };
        String json = PaidBilling.purchaseJson("premium_yearly");
        helper.launchPurchaseFlow(activity, "premium_yearly", "subs", null, 2, listener, "");
        // A result signed with the other key is still handled, because its request code matches,
        // but it ends in failure with no purchase.
        assertTrue(helper.handleActivityResult(2, Activity.RESULT_OK, purchaseResult("premium_yearly", sign(otherKey, json))));
        assertTrue(outcome[0].isFailure());
        assertNull(bought[0]);

        helper.launchPurchaseFlow(activity, "premium_yearly", "subs", null, 2, listener, "");
        // A result with another request code is not handled and leaves the flow waiting, so the
        // matching result that follows succeeds.
        assertFalse(helper.handleActivityResult(3, Activity.RESULT_OK, purchaseResult("premium_yearly", sign(appKey.getPrivate(), json))));
        assertTrue(helper.handleActivityResult(2, Activity.RESULT_OK, purchaseResult("premium_yearly", sign(appKey.getPrivate(), json))));
        assertTrue(outcome[0].isSuccess());
        assertEquals("premium_yearly", bought[0].getSku());
    }

    /** Taps the month button until Google Play's purchase screen is started anew, for result. */
    private static void startPurchase(final Activity main, View tab, int requestCode) throws Exception {
        // The tap is repeated inside waitFor because the button may start nothing until billing
        // setup and prices are ready. A new request is told apart from the last one by identity.
        final View month = tab.findViewById(R.id.btnMonth);
        final Object before = shadowOf(main).getLastIntentSenderRequest();
        waitFor(() -> {
            month.performClick();
            return shadowOf(main).getLastIntentSenderRequest() != before;
        });
        assertEquals(requestCode, shadowOf(main).getLastIntentSenderRequest().requestCode);
        // Clears started activities so later checks see only what follows the purchase.
        shadowOf(application()).clearNextStartedActivities();
    }

    private static Intent purchaseResult(String sku, String signature) {
        // Builds the result Google Play returns: response code 0 for success, the purchase JSON
        // and its signature.
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", PaidBilling.purchaseJson(sku))
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    private static String sign(PrivateKey key, String data) throws Exception {
        // SHA1withRSA over the JSON's bytes, then Base64 without line breaks, is the signature
        // form Google Play's in-app billing sends and the helper verifies.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(data.getBytes());
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    private JSONObject awaitOrder() throws Exception {
        final JSONArray orders = data.getJSONArray("orders");
        // Waits for exactly one order; a second order would make this time out.
        waitFor(() -> orders.length() == 1);
        return orders.getJSONObject(0);
    }

    /** After any reply in flight has arrived, no success screen was opened and no order saved. */
    private void assertNoSuccessNorOrder() throws Exception {
        // Six rounds of idling and sleeping, about 300 ms in all, give a reply already in flight
        // time to arrive before the checks.
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNull(shadowOf(application()).getNextStartedActivity());
        assertEquals(0, data.getJSONArray("orders").length());
    }
}
