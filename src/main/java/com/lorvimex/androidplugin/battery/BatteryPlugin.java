/*
 * Exposes battery readings to Unity through static calls that share one BatteryController built by
 * the constructor. Setters are posted to the activity's UI thread and return at once.
 * getBatteryLife instead waits for a UI-thread task to read the stored value.
 */
package com.lorvimex.androidplugin.battery;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class BatteryPlugin {

    /**
     * Set only by the constructor, so an instance must exist before any static call.
     */
    private static Activity activity;
    private static BatteryController batteryController;
    private static boolean isDebug = true;

    public BatteryPlugin ()
    {
        activity = UnityPlayer.currentActivity;
        batteryController = new BatteryController(activity);
    }

    public static void SetDebug(final int val) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (val == 0) {
                    isDebug = false;
                } else {
                    isDebug = true;
                    Toast.makeText(activity, "[BatteryPlugin] enable debug "+val, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    public static void setBatteryLifeChangeListener (final IBattery ibattery) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                batteryController.setBatteryLifeChangeListener(ibattery);
                // Copies the current debug flag to the controller; a later SetDebug does not reach
                // it until this runs again.
                batteryController.SetDebug(isDebug);
                if (isDebug) {
                    Toast.makeText(activity, "[BlueToothPlugin] setBatteryLifeChangeListener", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    public static float getBatteryLife () {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDebug) {
                    Toast.makeText(activity, "getting BatteryLife...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        float batteryLife = 0;
        // Reads the value on the UI thread, where onReceive writes it, and get() blocks the caller
        // until that read runs. From the UI thread itself, runOnUiThread runs the task at once, so
        // get() does not wait.
        FutureTask<Float> futureResult = new FutureTask<>(new Callable<Float>() {
            @Override
            public Float call() throws Exception {
                return batteryController.getBatteryLife();
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            // On interruption or a failed task the result stays 0.
            batteryLife = futureResult.get();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        catch (ExecutionException e) {
            e.printStackTrace();
        }

        return batteryLife;

    }

}
