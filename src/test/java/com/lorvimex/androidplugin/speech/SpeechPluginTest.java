/*
 * Robolectric tests of SpeechPlugin's static voice-recognition API and of the callbacks it
 * forwards to an ISpeech listener. setUp makes a fresh Activity current, runs init, idles the main
 * looper and sets a listener that records each callback as a short string. A test sets options and
 * starts listening, then reads the intent the shadow SpeechRecognizer received or the activity
 * that modal mode started. It then drives recogniser events or activity results and checks what
 * reaches the listener. recognizer() idles before it fetches the latest shadow recognizer, so the
 * work the plugin queued on the main looper has run.
 */
package com.lorvimex.androidplugin.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechPluginTest {
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    /**
     * Each callback appends its own label. ReadyForSpeech, BeginningOfSpeech and EndOfSpeech drop
     * their argument, so only results, partial results, languages and errors carry data into the
     * list.
     */
    private final ISpeech listener = new ISpeech() {
        public void ReadyForSpeech(String val) { events.add("ready"); }
        public void BeginningOfSpeech(String val) { events.add("begin"); }
        public void EndOfSpeech(String val) { events.add("end"); }
        public void Error(int val) { events.add("error " + val); }
        public void Results(String val) { events.add("results " + val); }
        public void PartialResults(String val) { events.add("partial " + val); }
        public void ShowExtraSupportedLanguage(String val) { events.add("languages " + val); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        new SpeechPlugin();
        SpeechPlugin.init();
        ShadowLooper.idleMainLooper();
        SpeechPlugin.setSpeechEventListener(listener);
    }

    /**
     * Builds a Bundle holding the words under RESULTS_RECOGNITION, the key the recogniser
     * callbacks deliver them under.
     */
    static Bundle results(String... words) {
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        return b;
    }

    private ShadowSpeechRecognizer recognizer() {
        ShadowLooper.idleMainLooper();
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void listensWithOptionsAndForwardsRecognizerEvents() {
        // No recognition service is registered yet, so the check answers false; adding one that
        // resolves the RecognitionService interface makes it answer true.
        assertFalse(SpeechPlugin.checkSpeechRecognizer());
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.voice";
        service.serviceInfo.name = "com.voice.Recognizer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), service);
        assertTrue(SpeechPlugin.checkSpeechRecognizer());

        // The options set before startListening are carried into the recognizer intent along with
        // a maximum of 3 results.
        SpeechPlugin.setCallingPackage("com.game");
        SpeechPlugin.enableOffline(true);
        SpeechPlugin.enablePartialResult(true);
        SpeechPlugin.startListening(3);
        ShadowSpeechRecognizer sr = recognizer();
        Intent intent = sr.getLastRecognizerIntent();
        assertEquals(3, intent.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
        assertEquals("com.game", intent.getStringExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE));
        assertTrue(intent.getBooleanExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, false));
        assertTrue(intent.getBooleanExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false));

        // Each event reaches the listener in the order it was triggered. Results are joined with
        // commas, so ("hello", "yellow") gives "hello,yellow", and ERROR_NO_MATCH arrives as its
        // value 7.
        sr.triggerOnReadyForSpeech(new Bundle());
        sr.triggerOnPartialResults(results("hel"));
        sr.triggerOnEndOfSpeech();
        sr.triggerOnResults(results("hello", "yellow"));
        sr.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals(Arrays.asList("ready", "partial hel", "end", "results hello,yellow", "error 7"), events);

        // cancel, stopCancel and stopListening are each called once; only the destroy is asserted,
        // through the shadow recognizer.
        SpeechPlugin.cancel();
        SpeechPlugin.stopCancel();
        SpeechPlugin.stopListening();
        SpeechPlugin.destroySpeechController();
        assertTrue(sr.isDestroyed());
    }

    // The three variants carry their extra settings
    @Test
    public void variantsSetTheirExtras() {
        // The arguments map to the maximum results, the minimum input length and the
        // complete-silence length in ms: 2, 1000 and 1500.
        SpeechPlugin.startListeningWithExtraSetting(2, 1000, 1500);
        Intent intent = recognizer().getLastRecognizerIntent();
        assertEquals(2, intent.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
        assertEquals(1000, intent.getIntExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 0));
        assertEquals(1500, intent.getIntExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 0));

        SpeechPlugin.startListeningWithExtraLanguage(1, "fr-FR");
        intent = recognizer().getLastRecognizerIntent();
        assertEquals("fr-FR", intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // The plain language variant sets only EXTRA_LANGUAGE.
        assertFalse(intent.hasExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE));

        SpeechPlugin.startListeningWithHackExtraLanguage(1, "de-DE");
        intent = recognizer().getLastRecognizerIntent();
        // The hack variant also sets the preference extra and the only-return-preference extra to
        // the same tag.
        assertEquals("de-DE", intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertEquals("de-DE", intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE));
        assertEquals("de-DE", intent.getStringExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE));
    }

    // Modal mode opens the recogniser's own dialog and reports its results
    @Test
    public void modalUsesTheRecognizerDialog() {
        // In modal mode, starting to listen launches the recognize-speech activity for a result
        // instead of handing an intent to a SpeechRecognizer.
        SpeechPlugin.enableModal(true);
        SpeechPlugin.startListening(1);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.getAction());

        Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("hi", "high")));
        // Delivering RESULT_OK with two results yields one results callback with the two joined by
        // a comma, and nothing else is recorded.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
        assertEquals(Arrays.asList("results hi,high"), events);
    }

    @Test
    public void modalListensRightAfterInit() {
        // init runs again without idling, and a modal start still launches the activity at once.
        SpeechPlugin.init();
        SpeechPlugin.enableModal(true);
        SpeechPlugin.startListening(1);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void checkLanguageDetailsReportsSupportedLanguages() {
        // Registered so that a web-search intent resolves to it; its meta-data names the details
        // receiver class.
        ResolveInfo voiceSearch = new ResolveInfo();
        voiceSearch.activityInfo = new ActivityInfo();
        voiceSearch.activityInfo.packageName = "com.voice";
        voiceSearch.activityInfo.name = "com.voice.Search";
        voiceSearch.activityInfo.metaData = new Bundle();
        voiceSearch.activityInfo.metaData.putString(RecognizerIntent.DETAILS_META_DATA, "com.voice.Details");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_WEB_SEARCH), voiceSearch);
        // the voice search app's details receiver
        activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The answer goes into the ordered broadcast's result extras, which the sender
                // reads once the broadcast completes.
                getResultExtras(true).putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES,
                        new ArrayList<>(Arrays.asList("en-US", "fr-FR")));
            }
        }, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS));

        // The languages are reported after idling, joined with a comma.
        SpeechPlugin.checkLanguageDetails();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("languages en-US,fr-FR"), events);
    }
}
