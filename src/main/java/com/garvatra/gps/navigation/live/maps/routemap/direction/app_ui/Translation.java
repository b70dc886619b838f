/*
 * Runs a two-pane translation screen in which two spinners pick the source and target languages by
 * position in the parallel AppUtils tables (names, flag icons, speech-output codes, speech-input
 * codes), and each position is saved to preferences. Clicks on the registered buttons reach
 * onClick, pass through the interstitial ad flow, and then reach handleViewClick. From there a
 * click can start voice input, swap languages, run an InsertTask translation, or share, clear or
 * speak either pane. Speech is streamed from a URL built from the text into the single MediaPlayer
 * field, and the fromSpeaking/toSpeaking flags record which pane's button currently shows stop.
 * Voice-recognition results return through onActivityResult and are translated at once.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.route.data.AppUtils;
import com.garvatra.gps.navigation.live.maps.routemap.direction.R;
import app.route.data.DatabaseHelper;
import app.route.data.InsertTask;
import app.ads.AdManager;
import app.ads.InterstitialAds;

import java.util.ArrayList;

public class Translation extends AppCompatActivity implements View.OnClickListener {

    public Spinner fromLanguageSpinner, toLanguageSpinner;
    public TextView fromLanguageText, toLanguageText, resultText;
    public EditText inputText;
    public ImageView translateIcon, micIcon, fromSpeakIcon, toSpeakIcon;
    public ProgressBar progressBar;

    /**
     * Created in setupSpinners and handed to every InsertTask this screen starts.
     */
    public DatabaseHelper databaseHelper;
    /**
     * Holds the most recent translation task; each new translate click or voice result replaces
     * it.
     */
    public InsertTask translateTask;
    /**
     * The one player that may be streaming speech; it is null whenever nothing is loaded, and
     * stopPlayback releases it and sets it back to null.
     */
    public MediaPlayer mediaPlayer;
    public TextView fromSpeakText, toSpeakText;
    /**
     * speakText never leaves both flags true, because starting one pane resets the other, so
     * resetSpeakState can test them with else-if.
     */
    public boolean fromSpeaking = false, toSpeaking = false;
    /**
     * Holds this activity and is set before bindViews and setupSpinners, which pass it to Glide,
     * DatabaseHelper, toasts and the adapters.
     */
    public Activity activity;
    public AdManager adManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translation);
        setupToolbar();
        // The order matters: activity must be set first, and bindViews must assign the spinner
        // fields before setupSpinners puts adapters and listeners on them, or those calls would
        // fail on null.
        activity = this;
        bindViews();
        setupSpinners();

        RelativeLayout offlineLayout = (RelativeLayout) findViewById(R.id.off_line_row);
        LinearLayout adFrame = (LinearLayout) findViewById(R.id.adFrame);
        RelativeLayout adLayout = findViewById(R.id.adLayout);
        adManager = new AdManager(Translation.this);
        adManager.showNativeAd(7, adFrame, false, offlineLayout, adLayout);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adManager != null) {
            adManager.destroyAds();
        }
        // Detaches the result listener from the last translation task before the views go away.
        if (translateTask != null) {
            translateTask.setListener(null);
        }
        stopPlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Speech playback is cut whenever the screen leaves the foreground, and its button shows speak.
        resetSpeakState();
        stopPlayback();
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

    /**
     * Pulses the view between full size and half size on both axes, one second each way, forever.
     * The two animators run independently but
     * start together, so they stay in step.
     */
    public final void animatePulse(View view) {
        ObjectAnimator objectAnimator_scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.5f);
        objectAnimator_scaleX.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimator_scaleX.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator_scaleX.setDuration(1000);
        ObjectAnimator objectAnimator_scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.5f);
        objectAnimator_scaleY.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimator_scaleY.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator_scaleY.setDuration(1000);
        objectAnimator_scaleX.start();
        objectAnimator_scaleY.start();
    }

    public final void setupToolbar() {
        // Any failure here, such as a missing toolbar, is swallowed, and the screen then runs
        // without a toolbar.
        try {
            final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Routes the toolbar's back arrow through onBackPressed, so it gets the same
                    // interstitial-then-finish behaviour as the system back button.
                    onBackPressed();
                }
            });
        } catch (Exception e) {
        }
    }

    public final void setupSpinners() {
        databaseHelper = new DatabaseHelper(activity);
        fromLanguageSpinner.setAdapter(new LanguageAdapter());
        toLanguageSpinner.setAdapter(new LanguageAdapter());
        // Restores the saved positions, which default to 0 and 1 so that on first run the source
        // and target languages differ.
        fromLanguageSpinner.setSelection(AppUtils.getPreferences().getInt("key-from_spinner", 0));
        toLanguageSpinner.setSelection(AppUtils.getPreferences().getInt("key-to_spinner", 1));

        try {
            // BlendModeColorFilter exists only from API 29, so older devices use the PorterDuff
            // overload to apply the same white SRC_ATOP tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                fromLanguageSpinner.getBackground().setColorFilter
                        (new BlendModeColorFilter(ContextCompat.getColor(this,
                                android.R.color.white), BlendMode.SRC_ATOP));
            } else {
                fromLanguageSpinner.getBackground().setColorFilter(ContextCompat.getColor(this,
                        android.R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                toLanguageSpinner.getBackground().setColorFilter
                        (new BlendModeColorFilter(ContextCompat.getColor(this,
                                android.R.color.white), BlendMode.SRC_ATOP));
            } else {
                toLanguageSpinner.getBackground().setColorFilter(ContextCompat.getColor(this,
                        android.R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
        }

        fromLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // A new source language makes any earlier input and result stale, so speech is
                // stopped and both texts are cleared before the new name is used as the hint and
                // label.
                fromSpeaking = false;
                fromSpeakText.setText(getString(R.string.speak));
                stopPlayback();
                inputText.setText("");
                resultText.setText("");
                String lang = AppUtils.languageNames[position];

                inputText.setHint(lang);
                fromLanguageText.setText(lang);
                AppUtils.getPreferences().putInt("key-from_spinner", position);
                // An empty speech-output code marks a language with no voice output; the speak
                // button is only dimmed to 30% and stays clickable, and speakText then shows the
                // "not available" toast.
                if (AppUtils.ttsCodes[position].equals("")) {
                    findViewById(R.id.layout_from_speak).setAlpha(0.3f);
                } else {
                    findViewById(R.id.layout_from_speak).setAlpha(1.0f);
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        toLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Mirrors the source listener for the target pane, resetting speech, clearing both
                // texts and saving the position under the target key.
                toSpeaking = false;
                stopPlayback();
                toSpeakText.setText(getString(R.string.speak));
                inputText.setText("");
                resultText.setText("");
                String langTo = AppUtils.languageNames[position];
                resultText.setHint(langTo);
                toLanguageText.setText(langTo);
                AppUtils.getPreferences().putInt("key-to_spinner", position);
                if (AppUtils.ttsCodes[position].equals("")) {
                    findViewById(R.id.layout_to_speak).setAlpha(0.3f);
                } else {
                    findViewById(R.id.layout_to_speak).setAlpha(1.0f);
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        try {
            // Keeps the soft keyboard hidden when the screen first opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back waits for the interstitial's close callback before finishing; if showing the ad
        // throws, the default back handling runs instead.
        try {
            InterstitialAds.getInstance().showInterstitial(new InterstitialAds.AdClosedListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
        } catch (Exception e) {
            super.onBackPressed();
        }
    }


    public final void shareText(String text) {
        // Callers pass trimmed text, so text made only of spaces counts as empty and gets the
        // toast.
        if (text.equals("")) {
            AppUtils.showToast(activity, getString(R.string.no_text_to_share));
        } else {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                // If no app can take a plain-text share, nothing is started and no message is
                // shown.
                if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
                }
            } catch (Exception e) {
            }
        }
    }

    public final void speakText(String text, String langName, String langCode, boolean isTo) {
        // The checks run in order: language support first, then empty text, then the toggle. For
        // example, a language with no speech code shows the unavailable toast even when the text
        // is empty.
        if (langCode.equals("")) {
            AppUtils.showToast(activity, getString(R.string.voice_output_not_available) + langName);
        } else if (text.equals("")) {
            AppUtils.showToast(activity, getString(R.string.no_text_to_speak));
        } else {
            if (isTo) {
                // Tapping a pane that is already speaking acts as stop. Tapping the other pane
                // switches the first pane's button back to speak, and the new playback replaces
                // the old, because playTranslatedAudio calls stopPlayback before it builds a new
                // player.
                if (toSpeaking) {
                    resetToSpeak();
                    stopPlayback();
                    return;
                }
                if (fromSpeaking) {
                    resetFromSpeak();
                }
                // The button shows stop as soon as the request starts, before any audio has
                // loaded.
                toSpeaking = true;
                Glide.with(activity).load(R.drawable.ic_stop).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(toSpeakIcon);
                toSpeakText.setText(getString(R.string.stop));
            } else {
                if (fromSpeaking) {
                    resetFromSpeak();
                    stopPlayback();
                    return;
                }
                if (toSpeaking) {
                    resetToSpeak();
                }
                fromSpeaking = true;
                Glide.with(activity).load(R.drawable.ic_stop).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(fromSpeakIcon);
                fromSpeakText.setText(getString(R.string.stop));
            }
            playTranslatedAudio(text, langCode);
        }
    }

    public final void resetSpeakState() {
        // Only one flag can be set, so resetting the first one found restores both buttons.
        if (fromSpeaking) {
            resetFromSpeak();
        } else if (toSpeaking) {
            resetToSpeak();
        }
    }

    public final void playTranslatedAudio(final String text, final String languageCode) {
        try {
            // With no network, the button may already show stop, but no player is created and only
            // a toast appears.
            if (AppUtils.isNetworkAvailable(activity)) {
                // Releases any earlier player so that at most one stream plays at a time.
                stopPlayback();
                AppUtils.showToast(activity, getString(R.string.speaking_please_wait));
                mediaPlayer = new MediaPlayer();
                // The data source is set on the UI thread, and the blocking prepare over the
                // network is moved onto a worker thread.
                mediaPlayer.setDataSource(activity, Uri.parse(AppUtils.buildTtsUrl(text, languageCode)));
                // The worker keeps its own reference: the field may be released or replaced meanwhile.
                final MediaPlayer player = mediaPlayer;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Both listeners are attached before prepare, so playback starts from
                            // onPrepared and the button resets when the audio finishes.
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                public void onCompletion(MediaPlayer mp) {
                                    resetSpeakState();
                                }
                            });
                            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();
                                }
                            });
                            player.prepare();
                        } catch (Exception e) {
                            // A failed prepare of the current player gives the button back and says so.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // If the user stopped or restarted playback while prepare was
                                    // running, the field no longer matches this player, and the
                                    // stale failure is ignored so the newer state stays intact.
                                    if (player == mediaPlayer) {
                                        stopPlayback();
                                        resetSpeakState();
                                        AppUtils.showToast(activity, getString(R.string.please_check_internet));
                                    }
                                }
                            });
                        }
                    }
                }).start();
            } else {
                AppUtils.showToast(activity, getString(R.string.please_check_internet));
            }
        } catch (Exception e) {
        }
    }

    public final void stopPlayback() {
        // stop is called only while playing, but release always runs and the field is nulled; with
        // no player loaded the method does nothing, and any exception from the player is
        // swallowed.
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Resets only the button and the flag; callers that also need the audio stopped call
     * stopPlayback themselves.
     */
    public final void resetFromSpeak() {
        fromSpeaking = false;
        Glide.with(activity).load(R.drawable.ic_speak).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(fromSpeakIcon);
        fromSpeakText.setText(getString(R.string.speak));
    }

    public final void resetToSpeak() {
        toSpeaking = false;
        Glide.with(activity).load(R.drawable.ic_speak).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(toSpeakIcon);
        toSpeakText.setText(getString(R.string.speak));
    }

    public final void bindViews() {
        inputText = findViewById(R.id.tv_text);
        progressBar = findViewById(R.id.translate_progress);

        try {
            // A throwaway progress bar in the platform default style supplies an indeterminate
            // drawable, which is tinted with colorPrimary using MULTIPLY and then given to the
            // layout's progress bar.
            ProgressBar pBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
            pBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this,
                    R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
            progressBar.setIndeterminateDrawable(pBar.getIndeterminateDrawable());
        } catch (Exception e) {
        }

        translateIcon = findViewById(R.id.iv_translate);
        micIcon = findViewById(R.id.iv_mic);
        resultText = findViewById(R.id.tv_result);

        fromSpeakIcon = findViewById(R.id.iv_from_speak);
        fromSpeakText = findViewById(R.id.tv_from_speak);
        toSpeakIcon = findViewById(R.id.iv_to_speak);
        toSpeakText = findViewById(R.id.tv_to_speak);
        fromLanguageText = findViewById(R.id.tv_from_language);
        toLanguageText = findViewById(R.id.tv_to_language);

        // The history button has its own listener, so it opens TransHistory without going through
        // the ad flow.
        findViewById(R.id.history_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, TransHistory.class));
            }
        });

        // These nine controls share onClick, so each of them passes through clickWithAd before its
        // action runs.
        findViewById(R.id.layout_from_speak).setOnClickListener(this);
        findViewById(R.id.iv_mic).setOnClickListener(this);
        findViewById(R.id.iv_translate).setOnClickListener(this);
        findViewById(R.id.layout_from_share).setOnClickListener(this);
        findViewById(R.id.layout_from_clear).setOnClickListener(this);
        findViewById(R.id.layout_to_speak).setOnClickListener(this);
        findViewById(R.id.layout_to_share).setOnClickListener(this);
        findViewById(R.id.layout_to_clear).setOnClickListener(this);
        findViewById(R.id.iv_swap).setOnClickListener(this);
        fromLanguageSpinner = findViewById(R.id.sp_from_lang);
        toLanguageSpinner = findViewById(R.id.sp_to_lang);
        // The translate and mic icons pulse from creation on, even while they are hidden behind
        // the progress bar.
        animatePulse(findViewById(R.id.iv_translate));
        animatePulse(findViewById(R.id.iv_mic));
    }

    public final void startVoiceInput() {
        try {
            // Voice input starts only if some activity can handle speech recognition; otherwise
            // the toast below is shown.
            if (getPackageManager().queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).size() != 0) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                // The recognizer language is the speech-input code for the current source
                // position, only one result is requested, and request code 7001 is matched in
                // onActivityResult.
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, AppUtils.speechCodes[fromLanguageSpinner.getSelectedItemPosition()]);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Recording...\nPlease Speak");
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                startActivityForResult(intent, 7001);
                return;
            }
            Toast.makeText(activity, "Voice recognition not available in device", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        clickWithAd(v.getId());
    }

    // Handles the click once the interstitial ad flow has finished.
    public final void clickWithAd(final int viewId) {
        InterstitialAds.getInstance().showInterstitialEvery(new InterstitialAds.AdClosedListener() {
            @Override
            public void onAdClosed() {
                handleViewClick(viewId);
            }
        }, "transInterrr", 3);
    }

    public final void handleViewClick(int id) {
        switch (id) {
            case R.id.iv_mic:
                // An empty speech-input code means the source language has no voice input, so the
                // recognizer is never launched for it.
                if (AppUtils.speechCodes[fromLanguageSpinner.getSelectedItemPosition()].equals("")) {
                    Toast.makeText(activity,
                            "Voice input isn't available for " + AppUtils.languageNames[fromLanguageSpinner.getSelectedItemPosition()],
                            Toast.LENGTH_SHORT).show();
                } else if (AppUtils.isNetworkAvailable(activity)) {
                    startVoiceInput();
                } else {
                    AppUtils.showToast(activity, getString(R.string.please_check_internet));
                }
                break;
            case R.id.iv_swap:
                // The source position is kept in a local before it is overwritten. For example,
                // with source 2 and target 5, the source becomes 5 and the target becomes 2, and
                // both texts are then cleared.
                int fromLang = fromLanguageSpinner.getSelectedItemPosition();
                fromLanguageSpinner.setSelection(toLanguageSpinner.getSelectedItemPosition(), true);
                toLanguageSpinner.setSelection(fromLang, true);
                resultText.setText("");
                inputText.setText("");
                break;
            case R.id.iv_translate:
                // Trimmed input must not be empty. The same trimmed text is what InsertTask
                // receives along with both spinner positions.
                if (TextUtils.isEmpty(inputText.getText().toString().trim())) {
                    AppUtils.showToast(activity, getString(R.string.please_enter_text));
                } else if (AppUtils.isNetworkAvailable(activity)) {
                    // The translate icon is hidden behind the progress bar until onResult swaps
                    // them back.
                    translateIcon.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    translateTask = new InsertTask(databaseHelper,
                            inputText.getText().toString().trim(),
                            fromLanguageSpinner.getSelectedItemPosition(), toLanguageSpinner.getSelectedItemPosition());
                    translateTask.setListener(new InsertTask.OnResultListener() {

                        @Override
                        public void onResult(String result) {
                            progressBar.setVisibility(View.GONE);
                            translateIcon.setVisibility(View.VISIBLE);
                            resultText.setText(result);
                            // An empty result is treated as a failure: the pane is left blank and
                            // a try-again toast is shown.
                            if (result.equals("")) {
                                AppUtils.showToast(activity, getString(R.string.try_again));
                            }
                        }
                    });
                    translateTask.execute();
                } else {
                    AppUtils.showToast(activity, getString(R.string.please_check_internet));
                }
                break;
            case R.id.layout_from_clear:
                // While the source pane is speaking, a first tap on clear only stops the speech
                // and leaves the text; a second tap clears it.
                if (fromSpeaking) {
                    resetFromSpeak();
                    stopPlayback();
                    return;
                }
                inputText.setText("");
                break;
            case R.id.layout_from_share:
                shareText(inputText.getText().toString().trim());
                break;
            case R.id.layout_from_speak:
                // Speaks the trimmed input using the source language's name and speech-output
                // code, with isTo false.
                speakText(inputText.getText().toString().trim(),
                        AppUtils.languageNames[fromLanguageSpinner.getSelectedItemPosition()],
                        AppUtils.ttsCodes[fromLanguageSpinner.getSelectedItemPosition()], false);
                break;
            case R.id.layout_to_clear:
                // Works the same way as the source clear: if the result pane is speaking, the
                // first tap stops playback and a later tap empties the result.
                if (toSpeaking) {
                    resetToSpeak();
                    stopPlayback();
                    return;
                }
                resultText.setText("");
                break;
            case R.id.layout_to_share:
                shareText(resultText.getText().toString().trim());
                break;
            case R.id.layout_to_speak:
                speakText(resultText.getText().toString().trim(),
                        AppUtils.languageNames[toLanguageSpinner.getSelectedItemPosition()],
                        AppUtils.ttsCodes[toLanguageSpinner.getSelectedItemPosition()], true);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 7001 with data is handled; a cancelled
        // recognition does nothing.
        if (resultCode == RESULT_OK && data != null && requestCode == 7001) {
            final ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // A missing or empty list asks the user to try again, while an empty first match asks
            // them to speak again.
            if (matches == null || matches.size() <= 0) {
                AppUtils.showToast(activity, getString(R.string.try_again));
            } else if (!matches.get(0).equals("")) {
                inputText.setText(matches.get(0));
                // Moves the cursor to the end of the recognised text.
                inputText.setSelection(inputText.length());
                if (AppUtils.isNetworkAvailable(activity)) {
                    // Here the mic icon, not the translate icon, is swapped for the progress bar,
                    // and it comes back in onResult.
                    micIcon.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                    translateTask = new InsertTask(databaseHelper,
                            inputText.getText().toString().trim(),
                            fromLanguageSpinner.getSelectedItemPosition(), toLanguageSpinner.getSelectedItemPosition());
                    translateTask.setListener(new InsertTask.OnResultListener() {
                        @Override
                        public void onResult(String result) {
                            progressBar.setVisibility(View.GONE);
                            micIcon.setVisibility(View.VISIBLE);
                            resultText.setText(result);
                            if (result.equals("")) {
                                AppUtils.showToast(activity, getString(R.string.try_again));
                            }
                        }
                    });
                    translateTask.execute();
                    return;
                }
                // Reached only when there is no network; the recognised text stays in the input
                // for a manual translate.
                AppUtils.showToast(activity, getString(R.string.please_check_internet));
            } else {
                AppUtils.showToast(activity, getString(R.string.please_speak_again));
            }
        }
    }

    /**
     * Builds both spinners' rows from the same position. The count comes from flagIcons, so
     * languageNames and the code tables read at those positions must be at least as long.
     */
    public class LanguageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return AppUtils.flagIcons.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns no item object; selection is always read by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row, with no view reuse; the drop-down row and the
            // collapsed row use different layouts but the same name and flag.
            View view = LayoutInflater.from(activity).inflate(R.layout.spinner_drop_down_row_item, null);
            ((TextView) view.findViewById(R.id.tv_language_name)).setText(AppUtils.languageNames[position]);
            Glide.with(activity).load(AppUtils.flagIcons[position]).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)
                    .into((ImageView) view.findViewById(R.id.iv_language_flag));
            return view;
        }

        @SuppressLint("ViewHolder")
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(activity).inflate(R.layout.spinner_simple_row_item, null);
            ((TextView) v.findViewById(R.id.tv_language_name)).setText(AppUtils.languageNames[position]);
            Glide.with(activity).load(AppUtils.flagIcons[position]).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)
                    .into((ImageView) v.findViewById(R.id.iv_language_flag));
            return v;
        }
    }
}
