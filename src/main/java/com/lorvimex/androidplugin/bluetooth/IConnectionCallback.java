/*
 * Six callbacks, each given one string: five take a message, ConnectToDevice takes a device
 * string.
 */
package com.lorvimex.androidplugin.bluetooth;

public interface IConnectionCallback {
	void Connected(String message);
	void Connecting(String message);
	void NotConnected(String message);
	void ConnectToDevice(String device);
	void ConnectionFailed(String message);
	void ConnectionLost(String message);
}
