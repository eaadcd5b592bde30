package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Environment;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Static helpers for the camera classes.
 */
public class CameraHelper {

	/**
	 * Walks the tree level by level; the last view reached lies deepest. Returns null when the
	 * group has no children.
	 */
	public static View getLeafView(ViewGroup viewGroup) {
		View leaf = null;
		LinkedList<View> views = new LinkedList<View>();
		views.add(viewGroup);
		while (!views.isEmpty()) {
			View view = views.removeFirst();
			// The root itself is never returned, so a group with no children gives null.
			if (view != viewGroup) {
				leaf = view;
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					views.add(group.getChildAt(i));
				}
			}
		}
		return leaf;
	}

	/**
	 * Degrees to turn the picture of the camera with this facing for the display's rotation;
	 * the front camera's result is mirrored.
	 */
	public static int getRotationAngle(Activity activity, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// When no camera has this facing, info keeps the values of the last camera checked.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				break;
			}
		}
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}
		int result;
		if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front, for example: sensor 270 and display 90 give (270+90)%360 = 0, then
			// (360-0)%360 = 0.
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;
		} else {
			// The +360 keeps the remainder from going negative. Sensor 90 and display 270 give
			// (90-270+360)%360 = 180.
			result = (info.orientation - degrees + 360) % 360;
		}
		return result;
	}

	public static Bitmap rotate(Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Returns a new bitmap with filtering; the original is left as it is.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * A new .jpg file under <external storage>/<folderName>/, named imageFileName plus a time
	 * stamp; the folder is created when missing.
	 */
	public static File getOutputMediaFile(String folderName, String imageFileName) {
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), folderName);
		if (!mediaStorageDir.exists()) {
			// The result is ignored; a folder that cannot be made shows up later as a failed
			// write.
			mediaStorageDir.mkdirs();
		}
		// Milliseconds keep two pictures taken in the same second apart. Locale.US keeps the
		// digits plain ASCII.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
		return new File(mediaStorageDir, imageFileName + "_" + timeStamp + ".jpg");
	}

	// Returns false when the file cannot be written.
	public static boolean saveToFile(byte[] data, File file) {
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(data);
			fos.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
