package com.bu.unitedteamfree;

import android.os.Bundle;

import java.util.ArrayList;

import stubs.PlayBillingStandIn;

/**
 * Test code alone: the Google Play billing stand-in made to answer as for a user who owns the
 * given subscriptions, each with the signature the test gives. It counts the purchase queries.
 */
class PaidBilling extends PlayBillingStandIn {
    private final ArrayList<String> skus = new ArrayList<>();
    private final ArrayList<String> purchases = new ArrayList<>();
    private final ArrayList<String> signatures = new ArrayList<>();
    volatile int purchaseQueries;

    PaidBilling() throws Exception {
        super(AppHost.application());
    }

    PaidBilling own(String sku, String signature) {
        skus.add(sku);
        purchases.add(purchaseJson(sku));
        signatures.add(signature);
        return this;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        purchaseQueries++;
        Bundle bundle = super.getPurchases(apiVersion, packageName, type, continuationToken);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    /** Google Play's purchase JSON for a subscription to the SKU. */
    static String purchaseJson(String sku) {
        return "{\"orderId\":\"GPA.0001-" + sku + "\",\"packageName\":\"com.bu.unitedteamfree\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":1766000000000,\"purchaseState\":0,\"purchaseToken\":\"token-" + sku
                + "\",\"autoRenewing\":true}";
    }
}
