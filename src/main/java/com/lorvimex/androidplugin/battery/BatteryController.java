/*
 * Tracks battery charge as a fraction. The constructor registers the object for battery-change
 * broadcasts. Each broadcast recomputes the level, stores it for getBatteryLife and passes it to
 * the listener if one is set.
 */
package com.lorvimex.androidplugin.battery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BatteryController extends BroadcastReceiver {

    private Activity activity;
    private float batteryLife;
    private boolean isDebug = false;
    private IBattery ibattery = null;

    public BatteryController (Activity activity)
    {
        this.activity = activity;
        this.activity.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public void setBatteryLifeChangeListener (IBattery ibattery) {
        this.ibattery = ibattery;
    }

    public void SetDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra("level", 0);
        int scale = intent.getIntExtra("scale", 0);
        // Level 45 of scale 100 gives 0.45; with both extras absent the float division 0/0 yields
        // NaN.
        batteryLife = (float)level/scale;
        if (ibattery != null) {
            if (isDebug){
            }
            ibattery.BatteryLifeChange(batteryLife);
        }
    }

    public float getBatteryLife () {
        return batteryLife;
    }

}
