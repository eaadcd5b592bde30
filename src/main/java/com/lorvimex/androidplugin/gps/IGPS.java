/*
 * Seven callbacks: coordinate pairs as doubles, information strings, a status string, a
 * no-argument failure, and timestamped NMEA text.
 */
package com.lorvimex.androidplugin.gps;

public interface IGPS {
	void GetLocationComplete(double latitude, double longitude);
	void GetLocationCompleteInformation(String information);
	void GetLocationFail();
	void LocationChange(double latitude, double longitude);
	void LocationChangeInformation(String information);
	void EnableGPS(String status);
	void NmeaReceived(long timestamp, String nmea);
}
