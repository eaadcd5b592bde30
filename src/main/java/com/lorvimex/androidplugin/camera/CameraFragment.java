package com.lorvimex.androidplugin.camera;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment whose view is a CameraPreview of the back camera; the camera is released when the
 * fragment pauses or is destroyed and opened again on resume.
 */
@SuppressLint("NewApi")
public class CameraFragment extends Fragment {
	public static final String TAG = "CameraFragment";
	private Camera camera;
	private CameraPreview cameraPreview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		cameraPreview = new CameraPreview(getActivity(), null);
		return cameraPreview;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The camera is opened first; resume() only starts the preview once the surface exists.
		openCamera();
		cameraPreview.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		releaseCamera();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseCamera();
	}

	// Camera.open() opens the first back-facing camera; failures leave camera null.
	private void openCamera() {
		if (camera == null) {
			try {
				camera = Camera.open();
			} catch (Exception e) {}
			if (camera != null) {
				cameraPreview.init(camera, getActivity(), true);
			}
		}
	}

	private void releaseCamera() {
		if (cameraPreview != null) {
			// The preview is stopped before the camera is released. After a pause, camera is
			// already null, so onDestroy only stops the preview.
			cameraPreview.pause();
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}
}
