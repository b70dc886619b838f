/*
 * Shows the routes saved in DatabaseHelper as a RecyclerView list, with an ad placeholder after
 * every two routes and a native ad in the screen layout. Each route row can open the route on a
 * map, copy or share its addresses as text, or delete it from both the database and the list. The
 * routes list is read once in onCreate and then shared by the adapter and holders, which index it
 * by adapter position. Ad placeholders and routes therefore share one index space. Each ad row
 * owns an AdManager gathered in rowAdManagers, and onDestroy destroys those along with the
 * screen's manager.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.route.data.AppUtils;
import app.route.data.DatabaseHelper;
import app.route.data.RouteData;
import app.ads.AdManager;
import app.ads.InterstitialAds;

import com.garvatra.gps.navigation.live.maps.routemap.direction.R;

import java.util.ArrayList;
import java.util.List;

public class Saved_routes extends AppCompatActivity {
    public DatabaseHelper database;

    /**
     * Screen-level manager for the native ad shown in the activity layout.
     */
    public AdManager adManager;
    /**
     * Obtained in onCreate before any row can be clicked, and used only by copyToClipboard.
     */
    public ClipboardManager clipboard;
    /**
     * Holds both routes and the inserted ad placeholders, and is changed in place by the insert
     * loop and by deletions.
     */
    public List<RouteData> routes;
    /**
     * Gains one entry for each ad holder created; rebinding a recycled holder adds nothing.
     */
    public List<AdManager> rowAdManagers = new ArrayList<>();

    public final void setupToolbar() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.savedmap_toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the toolbar arrow through onBackPressed, so it gets the same
                    // interstitial handling as the Back key.
                    Saved_routes.this.onBackPressed();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // finish runs only once the interstitial reports closing; the plain super call is
            // reached only if getting or showing the ad throws.
            InterstitialAds.getInstance().showInterstitial(new InterstitialAds.AdClosedListener() {
                @Override
                public void onAdClosed() {
                    Saved_routes.this.finish();
                }
            });
        } catch (Exception e) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.adManager != null) this.adManager.destroyAds();
        // Row managers are destroyed along with the screen's own manager.
        for (AdManager rowAdManager : this.rowAdManagers) rowAdManager.destroyAds();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_saved_routes);
        setupToolbar();
        this.clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        this.database = new DatabaseHelper(this);
        // Read before the empty check. The placeholder inserts below require getRoutes to return a
        // modifiable list.
        this.routes = this.database.getRoutes();
        this.adManager = new AdManager(this);
        // The screen ad is requested before the empty check, so it loads whether or not any routes
        // exist.
        this.adManager.showNativeAd(2, (LinearLayout) findViewById(R.id.adFrame), true, (RelativeLayout) findViewById(R.id.off_line_row), (RelativeLayout) findViewById(R.id.adLayout11));
        // With no routes, the message and ad layout are shown and no adapter is
        // attached.
        if (this.routes.size() == 0) {
            findViewById(R.id.adLayout11).setVisibility(View.VISIBLE);
            findViewById(R.id.message).setVisibility(View.VISIBLE);
            AppUtils.showToast(this, "No save Map found");
            return;
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.saved_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Insert an ad placeholder after every two routes
        for (int i = 2; i < this.routes.size(); i += 3) {
            // With 5 routes, inserting at 2 gives r0 r1 ad r2 r3 r4, then at 5 gives r0 r1 ad r2
            // r3 ad r4, and 8 is past size 7, so the loop stops. With 4 routes only one
            // placeholder goes in, since 5 is not below size 5, so no placeholder ever ends the
            // list.
            this.routes.add(i, new RouteData("ad", "ad", 0, "ad"));
        }
        recyclerView.setAdapter(new RouteAdapter());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.saved_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every item returns true, but only add_route acts: it opens Start_Travel and finishes
        // this screen, so Back from there does not come back here.
        if (menuItem.getItemId() == R.id.add_route) {
            Intent intent = new Intent(this, Start_Travel.class);
            startActivity(intent);
            finish();
        }
        return true;
    }

    /**
     * Reads the activity's routes field on every call, so positions include the ad placeholders.
     */
    public class RouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return routes.size();
        }

        @Override
        public int getItemViewType(int i) {
            // Ad rows are recognised by text, with both source and destination equal to "ad" as in
            // the onCreate placeholders, and get type 1. Every other row is a route of type 2,
            // which is the reverse of the numbering in SavedArea's adapter.
            if (routes.get(i).source.equals("ad") && routes.get(i).destination.equals("ad")) {
                return 1;
            }
            return 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            // Type 2 fills the three route texts and returns; any other type is treated as an ad
            // row.
            if (holder.getItemViewType() == 2) {
                RouteViewHolder routeViewHolder = (RouteViewHolder) holder;
                routeViewHolder.sourceText.setText(routes.get(i).source);
                routeViewHolder.destinationText.setText(routes.get(i).destination);
                routeViewHolder.dateText.setText(routes.get(i).date);
                return;
            }
            RouteAdViewHolder routeAdViewHolder = (RouteAdViewHolder) holder;
            routeAdViewHolder.showOfflineRow();
            routeAdViewHolder.loadAd();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Type 2 inflates the route row, and any other value gets the ad layout.
            if (i == 2) {
                return new RouteViewHolder(LayoutInflater.from(Saved_routes.this).inflate(R.layout.show_database, viewGroup, false));
            }
            return new RouteAdViewHolder(LayoutInflater.from(Saved_routes.this).inflate(R.layout.histor_ad_item2, viewGroup, false));
        }

        /**
         * Puts the text on the system clipboard under the label "Copied Map" and toasts success,
         * or toasts failure if the clipboard call throws.
         */
        public final void copyToClipboard(String str) {
            try {
                clipboard.setPrimaryClip(ClipData.newPlainText("Copied Map", str));
                AppUtils.showToast(Saved_routes.this, "Map copy to clipboard");
            } catch (Exception e) {
                AppUtils.showToast(Saved_routes.this, "can not copy Map");
            }
        }

        public class RouteViewHolder extends RecyclerView.ViewHolder {
            public TextView sourceText;
            public TextView destinationText;
            public ImageView mapButton;
            public ImageView copyButton;
            public ImageView shareButton;
            public ImageView deleteButton;
            public TextView dateText;

            public RouteViewHolder(View view) {
                super(view);
                this.sourceText = (TextView) view.findViewById(R.id.database_source);
                this.destinationText = (TextView) view.findViewById(R.id.database_destination);
                this.mapButton = (ImageView) view.findViewById(R.id.map);
                this.copyButton = (ImageView) view.findViewById(R.id.copy_database);
                this.shareButton = (ImageView) view.findViewById(R.id.share_database);
                this.deleteButton = (ImageView) view.findViewById(R.id.delete_database);
                this.dateText = (TextView) view.findViewById(R.id.tv_date);
                // Each of the four listeners re-reads the adapter position at click time instead
                // of capturing it at bind time.
                this.mapButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time and includes ad rows, which matches
                        // indexing into routes. A row already removed has no position.
                        if (RouteViewHolder.this.getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        RouteData routeData = routes.get(RouteViewHolder.this.getAdapterPosition());
                        AppUtils.openRouteOnMap(Saved_routes.this, routeData.source, routeData.destination);
                    }
                });
                this.copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (RouteViewHolder.this.getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        RouteData routeData = routes.get(RouteViewHolder.this.getAdapterPosition());
                        // Uses the same two-line text format as the share action below.
                        copyToClipboard("Source Address\n" + routeData.source + "\nDestination Address\n" + routeData.destination);
                    }
                });
                this.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (RouteViewHolder.this.getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // deleteRouteById takes the id as a string and returns a count. Only a
                        // count above zero removes the list item and notifies the adapter;
                        // otherwise the row stays and a retry toast appears. Removing a route
                        // leaves the neighbouring ad placeholders in place.
                        if (database.deleteRouteById(String.valueOf(routes.get(RouteViewHolder.this.getAdapterPosition()).id)).intValue() > 0) {
                            routes.remove(RouteViewHolder.this.getAdapterPosition());
                            RouteAdapter.this.notifyItemRemoved(RouteViewHolder.this.getAdapterPosition());
                            // With no route left, only ad rows (id 0), the message shows as on an
                            // empty load.
                            boolean routeLeft = false;
                            for (RouteData route : Saved_routes.this.routes) routeLeft |= route.id != 0;
                            if (!routeLeft) Saved_routes.this.findViewById(R.id.message).setVisibility(View.VISIBLE);
                            return;
                        }
                        AppUtils.showToast(Saved_routes.this, "Can not delete data! TRY AGAIN");
                    }
                });
                this.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (RouteViewHolder.this.getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        RouteData routeData = routes.get(RouteViewHolder.this.getAdapterPosition());
                        String str = "Source Address\n" + routeData.source + "\nDestination Address\n" + routeData.destination;
                        try {
                            // Sends plain text through a chooser with the subject "Map"; if
                            // launching throws, a toast reports it.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Map");
                            intent.putExtra(Intent.EXTRA_TEXT, str);
                            Saved_routes.this.startActivity(Intent.createChooser(intent, "Share Map "));
                        } catch (Exception e) {
                            AppUtils.showToast(Saved_routes.this, "can not share Map");
                        }
                    }
                });
            }
        }

        public class RouteAdViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout adFrame;
            public RelativeLayout offlineRow;
            public RelativeLayout adMain;
            /**
             * Each ad row creates its own AdManager, separate from the activity's; onDestroy
             * destroys both.
             */
            public AdManager adManager = new AdManager(Saved_routes.this);

            public RouteAdViewHolder(View view) {
                super(view);
                // Registered once per holder, so rebinding a recycled ad row reuses this manager
                // and adds nothing more to the list.
                rowAdManagers.add(this.adManager);
                this.adFrame = (LinearLayout) view.findViewById(R.id.adFrame);
                this.offlineRow = (RelativeLayout) view.findViewById(R.id.off_line_row);
                this.adMain = (RelativeLayout) view.findViewById(R.id.adMain1);
            }

            public void loadAd() {
                // Called on every bind, so a recycled holder asks its same manager for another ad.
                this.adManager.showNativeAd(13, this.adFrame, false, this.offlineRow, this.adMain);
            }

            public void showOfflineRow() {
                this.offlineRow.setVisibility(View.VISIBLE);
            }
        }
    }
}
