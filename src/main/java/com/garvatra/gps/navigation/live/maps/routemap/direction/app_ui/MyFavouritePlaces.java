/*
 * Lists saved favourite places from DatabaseHelper in a RecyclerView, with native ad rows mixed
 * in. A floating button or menu item adds a place through a typed or spoken destination dialog,
 * another menu item clears the list, and tapping a row opens its address in Google Maps. The
 * places list is shared with the inner adapter and holds both real entries and ad placeholders,
 * which are entries whose fields are "ad". The view type of each row is read from those fields. An
 * empty list shows a message and an ad instead. Back goes through an interstitial before
 * finishing.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdManager;
import app.ads.InterstitialAds;
import app.route.data.AppUtils;
import app.route.data.DatabaseHelper;
import app.route.data.FavoriteItem;

import com.garvatra.gps.navigation.live.maps.routemap.direction.R;

import java.util.ArrayList;
import java.util.List;

public class MyFavouritePlaces extends AppCompatActivity {

    public RecyclerView recyclerView;
    public DatabaseHelper database;
    /**
     * Holds real places and ad placeholders together, so list indices are the adapter positions.
     */
    public List<FavoriteItem> places ;
    public FavouriteAdapter adapter;
    public EditText destinationInput;
    public View dialogView;
    public AdManager adManager;
    /**
     * Each AdViewHolder adds its own manager here, and nothing is ever removed; onDestroy destroys
     * all of them.
     */
    public List<AdManager> rowAdManagers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favourite_places);

        setupToolbar();
        // The dialog view is inflated at creation so its native ad can load before showAddDialog
        // first shows it.
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_destination_address, null);
        RelativeLayout offLIndicator = dialogView.findViewById(R.id.off_line_row);
        LinearLayout adcontainer = dialogView.findViewById(R.id.adFrame);
        adManager = new AdManager(this);
        adManager.showNativeAdThree(12,
                adcontainer, false, offLIndicator, true,
                findViewById(R.id.adLayout));

        database = new DatabaseHelper(this);
        recyclerView = findViewById(R.id.rv_fav);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        places = database.getFavorites();
        if (places != null && places.size() > 0) {
          // Insert an ad placeholder after every three places
          for (int i = 3; i <= places.size(); i += 4) {
             // Trace with 7 places: i=3 inserts an ad (size 8), i=7 inserts another (size 9), i=11
             // is past the end, so the order is P P P A P P P A P. Stepping by 4 skips over the
             // element just inserted. Exactly 3 places gets one trailing ad, and fewer than 3 gets
             // none.
             places.add(i, new FavoriteItem("ad", "ad", "ad"));
                    }
            adapter = new FavouriteAdapter();
            recyclerView.setAdapter(adapter);
        }
        else {
            // In the empty case no adapter is set, and the screen shows the message plus a
            // separate native ad.
            RelativeLayout offLIndicator2 = findViewById(R.id.off_line_row1);
            LinearLayout adcontainer2 = findViewById(R.id.adFrame1);
            adManager.showNativeAdTwo(12,
                    adcontainer2, true, offLIndicator2,
                    findViewById(R.id.adLayout1));
            findViewById(R.id.message).setVisibility(View.VISIBLE);
            findViewById(R.id.adLayout1).setVisibility(View.VISIBLE);
        }
        View fab = findViewById(R.id.fab);
        fab.setOnClickListener(view -> {
            showAddDialog();
        });
        // Starts a repeating pulse on the add button.
        pulseView(findViewById(R.id.fab));
    }

    public final void setupToolbar() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.back);
            toolbar.setNavigationOnClickListener(view -> onBackPressed());
        } catch (Exception ignored) { }
    }

    /**
     * Receives an adapter position. Ad rows never call this, and an out-of-range index such as -1
     * throws and is ignored.
     */
    public final void openPlace(int index) {
        try {
            // The source field holds the address text, as it is the first argument given to
            // FavoriteItem when a place is added.
            AppUtils.openGoogleMaps(this, places.get(index).source);
        } catch (Exception ignored) { }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fav_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.add_fav) {
            showAddDialog();
        }
        else if (id == R.id.clear_action) {
             // Clears the database and the in-memory list, then detaches the adapter. After this
             // the list is empty, so the next add takes the branch that builds a new adapter.
             if (database != null)
              database.clearFavorites();
             if (places != null && places.size() > 0) {
                places.clear();
            }
           recyclerView.setAdapter(null);
            findViewById(R.id.message).setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * Uses the same reuse-and-detach pattern as the destination dialog: an existing parent is
     * cleared before the view goes into a new AlertDialog.
     */
    public final void showAddDialog() {
        try {
            if (dialogView == null) {
                dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_destination_address, null);
            }
            if (dialogView.getParent() != null) {
                ((ViewGroup)dialogView.getParent()).removeAllViews();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.TransparentBg);
            builder.setView(dialogView);
            builder.setCancelable(true);
            final AlertDialog dialog = builder.create();

            dialog.show();
            destinationInput = dialogView.findViewById(R.id.destination_);
            destinationInput.setText("");
            dialogView.findViewById(R.id.d_microphone).setOnClickListener(view -> {
                AppUtils.startVoiceRecognition(MyFavouritePlaces.this, 9001);
            });
            dialogView.findViewById(R.id.gotomap).setOnClickListener(view -> {
                if (TextUtils.isEmpty(destinationInput.getText().toString().trim())) {
                    AppUtils.showToast(MyFavouritePlaces.this, "Please enter destination address.");
                    return;
                }
                dialog.dismiss();
                try {
                    String currentDate = AppUtils.formatCurrentDate("dd/MM/yyyy");

                    String currentTime = AppUtils.formatCurrentDate("hh:mm a");

                    // The list changes only when the database insert reports success. Date and
                    // time are taken once, so the stored and displayed values match.
                    if (database.addFavorite(destinationInput.getText().toString().trim(), currentDate, currentTime)) {
                        {
                            if (places != null && places.size() > 0) {
                                // The new place goes in at index 0, which shifts every ad
                                // placeholder down by one until the list is reloaded.
                                places.add(0, new FavoriteItem(destinationInput.getText().toString().trim(), currentDate, currentTime));
                                // A non-empty list means an adapter already exists, since one is
                                // set whenever places is non-empty.
                                adapter.notifyDataSetChanged();
                            } else {
                                // The first place after an empty state hides the empty message and
                                // its ad, then builds a fresh list and adapter.
                                findViewById(R.id.message).setVisibility(View.GONE);
                                findViewById(R.id.adLayout1).setVisibility(View.GONE);
                                places = new ArrayList<>();
                                places.add(new FavoriteItem(destinationInput.getText().toString().trim(), currentDate, currentTime));
                                adapter = new FavouriteAdapter();
                                recyclerView.setAdapter(adapter);
                            }

                        }
                    }
                } catch (Exception ignored) { }
            });

        } catch (Exception ignored) { }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Spoken results arrive here under request code 9001 and fill the open dialog's input with
        // the first result.
        if (requestCode == 9001 && resultCode == RESULT_OK && data != null) {
            try {
                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (results != null) {
                    destinationInput.setText(results.get(0));
                    destinationInput.requestFocus();
                    destinationInput.setSelection(destinationInput.length());
                }
            } catch (Exception ignored) { }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adManager != null) adManager.destroyAds();
        // Row managers are kept apart from the activity's own manager and must be destroyed
        // separately.
        for (AdManager rowAdManager : rowAdManagers) rowAdManager.destroyAds();
    }

    @Override
    public void onBackPressed() {
        try {
            // finish runs from the interstitial's callback. If showing it throws, the default back
            // handling runs instead.
            InterstitialAds.getInstance().showInterstitial(() -> {
                finish();
            });
        } catch (Exception e){
            super.onBackPressed();
        }
    }

    public class FavouriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * A row counts as an ad only when both source and date equal "ad". A real place saved with
         * the address "ad" still has a formatted date, so it stays a place row.
         */
        @Override
        public int getItemViewType(int position) {
                // Ad placeholder rows use view type 1, places use view type 2
                if(places.get(position).source.equals("ad")
                        && places.get(position).date.equals("ad"))
                    return 1;
                else
                return 2;
        }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Type 2 inflates the place layout, and any other type inflates the ad layout.
        if (viewType == 2) { // Place row
            View v = LayoutInflater.from(MyFavouritePlaces.this)
                    .inflate(R.layout.my_favourite_places_row, parent, false);
            return new PlaceViewHolder(v);
        } else { // Ad
            View v = LayoutInflater.from(MyFavouritePlaces.this)
                    .inflate(R.layout.histor_ad_item2, parent, false);
            return new AdViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Branches on the holder's own type, which was fixed when onCreateViewHolder created it,
        // so the casts below match.
        if (holder.getItemViewType() == 2) {
            PlaceViewHolder h = (PlaceViewHolder) holder;
            FavoriteItem dt = places.get(position);
            h.addressView.setText(places.get(position).source);
            h.dateTimeView.setText("Date:" + dt.date + " " + "Time:" + places.get(position).time);
        } else {
            AdViewHolder ad = (AdViewHolder) holder;
            // Every bind, including a recycled holder, makes the row's offline indicator visible
            // and calls showNativeAd again through that row's manager.
            ad.showRow();
            ad.bindAd();
        }
    }


    @Override
    public int getItemCount() {
        // The count includes ad placeholders.
        return places.size();
    }


        public class PlaceViewHolder extends RecyclerView.ViewHolder {

            public final TextView addressView;
            public final TextView dateTimeView;

            public PlaceViewHolder(@NonNull View itemView) {
                super(itemView);
                addressView = itemView.findViewById(R.id.tv_address);
                dateTimeView = itemView.findViewById(R.id.tv_date_time);
                // The position is read at click time, so it reflects any insertions made after the
                // row was bound.
                itemView.setOnClickListener(view -> openPlace(getAdapterPosition()));
            }
        }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout adFrameLayout;
       public RelativeLayout offlineRow;
         public RelativeLayout adMainView;
        public AdManager adManager;

        /**
         * Each ad row owns a separate AdManager; the activity's pause and resume calls reach only
         * the activity's own field, and onDestroy destroys the rows' ads too.
         */
        public AdViewHolder(@NonNull View itemView) {
            super(itemView);

            adFrameLayout = itemView.findViewById(R.id.adFrame);
            offlineRow = itemView.findViewById(R.id.off_line_row);
            adMainView = itemView.findViewById(R.id.adMain1);

            adManager = new AdManager(MyFavouritePlaces.this);
            rowAdManagers.add(adManager);
        }

        public void bindAd() {
            adManager.showNativeAd(12,
                    adFrameLayout, false, offlineRow, adMainView);
        }
        public void showRow() {
            offlineRow.setVisibility(View.VISIBLE);
               }
    }

}
    /**
     * Each animator runs its scale from its current value to 0.8 and back over 1000 ms each way,
     * forever. The two axes are started one after the other, not as an AnimatorSet.
     */
    public final void pulseView(View target) {

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 0.8f);
        scaleX.setRepeatMode(ObjectAnimator.REVERSE);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleX.setDuration(1000);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 0.8f);
        scaleY.setRepeatMode(ObjectAnimator.REVERSE);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setDuration(1000);

        scaleX.start();
        scaleY.start();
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
