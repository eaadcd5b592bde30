/*
 * Exercises TextToSpeechPlugin's static API against Robolectric's TextToSpeech shadow. Each
 * callback is recorded as a "kind argument" string in the events list, so tests can assert order
 * and content. setUp builds an activity, runs init, registers the callback and starts the engine,
 * idling the main looper after init and again after startTTSEngine. Tests then finish engine
 * start-up by calling the shadow's onInit listener themselves. Pitch and rate are read back from
 * the framework engine's own parameter bundle.
 */
package com.lorvimex.androidplugin.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechPluginTest {
    private Activity activity;
    /**
     * Filled in callback order and never cleared by setUp, so each test sees only its own events.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Each method only appends a line, e.g. Init(1) adds "init 1" and onDoneSpeech("u1") adds
     * "done u1".
     */
    private final TTSCallback callback = new TTSCallback() {
        public void Init(int status) { events.add("init " + status); }
        public void onGetLocaleCountry(String localeCountry) { events.add("countries " + localeCountry); }
        public void onSetLocale(int status) { events.add("locale " + status); }
        public void onStartSpeech(String utteranceId) { events.add("start " + utteranceId); }
        public void onErrorSpeech(String utteranceId) { events.add("error " + utteranceId); }
        public void onDoneSpeech(String utteranceId) { events.add("done " + utteranceId); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        new TextToSpeechPlugin();
        TextToSpeechPlugin.init();
        // Runs the work init posted before the listener is set and the engine started.
        ShadowLooper.idleMainLooper();
        TextToSpeechPlugin.setTextToSpeechCallbackListener(callback);
        TextToSpeechPlugin.startTTSEngine(null);
        ShadowLooper.idleMainLooper();
    }

    /** The engine reports init done. */
    private ShadowTextToSpeech engineReady() {
        // Takes the most recently created engine, so after a restart it reaches the new one.
        // TextToSpeech.SUCCESS is 0, and the test expects the plugin to report "init 1" for it.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return engine;
    }

    /** The pitch and rate the engine would use, in hundredths. */
    private static int engineParam(String key) {
        // The framework TextToSpeech stores pitch and rate as an int under these keys in its
        // private mParams bundle. A key never set reads as 0.
        Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        return params.getInt(key);
    }

    @Test
    public void speaksAndReportsProgress() {
        ShadowTextToSpeech engine = engineReady();
        TextToSpeechPlugin.speakOut("hello", "u1");
        // Runs posted work so the progress callbacks for u1 arrive before the events are checked.
        ShadowLooper.idleMainLooper();
        assertEquals("hello", engine.getLastSpokenText());
        // The utterance id given to speakOut comes back unchanged in the start and done callbacks.
        assertEquals(Arrays.asList("init 1", "start u1", "done u1"), events);
        assertFalse(TextToSpeechPlugin.isSpeaking());

        TextToSpeechPlugin.stop();
        assertTrue(engine.isStopped());
        TextToSpeechPlugin.shutDownTextToSpeechService();
        assertTrue(engine.isShutdown());
        TextToSpeechPlugin.speakOut("again", "u2"); // no engine now: dropped, no crash
        // The shut-down engine's last text is still "hello", showing that the second utterance
        // never reached it.
        assertEquals("hello", engine.getLastSpokenText());
    }

    @Test
    public void engineStartsRightAfterInit() {
        // Runs a second init and start with no idle between them. The engine must still exist at
        // once, and only one init event is logged.
        TextToSpeechPlugin.init();
        TextToSpeechPlugin.setTextToSpeechCallbackListener(callback);
        TextToSpeechPlugin.startTTSEngine(null);
        engineReady();
        assertEquals(Arrays.asList("init 1"), events);
    }

    @Test
    public void localesPitchAndRate() {
        // Before onInit, the callback still fires, with an empty country list, giving "countries "
        // with a trailing space.
        TextToSpeechPlugin.getAvailableLocale(); // before init
        engineReady();
        TextToSpeechPlugin.getAvailableLocale();
        assertEquals(Arrays.asList("countries ", "init 1"), events.subList(0, 2));
        String countries = events.get(2).substring("countries ".length());
        // After init, the countries arrive as one comma-separated string.
        assertTrue(Arrays.asList(countries.split(",")).containsAll(Arrays.asList("US", "JP")));

        events.clear();
        // Marks Japan as available in the shadow, so setting the JP country reports status 1.
        ShadowTextToSpeech.addLanguageAvailability(Locale.JAPAN);
        TextToSpeechPlugin.setLocaleByCountry("JP");
        TextToSpeechPlugin.setLocale(1); // UK, not available
        assertEquals(Arrays.asList("locale 1", "locale 0"), events);

        // Out-of-range values are clamped before they reach the engine: a pitch of 3 becomes 2.0,
        // stored as 200, and a rate of -1 becomes 0.1, stored as 10.
        TextToSpeechPlugin.setPitch(3f);
        TextToSpeechPlugin.setSpeechRate(-1f);
        assertEquals(200, engineParam(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(10, engineParam(TextToSpeech.Engine.KEY_PARAM_RATE));
    }

    // An unknown country sets no language, so it must not report success
    @Test
    public void unknownCountryReportsFailure() {
        engineReady();
        TextToSpeechPlugin.getAvailableLocale();
        events.clear();
        TextToSpeechPlugin.setLocaleByCountry("XX");
        assertEquals(Arrays.asList("locale 0"), events);
    }

    // Zero is below the engine's range, so the clamp must lift it like a negative value
    @Test
    public void zeroPitchAndRateAreClamped() {
        // Sets 2.0 first so the later zero is not hidden. The framework's setPitch and
        // setSpeechRate refuse values at or below zero and keep the old 200, so a result of 10
        // proves the plugin clamped 0 up to 0.1.
        TextToSpeechPlugin.setPitch(2f);
        TextToSpeechPlugin.setSpeechRate(2f);
        TextToSpeechPlugin.setPitch(0f);
        TextToSpeechPlugin.setSpeechRate(0f);
        assertEquals(10, engineParam(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(10, engineParam(TextToSpeech.Engine.KEY_PARAM_RATE));
    }

    @Test
    public void dataChecksInstallAndBroadcastEvents() {
        // No installer activity is registered yet, so the check is false and checkTTSData starts
        // no activity.
        assertFalse(TextToSpeechPlugin.checkTTSDataActivity());
        TextToSpeechPlugin.checkTTSData();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        ResolveInfo installer = new ResolveInfo();
        installer.activityInfo = new ActivityInfo();
        installer.activityInfo.packageName = "com.tts";
        installer.activityInfo.name = "com.tts.InstallData";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA), installer);
        assertTrue(TextToSpeechPlugin.checkTTSDataActivity());
        // The current engine is shut down and remembered, so the instance created after a passing
        // data check can be told apart from it.
        TextToSpeechPlugin.shutDownTextToSpeechService();
        TextToSpeech shutDown = ShadowTextToSpeech.getLastTextToSpeechInstance();
        TextToSpeechPlugin.checkTTSData();
        ShadowLooper.idleMainLooper();
        Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        // Delivers CHECK_VOICE_DATA_PASS as the activity result, which leads the plugin to create
        // a new engine.
        shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        assertNotSame(shutDown, ShadowTextToSpeech.getLastTextToSpeechInstance()); // a new engine
        engineReady();
        // Only the new engine reports init, so exactly one "init 1" event is logged.
        assertEquals(Arrays.asList("init 1"), events);
        TextToSpeechPlugin.installLanguageData();
        ShadowLooper.idleMainLooper();
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());

        Intent checkData = new Intent(TextToSpeech.Engine.ACTION_TTS_DATA_INSTALLED);
        TextToSpeechPlugin.registerBroadcastEvent();
        // The receiver is looked up on the application, which is where the registration is seen.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(checkData));
        activity.sendBroadcast(checkData);
        ShadowLooper.idleMainLooper();
        TextToSpeechPlugin.unregisterBroadcastEvent();
        TextToSpeechPlugin.unregisterBroadcastEvent(); // a second unregister is swallowed
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(checkData));
    }
}
