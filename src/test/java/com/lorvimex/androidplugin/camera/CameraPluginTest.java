/*
 * Tests that CameraPlugin launches the image-capture intent and handles the result. A saved JPEG
 * path, a cancel or a missing picture each reach the registered ICameraCallback. setUp inits with
 * the folder "Shots", registers a callback that logs the path, "cancel" or "fail", opens the
 * camera and keeps the started request so each test can answer it with receiveResult.
 */
package com.lorvimex.androidplugin.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraPluginTest {
	private final List<String> events = new ArrayList<String>();
	private Activity activity;
	private ShadowActivity.IntentForResult request;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		new CameraPlugin();
		CameraPlugin.init("Shots");
		ShadowLooper.idleMainLooper();
		CameraPlugin.setCameraCallbackListener(new ICameraCallback() {
			public void CaptureImageComplete(String path) { events.add(path); }
			public void CaptureImageCancel() { events.add("cancel"); }
			public void CaptureImageFail() { events.add("fail"); }
		});
		CameraPlugin.openCamera();
		request = shadowOf(activity).getNextStartedActivityForResult();
	}

	// The camera app's picture comes back in "data" and is saved as a JPEG under the folder.
	@Test
	public void capturedPhotoIsSavedAndReported() throws Exception {
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		// The camera app returns the picture as a Bitmap in the "data" extra; this one is 8 by 6
		// pixels.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertEquals(1, events.size());
		File file = new File(events.get(0));
		// Saved directly in "Shots" under external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Shots"), file.getParentFile());
		assertTrue(file.getName().endsWith(".jpg"));
		byte[] head = Arrays.copyOf(Files.readAllBytes(file.toPath()), 2);
		// FF D8 is the JPEG start-of-image marker.
		assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, head);
	}

	@Test
	public void cancelAndMissingPictureAreReported() {
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		// RESULT_OK with no "data" extra is reported as "fail".
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
		assertEquals(Arrays.asList("cancel", "fail"), events);
	}

	@Test
	public void opensRightAfterInit() {
		// No looper idle follows this second init, so openCamera must start its request
		// synchronously.
		CameraPlugin.init("Shots");
		CameraPlugin.openCamera();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}
}
