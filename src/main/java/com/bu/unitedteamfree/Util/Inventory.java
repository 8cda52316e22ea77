package com.bu.unitedteamfree.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * The subscriptions the user owns, by SKU, as the last inventory query found them.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
