package com.lorvimex.androidplugin.test;

import android.app.Activity;
import android.app.FragmentManager;

import com.lorvimex.androidplugin.speech.ISpeech;
import com.lorvimex.androidplugin.speech.SpeechController;
import com.lorvimex.androidplugin.tts.TextToSpeechController;
import com.lorvimex.androidplugin.utils.Utils;

/**
 * Listens for speech results and speaks back the first one through text-to-speech. It registers
 * itself as the listener for speech events.
 */
public class SpeechRecognitionTest implements ISpeech {
    private Activity activity;
    private TextToSpeechController textToSpeechController;
    private SpeechController speechController;
    private Utils utils;
    public SpeechRecognitionTest(Activity activity){
        this.activity = activity;

        utils = new Utils(this.activity);

        FragmentManager fm = this.activity.getFragmentManager();

        //TTS controller used for this test
        textToSpeechController = new TextToSpeechController();
        // Both controllers are added in separate transactions; both are run at once after the
        // second commit.
        fm.beginTransaction().add(textToSpeechController, "textToSpeechController").commit();

        //Speech recognition controller used for this test
        speechController = new SpeechController();
        fm.beginTransaction().add(speechController, "speechController").commit();
        fm.executePendingTransactions();
        //register interface
        speechController.setSpeechEventListener(this);

    }

    /**
     * Mutes the recogniser's start beep, then starts listening.
     */
    public void startListeningNoBeep(){
        utils.muteBeep();
        startListening();
    }

    public void startListening(){
        // Up to five results are asked for, with debug logging on.
        int numberOfResults = 5;
        // the engine must exist before a result is spoken back
        textToSpeechController.startTTSEngine(null);
        speechController.startListening(numberOfResults, true);
    }

    public void getAvailableLocale(){
        if(textToSpeechController.checkTTSActivity()) {
            textToSpeechController.getAvailableLocale();
        }
    }

    //set music volume by a fixed value
    public void setVolume(){
        // Adds 50 to the music volume. This is an increase, not an absolute level.
        utils.increaseMusicVolumeByValue(50);
    }


    //INTERFACE
    @Override
    public void ReadyForSpeech(String val) {
    }

    @Override
    public void BeginningOfSpeech(String val) {
    }

    @Override
    public void EndOfSpeech(String val) {
    }

    @Override
    public void Error(int val) {
    }

    @Override
    public void Results(String val) {

        // Results arrive as one comma-separated string. split always returns at least one element,
        // so index 0 is present even when there is no comma.
        if(textToSpeechController != null && textToSpeechController.checkTTSActivity()) {
            String[] wordSplit = val.split(",");
            String firstWord = wordSplit[0];

            //only the first comma-separated result is spoken
            textToSpeechController.speak(firstWord, "textToSpeechTest");
        }
    }

    @Override
    public void PartialResults(String val) {
    }

    @Override
    public void ShowExtraSupportedLanguage(String val) {
    }
}
