/*
 * Wraps one Android TextToSpeech engine in a fragment with no view and forwards its init, locale
 * and utterance events to a TTSCallback. A typical run is: set the callback, then call
 * startTTSEngine or checkTTSData, whose passing result in onActivityResult also creates the
 * engine. Next, wait for Init(1) from onInit, call getAvailableLocale before setLocaleByCountry
 * (only that call fills the list searched there), and finally speak. The engine lives in the tts
 * field that all methods share; Shutdown and onDestroy release it, after which speech calls do
 * nothing until it is created again. Most public entry points first run checkPermission and return
 * silently when it fails.
 */
package com.lorvimex.androidplugin.tts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.widget.Toast;

import com.lorvimex.androidplugin.utils.PermissionController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Headless fragment that owns one TextToSpeech instance for the hosting activity and reports init,
 * locale and utterance events through TTSCallback. Most public methods do nothing at all when
 * checkPermission() returns false.
 */
@SuppressLint("NewApi")
public class TextToSpeechController extends Fragment implements TextToSpeech.OnInitListener {

    // ===========================================================
    // Constants
    // ===========================================================
    protected static final String TAG = "TextToSpeechController";

    /**
     * Request code handed to requestPermissions by checkPermission and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_TEXT_TO_SPEECH = 7723;
    /**
     * All five permissions are requested together whenever checkPermission finds any one of them
     * that needs a request.
     */
    private static String[] PERMISSIONS_TEXT_TO_SPEECH = {
            Manifest.permission.INTERNET,
            Manifest.permission.READ_EXTERNAL_STORAGE ,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    // ===========================================================
    // Fields
    // ===========================================================
    private Activity activity;
    /**
     * Created lazily by getTTSInstance() and set back to null by Shutdown() and onDestroy(), so
     * every method that touches it must tolerate null.
     */
    private TextToSpeech tts;
    private String whatToSay;
    /**
     * Request code for the ACTION_CHECK_TTS_DATA activity started in checkTTSData;
     * onActivityResult matches on it to know that the reply is the voice data check.
     */
    private int MY_DATA_CHECK_CODE = 0;
    /**
     * Becomes true only in onInit after a successful engine start and is reset in
     * onActivityCreated; getAvailableLocale reports an empty string while it is false.
     */
    private boolean hasInit = false;

    /**
     * Filled by getAvailableLocale with every device locale that has a non-empty country code,
     * ISO3 country and display country. setLocaleByCountry searches only this list, so it stays
     * empty, and every country lookup fails, until getAvailableLocale has run after init.
     */
    private List<Locale> localeList = new ArrayList<Locale>();
    /**
     * Comma-joined country codes of localeList, built once and then returned unchanged by later
     * getAvailableLocale calls; null means not built yet.
     */
    private String localeCountry = null;
    /**
     * Engine package name passed to the TextToSpeech constructor; a null value is replaced with
     * "com.google.android.tts" before use.
     */
    private String ttsEngine = null;

    /**
     * Receives every event. It is stored only when checkPermission passes, and each use checks for
     * null, so events raised before it is set are dropped.
     */
    private TTSCallback ttsCallback;

    // ===========================================================
    // Override
    // ===========================================================
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caches the hosting activity early, so showToastMessage and checkTTSActivity can use it.
        getActivityInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears the init flag, so getAvailableLocale reports an empty string until onInit next
        // succeeds.
        hasInit = false;
        getActivityInstance();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the engine when the fragment goes away; clearing the field makes later calls see
        // no engine.
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // ===========================================================
    // Method
    // ===========================================================
    public void startTTSEngine(String ttsEngine){
        //com.samsung.SMT - samsung tts engine
        //com.google.android.tts - google tts engine
        this.ttsEngine = ttsEngine;
        // A null engine falls back to the com.google.android.tts package. The stored name only
        // matters when no engine exists yet: getTTSInstance keeps an existing tts, so switching
        // engines needs Shutdown first.
        if(this.ttsEngine == null)
            this.ttsEngine = "com.google.android.tts";
        getTTSInstance();
    }

    /**
     * Launches the system voice data check only if an install-data activity resolves. The answer
     * comes back to onActivityResult under MY_DATA_CHECK_CODE, where a pass creates the engine.
     */
    public void checkTTSData() {
        if (checkPermission()) {
            if (checkTTSActivity() == true) {
                Intent checkIntent = new Intent();
                checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
            }
        }
    }

    /**
     * Resolves an activity for ACTION_INSTALL_TTS_DATA with MATCH_DEFAULT_ONLY; returns false both
     * when none exists and when checkPermission fails.
     */
    public boolean checkTTSActivity() {
        boolean activityAvailable = false;
        if (checkPermission()) {
            getActivityInstance();
            PackageManager pm = activity.getPackageManager();
            Intent installIntent = new Intent();
            installIntent.setAction(
                    TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            ResolveInfo resolveInfo = pm.resolveActivity(installIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                activityAvailable = true;
            }
        }
        return activityAvailable;
    }

    public void registerBroadcastEvent() {
        if (checkPermission()) {
            try {
                // Listens for ACTION_TTS_DATA_INSTALLED; any exception, including one from a
                // missing activity, is logged instead of thrown.
                getActivity().registerReceiver(ttsBroadcastReceiver,
                        new IntentFilter(TextToSpeech.Engine.ACTION_TTS_DATA_INSTALLED));
            } catch (Exception e) {
                Log.e(TAG, "registerBroadcastEvent Exception " + e);
            }
        }
    }

    public void unregisterBroadcastEvent() {
        if (checkPermission()) {
            try {
                // Unregistering a receiver that was never registered throws; the catch logs it, so
                // calling this without a prior registerBroadcastEvent only writes a log line.
                getActivity().unregisterReceiver(ttsBroadcastReceiver);
            } catch (Exception e) {
                Log.e(TAG, "unregisterBroadcastEvent Exception " + e);
            }
        }
    }

    /**
     * Builds the engine only when none exists. Construction returns at once and the outcome
     * arrives later in onInit. The progress listener is attached so that each utterance start,
     * error and finish reaches ttsCallback.
     */
    private void getTTSInstance() {
        if (tts == null) {
            if(ttsEngine == null)
               ttsEngine = "com.google.android.tts";
            tts = new TextToSpeech(getActivity(), this, ttsEngine);
            if (tts != null)
                tts.setOnUtteranceProgressListener(utteranceProgressListener);
        }
    }

    /**
     * Keeps the first non-null activity it sees; later calls leave it unchanged.
     */
    private void getActivityInstance() {
        if (activity == null) {
            activity = getActivity();
        }
    }

    public void setTextToSpeechCallbackListener(TTSCallback ttsCallback) {
        if (checkPermission()) {
            this.ttsCallback = ttsCallback;
        }
    }

    /**
     * Starts the install-data activity without the permission check or the resolve check. With no
     * activity to handle the intent, startActivity throws ActivityNotFoundException, so
     * checkTTSActivity can be called first.
     */
    public void installLanguageData() {
        Intent installIntent = new Intent();
        installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        startActivity(installIntent);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the voice data check started by checkTTSData is handled here; other results and any
        // failing check result leave the engine uncreated.
        if (requestCode == MY_DATA_CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // The voice data is there: create the engine, which reports Init through onInit.
                getTTSInstance();
            }
        }
    }

    @Override
    public void onInit(int status) {
        // Reports 1 on success and 0 for any other status; hasInit is set only on success, which
        // unlocks getAvailableLocale.
        if (status == TextToSpeech.SUCCESS) {
            hasInit = true;
            if (ttsCallback != null)
                ttsCallback.Init(1);
        } else {
            if (ttsCallback != null)
                ttsCallback.Init(0);
        }
    }

    /**
     * Does nothing before startTTSEngine has created tts or after Shutdown has cleared it.
     */
    public void speak(String whatToSay, String utteranceId) {
        // QUEUE_FLUSH drops anything still queued, so each call interrupts the current utterance.
        // Lollipop and later take the utterance id as the fourth argument; older versions carry it
        // in the params map. That id is what the progress listener later hands to the callback.
        if (checkPermission() && tts != null) {
            this.whatToSay = whatToSay;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Bundle params = new Bundle();
                params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "");
                tts.speak(whatToSay, TextToSpeech.QUEUE_FLUSH, params, utteranceId);
            } else {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
                tts.speak(whatToSay, TextToSpeech.QUEUE_FLUSH, params);
            }
        }
    }

    /**
     * Unlike the other controls, this skips checkPermission and only halts current speech, keeping
     * the engine for later speak calls.
     */
    public void stop() {
        if (tts != null)
            tts.stop();
    }

    /**
     * Stops and releases the engine. hasInit and the cached locale data stay as they were, and
     * speech calls do nothing until startTTSEngine or a passed data check creates a new engine.
     */
    public void Shutdown() {
        if (checkPermission()) {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
                tts = null;
            }
        }
    }

    /**
     * Returns false when the permission check fails or no engine exists; otherwise it returns the
     * engine's own answer.
     */
    public boolean isSpeaking() {
        boolean isSpeaking = false;
        if (checkPermission()) {
            if (tts != null)
                isSpeaking = tts.isSpeaking();
        }
        return isSpeaking;
    }

    /**
     * Uses the cached activity field, so it relies on onCreate or getActivityInstance having run.
     */
    void showToastMessage(String text) {
        Toast.makeText(this.activity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Ignored while there is no engine, so a pitch set before startTTSEngine is lost rather than
     * applied later.
     */
    public void setPitch(float pitch) {
        if (checkPermission()) {
            if (tts != null) {
                // Clamps the value to at most 2.0; zero or a negative value becomes 0.1 (the engine
                // rejects zero), and values above 0.0 up to 2.0 are passed unchanged.
                if (pitch > 2.0f)
                    pitch = 2.0f;
                if (pitch <= 0.0f)
                    pitch = 0.1f;
                tts.setPitch(pitch);
            }
        }
    }

    /**
     * As in setPitch, a rate set before the engine exists is dropped.
     */
    public void setSpeechRate(float speechRate) {
        if (checkPermission()) {
            if (tts != null) {
                // Uses the same clamp as setPitch: 3.0 becomes 2.0, -1 and 0.0 become 0.1.
                if (speechRate > 2.0f)
                    speechRate = 2.0f;
                if (speechRate <= 0.0f)
                    speechRate = 0.1f;
                tts.setSpeechRate(speechRate);
            }
        }
    }

    /**
     * Reports through onGetLocaleCountry: an empty string before a successful init, otherwise the
     * cached country list, which the first call builds.
     */
    public void getAvailableLocale() {
        if (checkPermission()) {
            if (hasInit) {
                if (localeCountry == null) {
                    // Example: device locales en_US, fr_FR and es_US give "US,FR,US". A country
                    // shared by several locales appears once per locale, and a language-only
                    // locale such as fr is skipped because its country is empty.
                    Locale[] availableLanguages = Locale.getAvailableLocales();
                    localeList.clear();
                    for (Locale locale : availableLanguages) {
                        try {
                            // getISO3Country throws MissingResourceException for a country with no
                            // three-letter code; the catch below skips such locales.
                            String isoCode = locale.getISO3Country();
                            String code = locale.getCountry();
                            String name = locale.getDisplayCountry();
                            if ("".equals(isoCode) || "".equals(code) || "".equals(name)) {
                                continue;
                            }
                            localeList.add(locale);
                            if (localeCountry == null) {
                                localeCountry = locale.getCountry();
                            } else {
                                localeCountry = localeCountry + "," + locale.getCountry();
                            }
                        } catch (MissingResourceException exception) {
                            continue;
                        }
                    }
                    if (ttsCallback != null)
                        ttsCallback.onGetLocaleCountry(localeCountry);
                } else {
                    if (ttsCallback != null)
                        ttsCallback.onGetLocaleCountry(localeCountry);
                }
            } else {
                if (ttsCallback != null)
                    ttsCallback.onGetLocaleCountry("");
            }
        }
    }

    /**
     * Sets the first locale in localeList whose country code equals the argument exactly; for
     * example, "US" picks the first US locale found, and a null or unknown code matches nothing.
     * Any setLanguage result other than missing data or not supported counts as success.
     */
    public void setLocaleByCountry(String localeCountry) {
        if (checkPermission()) {
            if (tts != null) {
                Locale _locale;
                int len = localeList.size();
                // With no matching country no language is set, so the callback reports failure.
                int result = TextToSpeech.LANG_NOT_SUPPORTED;
                for (int i = 0; i < len; i++) {
                    _locale = localeList.get(i);
                    if (_locale.getCountry().equals(localeCountry)) {
                        result = tts.setLanguage(_locale);
                        break;
                    }
                }
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    if (ttsCallback != null)
                        ttsCallback.onSetLocale(0);
                } else {
                    if (ttsCallback != null)
                        ttsCallback.onSetLocale(1);
                }
            } else {
                if (ttsCallback != null)
                    ttsCallback.onSetLocale(0);
            }
        }
    }

    /**
     * Maps 0 through 20 to fixed Locale constants; any other value, negative ones included, falls
     * back to Locale.US. Missing data or not supported reports 0, any available result reports 1,
     * and having no engine reports 0.
     */
    public void setLocale(int val) {
        if (checkPermission()) {
            if (tts != null) {
                int result = 0;
                switch (val) {
                    case 0:
                        result = tts.setLanguage(Locale.US);
                        break;
                    case 1:
                        result = tts.setLanguage(Locale.UK);
                        break;
                    case 2:
                        result = tts.setLanguage(Locale.CANADA);
                        break;
                    case 3:
                        result = tts.setLanguage(Locale.CANADA_FRENCH);
                        break;
                    case 4:
                        result = tts.setLanguage(Locale.CHINA);
                        break;
                    case 5:
                        result = tts.setLanguage(Locale.CHINESE);
                        break;
                    case 6:
                        result = tts.setLanguage(Locale.ENGLISH);
                        break;
                    case 7:
                        result = tts.setLanguage(Locale.FRANCE);
                        break;
                    case 8:
                        result = tts.setLanguage(Locale.GERMAN);
                        break;
                    case 9:
                        result = tts.setLanguage(Locale.GERMANY);
                        break;
                    case 10:
                        result = tts.setLanguage(Locale.ITALIAN);
                        break;
                    case 11:
                        result = tts.setLanguage(Locale.ITALY);
                        break;
                    case 12:
                        result = tts.setLanguage(Locale.JAPAN);
                        break;
                    case 13:
                        result = tts.setLanguage(Locale.JAPANESE);
                        break;
                    case 14:
                        result = tts.setLanguage(Locale.KOREA);
                        break;
                    case 15:
                        result = tts.setLanguage(Locale.KOREAN);
                        break;
                    case 16:
                        result = tts.setLanguage(Locale.PRC);
                        break;
                    case 17:
                        result = tts.setLanguage(Locale.ROOT);
                        break;
                    case 18:
                        result = tts.setLanguage(Locale.SIMPLIFIED_CHINESE);
                        break;
                    case 19:
                        result = tts.setLanguage(Locale.TAIWAN);
                        break;
                    case 20:
                        result = tts.setLanguage(Locale.TRADITIONAL_CHINESE);
                        break;
                    default:
                        result = tts.setLanguage(Locale.US);
                        break;
                }
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    if (ttsCallback != null)
                        ttsCallback.onSetLocale(0);
                } else {
                    if (ttsCallback != null)
                        ttsCallback.onSetLocale(1);
                }
            } else {
                if (ttsCallback != null)
                    ttsCallback.onSetLocale(0);
            }
        }
    }

    /**
     * Passes at once when PermissionController.isMNC() is false. Otherwise the five permissions
     * are checked in array order. The check fails only at the first one that is not granted and
     * for which the activity says a rationale should be shown, and that case also asks for all
     * five. A permission that is not granted but has no rationale flag lets the check move on to
     * the next one.
     */
    private boolean checkPermission() {
        boolean hasPermissionCheck = false;
        if (PermissionController.isMNC()) {
            if (getActivity().checkSelfPermission(Manifest.permission.INTERNET)
                    != PackageManager.PERMISSION_GRANTED
                    && getActivity().shouldShowRequestPermissionRationale(Manifest.permission.INTERNET)) {
                getActivity().requestPermissions(PERMISSIONS_TEXT_TO_SPEECH, REQUEST_TEXT_TO_SPEECH);
            } else if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    && getActivity().shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                getActivity().requestPermissions(PERMISSIONS_TEXT_TO_SPEECH, REQUEST_TEXT_TO_SPEECH);
            } else if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                    != PackageManager.PERMISSION_GRANTED
                    && getActivity().shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_NETWORK_STATE)) {
                getActivity().requestPermissions(PERMISSIONS_TEXT_TO_SPEECH, REQUEST_TEXT_TO_SPEECH);
            } else if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    && getActivity().shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                getActivity().requestPermissions(PERMISSIONS_TEXT_TO_SPEECH, REQUEST_TEXT_TO_SPEECH);
            } else if (getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED
                    && getActivity().shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                getActivity().requestPermissions(PERMISSIONS_TEXT_TO_SPEECH, REQUEST_TEXT_TO_SPEECH);
            } else {
                hasPermissionCheck = true;
            }
        } else {
            hasPermissionCheck = true;
        }
        return hasPermissionCheck;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String permissions[], final int[] grantResults) {
        // Only this controller's request code is claimed here; every other code goes to the
        // default handler.
        switch (requestCode) {
            case REQUEST_TEXT_TO_SPEECH: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    // ===========================================================
    // Event
    // ===========================================================
    BroadcastReceiver ttsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA)) {

            } else if (action.equals(TextToSpeech.Engine.ACTION_TTS_DATA_INSTALLED)) {

            }
        }
    };

    /**
     * Forwards engine progress events, keyed by utterance id, to ttsCallback, and drops them while
     * no callback is set.
     */
    UtteranceProgressListener utteranceProgressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            if (ttsCallback != null) {
                ttsCallback.onStartSpeech(utteranceId);
            }
        }

        @Override
        public void onError(String utteranceId) {
            if (ttsCallback != null) {
                ttsCallback.onErrorSpeech(utteranceId);
            }
        }

        @Override
        public void onDone(String utteranceId) {
            if (ttsCallback != null) {
                ttsCallback.onDoneSpeech(utteranceId);
            }
        }
    };
}
