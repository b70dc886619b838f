// Stand-in for the Play Store's record of purchases; test hook only, app code must not call it.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class PlayStoreStandIn {
    static final List<Purchase> purchases = new ArrayList<>();

    private PlayStoreStandIn() {
    }

    // Records an acknowledged, PURCHASED purchase of sku.
    public static void recordPurchase(String sku) {
        purchases.add(new Purchase(sku, "token-" + sku, Purchase.PurchaseState.PURCHASED, true));
    }

    public static void reset() {
        purchases.clear();
    }
}
