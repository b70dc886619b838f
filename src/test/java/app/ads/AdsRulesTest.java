package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.PlayStoreStandIn;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;
import com.garvatra.gps.navigation.live.maps.routemap.direction.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.route.data.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class AdsRulesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    @After
    public void tearDown() throws Exception {
        AppUtils.adsDisabled = false;
        PurchaseStore.getInstance(TestSupport.app()).setPurchased(false);
        TestSupport.forgetSingletons();
    }

    @Test
    public void purchaseFlagIsFalseUntilSetAndPersists() throws Exception {
        assertFalse(PurchaseStore.getInstance(TestSupport.app()).isPurchased());
        PurchaseStore.getInstance(TestSupport.app()).setPurchased(true);
        TestSupport.forgetSingletons();
        assertTrue(PurchaseStore.getInstance(TestSupport.app()).isPurchased());
    }

    @Test
    public void billingResetsTheFlagThenStoresWhatThePlayStoreHolds() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PurchaseStore store = PurchaseStore.getInstance(activity);
        store.setPurchased(true);
        new BillingManager(activity, null);
        TestSupport.idle();
        assertFalse(store.isPurchased());

        PlayStoreStandIn.recordPurchase("com.garvatra.gps.navigation.live");
        new BillingManager(activity, null);
        TestSupport.idle();
        assertTrue(store.isPurchased());
    }

    @Test
    public void interstitialEveryCountsUpShowsAtValueAndResets() {
        SharedPreferences prefs = TestSupport.app().getSharedPreferences(TestSupport.app().getString(R.string.app_name), 0);
        int[] closed = {0};
        InterstitialAds.AdClosedListener listener = () -> closed[0]++;
        InterstitialAds ads = InterstitialAds.getInstance();
        ads.preloadInterstitial(TestSupport.app());
        TestSupport.idle();
        ads.showInterstitialEvery(listener, "every_test", 2);
        ads.showInterstitialEvery(listener, "every_test", 2);
        assertEquals(2, prefs.getInt("every_test", 0));
        ads.showInterstitialEvery(listener, "every_test", 2);
        assertEquals(1, prefs.getInt("every_test", 0));
        assertEquals(3, closed[0]);

        AppUtils.adsDisabled = true;
        ads.showInterstitialEvery(listener, "every_test", 1);
        assertEquals(1, prefs.getInt("every_test", 0));
        assertEquals(4, closed[0]);
    }
}
