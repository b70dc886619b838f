/*
 * Robolectric tests of the ad rules around the purchase flag. Starting billing clears a purchased
 * flag that the store does not back. An adaptive banner without a container hides its placeholder
 * when purchased and otherwise keeps exactly one banner in the given layout across a reload.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.garvatra.gps.navigation.live.maps.routemap.direction.TestSupport;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsRulesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    @After
    public void tearDown() throws Exception {
        // Resets the flag and the singletons, so state set by one test does not leak into the
        // next.
        PurchaseStore.getInstance(TestSupport.app()).setPurchased(false);
        TestSupport.forgetSingletons();
    }

    @Test
    public void billingResetsTheFlagWhenThePlayStoreHoldsNoPurchase() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PurchaseStore store = PurchaseStore.getInstance(activity);
        store.setPurchased(true);
        // Constructing the manager starts the purchase check, and idling lets its queued callbacks
        // run before the assertion.
        new BillingManager(activity, null);
        TestSupport.idle();
        assertFalse(store.isPurchased());
    }

    @Test
    public void adaptiveBannerWithoutContainerUsesItsOwnLayout() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RelativeLayout placeholder = new RelativeLayout(activity);
        LinearLayout layout = new LinearLayout(activity);
        PurchaseStore.getInstance(activity).setPurchased(true);
        new AdManager(activity).loadAdaptiveBanner(null, "unit", placeholder, layout);
        // With the purchased flag set, the call only hides the placeholder.
        assertEquals(View.GONE, placeholder.getVisibility());

        PurchaseStore.getInstance(activity).setPurchased(false);
        new AdManager(activity).loadAdaptiveBanner(null, "unit", placeholder, layout);
        TestSupport.idle();
        // With the flag cleared and the queue idled, the banner sits as the layout's first child.
        AdView banner = (AdView) layout.getChildAt(0);
        banner.loadAd(new AdRequest.Builder().build()); // the banner refreshes
        TestSupport.idle();
        // Reloading must reuse the same AdView rather than add a second one.
        assertEquals(1, layout.getChildCount());
        assertSame(banner, layout.getChildAt(0));
    }
}
