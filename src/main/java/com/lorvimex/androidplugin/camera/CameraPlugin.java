/*
 * Static bridge that sets up a view-less CameraController fragment on the Unity player's activity
 * and forwards the callback listener and the open request to it. The constructor must run first to
 * set the shared activity. init must run before setCameraCallbackListener or openCamera, because
 * both use the controller it creates. Every call is posted to the UI thread, so calls run in the
 * order they were posted.
 */
package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class CameraPlugin {

	private static boolean isDebug = true;
	private static Activity activity;
	private static CameraController cameraController;

	public CameraPlugin()
	{
		activity = UnityPlayer.currentActivity;
	}

	public static void SetDebug(final int val)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{			
				// Zero disables debug toasts; any nonzero value enables them and shows a toast
				// with that value.
				if (val == 0) {
					isDebug = false;
				} 
				else {
					isDebug = true;
					Toast.makeText(activity, "[CameraPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
				}
			}
		});				
	}

	// initialize CameraPlugin with the folder name where the images are saved
	public static void init(final String folderName) {
		activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				// The folder name is set on the controller before the fragment is added, so it is
				// in place when the controller starts.
				cameraController = new CameraController();
				cameraController.folderName = folderName;
				FragmentManager fragmentManager = activity.getFragmentManager();
				// The controller is added with a tag but no container, so it has no view;
				// executePendingTransactions attaches it immediately, so a call posted right after
				// init finds it attached.
				fragmentManager.beginTransaction().add(cameraController, "cameraController").commit();
				fragmentManager.executePendingTransactions();
				if (isDebug) {
					Toast.makeText(activity, "[CameraPlugin] Init", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// setCameraCallbackListener is a function to set the callback(we need to use interface) with whom the user will communicate about all the events taken care in CameraController
	public static void setCameraCallbackListener (final ICameraCallback iCameraCallback) {
		activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				// Needs init to have created the controller first, since this goes straight to the
				// static reference.
				cameraController.setCameraCallbackListener(iCameraCallback);
				if (isDebug) {
					Toast.makeText(activity, "[CameraPlugin] setCameraCallbackListener", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void openCamera() {
		activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				cameraController.OpenCamera();
				if (isDebug) {
					Toast.makeText(activity, "[CameraPlugin] openCamera", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}	
}
