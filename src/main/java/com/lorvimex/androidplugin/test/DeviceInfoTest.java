package com.lorvimex.androidplugin.test;

import android.app.Activity;
import android.app.FragmentManager;

import com.lorvimex.androidplugin.deviceinfo.DeviceInfoController;

/**
 * Attaches DeviceInfoController to the activity as a fragment so its device queries run against
 * that activity.
 */
public class DeviceInfoTest {
    public static final String TAG = "DeviceInfoTest";
    private Activity activity;
    private DeviceInfoController deviceInfoController;

    public DeviceInfoTest(Activity activity){
        this.activity = activity;
        FragmentManager fm = this.activity.getFragmentManager();
        deviceInfoController = new DeviceInfoController();
        // commit() is asynchronous, so the pending add is run at once: the fragment is attached
        // when a method is called right after construction.
        fm.beginTransaction().add(deviceInfoController, "deviceInfoController").commit();
        fm.executePendingTransactions();
    }

    public void getTelephonyDeviceId(){
        deviceInfoController.getTelephonyDeviceId();
    }

    public void getTelephonySimSerialNumber(){
        deviceInfoController.getTelephonySimSerialNumber();

    }

}
