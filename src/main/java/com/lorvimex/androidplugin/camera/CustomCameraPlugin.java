/*
 * Static bridge from Unity to CustomCameraController. init creates the fragment with the folder
 * name, file name and camera facing, then adds it without a view. The other methods forward the
 * listener and the open request to that fragment. Each call is posted to the activity's UI thread,
 * so calls run in the order they were made. The constructor must run first to set the shared
 * activity, and init must run before setCameraCallbackListener or openCamera.
 */
package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class CustomCameraPlugin {

	private static boolean isDebug = true;
	private static Activity activity;
	private static CustomCameraController customCameraController;

	public CustomCameraPlugin()
	{
		activity = UnityPlayer.currentActivity;
	}

	public static void SetDebug(final int val)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{			
				// Zero hides the debug toasts; any other value shows them, starting with a toast
				// that echoes the value.
				if (val == 0) {
					isDebug = false;
				} 
				else {
					isDebug = true;
					Toast.makeText(activity, "[CustomCameraPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
				}
			}
		});				
	}

	// initialize CustomCameraPlugin with the folder and file name for saved images and which camera to use
	public static void init(final String folderName, final String imageFileName, final boolean useBackCamera) {
		activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				customCameraController = new CustomCameraController();
				// Set before the fragment is added; OpenCamera later copies these values into the
				// camera activity's intent.
				customCameraController.folderName = folderName;
				customCameraController.imageFileName = imageFileName;
				customCameraController.useBackCamera = useBackCamera;
				FragmentManager fragmentManager = activity.getFragmentManager();
				fragmentManager.beginTransaction().add(customCameraController, "customCameraController").commit();
				// Attaches the fragment immediately so it can start the activity and request
				// permissions when openCamera runs.
				fragmentManager.executePendingTransactions();
				if (isDebug) {
					Toast.makeText(activity, "[CustomCameraPlugin] Init", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// setCameraCallbackListener is a function to set the callback(we need to use interface) with whom the user will communicate about all the events taken care in CustomCameraController
	public static void setCameraCallbackListener (final ICustomCameraCallback iCustomCameraCallback) {
		activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				// Each init creates a new controller, so a listener set before a later init is not
				// carried over and must be set again.
				customCameraController.setCameraCallbackListener(iCustomCameraCallback);
				if (isDebug) {
					Toast.makeText(activity, "[CustomCameraPlugin] setCameraCallbackListener", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void openCamera() {
		activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				customCameraController.OpenCamera();
				if (isDebug) {
					Toast.makeText(activity, "[customCameraController] openCamera", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}	
}
