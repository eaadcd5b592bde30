/*
 * Single-method listener that is handed one float value, batteryLife.
 */
package com.lorvimex.androidplugin.battery;

public interface IBattery {
	void BatteryLifeChange(float batteryLife);
}
