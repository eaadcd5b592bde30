/*
 * Callback interface with one argument-free method, onReceive, for a listener to implement.
 */
package com.lorvimex.androidplugin.internetchecker;

public interface IInternetChecker {
	void onReceive();
}
