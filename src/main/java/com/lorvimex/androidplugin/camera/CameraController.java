package com.lorvimex.androidplugin.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Headless fragment that asks the device's camera app for a photo and saves the returned
 * picture as a JPEG file in folderName.
 */
@SuppressLint("NewApi")
public class CameraController extends Fragment {
	public static final String TAG = "CameraController";
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private static final String IMAGE_FILE_NAME = "AUP";

	/**
	 * Read only when a result arrives. A null folderName makes building the file throw, which is
	 * reported as CaptureImageFail.
	 */
	public String folderName;

	private ICameraCallback iCameraCallback;

	public void setCameraCallbackListener(ICameraCallback iCameraCallback){
		this.iCameraCallback = iCameraCallback;
	}

	public void OpenCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Started from the fragment, so the result comes back to this fragment's onActivityResult
		// with code 100.
		startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				try
				{
					// The camera app hands back a small picture in the "data" extra; a missing
					// one throws and is reported as CaptureImageFail.
					Bitmap photo = (Bitmap) data.getExtras().get("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// Quality 100 is the highest JPEG quality.
					photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					File file = CameraHelper.getOutputMediaFile(folderName, IMAGE_FILE_NAME);
					if (CameraHelper.saveToFile(stream.toByteArray(), file)) {
						if (iCameraCallback != null) {
							iCameraCallback.CaptureImageComplete(file.getAbsolutePath());
						}
					} else if (iCameraCallback != null) {
						iCameraCallback.CaptureImageFail();
					}
				}
				catch (Exception e) {
					if (iCameraCallback != null) {
						iCameraCallback.CaptureImageFail();
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				if (iCameraCallback != null) {
					iCameraCallback.CaptureImageCancel();
				}
			} else {
				if (iCameraCallback != null) {
					iCameraCallback.CaptureImageFail();
				}
			}
		}
	}
}
