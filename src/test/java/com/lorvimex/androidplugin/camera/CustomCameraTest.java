/*
 * Robolectric tests of the custom camera plug-in. setUp registers two fake cameras, grants the
 * camera and storage permissions, and makes the test activity UnityPlayer's current activity.
 * openCaptureScreen runs init, drains the main looper, and installs a callback that records each
 * outcome in events. It then calls openCamera and builds the capture activity from the intent that
 * call started. The tests then act as the OS: they create the preview surface, feed JPEG bytes to
 * the picture callback and hand the capture screen's result back to the host activity, so the
 * recorded events show what the plug-in reported.
 */
package com.lorvimex.androidplugin.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.lorvimex.androidplugin.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CustomCameraTest {
	/**
	 * Callback outcomes in arrival order: a comma-joined list of paths on completion, otherwise
	 * "cancel" or "fail"; the capture test expects one entry for one session.
	 */
	private final List<String> events = new ArrayList<String>();
	private Activity activity;
	/**
	 * The intent that openCamera started, kept so the capture screen's result can be delivered
	 * back against it once the screen finishes.
	 */
	private ShadowActivity.IntentForResult request;

	@Before
	public void setUp() {
		// Registered before the activity is built, so both cameras exist by the time the plug-in
		// looks for them: camera 0 faces back at 90 degrees and camera 1 faces front at 270.
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		// setup() drives the activity through create, start and resume, so it is running when the
		// plug-in starts activities from it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Later assertions read started activities and requests from this activity, so it must be
		// the one the plug-in sees as its host.
		UnityPlayer.currentActivity = activity;
	}

	/**
	 * Feeds Robolectric's camera shadow, so the camera count and camera info report this entry; id
	 * is the index the camera is opened by.
	 */
	static void addCamera(int id, int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
	}

	// The OS creates the preview's surface.
	static void createSurface(CameraPreview preview) {
		SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Iterates over a copy of the callback list, so a callback that adds or removes callbacks
		// while it runs does not disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceCreated(holder);
		}
	}

	// A real JPEG whose top half is white.
	private static byte[] jpeg(int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// For a height of 480, fillRect covers rows 0 to 239 and rows 240 to 479 stay black, so
		// the image has a distinct top and bottom.
		image.getGraphics().fillRect(0, 0, width, height / 2);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG is lossy, so the test later compares only the saved file's dimensions, not its
		// pixels.
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private CustomCameraActivity openCaptureScreen(boolean back) {
		// Each test constructs the plug-in before making any of its static calls.
		new CustomCameraPlugin();
		CustomCameraPlugin.init("Custom", "shot", back);
		// Draining the main looper lets work queued by init finish before openCamera;
		// opensRightAfterInit checks that the screen also opens without this step.
		ShadowLooper.idleMainLooper();
		CustomCameraPlugin.setCameraCallbackListener(new ICustomCameraCallback() {
			public void CaptureImageComplete(String paths) { events.add(paths); }
			public void CaptureImageCancel() { events.add("cancel"); }
			public void CaptureImageFail() { events.add("fail"); }
		});
		CustomCameraPlugin.openCamera();
		// openCamera must have started an activity for a result; the capture activity is built
		// from that intent so it receives the same extras.
		request = shadowOf(activity).getNextStartedActivityForResult();
		return Robolectric.buildActivity(CustomCameraActivity.class, request.intent).setup().get();
	}

	// Two shots on the capture screen come back as one comma-separated list of saved files.
	@Test
	public void capturedPicturesReachCaptureImageComplete() throws Exception {
		CustomCameraActivity screen = openCaptureScreen(true);
		CameraPreview preview = (CameraPreview) screen.findViewById(R.id.camera_preview);
		createSurface(preview);
		// Once the surface exists, the preview's camera must already be previewing before pictures
		// are fed to it.
		Camera camera = preview.camera;
		assertTrue(shadowOf(camera).isPreviewing());
		// The JPEG is made at the configured picture size so the saved file can be compared with
		// it; for example, a 640x480 size should give a file 480 wide and 640 high.
		Camera.Size size = camera.getParameters().getPictureSize();
		byte[] data = jpeg(size.width, size.height);
		// Called twice on the same screen to stand for two shutter presses; each is expected to be
		// saved as its own file.
		screen.jpegCallback.onPictureTaken(data, camera);
		screen.jpegCallback.onPictureTaken(data, camera);
		// Delivers the capture screen's result code and intent to the host activity as the OS
		// would, and only after that is the callback expected to fire.
		shadowOf(activity).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals(1, events.size());
		String[] paths = events.get(0).split(",");
		assertEquals(2, paths.length);
		for (String path : paths) {
			File file = new File(path);
			// Files go into a folder named by init's first argument, and their names start with
			// its second.
			assertEquals("Custom", file.getParentFile().getName());
			assertTrue(file.getName().startsWith("shot"));
			BufferedImage saved = ImageIO.read(file); // a portrait shot is turned upright
			assertEquals(size.height, saved.getWidth());
			assertEquals(size.width, saved.getHeight());
		}
	}

	// With two back cameras only the first is opened, so none is left locked.
	@Test
	public void onlyOneOfTwoMatchingCamerasIsOpened() {
		// A third camera facing back makes two cameras match the back request; the last opened id
		// must still be 0.
		addCamera(2, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		openCaptureScreen(true);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	// Without the camera permission openCamera asks the platform for it instead of opening the capture screen.
	@Test
	public void openCameraWithoutPermissionRequestsIt() {
		// Denied after setUp granted it, so only this test runs without the camera permission.
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		new CustomCameraPlugin();
		CustomCameraPlugin.init("Custom", "shot", true);
		ShadowLooper.idleMainLooper();
		CustomCameraPlugin.openCamera();
		// ACTION_REQUEST_PERMISSIONS is the action Robolectric records when an activity calls
		// requestPermissions.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void opensRightAfterInit() {
		new CustomCameraPlugin();
		CustomCameraPlugin.init("Custom", "shot", true);
		CustomCameraPlugin.openCamera();
		assertEquals(CustomCameraActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
