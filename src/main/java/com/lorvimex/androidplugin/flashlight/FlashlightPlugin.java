/*
 * A static bridge that Unity code calls to control the torch. The constructor captures Unity's
 * current activity, and each static call posts its work to that activity's UI thread. init must
 * follow the constructor, and it must come before the on, off and release calls, because those
 * calls use the fragment that init creates. While isDebug is true, which is the default, each call
 * also shows a toast.
 */
package com.lorvimex.androidplugin.flashlight;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class FlashlightPlugin {
    private static Flashlight flashlightController;
    private static Activity activity;
    private static boolean isDebug = true;

    public FlashlightPlugin() {
        activity = UnityPlayer.currentActivity;
    }

    /**
     * 0 turns debug toasts off, and any other value turns them on and shows a toast with that
     * value. The flag changes only when the posted runnable runs.
     */
    public static void SetDebug(final int val) {

        activity.runOnUiThread(new Runnable(){
            public void run() {
                if (val == 0) {
                    isDebug = false;
                } else {
                    isDebug = true;
                    Toast.makeText(activity, "[FlashlightPlugin] enable debug "+val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Adds the headless fragment on the UI thread and runs the commit at once, so the calls that
     * follow find it attached. The fragment opens the camera from onActivityCreated.
     */
    public static void init() {

        // Uses activity, so a constructor must have run first.
        activity.runOnUiThread(new Runnable(){
            public void run() {
                flashlightController = new Flashlight();
                FragmentManager fm = activity.getFragmentManager();
                fm.beginTransaction().add(flashlightController,"flashlightController").commit();
                fm.executePendingTransactions();

                if (isDebug)
                    Toast.makeText(activity, "[FlashlightPlugin] Init", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The fragment's own method checks the permission and the flash and reopens the camera, so
     * this wrapper only forwards the call. Runnables posted from one thread run in order, so a
     * call posted after init runs after the fragment is added.
     */
    public static void setFlashlightOn() {

        activity.runOnUiThread(new Runnable(){
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, "[FlashlightPlugin] turning flash light on", Toast.LENGTH_SHORT).show();

                flashlightController.setFlashlightOn();
            }
        });
    }

    public static void setFlashlightOff() {

        activity.runOnUiThread(new Runnable(){
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, "[FlashlightPlugin] turning flash light off", Toast.LENGTH_SHORT).show();

                flashlightController.setFlashlightOff();
            }
        });
    }

    /**
     * Releases the camera. A later setFlashlightOn reopens it through the fragment's getCamera.
     */
    public static void releaseFlashlight() {

        activity.runOnUiThread(new Runnable(){
            public void run() {
                if (isDebug)
                    Toast.makeText(activity, "[FlashlightPlugin] releasing flash light", Toast.LENGTH_SHORT).show();

                flashlightController.stopCamera();
            }
        });
    }
}
