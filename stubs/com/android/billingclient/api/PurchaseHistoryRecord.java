// Stand-in for a Play Billing purchase history record; the stand-in's history is always empty.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
}
