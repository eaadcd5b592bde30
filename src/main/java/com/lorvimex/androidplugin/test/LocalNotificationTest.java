/*
 * Attaches a NotificationController fragment to an activity and schedules twelve notifications
 * through it with fixed arguments. The calls share every argument except three. The second counts
 * up from 8879 to 8890. The third and fourth step five apart, from 9, 50 to 10, 45.
 */
package com.lorvimex.androidplugin.test;

import android.app.Activity;
import android.app.FragmentManager;

import com.lorvimex.androidplugin.notification.NotificationController;

public class LocalNotificationTest {

    private Activity activity;
    private NotificationController notificationController;

    /**
     * The activity is used here only to reach its fragment manager for attaching the controller.
     */
    public LocalNotificationTest(Activity activity){
        this.notificationController = new NotificationController();

        //registering fragment to activity
        FragmentManager fm = activity.getFragmentManager();
        fm.beginTransaction().add(notificationController, "notificationController").commit();
        // commit() only queues the add, so running it now attaches the fragment before
        // setNotification can be called.
        fm.executePendingTransactions();
    }

    public void setNotification(){
        // First of the series, 8879 with 9, 50; each following call adds one to the second
        // argument and 5 to the fourth.
        notificationController.scheduleNotification("Test title", 8879,
                9, 50, 0,
                1, "message test", "ticket message", true, true,
                0, "channelID", "ChannelName");
        notificationController.scheduleNotification("Test title", 8880,
                9, 55, 0,
                1, "message test", "ticket message", true, true,
                0, "channelID", "ChannelName");
        // After 9, 55 the fourth argument wraps to 0 and the third moves from 9 to 10.
        notificationController.scheduleNotification("Test title", 8881,
                10, 0, 0,
                1, "message test", "ticket message", true, true,
                0, "channelID", "ChannelName");
        notificationController.scheduleNotification("Test title", 8882,
                10, 5, 0,
                1, "message test", "ticket message", true, true,
                0, "channelID", "ChannelName");
        notificationController.scheduleNotification("Test title", 8883,
                10, 10, 0,
                1, "message test", "ticket message", true, true,
                0, "channelID", "ChannelName");
        notificationController.scheduleNotification("Test title", 8884,
                10, 15, 0,
                1, "message test", "ticket message", true, true,
                0, "channelID", "ChannelName");
        notificationController.scheduleNotification("Test title", 8885,
                10, 20, 0,
                1, "message test", "ticket message", true, true,
                0, "channelID", "ChannelName");
        notificationController.scheduleNotification("Test title", 8886,
                10, 25, 0,
                1, "message test", "ticket message", true, true,
                0, "channelID", "ChannelName");
        notificationController.scheduleNotification("Test title", 8887,
                10, 30, 0,
                1, "message test", "ticket message", true, true,
                0, "channelID", "ChannelName");
        notificationController.scheduleNotification("Test title", 8888,
                10, 35, 0,
                1, "message test", "ticket message", true, true,
                0, "channelID", "ChannelName");
        notificationController.scheduleNotification("Test title", 8889,
                10, 40, 0,
                1, "message test", "ticket message", true, true,
                0, "channelID", "ChannelName");
        // Last call, 8890. Eleven steps of 5 after 9, 50, with 60 carried into the third argument,
        // give 10, 45.
        notificationController.scheduleNotification("Test title", 8890,
                10, 45, 0,
                1, "message test", "ticket message", true, true,
                0, "channelID", "ChannelName");



    }
}
