/*
 * Robolectric tests of the camera fragment that CameraFragmentPlugin adds to Unity's activity and
 * of CameraHelper.getRotationAngle. Shadow cameras are registered through CustomCameraTest helpers
 * before the activity is built.
 */
package com.lorvimex.androidplugin.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.hardware.Camera;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class CameraFragmentPluginTest {

	// The fragment's preview goes into the leaf view's parent and shows the back camera.
	@Test
	public void openCameraAddsLivePreviewOverLeafView() {
		CustomCameraTest.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// inner holds a leaf, and frame's own second child is a leaf too; the preview landing in
		// inner tells the two parents apart.
		FrameLayout frame = new FrameLayout(activity);
		FrameLayout inner = new FrameLayout(activity);
		inner.addView(new View(activity));
		frame.addView(inner);
		frame.addView(new View(activity));
		activity.setContentView(frame);
		UnityPlayer.currentActivity = activity;
		new CameraFragmentPlugin();
		CameraFragmentPlugin.init();
		CameraFragmentPlugin.openCamera();
		ShadowLooper.idleMainLooper();
		Fragment fragment = activity.getFragmentManager().findFragmentByTag("cameraFragment");
		CameraPreview preview = (CameraPreview) fragment.getView();
		assertSame(inner, preview.getParent());
		// After createSurface on the preview, its camera is previewing.
		CustomCameraTest.createSurface(preview);
		assertTrue(shadowOf(preview.camera).isPreviewing());
		// Camera orientation 90 at display rotation 0 gives 90.
		assertEquals(90, shadowOf(preview.camera).getDisplayOrientation());
		// a second openCamera leaves that preview in place
		CameraFragmentPlugin.openCamera();
		ShadowLooper.idleMainLooper();
		assertTrue(fragment.isResumed());
		assertSame(preview, fragment.getView());
		assertSame(inner, preview.getParent());
		// the camera is released when the fragment pauses
		Camera camera = preview.camera;
		// Removing the fragment pauses it, and the camera is released.
		activity.getFragmentManager().beginTransaction().remove(fragment).commit();
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(camera).isReleased());
	}

	// The usual CameraInfo.orientation rule: back (orientation - rotation), front mirrored -(orientation + rotation).
	@Test
	public void rotationAngleForBackAndFrontCameras() {
		CustomCameraTest.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		CustomCameraTest.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int[] back = new int[4], front = new int[4];
		for (int r = 0; r < 4; r++) {
			// r is the Surface rotation constant, meaning 0, 90, 180 and 270 degrees.
			shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(r);
			back[r] = CameraHelper.getRotationAngle(activity, Camera.CameraInfo.CAMERA_FACING_BACK);
			front[r] = CameraHelper.getRotationAngle(activity, Camera.CameraInfo.CAMERA_FACING_FRONT);
		}
		// Back, orientation 90: at 180 degrees, 90 − 180 = −90, which is 270. Front, orientation
		// 270: at 90 degrees, −(270 + 90) = −360, which is 0. So both rows match.
		assertEquals("[90, 0, 270, 180]", java.util.Arrays.toString(back));
		assertEquals("[90, 0, 270, 180]", java.util.Arrays.toString(front));
	}
}
