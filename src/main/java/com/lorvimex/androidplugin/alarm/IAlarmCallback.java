/*
 * Callback pair: AlarmLoadComplete gets request codes as one string, AlarmLoadFail nothing.
 */
package com.lorvimex.androidplugin.alarm;

public interface IAlarmCallback {
	void AlarmLoadComplete(String requestCodes);
	void AlarmLoadFail();
}
