/*
 * Keeps the app-purchased flag as one boolean in SharedPreferences named after the app_name
 * string, false until setPurchased writes it. getInstance builds the single instance on first use,
 * or again when the static preferences reference is null, and setPurchased writes asynchronously
 * through apply().
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvatra.gps.navigation.live.maps.routemap.direction.R;

public class PurchaseStore {

    private static final String IS_APP_PURCHASED = "isAppPurchased";

    private static PurchaseStore instance;
    private static SharedPreferences preferences;

    private PurchaseStore(Context context) {
        preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    public static PurchaseStore getInstance(Context context) {
        if (instance == null || preferences == null)
            instance = new PurchaseStore(context);
        return instance;
    }

    public boolean isPurchased() {
        return preferences.getBoolean(IS_APP_PURCHASED, false);
    }


    public void setPurchased(boolean purchased) {
        preferences.edit().putBoolean(IS_APP_PURCHASED, purchased).apply();
    }

}
