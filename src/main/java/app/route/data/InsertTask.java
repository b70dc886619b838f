/*
 * Holds the database helper through a WeakReference. doInBackground requests the translation,
 * filters the reply and inserts it, and onPostExecute hands the translated text, or "", to an
 * optional listener.
 */
package app.route.data;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Translates text between two entries of the AppUtils language tables off the main thread and
 * stores the result as a saved place. The listener gets the result on the main thread.
 */
public class InsertTask extends AsyncTask<Void, Void, String> {
    public WeakReference<DatabaseHelper> dbRef;
    public OnResultListener listener;
    public String text;
    public int sourceIndex, destIndex;

    public InsertTask(DatabaseHelper dbHelper, String text, int sourceIndex, int destIndex) {
        // The weak reference lets the helper be collected while the task runs; if it is gone by
        // the check, nothing is saved and the result is "".
        this.dbRef = new WeakReference<>(dbHelper);
        this.text = text;
        this.sourceIndex = sourceIndex;
        this.destIndex = destIndex;
    }

    @Override
    public String doInBackground(Void... v) {
        // The target code is passed before the source code, and both indices must be valid in
        // every AppUtils language array read below.
        String json = AppUtils.requestTranslation(text, AppUtils.languageCodes[destIndex], AppUtils.languageCodes[sourceIndex]);
        try {
            if (dbRef.get() != null) {
                // A reply that is empty, or whose text mentions javax.net.ssl or
                // java.net.UnknownHostException, is neither parsed nor saved.
                if ((!json.equals("")) && (!json.toLowerCase().contains("javax.net.ssl")) && (!json.toLowerCase().contains("java.net.unknownhostexception"))) {
                    json = AppUtils.parseJson(json);
                    // A language with an empty ttsCodes entry is stored with voice flag 0, and any
                    // other with 1.
                    dbRef.get().addSavedPlace(AppUtils.languageNames[sourceIndex], text, AppUtils.languageCodes[sourceIndex], AppUtils.flagIcons[sourceIndex], AppUtils.ttsCodes[sourceIndex].equals("") ? 0 : 1, AppUtils.languageNames[destIndex], AppUtils.languageCodes[destIndex], json, AppUtils.flagIcons[destIndex], AppUtils.ttsCodes[destIndex].equals("") ? 0 : 1);
                    return json;
                }
            }
            return "";
        } catch (Exception e) {
        }
        return "";
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onResult(result);
        }
    }

    /**
     * Set it before execute so the listener is in place when onPostExecute runs on the main
     * thread.
     */
    public void setListener(OnResultListener listener) {
        this.listener = listener;
    }

    public interface OnResultListener {
        void onResult(String result);
    }
}
