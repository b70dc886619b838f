/*
 * Robolectric tests of the ad-removal purchase state, which decides whether MainActivity and
 * StartScreen show their ad views and the remove-ads control. Each test starts with the
 * PurchaseStore flag set to not purchased. One test watches the purchase launch through a
 * BillingManager subclass. The other records a purchase before any activity starts and checks that
 * both screens hide their ads.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.android.billingclient.api.PlayStoreStandIn;
import com.android.billingclient.api.SkuDetails;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;
import com.garvatra.gps.navigation.live.maps.routemap.direction.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.ads.BillingManager;
import app.ads.PurchaseStore;
import app.route.data.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
        PurchaseStore.getInstance(TestSupport.app()).setPurchased(false);
    }

    @After
    public void tearDown() {
        // The flag is reset after each test as well as before it, and the static
        // AppUtils.adsDisabled is restored, so a purchase or a disabled-ads setting made here does
        // not carry into later tests in the same process.
        PurchaseStore.getInstance(TestSupport.app()).setPurchased(false);
        AppUtils.adsDisabled = false;
    }

    @Test
    public void unpaidShowsAdsAndRemoveAdsBuysNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> launched = new ArrayList<>();
        // The manager is swapped in after setup but before the idle, so the click below goes
        // through this subclass. It records the SKU and still calls the real flow.
        main.billingManager = new BillingManager(main, main) {
            @Override
            public void launchPurchaseFlow(SkuDetails skuDetails) {
                launched.add(skuDetails.getSku());
                super.launchPurchaseFlow(skuDetails);
            }
        };
        TestSupport.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.remove_layout).getVisibility());
        assertEquals(1, ((LinearLayout) main.findViewById(R.id.adFrame2)).getChildCount());

        // Clicking remove-ads only launches the flow. With no purchase completed, the result is
        // one launched SKU, the control still visible and the store still not purchased.
        main.findViewById(R.id.remove_layout).performClick();
        TestSupport.idle();
        assertEquals(List.of("com.garvatra.gps.navigation.live"), launched);
        assertEquals(View.VISIBLE, main.findViewById(R.id.remove_layout).getVisibility());
        assertFalse(PurchaseStore.getInstance(main).isPurchased());
    }

    @Test
    public void recordedPurchaseHidesAdsHereAndOnOtherScreens() {
        // The purchase is recorded before MainActivity is built, so it is already present when the
        // activity's setup and the idle that follows run.
        PlayStoreStandIn.recordPurchase("com.garvatra.gps.navigation.live");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        assertEquals(View.GONE, main.findViewById(R.id.remove_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.viewpager).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adMain2).getVisibility());
        assertTrue(PurchaseStore.getInstance(main).isPurchased());

        // StartScreen is opened only after MainActivity has set the purchased flag, so it shows
        // that another screen reads the same state: adMain1 is gone and the ad container stays
        // empty.
        StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
        TestSupport.idle();
        assertEquals(View.GONE, start.findViewById(R.id.adMain1).getVisibility());
        assertEquals(0, ((LinearLayout) start.findViewById(R.id.adFrame)).getChildCount());
    }
}
