/*
 * Tracks the device location by wrapping LocationManager and forwarding fixes, provider changes
 * and NMEA sentences to an IGPS delegate. Callers run init for debug mode and update thresholds
 * and setLocationChangeListener for callbacks. Then they use startGPS for continuous updates on a
 * best-match provider, or getLocation for a read that tries the network provider first and then
 * GPS. stopUsingGPS removes the listeners and clears hasStart so that startGPS can run again. All
 * platform access goes through the wrapped gpsActivity, and the latest fix is cached in location
 * and the numeric fields that the getters return. Details reach the delegate as a comma-separated
 * string: latitude,longitude,speed,altitude,bearing,accuracy,distanceInMeters.
 */
package com.lorvimex.androidplugin.gps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.lorvimex.androidplugin.utils.PermissionController;

@SuppressLint("NewApi")
public class GPSController extends Activity implements LocationListener, GpsStatus.NmeaListener {
    public static final String TAG = "GPSController";

    private boolean isDebug;
    // The minimum distance to change Updates in meters
    private long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

    // The minimum time between updates in milliseconds
    private long MIN_TIME_BW_UPDATES = 1000 * 60; // 1 minute

    // Declaring a Location Manager
    protected LocationManager locationManager = null;

    /**
     * Latest fix, from getLastKnownLocation or onLocationChanged; null until one arrives.
     */
    private Location location;
    /**
     * Created lazily in startGPS; setFineLocation and setCoarseLocation dereference it, so they
     * need a startGPS that held permission to have run first.
     */
    private Criteria criteria = null;

    private String provider;
    /**
     * Last status code passed to onStatusChanged; 0 until the first callback.
     */
    private int gpsStatus = 0;
    private double latitude;
    private double longitude;
    private float speed = 0;
    private double altitude = 0;
    private float bearing = 0;
    private float accuracy = 0;

    /**
     * These three flags are written only by checkEnable.
     */
    boolean isGPSEnabled = false;

    // Flag for network status
    boolean isNetworkEnabled = false;

    // Flag for GPS status
    boolean canGetLocation = false;

    private Activity gpsActivity;

    //Check if Last Location
    private Location prevLocation;
    /**
     * Distance between two last-known fixes, computed only when startGPS runs again with a cached
     * fix; it is sent as the seventh field of every detail string.
     */
    private float distanceInMeters;

    //Delegate
    private IGPS igps = null;
    /**
     * Keeps the NMEA listener from being added twice; stopUsingGPS clears it.
     */
    private boolean hasNmea = false;

    /**
     * Guards startGPS so that requestLocationUpdates is registered once per start.
     */
    private boolean hasStart = false;
    private static final int REQUEST_ACCESS_COARSE_LOCATION = 73;
    private static final int REQUEST_ACCESS_FINE_LOCATION = 74;
    /**
     * On isMNC, stopUsingGPS and isOkToContinue need both of these to be granted.
     */
    private static String[] PERMISSIONS_GPS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Never runs Activity lifecycle code of its own; permission checks, the system service and
     * dialogs all use the given activity.
     */
    public GPSController(Activity activity) {
        gpsActivity = activity;
    }
    /**
     * Function to init debug mode, minimum time and minimum distance in meters for GPS update events
     * */
    public void init(boolean isDebug, long minimumTimeForGPSUpdateTrigger, long minimumDistanceForGPSTrigger) {
        this.isDebug = isDebug;
        // Passed unchanged to requestLocationUpdates. For example, 60000 and 10 allow updates at
        // most once a minute and only after 10 m of movement.
        MIN_TIME_BW_UPDATES = minimumTimeForGPSUpdateTrigger;
        MIN_DISTANCE_CHANGE_FOR_UPDATES = minimumDistanceForGPSTrigger;
    }

    /**
     * Runs once until stopUsingGPS clears hasStart. hasStart is set only once permission is held,
     * so a call after a denied one starts GPS.
     */
    public void startGPS(){
        if (!hasStart) {
            boolean hasPermission = false;
            // Coarse permission is checked before fine, and a missing one is requested. Missing
            // permission leaves hasPermission false and skips setup.
            if (PermissionController.isMNC()) {
                int permission = gpsActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

                if (permission != PackageManager.PERMISSION_GRANTED) {
                    gpsActivity.requestPermissions(
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            REQUEST_ACCESS_COARSE_LOCATION);
                } else {
                    permission = gpsActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);

                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        gpsActivity.requestPermissions(
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                REQUEST_ACCESS_FINE_LOCATION);
                    } else {
                        hasPermission = true;
                    }
                }
            }else{
                hasPermission = true;
            }
            // Runs whether or not permission was obtained.
            if(isDebug)showToastMessage("GPSController init: MIN_TIME_BW_UPDATES "+ MIN_TIME_BW_UPDATES + " MIN_DISTANCE_CHANGE_FOR_UPDATES " + MIN_DISTANCE_CHANGE_FOR_UPDATES);
            if(hasPermission) {
                hasStart = true;
                // Shared with checkEnable and getLocation, which also create it on demand;
                // LOCATION_SERVICE is the constant inherited from Context.
                if (locationManager == null)
                    locationManager = (LocationManager) gpsActivity.getSystemService(LOCATION_SERVICE);

                if (!hasNmea) {
                    locationManager.addNmeaListener(this);
                    hasNmea = true;
                }

                if (criteria == null)
                    criteria = new Criteria();

                // Resets accuracy to coarse on every start, so a setFineLocation made before a
                // restart is overwritten.
                setCoarseLocation();
                criteria.setCostAllowed(false);

                // With enabledOnly false, the chosen provider may be one that is currently
                // disabled.
                provider = locationManager.getBestProvider(criteria, false);

                // First start: just read the last-known fix. A later start with a cached fix
                // shifts it into prevLocation. Example: an old fix A and a new last-known fix B
                // that is 25 m away give distanceInMeters 25; a null B keeps the earlier distance.
                if (prevLocation==null && location==null)
                    location = locationManager.getLastKnownLocation(provider);
                else {
                    prevLocation = location;
                    location = locationManager.getLastKnownLocation(provider);
                    if (location != null && prevLocation != null)
                        distanceInMeters = location.distanceTo(prevLocation);
                }

                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                // Pushes the cached fix to the delegate at once instead of waiting for the first
                // update.
                if (location != null)
                    onLocationChanged(location);
            }
        }
    }

    public void setLocationChangeListener(IGPS igps){
        this.igps = igps;
    }

    /**
     * canGetLocation is true when either the GPS or the network provider is enabled.
     */
    public boolean checkEnable(){
        if (locationManager == null)
            locationManager = (LocationManager) gpsActivity.getSystemService(LOCATION_SERVICE);
        // getting GPS status
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // getting network status
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!isGPSEnabled && !isNetworkEnabled) {
            canGetLocation = false;
            if(isDebug)showToastMessage("GPSController enable: false");
        } else {
            this.canGetLocation = true;
            if(isDebug)showToastMessage("GPSController enable: true");

            return true;
        }
        return false;
    }

    /**
     * Uses the same permission check as startGPS and requests whatever is missing; without
     * permission, nothing is queried and the earlier cached location is returned. Each provider
     * branch that runs also registers this object for updates on that provider.
     */
    public Location getLocation(boolean callbackLatAndLong){
        boolean hasPermission = false;
        if (PermissionController.isMNC()) {
            int permission = gpsActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                gpsActivity.requestPermissions(
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_ACCESS_COARSE_LOCATION);
            } else {
                permission = gpsActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);

                if (permission != PackageManager.PERMISSION_GRANTED) {
                    gpsActivity.requestPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            REQUEST_ACCESS_FINE_LOCATION);
                } else {
                    hasPermission = true;
                }
            }
        }else{
            hasPermission = true;
        }

        // Once canGetLocation is true, the provider flags from the earlier check are reused
        // without being re-read.
        if (!canGetLocation) {
            checkEnable();
        }

        try {
            if (isNetworkEnabled) {
                // First get location from Network Provider
                if (hasPermission) {

                    if (!hasNmea) {
                        locationManager.addNmeaListener(this);
                        hasNmea = true;
                    }

                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES,
                            this);

                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            speed = location.getSpeed();
                            altitude = location.getAltitude();
                            bearing = location.getBearing();
                            accuracy = location.getAccuracy();
                            if (igps != null && callbackLatAndLong) {
                                igps.GetLocationComplete(latitude, longitude);
                                // Example string: 52.5,13.4,0.0,34.0,0.0,20.0,0.0 for latitude,
                                // longitude, speed, altitude, bearing, accuracy and distance.
                                igps.GetLocationCompleteInformation(latitude + "," + longitude + "," + speed + "," + altitude + "," + bearing + "," + accuracy + "," + distanceInMeters);
                            }

                        }
                    }
                }
            }

            if (isGPSEnabled) {
                // location may still hold an earlier fix here when the network branch did not run,
                // and in that case GPS is not queried.
                if (location == null) {
                    if (hasPermission) {

                        if (!hasNmea) {
                            locationManager.addNmeaListener(this);
                            hasNmea = true;
                        }

                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                                speed = location.getSpeed();
                                altitude = location.getAltitude();
                                bearing = location.getBearing();
                                accuracy = location.getAccuracy();
                                if (igps != null && callbackLatAndLong) {
                                    igps.GetLocationComplete(latitude, longitude);
                                    igps.GetLocationCompleteInformation(latitude + "," + longitude + "," + speed + "," + altitude + "," + bearing + "," + accuracy + "," + distanceInMeters);
                                }
                            }
                        }
                    }
                }
            }
            if(isDebug)showToastMessage("GPSController getLocation");
        }
        catch (Exception e) {
            // Any exception in either branch, such as a SecurityException, reports failure only
            // when the caller asked for callbacks; the method still returns whatever location
            // holds.
            if (igps != null && callbackLatAndLong)
                    igps.GetLocationFail();
            if(isDebug)showToastMessage("GPSController getLocation failed");

            e.printStackTrace();
        }
        return location;
    }

    public void setFineLocation(){
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
    }

    public void setCoarseLocation(){
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
    }

    /**
     * On isMNC, the whole cleanup is skipped unless both permissions are granted. hasStart is
     * cleared only when a locationManager exists, because only then can startGPS have registered
     * anything.
     */
    public void stopUsingGPS(){
        if(PermissionController.isMNC()) {
            boolean isGranted = true;
            for (String permission : PERMISSIONS_GPS) {
                if (gpsActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                }
            }

            if(isGranted) {
                if(locationManager != null){
                    locationManager.removeUpdates(GPSController.this);
                    if (hasNmea) {
                        locationManager.removeNmeaListener(this);
                        hasNmea = false;
                    }
                    if(hasStart)
                        hasStart = false;
                }
                if(isDebug)showToastMessage("GPSController stoping GPS...");
            }
        }else {
            if(locationManager != null){
                locationManager.removeUpdates(GPSController.this);
                if (hasNmea) {
                    locationManager.removeNmeaListener(this);
                    hasNmea = false;
                }
                if(hasStart)
                    hasStart = false;
            }
            if(isDebug)showToastMessage("GPSController stoping GPS...");
        }
    }

    /**
     * Function to get latitude
     * */
    public double getLatitude(){
        // Without both permissions, the cached value is returned without a query: 0.0 before any
        // fix.
        if(isOkToContinue()) {
            if (location == null) {
                if (!canGetLocation)
                    checkEnable();

                getLocation(false);
            }

            if (location != null)
                latitude = location.getLatitude();

            if(isDebug)showToastMessage("GPSController getLatitude: " + latitude);
        }
        return latitude;
    }

    public double getLongitude(){
        if(isOkToContinue()) {
            if (location == null) {
                if (!canGetLocation)
                    checkEnable();

                getLocation(false);
            }

            if (location != null)
                longitude = location.getLongitude();
            if(isDebug)showToastMessage("GPSController getLongitude: " + longitude);
        }
        return longitude;
    }

    /**
     * Only checks permissions and never requests them, unlike getLocation.
     */
    private boolean isOkToContinue(){
        if(PermissionController.isMNC()) {
            for (String permission : PERMISSIONS_GPS) {
                if (gpsActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Function to check GPS/wifi enabled
     * @return boolean
     * */
    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    /**
     * Function to show settings alert dialog
     * On pressing Settings button will lauch Settings Options
     * */
    public void buildAlertMessageNoGps(String title, String message, String buttonLabelYes, String buttonLabelNo) {
        // Built on gpsActivity, so the dialog belongs to that activity's window. The positive
        // button opens the system location-source settings screen.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(gpsActivity);

        // Setting Dialog Title
        alertDialogBuilder.setTitle(title);

        // Setting Dialog Message
        alertDialogBuilder.setMessage(message);

        // On pressing Settings button
        alertDialogBuilder.setPositiveButton(buttonLabelYes,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                gpsActivity.startActivity(intent);
            }
        });

        // On pressing cancel button
        alertDialogBuilder.setNegativeButton(buttonLabelNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public String getProvider(){
        return provider;
    }

    public int getStatus(){
        return gpsStatus;
    }

    /**
     * Unlike the latitude and longitude getters, this one skips isOkToContinue, so getLocation may
     * request permissions. When the fix has no speed, the earlier value is kept; the same holds
     * for altitude and bearing below.
     */
    public float getSpeed() {
        if (location == null) {
            if (!canGetLocation)
                checkEnable();
            getLocation(false);
        }

        if (location != null) {
            if (location.hasSpeed())
                speed = location.getSpeed();
            else
                showToastMessage("GPSController no speed availble: " + speed);
        }

        if(isDebug)showToastMessage("GPSController getSpeed: " + speed);
        return speed;
    }

    public double getAltitude() {
        if (location == null) {
            if (!canGetLocation)
                checkEnable();
            getLocation(false);
        }

        if (location != null) {
            if (location.hasAltitude())
                altitude = location.getAltitude();
            else
                showToastMessage("GPSController no altitude available: " + speed);
        }

        if(isDebug)showToastMessage("GPSController getAltitude: " + altitude);
        return altitude;
    }

    public float getBearing() {
        if (location == null) {
            if (!canGetLocation)
                checkEnable();
            getLocation(false);
        }

        if (location != null) {
            if (location.hasBearing())
                bearing = location.getBearing();
            else
                showToastMessage("GPSController no bearing availble: " + speed);
        }

        if(isDebug)showToastMessage("GPSController getBearing: " + bearing);
        return bearing;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        speed = location.getSpeed();
        altitude = location.getAltitude();
        bearing = location.getBearing();
        accuracy = location.getAccuracy();
        if (igps != null) {
            igps.LocationChange(latitude, longitude);
            igps.LocationChangeInformation(latitude + "," + longitude + "," + speed + "," + altitude + "," + bearing + "," + accuracy + "," + distanceInMeters);
        }
        if(isDebug){}

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        gpsStatus = status;
        if(isDebug){}
    }

    @Override
    public void onProviderEnabled(String provider){
        if (igps != null) {
            igps.EnableGPS("Enable");
        }

        if(isDebug){}
    }

    @Override
    public void onProviderDisabled(String provider){
        if (igps != null) {
            igps.EnableGPS("Disable");
        }

        if(isDebug){}
    }

    // Debug messages are not shown
    void showToastMessage(String message) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_ACCESS_COARSE_LOCATION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            }
        }else if(requestCode == REQUEST_ACCESS_FINE_LOCATION){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            }
        }else{
            gpsActivity.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    @Override
    public void onNmeaReceived(long timestamp, String nmea) {
        if (igps != null)
            igps.NmeaReceived(timestamp, nmea);
    }
}
