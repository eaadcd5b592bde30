/*
 * Two callbacks: one gets an advertising id string, the other an error string.
 */
package com.lorvimex.androidplugin.deviceinfo;

public interface IDeviceInfoCallback {
	void GetAdvertisingIdComplete(String advertisingId);
	void GetAdvertisingIdFail(String error);
}
