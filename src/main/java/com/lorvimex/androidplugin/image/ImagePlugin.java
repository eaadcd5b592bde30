/*
 * Exposes image picking to Unity as static calls that run on the activity's UI thread and forward
 * to one shared ImageController. The constructor must run first to capture the activity, and init
 * must run before the other calls, since they dereference the controller it creates. Each call
 * returns before its work runs, and in debug mode it shows a toast naming itself.
 */
package com.lorvimex.androidplugin.image;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class ImagePlugin {
	
	/**
	 * Starts true and is set through SetDebug, where any nonzero value enables it and 0 disables
	 * it.
	 */
	private static boolean isDebug = true;
	private static Activity activity;
	private static ImageController imageController;
	
	public ImagePlugin() {
		activity = UnityPlayer.currentActivity;
	}
	
	public static void SetDebug(final int val) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (val == 0) {
					isDebug = false;
				} else {
					isDebug = true;
					Toast.makeText(activity, "[ImagePlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Attaches the controller as a headless fragment tagged "imageController"; the commit is
	 * run at once, so it is attached when the calls that follow run.
	 */
	public static void init() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Calling init again adds a further fragment with the same tag and points the
				// shared field at the newest one.
				imageController = new ImageController(); 
				FragmentManager fm = activity.getFragmentManager();
				fm.beginTransaction().add(imageController, "imageController").commit();
				fm.executePendingTransactions();
				if (isDebug) {				
					Toast.makeText(activity, "[ImagePlugin] Init", Toast.LENGTH_SHORT).show();
				}				
			}
		});
	}
		
	public static void setImagePickerCallbackListener(final IImageCallback iImageCallback) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imageController.setImagePickerCallbackListener(iImageCallback);
				if (isDebug) {				
					Toast.makeText(activity, "[ImagePlugin] setImagePickerCallbackListener", Toast.LENGTH_SHORT).show();
				}				
			}
		});
	}

	
	public static void getImage() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imageController.getImage();
				if (isDebug) {				
					Toast.makeText(activity, "[ImagePlugin] getImage", Toast.LENGTH_SHORT).show();
				}				
			}
		});
	}
	
	public static void getImages() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imageController.getImages();
				if (isDebug) {				
					Toast.makeText(activity, "[ImagePlugin] getImages", Toast.LENGTH_SHORT).show();
				}				
			}
		});
	}
	
	/**
	 * Forwards the crop destination path and the target width and height unchanged to the
	 * controller.
	 */
	public static void getImageCrop(final String cropImageDestinationPath, final int width, final int height) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imageController.getImageCrop(cropImageDestinationPath, width, height);
				if (isDebug) {				
					Toast.makeText(activity, "[ImagePlugin] GetImageCrop", Toast.LENGTH_SHORT).show();
				}				
			}
		});
	}

}
