/*
 * These tests drive the SpeechRecognitionTest harness under Robolectric, using a real Activity
 * whose package manager can resolve the TTS data installer. Each test delivers a recognition
 * result through the shadow of the most recent SpeechRecognizer. It then checks the text the
 * latest TextToSpeech shadow spoke.
 */
package com.lorvimex.androidplugin.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecognitionHarnessTest {

    /**
     * Without this resolve entry, Robolectric's package manager finds no activity for
     * ACTION_INSTALL_TTS_DATA. Both tests build their harness on an activity that has it.
     */
    private static Activity activityWithTtsData() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResolveInfo ttsData = new ResolveInfo();
        ttsData.activityInfo = new ActivityInfo();
        ttsData.activityInfo.packageName = "com.tts";
        ttsData.activityInfo.name = "com.tts.InstallData";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA), ttsData);
        return activity;
    }

    // A speech result is spoken back through text to speech
    @Test
    public void firstResultIsSpokenBackWithoutBeep() {
        Activity activity = activityWithTtsData();
        SpeechRecognitionTest harness = new SpeechRecognitionTest(activity);
        // Runs any work the harness constructor posted to the main looper before listening starts.
        ShadowLooper.idleMainLooper();
        harness.startListeningNoBeep();
        // A second idle runs the work posted by startListeningNoBeep, so the mute can be checked.
        ShadowLooper.idleMainLooper();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The no-beep variant is checked through the notification stream being muted.
        assertTrue(audio.isStreamMute(AudioManager.STREAM_NOTIFICATION));

        Bundle results = new Bundle();
        // Two candidates are given, and only the first, "hello", is expected to be spoken.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hello", "yellow")));
        // The latest recognizer is the one the harness created, so its listener receives these
        // results.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        assertEquals("hello", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    // The same right after construction, with no idle between
    @Test
    public void firstResultIsSpokenRightAfterConstruction() {
        // The harness and startListening run without any main-looper idle, so a result must reach
        // text to speech without posted work having run first.
        new SpeechRecognitionTest(activityWithTtsData()).startListening();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hi")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        assertEquals("hi", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }
}
