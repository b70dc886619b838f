package app.ads;

import static org.junit.Assert.assertFalse;

import androidx.appcompat.app.AppCompatActivity;

import com.garvatra.gps.navigation.live.maps.routemap.direction.TestSupport;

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
        PurchaseStore.getInstance(TestSupport.app()).setPurchased(false);
        TestSupport.forgetSingletons();
    }

    @Test
    public void billingResetsTheFlagWhenThePlayStoreHoldsNoPurchase() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PurchaseStore store = PurchaseStore.getInstance(activity);
        store.setPurchased(true);
        new BillingManager(activity, null);
        TestSupport.idle();
        assertFalse(store.isPurchased());
    }
}
