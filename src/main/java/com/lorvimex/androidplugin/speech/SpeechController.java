/*
 * Drives speech recognition from options set beforehand. setCallingPackage, setModal, setOffline
 * and setPartialResult only store fields; getRecognizerIntent reads those fields when a start
 * method builds its intent, so they must be set before the start call they are meant to affect.
 * Each start method stores the debug flag, adds its own extras and hands the intent to listen,
 * which either opens the system dialog or feeds the recognizer it creates lazily. Recognizer
 * events go through recognitionListener, dialog results through onActivityResult and language
 * lists through languageDetailsReceiver, and each reaches ISpeech only when a listener is set.
 */
package com.lorvimex.androidplugin.speech;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

/**
 * Headless fragment that owns one SpeechRecognizer for the hosting activity and reports its events
 * through ISpeech. Results and partial results arrive as their strings joined by commas.
 */
public class SpeechController extends Fragment {

    // ===========================================================
    // Constants
    // ===========================================================
    protected static final String TAG = "SpeechController";

    /**
     * Request code for the recogniser's own dialog (modal mode); onActivityResult matches on it.
     */
    private static final int REQUEST_SPEECH_MODAL = 7724;

    // ===========================================================
    // Fields
    // ===========================================================
    /**
     * Created lazily by the first start and set back to null by destroySpeechController().
     */
    private SpeechRecognizer speechRecognizer;
    /**
     * May be null; every callback checks it and drops the event then.
     */
    private ISpeech ispeech;
    /**
     * Overwritten by checkSupport and by each start call, and read later by the callbacks.
     */
    private boolean isDebug = false;

    // options for the next start
    private String callingPackage = null;
    private boolean isModal = false;
    private boolean isOffline = false;
    /**
     * Only affects the non-modal recognizer; PartialResults events come from recognitionListener.
     */
    private boolean isPartialResult = false;

    // ===========================================================
    // Override
    // ===========================================================
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the dialog's own request with RESULT_OK and data is reported, so a cancelled dialog
        // sends nothing.
        if (requestCode == REQUEST_SPEECH_MODAL && resultCode == Activity.RESULT_OK && data != null) {
            // Example: matches ["hello world", "hello word"] become "hello world,hello word"; a
            // comma inside a match looks the same as the separator.
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (ispeech != null)
                ispeech.Results(TextUtils.join(",", matches));
        }
    }

    // ===========================================================
    // Method
    // ===========================================================
    public void setSpeechEventListener(ISpeech ispeech) {
        this.ispeech = ispeech;
    }

    /**
     * Besides answering, this sets isDebug for later logging.
     */
    public boolean checkSupport(boolean isDebug) {
        this.isDebug = isDebug;
        // True when any recognition service is installed on the device.
        boolean isSupported = SpeechRecognizer.isRecognitionAvailable(getActivity());
        if (isDebug)
            Log.d(TAG, "checkSupport " + isSupported);
        return isSupported;
    }

    public void setCallingPackage(String callingPackage) {
        this.callingPackage = callingPackage;
    }

    public void setModal(boolean isModal) {
        this.isModal = isModal;
    }

    public void setOffline(boolean isOffline) {
        this.isOffline = isOffline;
    }

    public void setPartialResult(boolean isPartialResult) {
        this.isPartialResult = isPartialResult;
    }

    /**
     * numberOfResults becomes EXTRA_MAX_RESULTS, the most alternatives the recognizer returns.
     */
    public void startListening(int numberOfResults, boolean isDebug) {
        this.isDebug = isDebug;
        listen(getRecognizerIntent(numberOfResults));
    }

    /**
     * Example: 2000 and 1500 ask for at least 2 s of speech, with input counted as complete after
     * 1.5 s of silence.
     */
    public void startListeningWithExtraSetting(int numberOfResults, int minimumSpeechLength, int speechWaitingTime, boolean isDebug) {
        this.isDebug = isDebug;
        Intent intent = getRecognizerIntent(numberOfResults);
        // both in milliseconds
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, minimumSpeechLength);
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, speechWaitingTime);
        listen(intent);
    }

    public void startListeningWithExtraLanguage(int numberOfResults, String extraLanguage, boolean isDebug) {
        this.isDebug = isDebug;
        Intent intent = getRecognizerIntent(numberOfResults);
        // extraLanguage is a language tag such as "en-US".
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, extraLanguage);
        listen(intent);
    }

    /**
     * Some recognisers ignore EXTRA_LANGUAGE alone, so the language is also given as the
     * preference and as the only preference to return.
     */
    public void startListeningWithHackExtraLanguage(int numberOfResults, String extraLanguage, boolean isDebug) {
        this.isDebug = isDebug;
        Intent intent = getRecognizerIntent(numberOfResults);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, extraLanguage);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, extraLanguage);
        intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, extraLanguage);
        listen(intent);
    }

    /**
     * Ends the session without results; does nothing before the first non-modal start.
     */
    public void cancel() {
        if (speechRecognizer != null)
            speechRecognizer.cancel();
    }

    /**
     * Stops capturing audio, and the recognizer still reports results for what it already heard.
     */
    public void stopListening() {
        if (speechRecognizer != null)
            speechRecognizer.stopListening();
    }

    /**
     * Stops capture, then cancels the session, so it ends without waiting for the recognizer to
     * finish.
     */
    public void stopCancel() {
        stopListening();
        cancel();
    }

    /**
     * After this, the next non-modal start builds a new recognizer through
     * getSpeechRecognizerInstance.
     */
    public void destroySpeechController() {
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
    }

    /**
     * Asks the voice search app for its languages with an ordered broadcast; the list comes back
     * in the result extras. Nothing is reported when no voice search app answers the details intent.
     */
    public void checkLanguageDetails() {
        Intent detailsIntent = RecognizerIntent.getVoiceDetailsIntent(getActivity());
        if (detailsIntent != null) {
            // As the final receiver, languageDetailsReceiver runs last and sees the result extras
            // the answering app filled in; RESULT_OK is only the initial code.
            getActivity().sendOrderedBroadcast(detailsIntent, null, languageDetailsReceiver,
                    null, Activity.RESULT_OK, null, null);
        }
    }

    /**
     * A fresh intent on each call, built from the option fields as they are now; callingPackage is
     * null unless it has been set.
     */
    private Intent getRecognizerIntent(int numberOfResults) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, numberOfResults);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, callingPackage);
        intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, isOffline);
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, isPartialResult);
        return intent;
    }

    private void listen(Intent intent) {
        // The modal path never touches speechRecognizer, so no ready, speech-boundary, error or
        // partial events are sent, only final results.
        if (isModal) {
            // the recogniser's own dialog; its results come back in onActivityResult
            startActivityForResult(intent, REQUEST_SPEECH_MODAL);
        } else {
            // SpeechRecognizer calls belong on the main thread, so non-modal starts must be called
            // from it.
            getSpeechRecognizerInstance();
            speechRecognizer.startListening(intent);
        }
    }

    private void getSpeechRecognizerInstance() {
        if (speechRecognizer == null) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
            // One listener is attached for the recognizer's whole lifetime.
            speechRecognizer.setRecognitionListener(recognitionListener);
        }
    }

    // ===========================================================
    // Event
    // ===========================================================
    BroadcastReceiver languageDetailsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passing true creates an empty bundle when none exists, so results is never null.
            Bundle results = getResultExtras(true);
            // Null when the answer has no language list, and then nothing is reported.
            ArrayList<String> languages = results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
            if (isDebug)
                Log.d(TAG, "supported languages " + languages);
            if (ispeech != null && languages != null)
                ispeech.ShowExtraSupportedLanguage(TextUtils.join(",", languages));
        }
    };

    RecognitionListener recognitionListener = new RecognitionListener() {
        @Override
        public void onReadyForSpeech(Bundle params) {
            if (ispeech != null)
                ispeech.ReadyForSpeech("onReadyForSpeech");
        }

        @Override
        public void onBeginningOfSpeech() {
            if (ispeech != null)
                ispeech.BeginningOfSpeech("onBeginningOfSpeech");
        }

        // Volume levels and raw audio buffers are ignored.
        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
            if (ispeech != null)
                ispeech.EndOfSpeech("onEndOfSpeech");
        }

        // error is one of SpeechRecognizer's ERROR_ codes, passed on unchanged.
        @Override
        public void onError(int error) {
            if (isDebug)
                Log.d(TAG, "onError " + error);
            if (ispeech != null)
                ispeech.Error(error);
        }

        @Override
        public void onResults(Bundle results) {
            ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (ispeech != null)
                ispeech.Results(TextUtils.join(",", matches));
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            // Partial results only arrive when isPartialResult was true at the start call.
            ArrayList<String> matches = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (ispeech != null)
                ispeech.PartialResults(TextUtils.join(",", matches));
        }

        // Other recognizer events are ignored.
        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    };
}
