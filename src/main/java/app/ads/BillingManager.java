/*
 * Connects to Google Play Billing for one in-app product, PRODUCT_ID, keeps the purchased flag in
 * PurchaseStore and reports results through BillingListener. The constructor starts the
 * connection. After a successful setup, onBillingReady clears the stored flag and notifies the
 * listener, then queries owned purchases, and querySkuDetails fetches the product's details. Owned
 * or newly bought items of the product in PURCHASED state are acknowledged when needed and then
 * reported through onPurchased. endConnection drops the listener and the client, after which each
 * method that checks isClientMissing returns without acting.
 */
package app.ads;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * The only SKU this class queries, and the one purchases are matched against with an exact
     * equals.
     */
    private static final String PRODUCT_ID = "com.garvatra.gps.navigation.live";

    /**
     * May be null: endConnection sets it to null, and each callback checks it before use.
     */
    private BillingListener listener;
    private BillingClient billingClient;
    private final PurchaseStore purchaseStore;
    private final AppCompatActivity activity;

    /**
     * onSkuDetailsLoaded receives a map keyed by SKU, onPurchased receives each matching purchased
     * item once it is acknowledged, and onPurchaseReset fires when a successful connection clears
     * the stored flag.
     */
    public interface BillingListener {
        void onSkuDetailsLoaded(Map<String, SkuDetails> detailsMap);

        void onPurchased(Purchase purchase);

        void onPurchaseReset();
    }

    public BillingManager(AppCompatActivity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        purchaseStore = PurchaseStore.getInstance(activity);

        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        // Pending purchases are enabled on the builder; pending items are not in PURCHASED state,
        // so the loops below skip them.
        builder.enablePendingPurchases();
        builder.setListener(this);
        billingClient = builder.build();
        if (!billingClient.isReady()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // A non-OK setup result does nothing, so the stored flag keeps its previous
                    // value and no queries run.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        onBillingReady();
                        querySkuDetails();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only PURCHASED items matching PRODUCT_ID are handled. If isAcknowledged() is true the item goes
        // straight to onPurchased. Otherwise it goes to acknowledgePurchase, which reports only
        // after an OK response.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (purchase.getSku().equals(PRODUCT_ID)) {
                        if (purchase.isAcknowledged()) {
                            if (listener != null)
                                listener.onPurchased(purchase);
                        } else {
                            acknowledgePurchase(purchase);
                        }
                    }
                }
            }
        }

    }

    /**
     * The params are built before the client check, but nothing is sent or reported once
     * endConnection has run. A non-OK acknowledgement response produces no callback.
     */
    public void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        AcknowledgePurchaseParams acknowledgePurchaseParams = builder.build();
        if (isClientMissing()) return;
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (listener != null)
                        listener.onPurchased(purchase);
                }
            }
        });
    }

    /**
     * The reset comes first, so a flag left true from an earlier run is cleared and only a
     * purchase found by queryPurchases sets it again. Between the reset and that result,
     * isPurchased() returns false.
     */
    public void onBillingReady() {
        resetPurchaseState();
        queryPurchases();
    }

    public boolean isClientMissing() {
        return billingClient == null;
    }

    /**
     * True only while a client exists and reports itself ready.
     */
    public boolean isConnected() {
        if (isClientMissing()) return false;
        return billingClient.isReady();
    }

    /**
     * The outcome arrives asynchronously in onPurchasesUpdated, because this object is registered
     * as the client's purchases listener.
     */
    public void launchPurchaseFlow(SkuDetails skuDetails) {
        if (isClientMissing()) return;
        BillingClient mbillingClient = billingClient;
        AppCompatActivity mactivity = activity;
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(skuDetails);
        mbillingClient.launchBillingFlow(mactivity, builder.build());
    }

    /**
     * The history response only acts as a trigger. On OK the code inspects the list from
     * billingClient.queryPurchases(INAPP), not purchaseHistoryRecordList.
     */
    private void queryPurchases() {
        if (isClientMissing()) return;
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The client may have been ended while the history request was in flight, so
                    // it is checked again before use.
                    if (isClientMissing()) return;
                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    if (purchasesResult.getBillingResult().getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        List<Purchase> purchases = purchasesResult.getPurchasesList();
                        if (purchases != null && purchases.size() > 0) {
                            for (Purchase purchase : purchases) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    if (purchase.getSku().equals(PRODUCT_ID)) {
                                        if (purchase.isAcknowledged()) {
                                            // The flag is stored before the listener runs, so
                                            // onPurchased already sees isPurchased() as true; the
                                            // acknowledge branch below does not write the flag.
                                            purchaseStore.setPurchased(true);
                                            if (listener != null)
                                                listener.onPurchased(purchase);
                                        } else {
                                            acknowledgePurchase(purchase);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Results are keyed by getSku() of each SkuDetails, and null entries are skipped. A failed or empty
     * response produces no callback.
     */
    public void querySkuDetails() {
        if (isClientMissing()) return;
        // The list holds only PRODUCT_ID, so the map passed to the listener has at most one entry.
        List<String> skuList = new ArrayList<>();
        skuList.add(PRODUCT_ID);
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
                    Map<String, SkuDetails> skudetailsData = new HashMap<>();
                    for (SkuDetails skuDetails : skuDetailsList) {
                        if (skuDetails != null) skudetailsData.put(skuDetails.getSku(), skuDetails);
                    }
                    if (listener != null) listener.onSkuDetailsLoaded(skudetailsData);
                }
            }
        });
    }


    /**
     * Writes false and notifies the listener; only onBillingReady calls it.
     */
    private void resetPurchaseState() {
        purchaseStore.setPurchased(false);
        if (listener != null) listener.onPurchaseReset();
    }


    /**
     * The listener is cleared first, so callbacks that arrive later reach no caller; nulling the
     * client makes isClientMissing true, so later calls return early. A second call returns at the
     * first check.
     */
    public void endConnection() {
        if (isClientMissing()) return;
        listener = null;
        if (billingClient.isReady())
            billingClient.endConnection();
        billingClient = null;
    }
}
