/*
 * Shows the SavedPlace records from DatabaseHelper as a RecyclerView list. Each entry has two
 * texts, and each text has copy, share and speak buttons; each entry can also be deleted, and a
 * dialog deletes them all. loadHistory fills historyList once in onCreate. The adapter, the click
 * handlers and the dialog then all read and change that one shared list, and each delete removes
 * from the database and the list together. Entries with id 0 and name and website "ad" are drawn
 * as native ad slots instead of records. Speaking uses a single MediaPlayer field, while
 * selectedPosition and two per-row flags track which side of which row is playing so its icons can
 * be reset when playback ends, fails, is toggled off or the activity pauses.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.route.data.AppUtils;
import app.route.data.DatabaseHelper;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;
import app.route.data.SavedPlace;
import app.ads.AdManager;

import java.util.ArrayList;
import java.util.List;

public class TransHistory extends AppCompatActivity {

    // --- UI Components ---
    public View dialogView;

    // --- Adapter ---
    public HistoryAdapter historyAdapter;

    // --- Data ---
    public List<SavedPlace> historyList;
    /**
     * Grows by one each time an AdViewHolder is constructed and is never trimmed, so it holds
     * every row-level AdManager the list has created, recycled holders included.
     */
    public List<AdManager> rowAdManagers = new ArrayList<>();
    public DatabaseHelper databaseHelper;

    // --- Clipboard & Media ---
    public ClipboardManager clipboardManager;
    /**
     * The one player in use, or null when nothing is prepared or playing; speakText replaces it
     * and releaseMediaPlayer clears it, so at most one clip plays at a time.
     */
    public MediaPlayer mediaPlayer;
    /**
     * List index of the row whose speak button was last used, or -1; selectItem moves it and
     * clears the old row's flags, while delete-all, a failed prepare and onPause reset it.
     */
    public int selectedPosition = -1;
    /**
     * Activity-level ads: the native ad inside dialogView plus the banner that is paused and
     * resumed with the activity.
     */
    public AdManager adManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_history);

        // --- Initialize UI ---
        setupToolbar();
        adManager = new AdManager(this);

        // Inflated once up front so an ad can be loaded into the dialog before it is first shown;
        // showDeleteAllDialog reuses this same view each time.
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_delete_all, null, false);
        RelativeLayout offLineRow = dialogView.findViewById(R.id.off_line_row);
        LinearLayout adFrame = dialogView.findViewById(R.id.adFrame);
        // The dialog's adFrame and off-line row go in with the activity's adLayout, so the
        // delete-all dialog carries its ad from its first showing.
        adManager.showNativeAdThree(8, adFrame, false, offLineRow,false, (RelativeLayout) findViewById(R.id.adLayout));

        // --- Initialize Class ---
        databaseHelper = new DatabaseHelper(this);
        // If the service is unavailable this stays null and copyText then does nothing.
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // --- Delete All Click ---
        findViewById(R.id.delete_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // historyList is null when getSavedPlaces returned null and empty after
                // delete-all, and both cases show a toast instead of the dialog.
                if (historyList != null && historyList.size() > 0) {
                    showDeleteAllDialog();
                } else {
                    AppUtils.showToast(TransHistory.this, getString(R.string.no_data_to_delete));
                }
            }
        });

        // --- Load History ---
        loadHistory();
    }


    // --- Share Text ---
    public final void shareText(String text) {

        // An empty string stops here with a toast and no intent is built.
        if (text.equals("")) {
            AppUtils.showToast(TransHistory.this,getString(R.string.no_text_to_share));
            return;
        }

        try {

            // --- Share Intent ---
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);

            // --- Share Intent Exist ---
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                // The chooser is offered only when some activity can handle plain-text
                // ACTION_SEND; otherwise the tap does nothing, and any exception is swallowed.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
            }

        } catch (Exception e) {
            // --- Exception Occurred ---
        }


    }

    // --- Copy Text ---
    public final void copyText(String text) {

        // Copies as plain text under the label copyText. With no clipboard service nothing happens
        // and no toast appears, while a failing setPrimaryClip shows the failure toast instead.
        try {

            // --- Copy Text ---
            if (clipboardManager != null) {

                ClipData clipData = ClipData.newPlainText("copyText", text);
                clipboardManager.setPrimaryClip(clipData);
                AppUtils.showToast(this,getString(R.string.text_copied));
            }

        } catch (Exception e) {
            AppUtils.showToast(TransHistory.this,getString(R.string.failed_to_copy_text));
        }
    }

    // --- Delete All Dialog ---
    public final void showDeleteAllDialog() {

        // dialogView is set in onCreate, so this inflation only runs if that field was cleared,
        // and a fresh view would not carry the ad loaded there.
        if(dialogView==null)
            dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_delete_all, null, false);

        // A view can have only one parent, and this view stays inside the previous dialog's
        // container after that dialog closes; emptying that container lets setView attach it again
        // instead of failing with an IllegalStateException.
        if(dialogView.getParent()!=null){
            ((ViewGroup)(dialogView.getParent())).removeAllViews();
        }

        TextView tvInfo = dialogView.findViewById(R.id.tv_info);
        tvInfo.setText(getString(R.string.do_you_want_to_delete_all_history));


        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setView(dialogView);
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();

        // Setting a new listener replaces the one from any earlier showing, so the click always
        // dismisses the dialog created in this call.
        dialogView.findViewById(R.id.btn_delete_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    dialog.dismiss();

                    // --- Delete All History ---
                    if (databaseHelper != null) {
                        // Clears every stored record, then swaps in an empty list and detaches the
                        // adapter rather than notifying it; playback is stopped because the row it
                        // belonged to is gone.
                        databaseHelper.clearSavedPlaces();
                        historyList = new ArrayList<>();
                        selectedPosition = -1;
                        findViewById(R.id.tv_not_found).setVisibility(View.VISIBLE);
                        ((RecyclerView) findViewById(R.id.recycler_view)).setAdapter(null);

                        // --- Release Media Player ---
                        releaseMediaPlayer();
                    }

                } catch (Exception e) {
                }
            }
        });

        dialog.show();
    }






    // --- History Adapter ---
    public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {

            // Ad slots are ordinary entries in historyList, so positions count them like records;
            // 2 means ad and 1 means record, and onCreateViewHolder and onBindViewHolder branch on
            // the same two numbers.
            final SavedPlace savedPlace = historyList.get(position);

            // ad rows are marked with id 0 and "ad" texts
            if(savedPlace.id == 0 && savedPlace.name.equals("ad") && savedPlace.website.equals("ad")) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Any type other than 1 gets the ad layout.
            if(viewType == 1) {
                View view = LayoutInflater.from(TransHistory.this).inflate(R.layout.translation_history_row_item, parent, false);
                return new HistoryViewHolder(view);
            } else {
                View view = LayoutInflater.from(TransHistory.this).inflate(R.layout.histor_ad_item2, parent, false);
                return new AdViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Any exception while binding is swallowed, so a bad entry leaves its row partly
            // filled instead of crashing the list.
            try {

                if(holder.getItemViewType()== 1) {

                    final HistoryViewHolder historyViewHolder = (HistoryViewHolder) holder;
                    final SavedPlace savedPlace = historyList.get(position);

                    // The row shows photo as its date text, address as its source text and
                    // latitude as its result text, and loads rating and reviews as the two flag
                    // images.
                    historyViewHolder.dateTime.setText(savedPlace.photo);
                    historyViewHolder.historySource.setText(savedPlace.address);

                    // Glide keeps these images in its disk cache but skips its memory cache for
                    // them.
                    Glide.with(TransHistory.this).load(savedPlace.rating).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(historyViewHolder.fromFlag);

                    historyViewHolder.historyResult.setText(savedPlace.latitude);

                    Glide.with(TransHistory.this).load(savedPlace.reviews).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(historyViewHolder.toFlag);

                    // Each speak icon has three states: a stop icon while that side plays
                    // (isHidden for the result side, isSelected for the source side), a
                    // full-opacity speak icon when that side can be spoken (saved, open), and a
                    // faded icon otherwise.
                    if (savedPlace.isHidden) {
                        historyViewHolder.toSpeak.setAlpha(1.0f);
                        Glide.with(TransHistory.this).load(R.drawable.ic_stop).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(historyViewHolder.toSpeak);
                    } else {
                        if (savedPlace.saved) {
                            historyViewHolder.toSpeak.setAlpha(1.0f);
                            Glide.with(TransHistory.this).load(R.drawable.ic_speak).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(historyViewHolder.toSpeak);
                        } else {
                            // The faded case loads no image, so the icon keeps whatever drawable
                            // the layout or an earlier bind of this holder left in it.
                            historyViewHolder.toSpeak.setAlpha(0.3f);
                        }
                    }

                    if (savedPlace.isSelected) {
                        historyViewHolder.fromSpeak.setAlpha(1.0f);
                        Glide.with(TransHistory.this).load(R.drawable.ic_stop).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(historyViewHolder.fromSpeak);
                    } else {
                        if (savedPlace.open) {
                            historyViewHolder.fromSpeak.setAlpha(1.0f);
                            Glide.with(TransHistory.this).load(R.drawable.ic_speak).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(historyViewHolder.fromSpeak);
                        } else {
                            historyViewHolder.fromSpeak.setAlpha(0.3f);
                        }

                    }
                } else if(holder.getItemViewType()== 2) {

                    // Every bind shows the off-line row first and then asks the holder's own
                    // AdManager for an ad, so rebinding a recycled ad holder loads again.
                    AdViewHolder adViewHolder = (AdViewHolder) holder;
                    adViewHolder.showOffLineRow();
                    adViewHolder.loadAd();
                }

            } catch (Exception e) {
            }

        }

        @Override
        public int getItemCount() {
            // Counts ad entries as well as records; the adapter is only attached after a non-empty
            // load, so historyList is set whenever this runs.
            return historyList.size();
        }

        // --- History ViewHolder ---
        public class HistoryViewHolder extends RecyclerView.ViewHolder {

            // --- UI Components ---
            public TextView dateTime;
            public ImageView fromFlag;
            public ImageView fromSpeak;
            public TextView historySource;
            public ImageView toFlag;
            public ImageView toSpeak;
            public TextView historyResult;

            // --- Constructor ---
            public HistoryViewHolder(View itemView) {
                // Listeners are attached once per holder, not on each bind, which is why every
                // handler looks up its entry when clicked.
                super(itemView);

                // --- Initialize UI ---
                dateTime = itemView.findViewById(R.id.tv_date_time);
                fromFlag = itemView.findViewById(R.id.iv_from_flag);
                fromSpeak = itemView.findViewById(R.id.iv_from_speak);
                historySource = itemView.findViewById(R.id.tv_history_source);
                toFlag = itemView.findViewById(R.id.iv_to_flag);
                toSpeak = itemView.findViewById(R.id.iv_to_speak);
                historyResult = itemView.findViewById(R.id.tv_history_result);

                // --- Copy From ---
                itemView.findViewById(R.id.iv_from_copy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition() is read at click time, so after earlier rows are
                        // removed the handler still picks the entry now shown in this holder.
                        copyText(historyList.get(getAdapterPosition()).address);
                    }
                });

                // --- Speak From ---
                itemView.findViewById(R.id.iv_from_speak).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            final SavedPlace savedPlace = historyList.get(getAdapterPosition());

                            // The source side needs open and a network connection; a first press
                            // marks it playing and clears the result side's flag, since both sides
                            // share one player, and a second press stops it.
                            if (savedPlace.open) {
                                if (AppUtils.isNetworkAvailable(TransHistory.this)) {
                                    if (!savedPlace.isSelected) {
                                        savedPlace.isHidden = false;
                                        savedPlace.isSelected = true;
                                        HistoryAdapter.this.notifyItemChanged(getAdapterPosition());
                                        // Flags and redraw happen before speakText, which releases
                                        // any earlier player and then streams the address with the
                                        // phone field as its code.
                                        speakText(getAdapterPosition(), savedPlace.address, savedPlace.phone);
                                    } else {
                                        savedPlace.isSelected = false;
                                        HistoryAdapter.this.notifyItemChanged(getAdapterPosition());

                                        // --- Release Media Player ---
                                        releaseMediaPlayer();
                                    }

                                    // Runs after either toggle: if another row was selected, its
                                    // flags are cleared and it is redrawn, and the pressed row
                                    // becomes selectedPosition even when it was just stopped.
                                    selectItem(getAdapterPosition());

                                } else {
                                    AppUtils.showToast(TransHistory.this, getString(R.string.please_check_internet));
                                }
                            } else {
                                AppUtils.showToast(TransHistory.this, getString(R.string.voice_output_not_available) + savedPlace.name);
                            }

                        } catch (Exception e) {
                        }
                    }
                });

                // --- Share From ---
                itemView.findViewById(R.id.iv_from_share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareText(historyList.get(getAdapterPosition()).address);
                    }
                });

                // --- Copy To ---
                itemView.findViewById(R.id.iv_to_copy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        copyText(historyList.get(getAdapterPosition()).latitude);
                    }
                });

                // --- Speak To ---
                itemView.findViewById(R.id.iv_to_speak).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        final SavedPlace savedPlace = historyList.get(getAdapterPosition());

                        // Mirrors the source side: saved gates it, isHidden marks it playing, and
                        // latitude with hours is what gets spoken; starting it clears isSelected
                        // so only one side shows the stop icon.
                        if (savedPlace.saved) {
                            if (AppUtils.isNetworkAvailable(TransHistory.this)) {
                                if (!savedPlace.isHidden) {
                                    savedPlace.isHidden = true;
                                    savedPlace.isSelected = false;
                                    HistoryAdapter.this.notifyItemChanged(getAdapterPosition());
                                    speakText(getAdapterPosition(), savedPlace.latitude, savedPlace.hours);
                                } else {
                                    savedPlace.isHidden = false;
                                    HistoryAdapter.this.notifyItemChanged(getAdapterPosition());

                                    // --- Release Media Player ---
                                    releaseMediaPlayer();
                                }
                                selectItem(getAdapterPosition());
                            } else {
                                AppUtils.showToast(TransHistory.this, getString(R.string.please_check_internet));

                            }
                        } else {
                            AppUtils.showToast(TransHistory.this, getString(R.string.voice_output_not_available) + savedPlace.website);

                        }

                    }
                });

                // --- Share To ---
                itemView.findViewById(R.id.iv_to_share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareText(historyList.get(getAdapterPosition()).latitude);

                    }
                });

                // --- Delete History ---
                itemView.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // --- Delete History ---
                        if (databaseHelper != null) {
                            // The value from getAdapterPosition() is read once and used for the selection check,
                            // the database delete, the list removal and the adapter call, so all
                            // four refer to the same row.
                            final int position = getAdapterPosition();

                            // --- Release Media Player ---
                            if (selectedPosition == position) {
                                // Deleting the row that owns playback stops it, since no row would
                                // remain to reset when the clip ends.
                                selectedPosition = -1;
                                releaseMediaPlayer();
                            } else if (selectedPosition > position) {
                                // Later rows shift up by one, so the index follows its row: with
                                // row 5 playing, deleting row 2 makes it 4.
                                selectedPosition--;
                            }

                            // --- Delete History ---
                            databaseHelper.deleteSavedPlace(historyList.get(position).id);
                            // The id was read before this removal, which shifts every later entry
                            // down by one.
                            historyList.remove(position);
                            historyAdapter.notifyItemRemoved(position);

                            // Ad rows (id 0) alone count as no history.
                            boolean historyLeft = false;
                            // Any id other than 0 counts as history; for example, a list left with
                            // one ad entry shows the empty message while the ad row stays on
                            // screen.
                            for (SavedPlace place : historyList) historyLeft |= place.id != 0;
                            if (!historyLeft) findViewById(R.id.tv_not_found).setVisibility(View.VISIBLE);
                        }


                    }
                });
            }
        }
    }

    /**
     * Inner class of the activity rather than of the adapter; it holds the ad row's frame,
     * off-line row and adMain1 container, which loadAd hands to the holder's AdManager.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout adFrame;
        public RelativeLayout offLineRow, adMain1;
        public AdManager adManager;

        public AdViewHolder(View itemView) {
            super(itemView);

            adFrame = itemView.findViewById(R.id.adFrame);
            offLineRow = itemView.findViewById(R.id.off_line_row);
            adMain1 = itemView.findViewById(R.id.adMain1);
            // Each ad holder owns its own AdManager, separate from the activity's; onDestroy
            // destroys its ads too.
            adManager = new AdManager(TransHistory.this);
            rowAdManagers.add(adManager);
        }

        public void loadAd() {
            adManager.showNativeAd(13, adFrame ,false, offLineRow, adMain1);

        }

        public void showOffLineRow() {
            offLineRow.setVisibility(View.VISIBLE);
        }
    }

    // --- Setup Toolbar ---
    public final void setupToolbar() {
        // Any exception here is swallowed, so the screen still opens, only without the toolbar's
        // back arrow.
        try {

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The navigation arrow acts like the system back press.
                    onBackPressed();
                }
            });

        } catch (Exception e) {
        }
    }

    // --- Load History ---
    public final void loadHistory() {

        // Called once from onCreate after databaseHelper is set. Layout manager and adapter are
        // attached only for a non-empty result; otherwise historyAdapter stays null and only the
        // not-found text shows.
        if (databaseHelper != null) {
            historyList = databaseHelper.getSavedPlaces();
            if (historyList != null && historyList.size() > 0) {
                RecyclerView recyclerView = findViewById(R.id.recycler_view);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                historyAdapter = new HistoryAdapter();
                recyclerView.setAdapter(historyAdapter);
            } else {
                findViewById(R.id.tv_not_found).setVisibility(View.VISIBLE);
            }
        }
    }




    // --- Select Item ---
    public final void selectItem(int position) {

        // --- is Selected Position ---
        if (selectedPosition == -1) {
            // At most one row stays marked: with nothing selected the new index is simply
            // recorded, and that index may itself be -1.
            selectedPosition = position;
        } else {
            // Switching rows clears both flags of the old row and redraws it so its icons return
            // to speak; the same index is left alone. Passing -1, as onPause and a failed prepare
            // do, resets the current row, e.g. selectedPosition 3 becomes -1 after row 3 is
            // cleared.
            if (selectedPosition != position) {
                historyList.get(selectedPosition).isSelected = false;
                historyList.get(selectedPosition).isHidden = false;
                historyAdapter.notifyItemChanged(selectedPosition);
                selectedPosition = position;
            }
        }
    }

    // --- Speak Text ---
    public final void speakText(final int position, String text, String code) {

        try {

            // --- Release Media Player ---
            releaseMediaPlayer();

            // The toast comes first because preparation runs on a worker thread and can take a
            // while.
            AppUtils.showToast(this,getString(R.string.preparing_please_wait));
            mediaPlayer = new MediaPlayer();
            // The clip is streamed from the URL that AppUtils.buildTtsUrl builds from the text and
            // the code argument.
            mediaPlayer.setDataSource(this, Uri.parse(AppUtils.buildTtsUrl(text,code)));
            // The worker keeps its own reference: the field may be released or replaced meanwhile.
            final MediaPlayer player = mediaPlayer;

            // prepare() blocks until the stream is ready, so it runs on a new thread; the player
            // was created on the main thread, so its listener callbacks are delivered there and
            // may touch the adapter.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                // On completion, both flags of the row that started playback are
                                // cleared and the row is redrawn, which shows the speak icon
                                // again. selectedPosition follows that row when an earlier row is
                                // deleted.
                                historyList.get(selectedPosition).isHidden = false;
                                historyList.get(selectedPosition).isSelected = false;
                                historyAdapter.notifyItemChanged(selectedPosition);
                            }
                        });
                        // Both listeners are set before prepare() so the ready and completion
                        // events reach them.
                        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                mediaPlayer.start();
                            }
                        });
                        player.prepare();
                    } catch (Exception e) {
                        // A failed prepare of the current player resets the playing row and says so.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A player released or replaced while preparing also fails here,
                                // but mediaPlayer then points elsewhere, so the newer playback and
                                // its row are left alone.
                                if (player == mediaPlayer) {
                                    releaseMediaPlayer();
                                    // Clears the flags of the row that was about to play and
                                    // redraws it.
                                    selectItem(-1);
                                    AppUtils.showToast(TransHistory.this, getString(R.string.please_check_internet));
                                }
                            }
                        });
                    }
                }
            }).start();

        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player so no audio outlives the screen.
        releaseMediaPlayer();
        if (adManager != null) {
            adManager.destroyAds();
        }
        for (AdManager rowAdManager : rowAdManagers) rowAdManager.destroyAds();
    }

    @Override
    public void onPause() {
        super.onPause();

        // --- Release Media Player ---
        // The playing row shows its speak icons again.
        selectItem(-1);
        // The row reset comes before the release, so on return every row shows idle icons and
        // nothing resumes by itself.
        releaseMediaPlayer();
        if (adManager != null) {
            // Paused here and resumed in onResume.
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

    // --- Release Media Player ---
    public final void releaseMediaPlayer() {
        try {

            // --- Release Media Player ---
            if (mediaPlayer != null) {
                // Only a playing player is stopped; a prepared or still-preparing one is released
                // directly.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                // Nulling the field makes later calls do nothing and lets speakText's worker see
                // that its player is no longer current.
                mediaPlayer = null;
            }

        } catch (Exception e) {
            // --- Exception Occurred ---
        }
    }
}
