/*
 * Turns a typed or spoken place name into coordinates and opens Street View there. The name goes
 * from gotomap through findAddress to startLatLngService, which starts FetchLatLngIntentService
 * with the address and resultReceiver. LatLngResultReceiver takes the answer and either opens
 * Street View for the returned LatLng or shows a message. The locating flag is set when a lookup
 * starts and cleared when a result arrives, so only one lookup runs at a time. Voice input uses
 * request code 12001 and fills the text field from onActivityResult.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import android.content.Intent;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.route.data.AppUtils;
import app.ads.AdManager;
import app.ads.InterstitialAds;

import com.google.android.gms.maps.model.LatLng;
import com.garvatra.gps.navigation.live.maps.routemap.direction.FetchLatLngIntentService;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;

import java.util.ArrayList;

public class StreetViewActivity extends AppCompatActivity {
    /**
     * True from the start of a lookup until the receiver gets a result; meanwhile findAddress
     * refuses new lookups.
     */
    public boolean locating = false;
    public EditText place_name;
    /**
     * Created in onCreate and sent in every lookup intent, so it must exist before findAddress
     * runs.
     */
    public LatLngResultReceiver resultReceiver;
    public AdManager adHelper;

    class MicrophoneClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            AppUtils.startVoiceRecognition(StreetViewActivity.this, 12001);
        }
    }

    class ExitAdClosedListener implements InterstitialAds.AdClosedListener {
        @Override
        public void onAdClosed() {
            StreetViewActivity.this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_view);
        this.place_name = (EditText) findViewById(R.id.place_name);
        // The Handler is bound to the thread running onCreate, the main thread, so results are
        // handled there and may touch views.
        this.resultReceiver = new LatLngResultReceiver(new Handler());
        RelativeLayout offLineRow = (RelativeLayout) findViewById(R.id.off_line_row);
        LinearLayout adFrame = (LinearLayout) findViewById(R.id.adFrame);
        this.adHelper = new AdManager(this);
        this.adHelper.showNativeAd(9, adFrame, true, offLineRow, (RelativeLayout) findViewById(R.id.adMain1));
        findViewById(R.id.d_microphone).setOnClickListener(new MicrophoneClickListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adHelper != null) {
            this.adHelper.resumeBanner();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.adHelper != null) {
            this.adHelper.pauseBanner();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.adHelper != null) {
            this.adHelper.destroyAds();
        }
    }

    /**
     * Checks run in order. With no Geocoder, it shows a toast and sends nothing. With a lookup in
     * flight, it shows a wait toast. Otherwise it marks locating and starts the service.
     */
    public final void findAddress(String locationAddress) {
        if (!Geocoder.isPresent()) {
            AppUtils.showToast(this, getString(R.string.no_geocoder_available));
        } else if (this.locating) {
            AppUtils.showToast(this, "Please wait finding address");
        } else {
            this.locating = true;
            startLatLngService(locationAddress);
        }
    }

    public void startLatLngService(String locationAddress) {
        // The receiver extra is how the service's answer gets back to this activity; both extra
        // keys must match what the service reads.
        Intent intent = new Intent(this, FetchLatLngIntentService.class);
        intent.putExtra("com.garvatra.gps.navigation.live.maps.routemap.direction.RECEIVER", this.resultReceiver);
        intent.putExtra("com.garvatra.gps.navigation.live.maps.routemap.direction.LOCATION_DATA_EXTRA", locationAddress);
        startService(intent);
    }

    /**
     * Hides the keyboard, then rejects an empty or all-space name; the trimmed text is what gets
     * looked up.
     */
    public void gotomap(View v) {
        AppUtils.hideKeyboard(this, this.place_name);
        if (TextUtils.isEmpty(this.place_name.getText().toString().trim())) {
            AppUtils.showToast(this, "Enter Place Name");
        } else {
            findAddress(this.place_name.getText().toString().trim());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12001 must match the request code used by MicrophoneClickListener.
        if (requestCode == 12001 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (result != null) {
                // The first recognition result is used, and the caret moves to the end of the
                // text.
                this.place_name.setText(result.get(0));
                this.place_name.requestFocus();
                this.place_name.setSelection(this.place_name.length());
            }
        }
    }

    public void microphone(View v) {
    }

    @Override
    public void onBackPressed() {
        try {
            InterstitialAds.getInstance().showInterstitial(new ExitAdClosedListener());
        } catch (Exception e) {
            super.onBackPressed();
        }
    }

    public class LatLngResultReceiver extends ResultReceiver {
        public LatLngResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            try {
                StreetViewActivity.this.locating = false;
                if (resultData == null) {
                    AppUtils.showToast(StreetViewActivity.this, "Try again");
                    return;
                }
                String message = resultData.getString("com.garvatra.gps.navigation.live.maps.routemap.direction.RESULT_DATA_KEY");
                if (message == null) {
                    message = "";
                }
                if (resultCode == 0) {
                    LatLng latLng = resultData.getParcelable("com.garvatra.gps.navigation.live.maps.routemap.direction.RESULT_LAT_LNG_KEY");
                    if (latLng != null) {
                        AppUtils.openStreetView(StreetViewActivity.this, latLng);
                    } else {
                        AppUtils.showToast(StreetViewActivity.this, "Try again");
                    }
                } else {
                    AppUtils.showToast(StreetViewActivity.this, message);
                }
            } catch (Exception ex) {
            }
        }
    }
}
