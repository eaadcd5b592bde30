/*
 * Bridges static calls from Unity into a SpeechController fragment that lives on the Android UI
 * thread. The constructor stores Unity's current activity in a static field. init then creates the
 * controller and attaches it to that activity's fragment manager, and every other method forwards
 * its arguments to that controller. Each call is queued with runOnUiThread, so calls from one
 * thread reach the controller in the order they were made, and the controller is only touched on
 * the UI thread. The shared isDebug flag is read inside those queued runnables to decide whether
 * to pass debug mode on and show a short Toast naming the call.
 */
package com.lorvimex.androidplugin.speech;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class SpeechPlugin {
    /**
     * Static so the static entry points can reach it; it stays null until an instance is
     * constructed, so the constructor must run before any other call.
     */
    private static Activity activity;
    /**
     * Set only by the runnable that init queues; each later method dereferences it on the UI
     * thread, so init must be queued before them.
     */
    private static SpeechController speechController;
    /**
     * Starts enabled; each queued runnable reads it when it runs on the UI thread, not when the
     * call is made.
     */
    private static boolean isDebug = true;
    
    public SpeechPlugin ()
    {
        // This is the constructor's only work: it fills the static activity that every static
        // method uses.
        activity = UnityPlayer.currentActivity;
    }
    
    /**
     * Zero turns debug off with no toast; any other value turns it on and shows the value, so
     * SetDebug(3) shows "[SpeechPlugin] enable debug 3". Because the change is queued, runnables
     * queued before it still see the old flag.
     */
    public static void SetDebug(final int val) {
        activity.runOnUiThread(new Runnable() {
            
            public void run() {
                if (val == 0) {
                    isDebug = false;
                }
                else {
                    isDebug = true;
                    Toast.makeText(activity, "[SpeechPlugin] enable debug "+val, Toast.LENGTH_SHORT)
                    .show();
                }                
            }
        });       
    }
    
    public static void init() {
        activity.runOnUiThread(new Runnable() {
            
            public void run() {
                // Each init replaces the reference with a fresh controller added under the same
                // tag.
                speechController = new SpeechController();
                FragmentManager fm = activity.getFragmentManager();
                // commit() is asynchronous, so the pending add is run at once: the fragment is
                // attached when the next queued runnable uses speechController.
                fm.beginTransaction().add(speechController, "speechController").commit();
                fm.executePendingTransactions();
                
                if (isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] init", Toast.LENGTH_SHORT)
                    .show();
                }
            }
        });
    }
    
    /**
     * The value reaches the controller only when the runnable runs, after any init queued before
     * it.
     */
    public static void setCallingPackage(final String val) {
        activity.runOnUiThread(new Runnable() {
            
            public void run() {
                speechController.setCallingPackage(val);
                
                if (isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] setCallingPackage "+val, Toast.LENGTH_SHORT)
                    .show();
                }
            }
        });       
    }
    
    public static void enableModal(final boolean val) {
        activity.runOnUiThread(new Runnable() {
            
            public void run() {
                speechController.setModal(val);
                
                if (isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] enableModal "+val, Toast.LENGTH_SHORT)
                    .show();
                }
            }
        });      
    }
    
    public static void enableOffline(final boolean val) {
        activity.runOnUiThread(new Runnable() {
            
            public void run() {
                speechController.setOffline(val);
                
                if (isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] enableOffline "+val, Toast.LENGTH_SHORT)
                    .show();
                }
            }
        });       
    }
    
    public static void enablePartialResult(final boolean val) {
        activity.runOnUiThread(new Runnable() {
            
            public void run() {
                speechController.setPartialResult(val);
                
                if (isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] enablePartialResult "+val, Toast.LENGTH_SHORT)
                    .show();
                }
            }
        });      
    }
    
    /**
     * Blocks the calling thread until the UI thread has run the check, then returns its answer. If
     * the wait is interrupted or the check throws, the stack trace is printed and false is
     * returned.
     */
    public static boolean checkSpeechRecognizer() {
        // Queued before the future, so the "checking" toast shows before the check runs.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isDebug == true) {
                    Toast.makeText(activity, "[SpeechPlugin] checking SpeechRecognizer...", Toast.LENGTH_SHORT)
                    .show();
                }                
            }
        });
        
        boolean isSupported = false;
        
        // run the support check on the UI thread and wait for its result
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return speechController.checkSupport(isDebug);
            }
        });
        
        activity.runOnUiThread(futureResult);
        try {
            isSupported = futureResult.get().booleanValue();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return isSupported;
    }
    
    public static void setSpeechEventListener(final ISpeech ispeech) {
        activity.runOnUiThread(new Runnable() {
            
            public void run() {
                speechController.setSpeechEventListener(ispeech);
                
                if (isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] setSpeechEventListener", Toast.LENGTH_SHORT)
                    .show();
                }
            }
        });       
    }
    
    public static void checkLanguageDetails() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.checkLanguageDetails();
                
                if (isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] checkLanguageDetails", Toast.LENGTH_SHORT)
                    .show();
                }
            }
        });        
    }
    
    public static void startListening(final int numberOfResults) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // isDebug is read when the runnable runs and passed on, so the controller's debug
                // behaviour follows the flag at that moment.
                speechController.startListening(numberOfResults, isDebug);
                
                if (isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] startListening", Toast.LENGTH_SHORT)
                    .show();
                }
            }
        });
    }
    
    public static void startListeningWithExtraSetting(final int numberOfResults, final int minimumSpeechLength, final int speechWaitingTime) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The two extra integers go to the controller unchanged; their units and ranges
                // are set there.
                speechController.startListeningWithExtraSetting(numberOfResults, minimumSpeechLength, speechWaitingTime, isDebug);
                
                if (isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] startListening", Toast.LENGTH_SHORT)
                    .show();
                }
            }
        });        
    }
    
   
    public static void startListeningWithExtraLanguage(final int numberOfResults, final String extraLanguage) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.startListeningWithExtraLanguage(numberOfResults, extraLanguage, isDebug);
                
                if (isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] startListeningWithExtraLanguage", Toast.LENGTH_SHORT)
                    .show();
                }
            }
        });
    }
    
    public static void startListeningWithHackExtraLanguage(final int numberOfResults, final String extraLanguage) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
            	// Takes the same arguments as startListeningWithExtraLanguage and forwards them to
            	// the controller's separate method of this name; the debug toast text is the same
            	// for both.
            	speechController.startListeningWithHackExtraLanguage(numberOfResults, extraLanguage, isDebug);
                
                if (isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] startListeningWithExtraLanguage", Toast.LENGTH_SHORT)
                    .show();
                }
            }
        });
    }
    
    public static void cancel() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.cancel();
                
                if (isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] cancel", Toast.LENGTH_SHORT)
                    .show();
                }
            }
        });
    }
    
    public static void stopCancel() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                speechController.stopCancel();
                
                if (isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] stopCancel", Toast.LENGTH_SHORT)
                    .show();
                }
            }
        });
    }
    
    public static void stopListening() {
        activity.runOnUiThread(new Runnable() {
            
            public void run() {
                // The debug toast for this call reads removeListener.
                speechController.stopListening();

                if (isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] removeListener", Toast.LENGTH_SHORT)
                    .show();
                }                
            }
        });
    }
    
    public static void destroySpeechController() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Only the controller's own teardown runs; the static reference still points at
                // it, so a later init is what replaces it.
                speechController.destroySpeechController();
                
                if (isDebug) {
                    Toast.makeText(activity, "[SpeechPlugin] destroySpeechController", Toast.LENGTH_SHORT)
                    .show();
                }
            }
        });
    }
}
