/*
 * Three callbacks: two with no arguments, one given an int strength and percentage.
 */
package com.lorvimex.androidplugin.internetchecker;

public interface IInternetCallback {
	void onWifiConnect();
	void onWifiDisconnect();
	void onWifiSignalStrengthChange(int strength, int percentage);
}
