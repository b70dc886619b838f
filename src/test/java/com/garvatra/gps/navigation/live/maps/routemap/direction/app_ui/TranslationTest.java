/*
 * Robolectric tests of the translation screen and its history screen. setUp starts
 * TranslationServer on a local port and points the app.translate.url property at it. The asserted
 * results show the server answering with the target code in brackets before the text, for example
 * "[es] hello". The assertions trace the spinner positions as 0 English (en, en-US for speech), 1
 * Spanish (es), 2 French (fr) and 6 Latin, which has no voice. Results arrive off the main thread,
 * so tests poll with TestSupport.waitFor, and history rows are written by InsertTask before
 * TransHistory opens.
 */
package com.garvatra.gps.navigation.live.maps.routemap.direction.app_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.InterstitialAds;
import app.route.data.AppUtils;
import app.route.data.DatabaseHelper;
import app.route.data.InsertTask;
import app.route.data.SavedPlace;

import com.garvatra.gps.navigation.live.maps.routemap.direction.R;
import com.garvatra.gps.navigation.live.maps.routemap.direction.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.TranslationServer;

@RunWith(RobolectricTestRunner.class)
public class TranslationTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // The server is started for each test and stopped in tearDown, which also clears the
        // property, so every test begins with a fresh server and URL.
        server = TranslationServer.start();
        System.setProperty("app.translate.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/translate_a/single");
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("app.translate.url");
        AppUtils.adsDisabled = false;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click makes sure the main-thread work the click posted has run before the
     * test checks the result.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestSupport.idle();
    }

    /**
     * The selections are set after setup, and the looper is idled briefly so the spinners'
     * selection callbacks run before the test acts.
     */
    private static Translation open(int from, int to) {
        Translation t = Robolectric.buildActivity(Translation.class).setup().get();
        ((Spinner) t.findViewById(R.id.sp_from_lang)).setSelection(from);
        ((Spinner) t.findViewById(R.id.sp_to_lang)).setSelection(to);
        TestSupport.idleFor(100);
        return t;
    }

    private static Intent shareHandler() {
        return TravelTest.installHandler(new Intent(Intent.ACTION_SEND).setType("text/plain"));
    }

    @Test
    public void translatesTypedTextAndKeepsItInHistory() {
        Translation t = open(0, 1);
        ((TextView) t.findViewById(R.id.tv_text)).setText("hello");
        click(t, R.id.iv_translate);
        // The translation comes back off the main thread, so the test waits for the result text
        // instead of asserting at once.
        TestSupport.waitFor(() -> !text(t.getWindow().getDecorView(), R.id.tv_result).isEmpty());
        assertEquals("[es] hello", text(t.getWindow().getDecorView(), R.id.tv_result));
        // The history row reuses SavedPlace fields: address holds the source text, latitude the
        // result, hours the target code and website the target language name.
        SavedPlace row = new DatabaseHelper(t).getSavedPlaces().get(0);
        assertEquals("hello", row.address);
        assertEquals("[es] hello", row.latitude);
        assertEquals("es", row.hours);
        assertEquals("Spanish", row.website);
    }

    @Test
    public void swapShareAndClear() {
        shareHandler();
        Translation t = open(1, 2);
        click(t, R.id.iv_swap);
        // Swapping positions 1 and 2 puts French on the source side and Spanish on the target
        // side. The label text updates once the looper has run.
        assertEquals(2, ((Spinner) t.findViewById(R.id.sp_from_lang)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) t.findViewById(R.id.sp_to_lang)).getSelectedItemPosition());
        TestSupport.idleFor(100);
        assertEquals("French", text(t.getWindow().getDecorView(), R.id.tv_from_language));
        // A second activity opens with the swapped pair, so the choice was stored and is read back
        // when the activity is created.
        Translation again = Robolectric.buildActivity(Translation.class).setup().get();
        assertEquals(2, again.fromLanguageSpinner.getSelectedItemPosition());
        View row = again.toLanguageSpinner.getSelectedView();
        assertEquals("Spanish", text(row, R.id.tv_language_name));
        // The flag image appears later than the row text, so the test waits for its drawable.
        TestSupport.waitFor(() -> ((ImageView) row.findViewById(R.id.iv_language_flag)).getDrawable() != null);

        ((TextView) t.findViewById(R.id.tv_text)).setText("bonjour");
        ((TextView) t.findViewById(R.id.tv_result)).setText("hola");
        click(t, R.id.layout_to_share);
        Intent chooser = TestSupport.nextActivity(t);
        // Sharing from the result side sends the result text inside a chooser.
        assertEquals("hola", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Clearing the source leaves the result in place. Clearing the result empties it, and
        // sharing then finds no text and shows a toast.
        click(t, R.id.layout_from_clear);
        assertEquals("", text(t.getWindow().getDecorView(), R.id.tv_text));
        assertEquals("hola", text(t.getWindow().getDecorView(), R.id.tv_result));
        click(t, R.id.layout_to_clear);
        assertEquals("", text(t.getWindow().getDecorView(), R.id.tv_result));
        click(t, R.id.layout_to_share);
        assertEquals(t.getString(R.string.no_text_to_share), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speakNeedsAVoiceAndTogglesStop() {
        Translation t = open(6, 1);
        // Latin has no voice, so its speak button is dimmed to 0.3 alpha, and clicking it shows
        // the message followed by the language name.
        assertEquals(0.3f, t.findViewById(R.id.layout_from_speak).getAlpha(), 0.001);
        ((TextView) t.findViewById(R.id.tv_text)).setText("salve");
        click(t, R.id.layout_from_speak);
        assertEquals(t.getString(R.string.voice_output_not_available) + "Latin", ShadowToast.getTextOfLatestToast());

        List<DataSource> asked = new ArrayList<>();
        // The provider records every data source the player is given and returns null media info,
        // so the test can check the requested TTS URL without real playback.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            asked.add(source);
            return null;
        });
        ((TextView) t.findViewById(R.id.tv_result)).setText("hola");
        click(t, R.id.layout_to_speak);
        assertEquals(t.getString(R.string.speaking_please_wait), ShadowToast.getTextOfLatestToast());
        assertEquals(t.getString(R.string.stop), text(t.getWindow().getDecorView(), R.id.tv_to_speak));
        assertEquals(Arrays.asList(DataSource.toDataSource(AppUtils.buildTtsUrl("hola", "es"))), asked);
        // A second click while speaking stops playback, restores the speak label and sets the
        // player to null.
        click(t, R.id.layout_to_speak);
        assertEquals(t.getString(R.string.speak), text(t.getWindow().getDecorView(), R.id.tv_to_speak));
        assertNull(t.mediaPlayer);

        click(t, R.id.layout_to_speak);
        // While speech is running, the first clear only stops it and keeps the text. The second
        // clear empties the result.
        click(t, R.id.layout_to_clear);
        assertNull(t.mediaPlayer);
        assertEquals(t.getString(R.string.speak), text(t.getWindow().getDecorView(), R.id.tv_to_speak));
        assertEquals("hola", text(t.getWindow().getDecorView(), R.id.tv_result));
        click(t, R.id.layout_to_clear);
        assertEquals("", text(t.getWindow().getDecorView(), R.id.tv_result));
    }

    @Test
    public void spokenTextIsTranslatedAndEmptyTextIsRefused() {
        TravelTest.installHandler(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        Translation t = open(0, 2);
        click(t, R.id.iv_translate);
        assertEquals(t.getString(R.string.please_enter_text), ShadowToast.getTextOfLatestToast());
        click(t, R.id.iv_mic);
        Intent asked = shadowOf(t).getNextStartedActivityForResult().intent;
        assertEquals("en-US", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // The recognized phrase fills the source field and is translated, here to French, without
        // another click.
        shadowOf(t).receiveResult(asked, Activity.RESULT_OK, TravelTest.spoken("good morning"));
        assertEquals("good morning", text(t.getWindow().getDecorView(), R.id.tv_text));
        TestSupport.waitFor(() -> !text(t.getWindow().getDecorView(), R.id.tv_result).isEmpty());
        assertEquals("[fr] good morning", text(t.getWindow().getDecorView(), R.id.tv_result));

        // With no active network, the translate button shows a toast instead of sending a request.
        shadowOf(t.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(t, R.id.iv_translate);
        assertEquals(t.getString(R.string.please_check_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clicksPassThroughTheInterstitialAndStillAct() {
        Translation t = open(0, 1);
        InterstitialAds.getInstance().preloadInterstitial(t);
        TestSupport.idle();
        // Each click with empty text shows exactly one new toast, so the preloaded interstitial
        // does not swallow any of the four clicks.
        for (int click = 1; click <= 4; click++) {
            click(t, R.id.iv_translate);
            assertEquals(click, ShadowToast.shownToastCount());
        }
        AppUtils.adsDisabled = true;
        click(t, R.id.iv_translate);
        // After the fifth click, made with ads disabled, the counter stored under "transInterrr"
        // reads 1.
        assertEquals(1, t.getSharedPreferences(t.getString(R.string.app_name), 0).getInt("transInterrr", 0));
    }

    @Test
    public void answerThatIsNoTranslationIsAFailure() throws Exception {
        // A separate server answers every path with status 200 and an HTML page. The property is
        // pointed at this server, replacing the address set in setUp for this test only.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<html>unusual traffic</html>".getBytes());
            exchange.close();
        });
        page.start();
        System.setProperty("app.translate.url", "http://127.0.0.1:" + page.getAddress().getPort() + "/translate_a/single");
        try {
            Translation t = open(0, 1);
            ((TextView) t.findViewById(R.id.tv_text)).setText("hello");
            click(t, R.id.iv_translate);
            // The test treats the translate button becoming visible again as the sign that the
            // request has ended.
            TestSupport.waitFor(() -> t.findViewById(R.id.iv_translate).getVisibility() == View.VISIBLE);
            assertEquals("", text(t.getWindow().getDecorView(), R.id.tv_result));
            assertEquals(t.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
            // An answer that is not a translation leaves the result empty, shows try_again and
            // saves no history row, so getSavedPlaces returns null.
            assertNull(new DatabaseHelper(t).getSavedPlaces());
        } finally {
            page.stop(0);
        }
    }

    private static void translate(String text, int from, int to) {
        // The task holds the helper only weakly, so it is kept alive here until the task ends.
        DatabaseHelper database = new DatabaseHelper(TestSupport.app());
        // from and to are spinner positions, the same as in open.
        InsertTask task = new InsertTask(database, text, from, to);
        task.execute();
        // Waiting for FINISHED makes sure the row is stored before TransHistory reads the
        // database.
        TestSupport.waitFor(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
        java.lang.ref.Reference.reachabilityFence(database);
    }

    @Test
    public void historyShowsCopiesSharesAndDeletesTranslations() {
        // Two translations give three list items, with the second view type at position 1 and the
        // newest translation first.
        translate("hello", 0, 1);
        translate("salve", 6, 2);
        shareHandler();
        TransHistory h = Robolectric.buildActivity(TransHistory.class).setup().get();
        RecyclerView list = h.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(2, list.getAdapter().getItemViewType(1));
        assertEquals("salve", text(TravelTest.row(list, 0), R.id.tv_history_source));
        assertEquals("[fr] salve", text(TravelTest.row(list, 0), R.id.tv_history_result));
        assertEquals("[es] hello", text(TravelTest.row(list, 2), R.id.tv_history_result));
        // The row date comes from AppUtils.currentDate, so the test compares against that value
        // instead of a fixed string.
        assertEquals(AppUtils.currentDate(), text(TravelTest.row(list, 2), R.id.tv_date_time));
        for (int flag : new int[]{R.id.iv_from_flag, R.id.iv_to_flag}) {
            TestSupport.waitFor(() -> ((ImageView) TravelTest.row(list, 2).findViewById(flag)).getDrawable() != null);
        }
        assertEquals(0.3f, TravelTest.row(list, 0).findViewById(R.id.iv_from_speak).getAlpha(), 0.001);
        TravelTest.row(list, 0).findViewById(R.id.iv_from_speak).performClick();
        assertEquals(h.getString(R.string.voice_output_not_available) + "Latin", ShadowToast.getTextOfLatestToast());

        ClipboardManager clipboard = h.getSystemService(ClipboardManager.class);
        // The copy buttons place the result or source text as the clipboard's first item. The
        // share buttons send the same texts through a chooser.
        TravelTest.row(list, 2).findViewById(R.id.iv_to_copy).performClick();
        assertEquals("[es] hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        TravelTest.row(list, 2).findViewById(R.id.iv_from_copy).performClick();
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        TravelTest.row(list, 0).findViewById(R.id.iv_to_share).performClick();
        Intent chooser = TestSupport.nextActivity(h);
        assertEquals("[fr] salve", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        TravelTest.row(list, 2).findViewById(R.id.iv_from_share).performClick();
        chooser = TestSupport.nextActivity(h);
        assertEquals("hello", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Deleting row 0 removes "salve", leaving "hello" first in the database and two items in
        // the adapter.
        TravelTest.row(list, 0).findViewById(R.id.iv_delete).performClick();
        List<SavedPlace> left = new DatabaseHelper(h).getSavedPlaces();
        assertEquals("hello", left.get(0).address);
        assertEquals(2, left.size());
        assertEquals(2, list.getAdapter().getItemCount());

        h.findViewById(R.id.delete_layout).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The delete-all button is reached through h.dialogView. Afterwards the not-found text is
        // shown and the database returns null.
        h.dialogView.findViewById(R.id.btn_delete_all).performClick();
        assertEquals(View.VISIBLE, h.findViewById(R.id.tv_not_found).getVisibility());
        assertNull(new DatabaseHelper(h).getSavedPlaces());
    }

    @Test
    public void historySpeaksOneRowAtATime() {
        translate("hello", 0, 1);
        translate("hola", 1, 2);
        List<DataSource> asked = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            asked.add(source);
            return null;
        });
        TransHistory h = Robolectric.buildActivity(TransHistory.class).setup().get();
        RecyclerView list = h.findViewById(R.id.recycler_view);
        // Row 0 holds "hola" translated to "[fr] hola", and speaking its result marks that item
        // isHidden.
        TravelTest.row(list, 0).findViewById(R.id.iv_to_speak).performClick();
        assertTrue(h.historyList.get(0).isHidden);
        TravelTest.row(list, 2).findViewById(R.id.iv_from_speak).performClick();
        // Starting speech on row 2's source requests a second URL, for "hello" in English, and
        // clears row 0's mark, so only one row is marked at a time.
        assertEquals(Arrays.asList(DataSource.toDataSource(AppUtils.buildTtsUrl("[fr] hola", "fr")),
                DataSource.toDataSource(AppUtils.buildTtsUrl("hello", "en"))), asked);
        assertFalse(h.historyList.get(0).isHidden);
        assertTrue(h.historyList.get(2).isSelected);
        // Clicking the speaking row again clears its mark and sets the player to null.
        TravelTest.row(list, 2).findViewById(R.id.iv_from_speak).performClick();
        assertFalse(h.historyList.get(2).isSelected);
        assertNull(h.mediaPlayer);
    }

    @Test
    public void historySpeechEndsOnItsOwnRowAfterAnEarlierRowIsDeleted() {
        translate("hello", 0, 1);
        translate("hola", 1, 2);
        // MediaInfo(1000, 0) makes each clip last 1000 ms with no preparation delay, so playback
        // starts and later completes on its own.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        TransHistory h = Robolectric.buildActivity(TransHistory.class).setup().get();
        RecyclerView list = h.findViewById(R.id.recycler_view);
        TravelTest.row(list, 2).findViewById(R.id.iv_from_speak).performClick();
        SavedPlace speaking = h.historyList.get(2);
        TestSupport.waitFor(() -> h.mediaPlayer.isPlaying());
        // Deleting row 0 moves the speaking item to a new position while it is still playing.
        TravelTest.row(list, 0).findViewById(R.id.iv_delete).performClick();
        assertTrue(speaking.isSelected);
        // Idling past the clip's 1000 ms lets completion run, and it clears the mark on the same
        // item object that started speaking.
        TestSupport.idleFor(2000);
        assertFalse(speaking.isSelected);
    }
}
