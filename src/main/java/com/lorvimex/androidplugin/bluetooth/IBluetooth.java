/*
 * Single-method listener whose onConnect receives one string message.
 */
package com.lorvimex.androidplugin.bluetooth;

public interface IBluetooth {
	void onConnect(String message);
}
