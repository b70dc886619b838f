/*
 * Lists saved area measurements from DatabaseHelper in a RecyclerView and lets the user open one
 * in AreaCal, delete one, or clear all through a reusable confirmation dialog. loadAreas fills the
 * shared areas list, and AreaAdapter and its holders read and change that same list by position.
 * The database, the list and the adapter notifications therefore have to change together. Rows
 * whose info is "ad" with no points become native ad rows, each with its own AdManager collected
 * in rowAdManagers for onDestroy. A successful return from AreaCal under request code 221 reloads
 * the list, and Back goes through an interstitial before finishing.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.route.data.AppUtils;
import app.route.data.DatabaseHelper;
import app.ads.AdManager;
import app.ads.InterstitialAds;

import com.garvatra.gps.navigation.live.maps.routemap.direction.AreaModel;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;

import java.util.ArrayList;
import java.util.List;

public class SavedArea extends AppCompatActivity {

    /**
     * Activity-level ad manager whose native ad is placed inside the delete-all dialog's layout;
     * only this manager is paused and resumed with the activity.
     */
    public AdManager adManager;
    /**
     * Inflated in onCreate and reused by every delete-all dialog, so the ad loaded into it carries
     * over from one dialog to the next.
     */
    public View dialogView;
    public DatabaseHelper database;
    /**
     * Shared by the adapter and its holders; loadAreas replaces it, and the delete-all handler
     * empties it.
     */
    public List<AreaModel> areas;
    /**
     * Gains one entry for every ad holder the adapter creates, not for every bound ad row, because
     * a recycled holder keeps its manager.
     */
    public List<AdManager> rowAdManagers = new ArrayList<>();

    public final void showDeleteAllDialog() {
        final AlertDialog dialog;
        // onCreate inflates this view first, so this branch only matters if the method runs before
        // onCreate has done so.
        if (this.dialogView == null) {
            this.dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_delete_all, null, false);
        }
        // A view can have only one parent, so it is detached from the previous dialog's container;
        // otherwise attaching it to the new dialog would fail on the second opening.
        if (this.dialogView.getParent() != null) {
            ((ViewGroup) this.dialogView.getParent()).removeAllViews();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setView(this.dialogView);
        builder.setCancelable(true);
        // A new dialog is built on each call, and the final local lets the button listener below
        // dismiss this exact instance.
        dialog = builder.create();

        ((TextView) this.dialogView.findViewById(R.id.tv_info)).setText(getString(R.string.do_you_want_to_delete_all_area));
        // The listener is replaced on every call because it has to capture the newly built dialog.
        this.dialogView.findViewById(R.id.btn_delete_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Dismissing first means the dialog closes even if clearing the areas then
                    // throws into the empty catch.
                    dialog.dismiss();
                    if (database != null) {
                        database.clearAreas();
                        // The adapter is detached so the recycler view shows nothing.
                        SavedArea.this.findViewById(R.id.tv_not_found).setVisibility(View.VISIBLE);
                        ((RecyclerView) SavedArea.this.findViewById(R.id.recycler_view)).setAdapter(null);
                        // Once the list is empty, the screen's delete button shows the no-data
                        // toast instead of reopening this dialog.
                        areas.clear();
                    }
                } catch (Exception e) {
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends the toolbar's back arrow through onBackPressed, so it shows the same interstitial as
     * the system Back key.
     */
    public final void setupToolbar() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SavedArea.this.onBackPressed();
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * Reads the activity's areas field on every call, so it follows whatever list loadAreas last
     * stored.
     */
    public class AreaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return areas.size();
        }

        @Override
        public int getItemViewType(int i) {
            // Type 2 marks an ad row and type 1 an area row. For example, info "ad" with null
            // points gives 2, while info "ad" with points set gives 1 and renders as a normal
            // area.
            return (areas.get(i).info.equals("ad") && areas.get(i).points == null) ? 2 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            if (holder.getItemViewType() == 1) {
                AreaViewHolder areaHolder = (AreaViewHolder) holder;
                AreaModel item = areas.get(i);
                areaHolder.infoView.setText(item.info);
                areaHolder.areaView.setText(item.area);
                areaHolder.dateTimeView.setText(item.dateTime);
            } else if (holder.getItemViewType() == 2) {
                AreaAdViewHolder adHolder = (AreaAdViewHolder) holder;
                adHolder.showOfflineRow();
                adHolder.loadAd();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Type 1 gets the area row layout, and any other type falls through to the ad layout.
            if (i == 1) {
                return new AreaViewHolder(LayoutInflater.from(SavedArea.this).inflate(R.layout.saved_area_row_item, viewGroup, false));
            }
            return new AreaAdViewHolder(LayoutInflater.from(SavedArea.this).inflate(R.layout.histor_ad_item2, viewGroup, false));
        }

        public class AreaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView infoView;
            public TextView dateTimeView;
            public TextView areaView;

            public AreaViewHolder(View view) {
                super(view);
                this.infoView = (TextView) view.findViewById(R.id.tvAreaInfo);
                this.dateTimeView = (TextView) view.findViewById(R.id.tvDateTime);
                this.areaView = (TextView) view.findViewById(R.id.tvArea);
                // All three targets share this holder as their listener, and onClick tells them
                // apart by view id.
                view.findViewById(R.id.delete_layout).setOnClickListener(this);
                view.findViewById(R.id.area_view).setOnClickListener(this);
                view.findViewById(R.id.map_layout).setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int id = view.getId();
                // area_view skips straight to opening AreaCal, delete_layout deletes and returns,
                // map_layout falls through to the same AreaCal launch, and any other id returns
                // without doing anything.
                if (id != R.id.area_view) {
                    if (id == R.id.delete_layout) {
                        try {
                            if (database != null) {
                                // The position is read at click time, so it matches the list after
                                // earlier removals. The database row goes first, then the list
                                // item, then the adapter notice. If the holder has no position,
                                // the lookup throws before anything is deleted, and the catch ends
                                // the handler.
                                int position = getAdapterPosition();
                                database.deleteArea(areas.get(position).id);
                                areas.remove(position);
                                AreaAdapter.this.notifyItemRemoved(position);
                                // Removing the last area shows the not-found text; ad rows (id 0)
                                // don't count.
                                boolean areaLeft = false;
                                for (AreaModel area : SavedArea.this.areas) areaLeft |= area.id != 0;
                                if (!areaLeft) {
                                    SavedArea.this.findViewById(R.id.tv_not_found).setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                        }
                        return;
                    } else if (id != R.id.map_layout) {
                        return;
                    }
                }
                // Both area_view and map_layout reach this point. The chosen AreaModel travels as
                // an extra, which requires it to be Serializable or Parcelable.
                Intent intent = new Intent(SavedArea.this, AreaCal.class);
                intent.putExtra("SavedArea", areas.get(getAdapterPosition()));
                intent.putExtra("fromHistory", true);
                // Request code 221 is the value onActivityResult checks before reloading.
                SavedArea.this.startActivityForResult(intent, 221);
            }
        }
    }

    /**
     * Holds one ad row's views and its own AdManager, which is created with the holder and kept
     * when the row is recycled.
     */
    public class AreaAdViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout adFrame;
        public RelativeLayout offlineRow;
        public RelativeLayout adMain;
        public AdManager adManager = new AdManager(SavedArea.this);

        public AreaAdViewHolder(View view) {
            super(view);
            this.adFrame = (LinearLayout) view.findViewById(R.id.adFrame);
            this.offlineRow = (RelativeLayout) view.findViewById(R.id.off_line_row);
            this.adMain = (RelativeLayout) view.findViewById(R.id.adMain1);
            rowAdManagers.add(this.adManager);
        }

        public void loadAd() {
            // Each bind calls this again, so a recycled holder asks the same manager for another
            // ad.
            this.adManager.showNativeAd(8, this.adFrame, false, this.offlineRow, this.adMain);
        }

        public void showOfflineRow() {
            this.offlineRow.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Replaces areas with a fresh database read and attaches a new layout manager and adapter.
     * With no database, or a null or empty result, it only shows the not-found text and leaves any
     * earlier adapter in place.
     */
    public final void loadAreas() {
        if (this.database == null) {
            return;
        }
        this.areas = this.database.getAreas();
        if (this.areas == null || this.areas.size() <= 0) {
            findViewById(R.id.tv_not_found).setVisibility(View.VISIBLE);
            return;
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AreaAdapter());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from AreaCal triggers a reload.
        if (requestCode == 221 && resultCode == RESULT_OK) {
            loadAreas();
        }
    }

    @Override
    public void onBackPressed() {
        // finish runs only from the ad-closed callback; super.onBackPressed runs only if getting
        // or showing the interstitial throws.
        try {
            InterstitialAds.getInstance().showInterstitial(new InterstitialAds.AdClosedListener() {
                @Override
                public void onAdClosed() {
                    SavedArea.this.finish();
                }
            });
        } catch (Exception e) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The content view must be set before setupToolbar and any findViewById call, and the
        // database must exist before loadAreas runs at the end.
        setContentView(R.layout.activity_saved_area);
        setupToolbar();
        this.database = new DatabaseHelper(this);
        // Inflating here lets the native ad below start loading into the dialog layout before the
        // dialog is first opened.
        this.dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_delete_all, null, false);
        this.adManager = new AdManager(this);
        this.adManager.showNativeAd(8, (LinearLayout) this.dialogView.findViewById(R.id.adFrame), false, (RelativeLayout) this.dialogView.findViewById(R.id.off_line_row), (RelativeLayout) this.dialogView.findViewById(R.id.adLayout));
        findViewById(R.id.delete_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the list as last loaded or changed; it is null if the database returned
                // null.
                if (areas == null || areas.size() <= 0) {
                    AppUtils.showToast(SavedArea.this, SavedArea.this.getString(R.string.no_data_to_delete));
                } else {
                    showDeleteAllDialog();
                }
            }
        });
        loadAreas();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each ad row holds a separate manager, so those are destroyed too.
        if (this.adManager != null) {
            this.adManager.destroyAds();
        }
        for (AdManager rowAdManager : this.rowAdManagers) {
            rowAdManager.destroyAds();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the activity's own manager is paused; the per-row managers are left untouched.
        if (this.adManager != null) {
            this.adManager.pauseBanner();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adManager != null) {
            this.adManager.resumeBanner();
        }
    }
}
