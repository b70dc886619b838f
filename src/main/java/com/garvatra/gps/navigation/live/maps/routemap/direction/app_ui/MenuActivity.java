/*
 * Presents a menu whose buttons each log an analytics event and open a feature screen. The
 * driving-route button instead opens a dialog where a destination is typed or spoken, then shown
 * in Google Maps. onCreate uses the "type" extra to choose between two arrangements of ads and
 * buttons. When there are no extras, no AdManager is made, and each lifecycle method checks for
 * that null. Spoken input returns through onActivityResult under request code 9001 and fills the
 * dialog's input field.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdManager;
import app.route.data.AppUtils;

import com.garvatra.gps.navigation.live.maps.routemap.direction.Easy_route;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;
import com.garvatra.gps.navigation.live.maps.routemap.direction.Route_Navigation;

import java.util.ArrayList;

public class MenuActivity extends AppCompatActivity {
   public EditText destinationInput;
    public AdManager adManager;
    public View dialogView;
    /**
     * Receives the clicked view and uses its id to pick the action. An id that matches no case
     * does nothing.
     */
    public void Click_method(View view) {

        switch (view.getId()) {
            case R.id.driving_route:
                AppUtils.logEvent(this, "DRIVING_ROUTE");
                showDestinationDialog();
                break;
            case R.id.route_finder:
                AppUtils.logEvent(this, "ROUTE_FINDER");
                startActivity(new Intent(this, Root_Finder_Source.class));
                break;
            case R.id.easy_route:
                AppUtils.logEvent(this, "EASY_ROUTE");
                startActivity(new Intent(this, Easy_route.class));
                break;
            case R.id.start_travel:
                AppUtils.logEvent(this, "START_TRAVEL");
                startActivity(new Intent(this, Start_Travel.class));
                break;

            case R.id.navigation:
                AppUtils.logEvent(this, "NAVIGATION");
                startActivity(new Intent(this, Route_Navigation.class));
                break;
            case R.id.voice_nav:
                AppUtils.logEvent(this, "VOICE_NAVIGATION");
                startActivity(new Intent(this, VoiceNavActivity.class));
                break;
        }

    }
    /**
     * Reuses the dialog view inflated in onCreate, so its preloaded ad stays with it, or inflates
     * a new one if none exists. Any exception is swallowed, and in that case no dialog appears.
     */
    public final void showDestinationDialog() {
        try {
            if (dialogView == null) {
                dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_destination_address, null);
            }
            // A view can have only one parent, so the views are cleared from the previous dialog's
            // container before this view is attached to a new builder. Without this, opening the
            // dialog a second time would fail.
            if (dialogView.getParent() != null) {
                ((ViewGroup)dialogView.getParent()).removeAllViews();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.TransparentBg);
            builder.setView(dialogView);
            builder.setCancelable(true);
            final AlertDialog dialog = builder.create();

            dialog.show();

            // The field is reassigned on every show so that onActivityResult writes into the input
            // of the dialog currently open.
            destinationInput = dialogView.findViewById(R.id.destination_);
            destinationInput.setText("");



            // The request code 9001 must match the one checked in onActivityResult, or the spoken
            // text is dropped.
            dialogView.findViewById(R.id.d_microphone).setOnClickListener(view -> {
                AppUtils.startVoiceRecognition(MenuActivity.this, 9001);
            });


            dialogView.findViewById(R.id.gotomap).setOnClickListener(view -> {
                // The text is trimmed first, so input made only of spaces counts as empty: a toast
                // appears and the dialog stays open.
                if (TextUtils.isEmpty(destinationInput.getText().toString().trim())) {
                    AppUtils.showToast(MenuActivity.this, "Please enter destination address.");
                    return;
                }
                dialog.dismiss();
                AppUtils.openGoogleMaps(MenuActivity.this, destinationInput.getText().toString().trim());
            });

        } catch (Exception ignored) { }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is used only when it has the voice request code, succeeded, and carries data.
        if (requestCode == 9001 && resultCode == RESULT_OK && data != null) {
            try {
                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (results != null) {
                    // Takes only the first recognition result, then moves the cursor to the end of
                    // the text. If no dialog was ever shown, the input is null and the exception
                    // is ignored.
                    destinationInput.setText(results.get(0));
                    destinationInput.requestFocus();
                    destinationInput.setSelection(destinationInput.length());
                }
            } catch (Exception ignored) { }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // With no extras, none of the ad or layout setup below runs, and adManager stays null.
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            RelativeLayout offLIndicator = findViewById(R.id.off_line_row);

            LinearLayout adcontainer = findViewById(R.id.adFrame);
            adManager = new AdManager(this);

            // A missing "type" reads as 1. Type 1 shows the banner head and both route layouts;
            // any other value shows the native ad and the navigation layout.
            int type = extras.getInt("type", 1);
            if (type==1) {
                findViewById(R.id.fb_head).setVisibility(View.VISIBLE);
                findViewById(R.id.adMain1).setVisibility(View.GONE);
                adManager.loadBannerAd(findViewById(R.id.fb_head),getString(R.string.admob_med_rec_compass),
                        findViewById(R.id.container), findViewById(R.id.off_line_row1));
                findViewById(R.id.layout_route1).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_route2).setVisibility(View.VISIBLE);
            }
            else {
                findViewById(R.id.fb_head).setVisibility(View.GONE);
                findViewById(R.id.adMain1).setVisibility(View.VISIBLE);
                adManager.showNativeAd(6,
                        adcontainer, true, offLIndicator,
                        findViewById(R.id.adMain1));
                findViewById(R.id.layout_navigation).setVisibility(View.VISIBLE);
            }

            // Inflates the dialog's view ahead of time so its native ad can load before
            // showDestinationDialog first shows it.
            dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_destination_address, null);
            RelativeLayout offLInIndicator = dialogView.findViewById(R.id.off_line_row);
            LinearLayout adInFrame = dialogView.findViewById(R.id.adFrame);
            adManager.showNativeAdThree(6,
                    adInFrame, false, offLInIndicator, true,
                    findViewById(R.id.adLayout));

        }

    }
    @Override
    public void onDestroy() {
        // Ads are destroyed before super.onDestroy runs.
        if (adManager != null) adManager.destroyAds();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adManager != null) {
            adManager.pauseBanner();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adManager != null) {
            adManager.resumeBanner();
        }
    }
}
