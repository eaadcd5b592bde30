/*
 * Events that NotificationController reports: readiness, and the result of loading saved request
 * codes.
 */
package com.lorvimex.androidplugin.notification;

public interface INotificationCallback {
	public void NotificationReady();
	public void NotificationLoadFail();
	public void NotificationLoadComplete(String message);
}
