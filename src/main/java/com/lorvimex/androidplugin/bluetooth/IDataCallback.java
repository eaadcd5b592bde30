/*
 * Three callbacks, LogMessage, SentData and RecievedData, each passed a single string.
 */
package com.lorvimex.androidplugin.bluetooth;

public interface IDataCallback {
	void LogMessage(String message);
	void SentData(String data);
	void RecievedData(String data);
}
