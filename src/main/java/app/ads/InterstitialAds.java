package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import app.route.data.AppUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.garvatra.gps.navigation.live.maps.routemap.direction.AppClass;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;

/**
 * InterstitialAds utility for managing Admob Interstitial Ads, rotating through several ad unit ids.
 */
public class InterstitialAds {
    private static InterstitialAds instance;
    private InterstitialAd interstitialAd;
    /**
     * This is the index into adUnitIds for the next new interstitial. After the sixth load it is
     * 6, and the next load resets it to 0.
     */
    private int adIndex = 0;
    /**
     * Uses the same preferences file as PurchaseStore, so a counter key passed to
     * showInterstitialEvery must differ from "isAppPurchased".
     */
    private SharedPreferences mPrefs = AppClass.getInstance().getSharedPreferences(AppClass.getInstance().getString(R.string.app_name), Context.MODE_PRIVATE);

    private int[] adUnitIds = {
            R.string.interstitial_id,
            R.string.interstitial_id1,
            R.string.interstitial_id2,
            R.string.interstitial_id3,
            R.string.interstitial_id4,
            R.string.interstitial_id5

    };

    private InterstitialAds() {
        // Private constructor for singleton pattern.
    }

    public static InterstitialAds getInstance() {
        if (instance == null) {
            instance = new InterstitialAds();
        }
        return instance;
    }

    public interface AdClosedListener {
        void onAdClosed();
    }

    private int getSavedCount(String key) {
        return mPrefs.getInt(key, 0);
    }

    /**
     * With no interstitial yet, this creates one and returns it while it is still loading. An
     * existing one for which both isLoaded() and isLoading() are false gets a new request. Callers still check
     * isLoaded() before showing.
     */
    private InterstitialAd getOrLoadInterstitial(Context context) {
        if (interstitialAd == null) {
            if (context != null) {
                return loadInterstitial(context);
            }
        } else {
            if (!interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
                requestInterstitial();
            }
        }
        return interstitialAd;
    }


    public void preloadInterstitial(Context context) {
        if (context != null && !AppUtils.adsDisabled && interstitialAd == null) {
            loadInterstitial(context);
        }
    }

    private InterstitialAd loadInterstitial(Context context) {
        try {
            if (!AppUtils.adsDisabled) {
                interstitialAd = new InterstitialAd(context);
                // Each new interstitial uses the next ad unit id, wrapping around at the end.
                if (adIndex == adUnitIds.length) adIndex = 0;
                interstitialAd.setAdUnitId(context.getString(adUnitIds[adIndex]));
                interstitialAd.loadAd(new AdRequest.Builder().build());
                adIndex++;
            }
        } catch (Exception exception) {
        }

        return interstitialAd;
    }

    private void requestInterstitial() {
        try {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        } catch (Exception exception) {
        }
    }


    private void saveCount(String key, int count) {
        mPrefs.edit().putInt(key, count).apply();
    }


    public void showInterstitial(AdClosedListener listener) {
        if (AppUtils.adsDisabled) {
            listener.onAdClosed();
            return;
        }

        InterstitialAd interstitialAds = getOrLoadInterstitial(AppClass.getInstance());
        // The listener is called exactly once: right away when nothing can be shown, or from onAdClosed()
        // after showing, which also starts the next interstitial.
        if (interstitialAds != null && interstitialAds.isLoaded()) {
            interstitialAds.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    listener.onAdClosed();
                    loadInterstitial(AppClass.getInstance());
                }
            });
            interstitialAds.show();
            return;
        }
        listener.onAdClosed();
    }


    /**
     * With value 3 and a new key, the fourth call shows an ad and later calls show every third
     * time, because the count resets to 1, not 0. If the ad is not ready, the count stays at value
     * so the next call tries again. A value of 0 matches only the first call, and a negative value
     * never matches.
     */
    public void showInterstitialEvery(AdClosedListener listener, String adName, long value) {
        if (AppUtils.adsDisabled) {
            listener.onAdClosed();
            return;
        }

        // The ad is shown only when the stored counter for this key reaches the given value.
        if (getSavedCount(adName) == value) {
            InterstitialAd interstitialAds = getOrLoadInterstitial(AppClass.getInstance());
            if (interstitialAds != null && interstitialAds.isLoaded()) {
                saveCount(adName, 1);
                interstitialAds.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        listener.onAdClosed();
                        loadInterstitial(AppClass.getInstance());
                    }
                });
                interstitialAds.show();
                return;
            }
            listener.onAdClosed();
            return;
        }

        saveCount(adName, getSavedCount(adName) + 1);
        listener.onAdClosed();
    }



}
