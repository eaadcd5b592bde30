/*
 * Exposes the controller to Unity through static methods that hop onto the activity's UI thread.
 * The constructor must run first, since it stores UnityPlayer.currentActivity in the static field
 * that every method uses. init must run next, since it creates and attaches the
 * TextToSpeechController that the other methods call into. Each method posts a Runnable with
 * runOnUiThread, so requests run in the order they were posted; the two boolean queries instead
 * wait for their answer. While isDebug is true, each call also shows a short toast.
 */
package com.lorvimex.androidplugin.tts;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class TextToSpeechPlugin {
    /**
     * Set by the constructor; every static method dereferences it, so calling one before
     * construction fails with a NullPointerException.
     */
    private static Activity activity;
    /**
     * Assigned by the task that init posts; later posts run after it, but any call made before
     * init finds it null.
     */
    private static TextToSpeechController textToSpeechController;
    /**
     * Starts true, so toasts show until SetDebug(0) is called.
     */
    private static boolean isDebug = true;

    public TextToSpeechPlugin() {
        activity = UnityPlayer.currentActivity;
    }

    /**
     * 0 turns toasts off, and any other value turns them on and shows the value; for example,
     * SetDebug(2) toasts "enable debug 2". The flag changes on the UI thread, so calls posted
     * earlier still use the old value.
     */
    public static void SetDebug(final int val){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (val == 0) {
                    isDebug = false;
                } else {
                    isDebug = true;
                    Toast.makeText(activity, "[TextToSpeechPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Adds the controller as a tagged fragment with no view; calling it again adds another
     * fragment and points the static field at the newest one.
     */
    public static void init() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The commit is run at once, so getActivity() is set for the calls that follow.
                textToSpeechController = new TextToSpeechController();
                FragmentManager fm = activity.getFragmentManager();
                fm.beginTransaction()
                        .add(textToSpeechController, "textToSpeechController")
                        .commit();
                fm.executePendingTransactions();
                if (isDebug == true) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] initTextToSpeech", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Only posts engine creation; the outcome comes later through the callback's Init, not from
     * this call.
     */
    public static void startTTSEngine(final String ttsEngine) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.startTTSEngine(ttsEngine);
                if (isDebug == true) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] startTTSEngine", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void installLanguageData(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.installLanguageData();
                if (isDebug == true) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] installLanguageData", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void registerBroadcastEvent(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.registerBroadcastEvent();
                if (isDebug == true) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] registerBroadcastEvent", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void unregisterBroadcastEvent(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.unregisterBroadcastEvent();
                if (isDebug == true) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] unregisterBroadcastEvent", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Call this before startTTSEngine or checkTTSData, because the controller drops events raised
     * while no callback is set.
     */
    public static void setTextToSpeechCallbackListener(final TTSCallback ttsCallback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.setTextToSpeechCallbackListener(ttsCallback);
                if (isDebug == true){
                    Toast.makeText(activity, "[TextToSpeechPlugin] setTextToSpeechCallbackListener: ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void checkTTSData() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.checkTTSData();
                if (isDebug == true){
                    Toast.makeText(activity, "[TextToSpeechPlugin] checkTTSData", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The list arrives through onGetLocaleCountry and is empty unless Init(1) has already been
     * reported.
     */
    public static void getAvailableLocale() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.getAvailableLocale();
                if (isDebug == true){
                    Toast.makeText(activity, "[TextToSpeechPlugin] get Available Locale: ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Depends on getAvailableLocale having filled the controller's list; the outcome comes back
     * through onSetLocale.
     */
    public static void setLocaleByCountry(final String localeCountry){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.setLocaleByCountry(localeCountry);
                if (isDebug == true){
                    Toast.makeText(activity, "[TextToSpeechPlugin] set Locale By Country: ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void setLocale(final int val){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.setLocale(val);
                if (isDebug == true){
                    Toast.makeText(activity, "[TextToSpeechPlugin] setLocale: " + val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void setPitch(final float pitch) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.setPitch(pitch);
                if (isDebug == true) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] setPitch: " + pitch, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void setSpeechRate(final float speechRate) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.setSpeechRate(speechRate);
                if (isDebug == true) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] setSpeechRate: " + speechRate, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The debug toast repeats the spoken text and its utterance id.
     */
    public static void speakOut(final String whatToSay, final String utteranceId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.speak(whatToSay, utteranceId);
                if (isDebug == true) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] SpeakOut: " + whatToSay + " utteranceId: " + utteranceId, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void stop(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.stop();
                if (isDebug == true) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] stop: ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Releases the engine but keeps the fragment attached, so startTTSEngine can create a new
     * engine afterwards.
     */
    public static void shutDownTextToSpeechService() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.Shutdown();
                if (isDebug == true) {
                    Toast.makeText(activity, "[TextToSpeechPlugin] shutDownTextToSpeechService", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Blocks the calling thread until the UI thread has run the check. When called on the UI
     * thread itself, runOnUiThread runs the task at once, so get() returns without waiting. An
     * interrupt or an exception inside the check is printed and yields false.
     */
    public static boolean checkTTSDataActivity() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDebug == true) {
                    Toast.makeText(activity, "check tts data activity if available ...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        boolean isAvailable = false;
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return textToSpeechController.checkTTSActivity();
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            isAvailable = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return isAvailable;
    }

    /**
     * Uses the same blocking pattern as checkTTSDataActivity; false also covers no engine, a
     * failed permission check, an interrupt or an error.
     */
    public static boolean isSpeaking(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDebug == true) {
                    Toast.makeText(activity, "check isSpeaking ...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        boolean isSpeaking = false;
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return textToSpeechController.isSpeaking();
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            isSpeaking = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return isSpeaking;
    }
}
