/*
 * Exposes GPS functions to Unity as static calls that forward to one shared GPSController on the
 * activity's UI thread. The constructor must run first, since it fills the shared activity, and
 * initGPS must run before the other calls, since each of them dereferences the controller it
 * creates. Void calls only post work and return at once. Getters post a FutureTask to the UI
 * thread and block until it runs, returning a zero or empty result if the task throws or the wait
 * is interrupted. In debug mode each call also shows a toast naming itself.
 */
package com.lorvimex.androidplugin.gps;

import android.app.Activity;
import android.location.Location;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class GPSPlugin {
	public static final String TAG = GPSPlugin.class.getSimpleName();

	/**
	 * Starts true, so toasts show until SetDebug(0) runs; it is written and read inside UI-thread
	 * runnables.
	 */
	private static boolean isDebug = true;
	private static GPSController gpsController;
	/**
	 * Shared by every static method; it stays null, and every call throws, until an instance has
	 * been constructed.
	 */
	private static Activity activity;
	
	/**
	 * Construction only captures Unity's current activity into the static field; the instance
	 * itself carries no state.
	 */
	public GPSPlugin() {
		activity = UnityPlayer.currentActivity;
	}
	
	/**
	 * Any nonzero value turns debug on and shows a toast with that value, while 0 turns it off.
	 * The change happens on the UI thread, so it takes effect after work already posted there.
	 */
	public static void SetDebug(final int val) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (val == 0) {
					isDebug = false;
				} else {
					isDebug = true;
					Toast.makeText(activity, "[GPSPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Each call stops the earlier controller's updates and replaces it with a new one, so a listener
	 * set on an earlier controller is not carried over.
	 */
	public static void initGPS(final long updateInterval, final long minimumMeterChangeForUpdate) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (gpsController != null)
					gpsController.stopUsingGPS();
				gpsController = new GPSController(activity);
				gpsController.init(isDebug, updateInterval, minimumMeterChangeForUpdate);				
				if (isDebug) {
					Toast.makeText(activity, "initGPS", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Forwards to the controller created by initGPS; before that, the runnable throws a
	 * NullPointerException on the UI thread.
	 */
	public static void startGPS() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gpsController.startGPS();					
				if (isDebug) {
					Toast.makeText(activity, "startGPS", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * The listener goes to the current controller only; a later initGPS builds a new controller
	 * without it.
	 */
	public static void setLocationChangeListener(final IGPS igps) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gpsController.setLocationChangeListener(igps);
				if (isDebug) {
					Toast.makeText(activity, "GPSPlugin setLocationChangeListener", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Blocks the caller until the UI thread has run the check; false is also returned when the
	 * check throws.
	 */
	public static boolean checkGPS() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				if (isDebug) {
					Toast.makeText(activity, "checking GPS...", Toast.LENGTH_SHORT).show();	
				}			
			}
		});
		boolean isEnable = false;
		FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return gpsController.checkEnable();
			}
		});
		// Posted after the toast runnable, so the toast is queued first. If the caller is already
		// on the UI thread, runOnUiThread runs the task at once, so get() does not wait on itself.
		activity.runOnUiThread(futureResult); 
				
		try {		
			// An ExecutionException, for example from a null controller, is printed and isEnable
			// stays false.
			isEnable = futureResult.get();	
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return isEnable;		
	}
		
	public static void stopGPS() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gpsController.stopUsingGPS();	
				if (isDebug) {
					Toast.makeText(activity, "stopGPS", Toast.LENGTH_SHORT).show();
				}
			}
		});	
	}	
	
	/**
	 * Returns latitude, longitude, speed, altitude and bearing joined by commas, e.g.
	 * "52.5,13.4,0.0,34.0,90.0", or an empty string if the lookup throws.
	 */
	public static String getLocation() {	
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {		
												
				if (isDebug) {
					Toast.makeText(activity, "getting Location", Toast.LENGTH_SHORT).show();
				}			
			}
		});

		String location = "";		
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				// The true argument is passed through to the controller; a null Location here
				// makes the task throw, so the caller gets the empty string.
				Location loc = gpsController.getLocation(true);
				String latitude = Double.toString(loc.getLatitude());
				String longitude = Double.toString(loc.getLongitude());
				String speed = Double.toString(loc.getSpeed());
				String altitude = Double.toString(loc.getAltitude());
				String bearing = Double.toString(loc.getBearing());
				// Speed and bearing are floats widened to double before formatting, so all five
				// fields use Double.toString's format.
				return latitude+","+longitude+","+speed+","+altitude+","+bearing;
			}
		});
		
		activity.runOnUiThread(futureResult); 
		
		try {		
			location = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
				
		return location;
		
	}	
	
	public static double getLatitude() {	
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				if (isDebug) {
					Toast.makeText(activity, "getLatitude", Toast.LENGTH_SHORT).show();
				}			
			}
		});

		// Returned unchanged as 0.0 when the task throws or the wait is interrupted.
		double latitude = 0.0f;		
		FutureTask<Double> futureResult = new FutureTask<Double>(new Callable<Double>() {
			@Override
			public Double call() throws Exception {
				return gpsController.getLatitude();
			}
		});
		activity.runOnUiThread(futureResult); 
				
		try {		
			latitude = futureResult.get();		
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
				
		return latitude;		
		
	}
	

	public static double getLongitude() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				if (isDebug) {
					Toast.makeText(activity, "getLongitude", Toast.LENGTH_SHORT).show();
				}			
			}
		});
		
		double longitude = 0.0f;
		FutureTask<Double> futureResult = new FutureTask<Double>(new Callable<Double>() {
			@Override
			public Double call() throws Exception {
				return gpsController.getLongitude();
			}
		});
		activity.runOnUiThread(futureResult); 
				
		try {		
			longitude = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
				
		return longitude;		
		
	}
	
	/**
	 * Same blocking pattern as getLatitude, with a float result that stays 0.0 on failure.
	 */
	public static float getSpeed() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				if (isDebug) {
					Toast.makeText(activity, "getSpeed", Toast.LENGTH_SHORT).show();
				}			
			}
		});
		
		float speed = 0.0f;
		FutureTask<Float> futureResult = new FutureTask<Float>(new Callable<Float>() {
			@Override
			public Float call() throws Exception {
				return gpsController.getSpeed();
			}
		});
		activity.runOnUiThread(futureResult); 
				
		try {		
			speed = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
				
		return speed;		
		
	}
	
	public static double getAltitude() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				if (isDebug) {
					Toast.makeText(activity, "getAltitude", Toast.LENGTH_SHORT).show();
				}			
			}
		});
		
		double altitude = 0.0f;
		FutureTask<Double> futureResult = new FutureTask<Double>(new Callable<Double>() {
			@Override
			public Double call() throws Exception {
				return gpsController.getAltitude();
			}
		});
		activity.runOnUiThread(futureResult); 
				
		try {		
			altitude = futureResult.get();	
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
				
		return altitude;		
		
	}	
	
	public static float getBearing() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				if (isDebug) {
					Toast.makeText(activity, "getBearing", Toast.LENGTH_SHORT).show();
				}			
			}
		});
		
		float bearing = 0.0f;
		FutureTask<Float> futureResult = new FutureTask<Float>(new Callable<Float>() {
			@Override
			public Float call() throws Exception {
				return gpsController.getBearing();
			}
		});

		activity.runOnUiThread(futureResult); 
				
		try {		
			bearing = futureResult.get();	
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
				
		return bearing;		
		
	}
	
	/**
	 * Posts the alert build to the UI thread and returns without waiting for the user's choice;
	 * the four strings go to the controller unchanged.
	 */
	public static void showGPSAlert(
            		final String title , 
            		final String message, 
            		final String buttonLabelYes, 
            		final String buttonLabelNo) {
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gpsController.buildAlertMessageNoGps(title, message, buttonLabelYes, buttonLabelNo);
				if (isDebug) {
					Toast.makeText(activity, "openGPSOption", Toast.LENGTH_SHORT).show();
				}
			}
		});	
	}
	
}
