/*
 * Static helpers shared by the app's screens, with no instance state beyond public static fields.
 * They wrap platform calls for toasts, the keyboard, permissions, connectivity and location
 * settings, and build the intents that hand searches, routes and Street View to a maps app. The
 * geometry helpers turn a list of LatLng into a spherical area and a closed-ring perimeter, then
 * format both in several units. The translation helpers form a chain: requestTranslation fetches a
 * raw body off the main thread, parseJson pulls the joined text out of it, and buildTtsUrl builds
 * a speech URL from a code in the parallel language tables. Preferences reaches storage through
 * the Application instance that AppClass records.
 */
package app.route.data;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.garvatra.gps.navigation.live.maps.routemap.direction.AppClass;
import com.garvatra.gps.navigation.live.maps.routemap.direction.BuildConfig;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shared static helpers: toasts, permissions, Maps app intents, preferences, database names,
 * area math, translation requests and the language tables.
 */
public class AppUtils {

    /**
     * Mean earth radius in metres. Distances scale with it and areas with its square, so
     * computeArea and distance must use the same value.
     */
    private static final double EARTH_RADIUS = 6371009;

    public static boolean adsDisabled;
    // "@@@"-separated lists from remote config for the custom ad pages.
    public static String adTitles = "", adDescriptions = "", adLinkUrls = "", adImageUrls = "";

    /**
     * Fine and coarse are requested together, and hasLocationPermission accepts either one.
     */
    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    // Area table
    public static final String AREA_TABLE = "Area_Data";
    public static final String AREA_ID = "ID";
    public static final String AREA_NAME = "Name";
    public static final String AREA_ADDRESS = "Address";
    public static final String AREA_POINTS = "Points";
    public static final String EXTRA_COLUMN = "Extra";

    // Saved place table
    public static final String PLACE_TABLE = "Place_Data";
    public static final String PLACE_ID = "ID";
    public static final String PLACE_NAME = "Name";
    public static final String PLACE_ADDRESS = "Address";
    public static final String PLACE_PHONE = "Phone";
    public static final String PLACE_RATING = "Rating";
    public static final String PLACE_OPEN = "Open";
    public static final String PLACE_WEBSITE = "Website";
    public static final String PLACE_HOURS = "Hours";
    public static final String PLACE_LATITUDE = "Latitude";
    public static final String PLACE_REVIEWS = "Reviews";
    public static final String PLACE_SAVED = "Saved";

    // Parallel language tables: name, translation code, TTS code, speech code and flag.
    // An empty TTS or speech code means the language has no voice output or input.
    public static final String[] languageNames = {"English", "Spanish", "French", "German", "Hindi", "Arabic", "Latin"};
    /**
     * Index i in languageNames, languageCodes, ttsCodes, speechCodes and flagIcons describes one
     * language, so all five arrays must keep the same length and order. For example, index 6 pairs
     * "Latin" with "la", empty voice codes and flag_la.
     */
    public static final String[] languageCodes = {"en", "es", "fr", "de", "hi", "ar", "la"};
    public static final String[] ttsCodes = {"en", "es", "fr", "de", "hi", "ar", ""};
    public static final String[] speechCodes = {"en-US", "es-ES", "fr-FR", "de-DE", "hi-IN", "ar-SA", ""};
    public static final int[] flagIcons = {
            R.drawable.flag_en,
            R.drawable.flag_es,
            R.drawable.flag_fr,
            R.drawable.flag_de,
            R.drawable.flag_hi,
            R.drawable.flag_ar,
            R.drawable.flag_la
    };

    // Base addresses of outside services, overridable through system properties.
    public static String directionsBaseUrl() {
        return System.getProperty("app.directions.url", "https://maps.googleapis.com/maps/api/directions/");
    }

    public static String translateBaseUrl() {
        return System.getProperty("app.translate.url", "https://translate.googleapis.com/translate_a/single");
    }

    public static String ttsBaseUrl() {
        return System.getProperty("app.tts.url", "https://translate.google.com/translate_tts");
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Activity activity, View view) {
        // Only the view's window token is used, so any view attached to the current window will
        // do.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void startVoiceRecognition(Activity activity, int requestCode) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Checking for a handler first avoids the ActivityNotFoundException that
        // startActivityForResult throws on devices without a recognizer. The recognized phrases
        // come back to the activity's onActivityResult under requestCode, in
        // RecognizerIntent.EXTRA_RESULTS.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            showToast(activity, "Voice recognition not available in device");
        }
    }

    public static void openGoogleMaps(Activity activity, String query) {
        // geo:0,0 with q asks the maps app to search for the encoded text rather than show a fixed
        // point. When no app handles the intent, nothing happens and no message is shown.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(query)));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    public static void openRouteOnMap(Activity activity, String source, String destination) {
        // Each part is URL-encoded on its own, so spaces and commas in addresses survive. An empty
        // origin leaves the choice of starting point to the maps app.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&origin="
                + Uri.encode(source) + "&destination=" + Uri.encode(destination)));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    public static void openStreetView(Activity activity, LatLng latLng) {
        // cbll takes latitude,longitude in decimal degrees. String concatenation uses Double's
        // locale-independent toString, so the decimal point is always a dot.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.streetview:cbll=" + latLng.latitude + "," + latLng.longitude));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider counts, so a device with only network location switched on still reports
        // enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // The result comes back to the activity under request code 4001.
    public static void requestLocationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, 4001);
    }

    // From Android 10 the image goes to the app's own external folder, which needs no permission.
    public static boolean hasStoragePermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    // The result comes back to the activity under request code 6001.
    public static void requestStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6001);
    }

    public static void enableGps(Activity activity) {
        // Opens the system location settings without waiting for a result. The state has to be
        // read again with isGpsEnabled after the user returns.
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * The listener receives the positive button itself as its View. Cancel only dismisses, and the
     * dialog closes after either button.
     */
    public static void showPermissionDialog(Activity activity, int messageRes, int buttonRes, final View.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(messageRes)
                .setPositiveButton(buttonRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The DialogInterface here is the AlertDialog built above, so the cast
                        // holds and getButton(which) returns the pressed positive button.
                        listener.onClick(((AlertDialog) dialog).getButton(which));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which is reported as unavailable. A connected
        // network may still lack internet access.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Reads and writes the app_name preferences file, the same one PurchaseStore uses.
     */
    public static Preferences getPreferences() {
        // Builds a new wrapper over the same file on every call. AppClass.onCreate must have run
        // first, since getInstance returns null before then.
        return new Preferences(AppClass.getInstance());
    }

    public static class Preferences {
        private final SharedPreferences prefs;

        public Preferences(Context context) {
            // The file name comes from the app_name string resource, so changing that string
            // points to a new, empty preferences file.
            prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        }

        public int getInt(String key, int def) {
            return prefs.getInt(key, def);
        }

        public void putInt(String key, int value) {
            // apply writes to disk in the background, but the next getInt sees the new value at
            // once.
            prefs.edit().putInt(key, value).apply();
        }
    }

    public static String formatCurrentDate(String pattern) {
        // A fresh SimpleDateFormat is made on every call because that class is not thread-safe and
        // must not be shared. The device's default locale decides the AM/PM text.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    public static String currentDate() {
        // hh is the 12-hour clock, so the trailing a marker is what tells morning from afternoon.
        return formatCurrentDate("dd/MM/yyyy hh:mm a");
    }

    /**
     * Area in square metres of the closed polygon on the earth sphere, from the spherical excess
     * of the triangles each edge forms with the north pole.
     */
    public static double computeArea(List<LatLng> path) {
        int size = path.size();
        // Fewer than three points enclose nothing, so empty, one-point and two-point paths all
        // give 0.
        if (size < 3) {
            return 0;
        }
        double total = 0;
        // Starting from the last point makes the loop's first edge the closing edge, from last to
        // first, so the ring closes without repeating a point.
        LatLng prev = path.get(size - 1);
        // This is the tangent of half the colatitude. A point on the equator gives tan(pi/4) = 1,
        // and the north pole gives 0.
        double prevTanLat = Math.tan((Math.PI / 2 - Math.toRadians(prev.latitude)) / 2);
        double prevLng = Math.toRadians(prev.longitude);
        for (LatLng point : path) {
            double tanLat = Math.tan((Math.PI / 2 - Math.toRadians(point.latitude)) / 2);
            double lng = Math.toRadians(point.longitude);
            double deltaLng = lng - prevLng;
            double t = tanLat * prevTanLat;
            // Adds the signed excess of the triangle that this edge forms with the pole. Edges
            // walked in opposite directions give opposite signs, so the parts outside the polygon
            // cancel.
            total += 2 * Math.atan2(t * Math.sin(deltaLng), 1 + t * Math.cos(deltaLng));
            prevTanLat = tanLat;
            prevLng = lng;
        }
        // Multiplying the excess in steradians by R squared gives square metres. abs makes
        // clockwise and counter-clockwise rings give the same area.
        return Math.abs(total * EARTH_RADIUS * EARTH_RADIUS);
    }

    // Great-circle distance in metres (haversine).
    private static double distance(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // min(1, ...) clamps rounding that can push sqrt(h) just above 1 for nearly antipodal
        // points, where asin would return NaN.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String format2(double value) {
        // Uses the default locale, so on some devices the decimal separator is a comma, as in
        // 12,50.
        return String.format("%.2f", value);
    }

    /**
     * The polygon's area in several units and its perimeter (closed ring), one per line.
     */
    public static String formatAreaDetails(List<LatLng> path) {
        double area = computeArea(path);
        double perimeter = 0;
        for (int i = 0; i < path.size(); i++) {
            // The modulo wraps the last point back to the first, which closes the ring. A single
            // point adds a zero-length edge and an empty list adds nothing, but path must not be
            // null.
            perimeter += distance(path.get(i), path.get((i + 1) % path.size()));
        }
        // Every unit is derived from the square-metre area. For 10000 m² this prints 0.01 square
        // kilometres, 107639.10 square feet, 2.47 acres, 1.00 hectares and 0.00 square miles.
        return "Square Meters : " + format2(area) + "\n"
                + "Square Kilometers : " + format2(area / 1000000d) + "\n"
                + "Square Feet : " + format2(area * 10.7639104) + "\n"
                + "Acres : " + format2(area / 4046.8564224) + "\n"
                + "Hectares : " + format2(area / 10000d) + "\n"
                + "Square Miles : " + format2(area / 2589988.110336) + "\n"
                + "Perimeter : " + format2(perimeter) + " m (" + format2(perimeter / 1000d) + " km)";
    }

    /**
     * Draws the given view, with its current text, into a bitmap for a map marker.
     */
    public static BitmapDescriptor createMarkerIcon(TextView view) {
        // UNSPECIFIED lets the view take its natural size for its current text and padding.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // createBitmap rejects a zero width or height, so an empty view is still drawn at least 1
        // by 1.
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        // layout must run before draw, or the view has no bounds and draws nothing.
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Writes the bitmap as a PNG into the app's external Pictures folder (covered by
     * res/xml/file_paths.xml) and offers it to share.
     */
    public static void saveBitmap(Activity activity, Bitmap bitmap) {
        try {
            // The millisecond timestamp in the name keeps each save from overwriting the previous
            // one.
            File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "area_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value of 100 is ignored. The finally block
                // closes the stream even when compress throws.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            // getUriForFile throws when the file is not covered by the FileProvider's configured
            // paths, and that exception lands in the catch below.
            Uri uri = FileProvider.getUriForFile(activity, BuildConfig.APPLICATION_ID + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The receiving app can read the content URI only because of this grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_area_via)));
        } catch (Exception e) {
            showToast(activity, "Can not share image");
        }
    }

    public static void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // The ad layout must contain these three ids. The views are registered with the ad view
        // before setNativeAd, so the ad SDK knows which view shows which asset.
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        Button callToAction = adView.findViewById(R.id.ad_call_to_action);
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);

        headline.setText(nativeAd.getHeadline());
        if (nativeAd.getBody() == null) {
            // INVISIBLE is used rather than GONE so the slot keeps its space and the layout does
            // not shift when an asset is missing.
            body.setVisibility(View.INVISIBLE);
        } else {
            body.setVisibility(View.VISIBLE);
            body.setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            callToAction.setVisibility(View.INVISIBLE);
        } else {
            callToAction.setVisibility(View.VISIBLE);
            callToAction.setText(nativeAd.getCallToAction());
        }
        // setNativeAd comes last, after every asset view has been registered and filled.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Translates text from sourceCode to targetCode. Returns the raw response body, or "" when
     * the request fails. Must not run on the main thread.
     */
    public static String requestTranslation(String text, String targetCode, String sourceCode) {
        HttpURLConnection connection = null;
        try {
            // Only the text is URL-encoded. The two codes are inserted as given, in the short form
            // used by languageCodes, such as "es".
            URL url = new URL(translateBaseUrl() + "?client=gtx&sl=" + sourceCode + "&tl=" + targetCode
                    + "&dt=t&q=" + URLEncoder.encode(text, "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // The body is decoded as UTF-8, and its lines are joined without separators, which
            // leaves the JSON intact.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            return "";
        } finally {
            if (connection != null) {
                // disconnect runs on success and failure alike, releasing the connection.
                connection.disconnect();
            }
        }
    }

    /**
     * Joins the translated parts of a response shaped [[["translated","original",...],...],...].
     * Throws IllegalArgumentException when the text is not such a response.
     */
    public static String parseJson(String response) {
        try {
            // Only the first top-level element holds the sentence parts. For [[["Hola","Hello"],["
            // mundo"," world"]]] the result is "Hola mundo".
            JSONArray parts = new JSONArray(response).getJSONArray(0);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < parts.length(); i++) {
                JSONArray part = parts.optJSONArray(i);
                // Non-array entries and parts whose first element is null are skipped, rather than
                // failing the whole response.
                if (part != null && !part.isNull(0)) {
                    sb.append(part.getString(0));
                }
            }
            return sb.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException("Not a translation response", e);
        }
    }

    public static String buildTtsUrl(String text, String languageCode) {
        // Only the text is URI-encoded. languageCode should be a non-empty ttsCodes entry, since
        // an empty one marks a language without voice output.
        return ttsBaseUrl() + "?ie=UTF-8&client=tw-ob&tl=" + languageCode + "&q=" + Uri.encode(text);
    }

    // No analytics SDK is included, so events only go to the log.
    public static void logEvent(Context context, String event) {
        Log.d("AppUtils", "event: " + event);
    }
}
