/*
 * Full-screen camera screen that opens a front or back camera, shows its preview, saves each
 * captured photo as a JPEG file and returns the list of saved paths in its result intent. Settings
 * arrive as the intent extras folderName, imageFileName and useBackCamera; otherwise the field
 * defaults apply. The capture button calls takePicture, and jpegCallback rotates or scales the
 * image, saves it, records the path and restarts the preview. The lifecycle methods pause the
 * preview and release the camera when the screen leaves or the configuration changes, and reopen
 * it on resume.
 */
package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorvimex.androidplugin.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class CustomCameraActivity extends Activity {
	private final String TAG = "CustomCameraActivity";
	private Camera camera;
	private CameraPreview cameraPreview;
	private Button buttonClick, buttonClose;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private Utils utils;
	static final String IMAGE_PATHS = "imagePaths";
	/**
	 * Paths of photos saved on this screen; every entry after the first starts with a comma, so
	 * entries /x/1.jpg and ,/x/2.jpg join to /x/1.jpg,/x/2.jpg.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	private String folderName = "AUP_Images";
	private String imageFileName = "AUP";
	/**
	 * Static reference to the latest instance, passed to CameraHelper when computing the rotation
	 * angle.
	 */
	private static Activity activity;
	public int currentApiVersion;
	private boolean useBackCamera = true;
	/**
	 * True from takePicture until jpegCallback finishes or the camera is released, so only one
	 * capture runs at a time.
	 */
	private boolean capturing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		utils = new Utils(this);

		currentApiVersion = Build.VERSION.SDK_INT;

		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("folderName")) {
				String setFolderName = intent.getStringExtra("folderName");
				if (setFolderName != null) {
					folderName = setFolderName;
				}
			}
			if (intent.hasExtra("imageFileName")) {
				String setImageFileName = intent.getStringExtra("imageFileName");
				if (setImageFileName != null) {
					imageFileName = setImageFileName;
				}
			}
			if (intent.hasExtra("useBackCamera")) {
				useBackCamera = intent.getBooleanExtra("useBackCamera", true);
			}
		}	

		Resources res = getResources();
		// Layout and view ids are looked up by name at runtime in the app's package rather than
		// through generated constants.
		int cameraLayoutRes = res.getIdentifier("cameralayout", "layout", getPackageName());

		// full screen below API 19, immersive mode from API 19 on
		if (currentApiVersion < Build.VERSION_CODES.KITKAT) {
			utils.fullScreenMode();
		}		
		setContentView(cameraLayoutRes);
		if (currentApiVersion >= Build.VERSION_CODES.KITKAT){
			utils.immerseMode (200);
		}

		// Opened after setContentView, because initCameraPreview looks up the preview view in the
		// inflated layout.
		getCamera();
		int buttonClickRes = res.getIdentifier("captureButton", "id", getPackageName());
		buttonClick = (Button) findViewById(buttonClickRes);
		if(buttonClick != null) {
			buttonClick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picture is taken through the preview's camera, so nothing is captured if
					// no camera could be opened, nor while an earlier capture is still running.
					if(cameraPreview != null && !capturing) {
						capturing = true;
						cameraPreview.camera.takePicture(shutterCallback, rawCallback,jpegCallback);
					}
				}
			});
		}
		
		int buttonCloseRes = res.getIdentifier("closeButton", "id", getPackageName());
		buttonClose = (Button) findViewById(buttonCloseRes);
		if(buttonClose != null) {
			buttonClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	public boolean cameraAvailable(Camera c) {
		if(c == null) {
			return false;
		}
		return true;
	}

	/**
	 * Tries the cameras whose facing matches useBackCamera in turn; the first one that opens is
	 * used, and open failures are silently ignored.
	 */
	public Camera getCameraInstance() {
		Camera c = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; c == null && i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (useBackCamera == false) {
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						try {
							c = Camera.open(i);
						} catch(Exception e){}
					}
				}
				else {
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						try {
							c = Camera.open(i);
						} catch(Exception e){}
					}
				}
			}
		}

		// fall back to the default camera when no matching one could be opened
		if(c == null) {
			try {
				c = Camera.open();
			} catch(Exception e){}
		}
		return c;
	}

	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {	
			
			Bitmap bm = null;
			int img_width=0, img_height=0;
			if(data != null) {
				// Screen size in pixels, used only as the target size when a landscape back-camera
				// shot is scaled.
				img_width = getResources().getDisplayMetrics().widthPixels;
				img_height = getResources().getDisplayMetrics().heightPixels;
				bm = BitmapFactory.decodeByteArray(data, 0, (data != null) ? data.length : 0);
				// Portrait shots are rotated by a fixed angle, 270 for the front camera and 90 for
				// the back, and sized by the camera's picture size. Landscape front shots use the
				// helper's angle plus 180, and landscape back shots are scaled to the screen, not
				// rotated.
				if (useBackCamera == false) {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
						Matrix matrix = new Matrix();
						matrix.postRotate(270);
						bm = Bitmap.createBitmap(bm, 0, 0, camera.getParameters().getPictureSize().width, camera.getParameters().getPictureSize().height, matrix, true);
					} else {
						int angleToRotate = CameraHelper.getRotationAngle(activity, Camera.CameraInfo.CAMERA_FACING_FRONT);
						angleToRotate += 180;
						bm = CameraHelper.rotate(bm, angleToRotate);
					}
				}
				else {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
						Matrix matrix = new Matrix();
						matrix.postRotate(90);
						bm = Bitmap.createBitmap(bm, 0, 0, camera.getParameters().getPictureSize().width, camera.getParameters().getPictureSize().height, matrix, true);
					}
					else {
						bm = Bitmap.createScaledBitmap(bm, img_width, img_height, true);
					}
				}
			}		
			if (bm != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Re-encodes at quality 100 and writes the bytes to a new file whose location
				// comes from folderName and imageFileName.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				String path = savePictureToFileSystem(stream.toByteArray());
				if (paths.size() == 0)
					paths.add(path);
				else
					paths.add("," + path);
				// set the path
				getIntent().putStringArrayListExtra("paths", paths);
				setResult(Activity.RESULT_OK, getIntent());
				// Restarting the preview lets another picture be taken without reopening the
				// camera.
				cameraPreview.stopPreview();
				cameraPreview.startPreview();
			}
			// Cleared even when no image could be decoded, so the capture button works again.
			capturing = false;
		}
	};

	private String savePictureToFileSystem(byte[] data) {
		File file = CameraHelper.getOutputMediaFile(folderName, imageFileName);
		CameraHelper.saveToFile(data, file);
		return file.getAbsolutePath();
	}

	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	/**
	 * When no camera opens, the preview is never set up and cameraPreview stays unset, which keeps
	 * the capture button inert.
	 */
	private void getCamera() {
		camera = getCameraInstance();
		if(cameraAvailable(camera)) {   
			initCameraPreview();
		}
	}

	private void initCameraPreview() {
		Resources res = getResources();
		int cameraPreviewFrame = res.getIdentifier("camera_preview", "id", getPackageName());
		cameraPreview = (CameraPreview) findViewById(cameraPreviewFrame);
		cameraPreview.init(camera, this, useBackCamera);
	}

	private void showToast(String message) {
	}

	/**
	 * Also resets capturing, so a capture can start again once a camera is reopened.
	 */
	private void releaseCamera() {
		if(camera != null) {
			camera.release();
			camera = null;
			capturing = false;
		}
	}

	private void pauseCamera() {
		if(cameraPreview != null) {
			cameraPreview.pause();
		}
	}

	/**
	 * Opens a new camera only if the previous one was released, then resumes the preview if one
	 * exists.
	 */
	private void resumeCamera() {
		if(camera == null) {
			getCamera();
		}
		if(cameraPreview != null) {

			cameraPreview.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		pauseCamera();
		releaseCamera();
	}

	@Override
	public void onResume() {
		super.onResume();
		resumeCamera();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		pauseCamera();
		releaseCamera();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The camera is released and reopened in one call, so getCamera runs again and
		// reinitialises the preview with the new camera.
		pauseCamera();
		releaseCamera();
		resumeCamera();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		pauseCamera();
		releaseCamera();
	}

	@Override 
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save the captured image paths to the savedInstanceState.
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putStringArrayList(IMAGE_PATHS, paths);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restore the captured image paths from the savedInstanceState.
		super.onRestoreInstanceState(savedInstanceState);
		// Bundle.getStringArrayList returns null when the key is absent, and that null replaces
		// the list.
		if (savedInstanceState != null)
			paths = savedInstanceState.getStringArrayList(IMAGE_PATHS);
	}
}
