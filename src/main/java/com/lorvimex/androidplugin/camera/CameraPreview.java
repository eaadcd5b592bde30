/*
 * Preview runs only while a camera is set and the surface exists. init supplies the camera,
 * surfaceCreated sets the ready flag, and startPreview checks both. Because resume and the surface
 * callbacks all call startPreview, a start that comes before the surface exists does nothing, and
 * the later surfaceCreated starts it. surfaceDestroyed clears the flag and stops the preview,
 * while pause only stops it.
 */
package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the preview of the camera handed to init on this surface, turned by
 * CameraHelper.getRotationAngle. The owner of the camera opens and releases it.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	public Camera camera;
	private Activity activity;
	private boolean useBackCamera = true;
	private boolean surfaceReady = false;

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Camera camera, Activity activity, boolean useBackCamera) {
		this.camera = camera;
		this.activity = activity;
		this.useBackCamera = useBackCamera;
		// The holder callback is registered here, so surface events reach this view only after
		// init.
		getHolder().addCallback(this);
	}

	// Runs only once the surface exists; until then surfaceCreated starts it.
	public void startPreview() {
		if (camera != null && surfaceReady) {
			try {
				int facing = useBackCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
				// The angle is recomputed on every start, so a display rotation is picked up when
				// surfaceChanged stops and restarts the preview.
				camera.setDisplayOrientation(CameraHelper.getRotationAngle(activity, facing));
				camera.setPreviewDisplay(getHolder());
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void stopPreview() {
		if (camera != null) {
			try {
				camera.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void pause() {
		stopPreview();
	}

	public void resume() {
		startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		stopPreview();
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		stopPreview();
	}
}
