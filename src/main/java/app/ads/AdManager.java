/*
 * Shows banner and native ads in views supplied by an Activity, and hides those views or their
 * placeholders when PurchaseStore reports the app as purchased or when a load fails. Banners come
 * from loadBannerAd (fixed medium rectangle) or loadAdaptiveBanner (screen width), and both store
 * their AdView in one shared field that pauseBanner, resumeBanner and destroyAds act on. The three
 * showNativeAd methods parse the network list from AdConfig.adSequence and pass it, with index 0,
 * to their own loader. Each loader keeps its ad in its own field, so three native slots can
 * coexist on one screen, and it destroys the ad it replaces.
 */
package app.ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.route.data.AppUtils;

import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;

import java.lang.ref.WeakReference;

public class AdManager {
    /**
     * Exact, case-sensitive value an entry of the network list must equal to take the AdMob
     * branch; any other entry goes to the default branch.
     */
    private static final String ADMOB = "admob";

    /**
     * Held weakly so this manager does not keep a finished Activity alive; each use reads it
     * again, and the native loaders check it for null before building a request.
     */
    private final WeakReference<Activity> activityRef;
    private final PurchaseStore purchaseStore;
    /**
     * Most recent banner from either banner method; a later call replaces the reference, and
     * pauseBanner, resumeBanner and destroyAds act only on the one held here.
     */
    private AdView bannerAd;
    /**
     * One field per native slot, each written only by its own loader's success callback:
     * nativeAdOne by loadNativeAd, nativeAdTwo by loadNativeAdTwo, nativeAdThree by
     * loadNativeAdThree.
     */
    private UnifiedNativeAd nativeAdOne, nativeAdTwo, nativeAdThree;
    /**
     * Taken from the Activity at construction and used to inflate the native ad layouts.
     */
    private final LayoutInflater inflater;

    public AdManager(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.purchaseStore = PurchaseStore.getInstance(activity);
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Destroys the banner and then the three native ads in that order; all four calls share one
     * try block, so an exception from one skips the ones after it.
     */
    public void destroyAds() {
        try {
            if (bannerAd != null) {
                bannerAd.destroy();
            }
            if (nativeAdOne != null) {
                nativeAdOne.destroy();
            }
            if (nativeAdTwo != null) {
                nativeAdTwo.destroy();
            }
            if (nativeAdThree != null) {
                nativeAdThree.destroy();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Converts the screen width from pixels to density-independent units, which the adaptive
     * banner API takes. Example: 1080 px at density 2.75 gives 392.7, the int cast truncates it to
     * 392, and the result is the anchored adaptive size for 392 dp in the current orientation.
     */
    public AdSize getAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }


    /**
     * Maps a screen code to the string resource used as the ad unit id for AdLoader.Builder: 1
     * through 16 each pick their own resource, and any other value, such as 0, 17 or a negative
     * number, falls back to the same resource as 14. The three loaders call it only after checking
     * that the Activity reference is not null.
     */
    private String getNativeAdLabel(int labelDecide) {

        if (labelDecide == 1)
            return activityRef.get().getString(R.string.admobNativeSplash);
        else if (labelDecide == 2)
            return activityRef.get().getString(R.string.admobNativeStart);
        else if (labelDecide == 3)
            return activityRef.get().getString(R.string.admobNativeMain);
        else if (labelDecide == 4)
            return activityRef.get().getString(R.string.admobNativeQibla);
        else if (labelDecide == 5)
            return activityRef.get().getString(R.string.admobNativeNavigation);
        else if (labelDecide == 6)
            return activityRef.get().getString(R.string.admobNativeRouteFinder);
        else if (labelDecide == 7)
            return activityRef.get().getString(R.string.admobNativeDistanceCalculator);
        else if (labelDecide == 8)
            return activityRef.get().getString(R.string.admobNativeAreaHistory);
        else if (labelDecide == 9)
            return activityRef.get().getString(R.string.admobNativeStreetView);
        else if (labelDecide == 10)
            return activityRef.get().getString(R.string.admobNativeNearByPlaces);
        else if (labelDecide == 11)
            return activityRef.get().getString(R.string.admobNativeEmergency);
        else if (labelDecide == 12)
            return activityRef.get().getString(R.string.admobNativeFavuoritePlaces);
        else if (labelDecide == 13)
            return activityRef.get().getString(R.string.admobNativeSavedRoutes);
        else if (labelDecide == 14)
            return activityRef.get().getString(R.string.admobNativeSpeedometer);
        else if (labelDecide == 15)
            return activityRef.get().getString(R.string.admobNativeStopWatch);
        else if (labelDecide == 16)
            return activityRef.get().getString(R.string.admobNativeCompass);
        else
            return activityRef.get().getString(R.string.admobNativeSpeedometer);
    }

    /**
     * Shows a fixed medium-rectangle banner in bannerView. When purchased, adCountainerView is
     * emptied and hidden and no request is made. relAdplaceholder may be null; bannerView and
     * adCountainerView must not be.
     */
    public void loadBannerAd(RelativeLayout adCountainerView, String unitId, LinearLayout bannerView, RelativeLayout relAdplaceholder) {
        if (purchaseStore.isPurchased()) {
            adCountainerView.removeAllViews();
            adCountainerView.setVisibility(View.GONE);
        } else {
            // The new AdView replaces the shared bannerAd reference before the request is sent.
            bannerAd = new AdView(activityRef.get());
            bannerAd.setAdSize(AdSize.MEDIUM_RECTANGLE);
            bannerAd.setAdUnitId(unitId);
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAd.loadAd(adRequest);
            bannerAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The placeholder is hidden only once an ad arrives, so it stays visible while
                    // the request is loading.
                    if (relAdplaceholder != null)
                        relAdplaceholder.setVisibility(View.GONE);

                    // Clearing first keeps bannerView holding a single child.
                    bannerView.removeAllViews();
                    bannerView.addView(bannerAd);
                }


                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // On failure the outer container is emptied and hidden, not just bannerView,
                    // so no empty ad space is left.
                    adCountainerView.removeAllViews();
                    adCountainerView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Loads the native ad for slot one. Only networks[adIndex] is examined, and showNativeAd
     * passes index 0. The container is emptied before the Activity check, so it ends up empty even
     * when no request is made because the Activity is gone or finishing. Success hides
     * relAdplaceholder and fills the container; a failed load or a non-AdMob entry hides
     * relBannerplaceholder instead. Exceptions thrown while building or sending the request are
     * caught and dropped.
     */
    private void loadNativeAd(String[] networks, int adIndex, int labelDecide, LinearLayout nativeAdContainer, boolean isAdFull, RelativeLayout relAdplaceholder, RelativeLayout relBannerplaceholder) {
        nativeAdContainer.removeAllViews();
        if (activityRef.get() == null || activityRef.get().isFinishing()) {
            return;
        }
        try {
            switch (networks[adIndex]) {
                case ADMOB:
                    // The label from getNativeAdLabel is the ad unit id this loader requests.
                    AdLoader.Builder builder = new AdLoader.Builder(activityRef.get(), getNativeAdLabel(labelDecide));
                    builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // An ad that arrives after the Activity is destroyed is released at
                            // once, as destroyAds has already run.
                            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                                unifiedNativeAd.destroy();
                                return;
                            }
                            // The previous ad in this field is passed to destroy() before the field is
                            // overwritten, so the field holds only one ad at a time.
                            if (nativeAdOne != null)
                                nativeAdOne.destroy();

                            if (relAdplaceholder != null)
                                relAdplaceholder.setVisibility(View.GONE);

                            nativeAdOne = unifiedNativeAd;
                            // isAdFull picks the large or small layout, and the same flag decides
                            // below whether the request carries the Facebook native banner extras,
                            // so the layout and the requested format stay matched.
                            final UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) inflater.inflate(isAdFull ? R.layout.native_admob_full_large : R.layout.native_admob_small, null);
                            AppUtils.populateNativeAdView(unifiedNativeAd, unifiedNativeAdView);
                            // Cleared again right before adding, so the container holds exactly
                            // one ad view whatever was added to it after the request started.
                            nativeAdContainer.removeAllViews();
                            nativeAdContainer.addView(unifiedNativeAdView);
                        }
                    });
                    // Video creatives in the native ad start muted.
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    NativeAdOptions.Builder aNativeAdOptions = new NativeAdOptions.Builder()
                            .setVideoOptions(videoOptions);
                    builder.withNativeAdOptions(aNativeAdOptions.build());
                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // A failed load hides only relBannerplaceholder; relAdplaceholder
                            // keeps its current visibility.
                            if (relBannerplaceholder != null)
                                relBannerplaceholder.setVisibility(View.GONE);
                        }
                    });
                    AdLoader adLoader = builder.build();
                    AdRequest adRequest;
                    // Example: isAdFull false gives native_admob_small above and a request
                    // carrying the Facebook extras here; true gives native_admob_full_large and a
                    // plain request.
                    if (!isAdFull) {
                        // Small layouts request Facebook's native banner format through mediation.
                        FacebookExtras facebookExtras = new FacebookExtras();
                        facebookExtras.setNativeBanner(true);
                        Bundle extras = facebookExtras.build();
                        AdRequest.Builder requestBuilder = new AdRequest.Builder();
                        requestBuilder.addNetworkExtrasBundle(FacebookAdapter.class, extras);
                        adRequest = requestBuilder.build();
                    } else {
                        adRequest = new AdRequest.Builder().build();
                    }
                    adLoader.loadAd(adRequest);
                    break;
                // A first entry other than exactly "admob" (for example "Admob" or " admob") lands
                // here and only hides relBannerplaceholder; the container was already emptied at
                // the top.
                default:
                    if (relBannerplaceholder != null)
                        relBannerplaceholder.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Same flow as loadNativeAd, but the loaded ad is kept in nativeAdTwo, so it can share a
     * screen with slot one and neither destroys the other's ad.
     */
    private void loadNativeAdTwo(String[] networks, int adIndex, int labelDecide, LinearLayout nativeAdContainer, boolean isAdFull, RelativeLayout relAdplaceholder, RelativeLayout relBannerplaceholder) {
        nativeAdContainer.removeAllViews();
        if (activityRef.get() == null || activityRef.get().isFinishing()) {
            return;
        }
        try {
            switch (networks[adIndex]) {
                case ADMOB:
                    AdLoader.Builder builder = new AdLoader.Builder(activityRef.get(), getNativeAdLabel(labelDecide));
                    builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                                unifiedNativeAd.destroy();
                                return;
                            }
                            // Only this slot's previous ad is destroyed; nativeAdOne and
                            // nativeAdThree are untouched.
                            if (nativeAdTwo != null)
                                nativeAdTwo.destroy();

                            if (relAdplaceholder != null)
                                relAdplaceholder.setVisibility(View.GONE);

                            nativeAdTwo = unifiedNativeAd;
                            final UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) inflater.inflate(isAdFull ? R.layout.native_admob_full_large : R.layout.native_admob_small, null);
                            AppUtils.populateNativeAdView(unifiedNativeAd, unifiedNativeAdView);
                            nativeAdContainer.removeAllViews();
                            nativeAdContainer.addView(unifiedNativeAdView);
                        }
                    });
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    NativeAdOptions.Builder aNativeAdOptions = new NativeAdOptions.Builder()
                            .setVideoOptions(videoOptions);
                    builder.withNativeAdOptions(aNativeAdOptions.build());
                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            if (relBannerplaceholder != null)
                                relBannerplaceholder.setVisibility(View.GONE);
                        }
                    });
                    AdLoader adLoader = builder.build();
                    AdRequest adRequest;
                    if (!isAdFull) {
                        // Small layouts request Facebook's native banner format through mediation.
                        FacebookExtras facebookExtras = new FacebookExtras();
                        facebookExtras.setNativeBanner(true);
                        Bundle extras = facebookExtras.build();
                        AdRequest.Builder requestBuilder = new AdRequest.Builder();
                        requestBuilder.addNetworkExtrasBundle(FacebookAdapter.class, extras);
                        adRequest = requestBuilder.build();
                    } else {
                        adRequest = new AdRequest.Builder().build();
                    }
                    adLoader.loadAd(adRequest);
                    break;
                default:
                    if (relBannerplaceholder != null)
                        relBannerplaceholder.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Entry point for slot one. When purchased, only one placeholder is hidden:
     * relBannerplaceholder if it is non-null, otherwise relAdplaceholder; the container itself is
     * left as it is.
     */
    public void showNativeAd(int labelDecide, LinearLayout nativeAdContainer, boolean isAdFull, RelativeLayout relAdplaceholder, RelativeLayout relBannerplaceholder) {
        if (purchaseStore.isPurchased()) {
            if (relBannerplaceholder != null)
                relBannerplaceholder.setVisibility(View.GONE);
            else if (relAdplaceholder != null)
                relAdplaceholder.setVisibility(View.GONE);
        } else {
            // The comma check only decides whether to split. Example: "admob,other" splits into
            // two entries, and entry 0, "admob", is used; "admob" alone becomes a one-entry array.
            // A value of "," splits to an empty array, and the length check below stops it before
            // index 0 is read.
            String[] nativeNetworks = AdConfig.adSequence.contains(",") ? AdConfig.adSequence.split(",") : new String[]{AdConfig.adSequence};
            if (nativeNetworks.length > 0) {
                loadNativeAd(nativeNetworks, 0, labelDecide, nativeAdContainer, isAdFull, relAdplaceholder, relBannerplaceholder);
            }
        }

    }

    /**
     * Entry point for slot two, with the same purchase handling and network-list parsing as
     * showNativeAd.
     */
    public void showNativeAdTwo(int labelDecide, LinearLayout nativeAdContainer, boolean isAdFull, RelativeLayout relAdplaceholder, RelativeLayout relBannerplaceholder) {
        if (purchaseStore.isPurchased()) {
            if (relBannerplaceholder != null)
                relBannerplaceholder.setVisibility(View.GONE);
            else if (relAdplaceholder != null)
                relAdplaceholder.setVisibility(View.GONE);
        } else {
            String[] nativeNetworks = AdConfig.adSequence.contains(",") ? AdConfig.adSequence.split(",") : new String[]{AdConfig.adSequence};
            if (nativeNetworks.length > 0) {
                loadNativeAdTwo(nativeNetworks, 0, labelDecide, nativeAdContainer, isAdFull, relAdplaceholder, relBannerplaceholder);
            }
        }

    }

    /**
     * Entry point for slot three, with the same purchase handling and network-list parsing as
     * showNativeAd.
     */
    public void showNativeAdThree(int labelDecide, LinearLayout nativeAdContainer, boolean isAdFull, RelativeLayout relAdplaceholder, boolean isAdaptiveBanerLoaded, RelativeLayout relBannerplaceholder) {
        if (purchaseStore.isPurchased()) {
            if (relBannerplaceholder != null)
                relBannerplaceholder.setVisibility(View.GONE);
            else if (relAdplaceholder != null)
                relAdplaceholder.setVisibility(View.GONE);
        } else {
            String[] nativeNetworks = AdConfig.adSequence.contains(",") ? AdConfig.adSequence.split(",") : new String[]{AdConfig.adSequence};
            if (nativeNetworks.length > 0) {
                loadNativeAdThree(nativeNetworks, 0, labelDecide, nativeAdContainer, isAdFull, relAdplaceholder, isAdaptiveBanerLoaded, relBannerplaceholder);
            }
        }

    }

    /**
     * Slot three's loader: the same flow as loadNativeAd, with the result kept in nativeAdThree.
     */
    private void loadNativeAdThree(String[] networks, int adIndex, int labelDecide, LinearLayout nativeAdContainer, boolean isAdFull, RelativeLayout relAdplaceholder, boolean isAdaptiveBanerLoaded, RelativeLayout relBannerplaceholder) {
        nativeAdContainer.removeAllViews();
        if (activityRef.get() == null || activityRef.get().isFinishing()) {
            return;
        }
        try {
            switch (networks[adIndex]) {
                case ADMOB:
                    AdLoader.Builder builder = new AdLoader.Builder(activityRef.get(), getNativeAdLabel(labelDecide));
                    builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                                unifiedNativeAd.destroy();
                                return;
                            }
                            if (nativeAdThree != null)
                                nativeAdThree.destroy();

                            if (relAdplaceholder != null)
                                relAdplaceholder.setVisibility(View.GONE);

                            nativeAdThree = unifiedNativeAd;
                            final UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) inflater.inflate(isAdFull ? R.layout.native_admob_full_large : R.layout.native_admob_small, null);
                            AppUtils.populateNativeAdView(unifiedNativeAd, unifiedNativeAdView);
                            nativeAdContainer.removeAllViews();
                            nativeAdContainer.addView(unifiedNativeAdView);
                        }
                    });
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    NativeAdOptions.Builder aNativeAdOptions = new NativeAdOptions.Builder()
                            .setVideoOptions(videoOptions);
                    builder.withNativeAdOptions(aNativeAdOptions.build());
                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            if (relBannerplaceholder != null)
                                relBannerplaceholder.setVisibility(View.GONE);
                        }
                    });
                    AdLoader adLoader = builder.build();
                    AdRequest adRequest;
                    if (!isAdFull) {
                        // Small layouts request Facebook's native banner format through mediation.
                        FacebookExtras facebookExtras = new FacebookExtras();
                        facebookExtras.setNativeBanner(true);
                        Bundle extras = facebookExtras.build();
                        AdRequest.Builder requestBuilder = new AdRequest.Builder();
                        requestBuilder.addNetworkExtrasBundle(FacebookAdapter.class, extras);
                        adRequest = requestBuilder.build();
                    } else {
                        adRequest = new AdRequest.Builder().build();
                    }
                    adLoader.loadAd(adRequest);
                    break;
                default:
                    if (relBannerplaceholder != null)
                        relBannerplaceholder.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * The banner width follows the screen via getAdSize. When purchased, the container is hidden
     * but its views are kept. When adCountainerView is null, the banner goes into relAdaptive and
     * adplaceholder is hidden instead (also when purchased), so both of those must then be non-null.
     */
    public void loadAdaptiveBanner(RelativeLayout adCountainerView, String unitId, RelativeLayout adplaceholder, LinearLayout relAdaptive) {
        // When purchased, only one view is hidden, and nothing is requested or removed.
        if (purchaseStore.isPurchased()) {
            if (adCountainerView != null)
                adCountainerView.setVisibility(View.GONE);
            else
                adplaceholder.setVisibility(View.GONE);
        } else {
            /// GET ADS
            bannerAd = new AdView(activityRef.get());
            // As in loadBannerAd, the new AdView becomes the shared bannerAd.
            bannerAd.setAdUnitId(unitId);
            // The width is read from the Activity's screen through getAdSize at request time;
            // later rotation does not resize this banner.
            bannerAd.setAdSize(getAdSize(activityRef.get()));
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAd.loadAd(adRequest);

            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // On failure with a container, the container is emptied and hidden; without
                    // one, only the placeholder is hidden and relAdaptive is left as it was.
                    if (adCountainerView != null) {
                        adCountainerView.removeAllViews();
                        adCountainerView.setVisibility(View.GONE);
                    } else {
                        adplaceholder.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // With a container, the banner replaces its children and its visibility is not
                    // changed; without one, the placeholder is hidden and relAdaptive takes the
                    // banner.
                    if (adCountainerView != null) {
                        adCountainerView.removeAllViews();
                        adCountainerView.addView(bannerAd);
                    } else {
                        adplaceholder.setVisibility(View.GONE);
                        relAdaptive.removeAllViews();
                        relAdaptive.addView(bannerAd);
                    }
                }

            });
        }
    }

    /**
     * Forwards to AdView.pause() on the most recent banner, and does nothing before either banner
     * method has run.
     */
    public void pauseBanner() {
        try {
            if (bannerAd != null) {
                bannerAd.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of pauseBanner, resuming the same stored banner.
     */
    public void resumeBanner() {
        try {
            if (bannerAd != null) {
                bannerAd.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
