/*
 * Robolectric tests of the image plug-in. setUp sets the host activity, runs init with the looper
 * drained, and installs a callback that records each outcome as a prefixed string. store inserts
 * rows into the shadow MediaStore, and path reads back a row's DATA column, which is what reported
 * results are compared with. answer takes the next activity the host started for a result, checks
 * its action and delivers a chosen result code and data. This lets each test drive a full pick,
 * multi-pick or pick-then-crop exchange and then compare the events.
 */
package com.lorvimex.androidplugin.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.lorvimex.androidplugin.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagePluginTest {
	private Activity activity;
	private final List<String> events = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		new ImagePlugin();
		ImagePlugin.SetDebug(0);
		ImagePlugin.init();
		ShadowLooper.idleMainLooper();
		ImagePlugin.setImagePickerCallbackListener(new IImageCallback() {
			public void GetImageComplete(String result) { events.add("image " + result); }
			public void GetImagesComplete(String result) { events.add("images " + result); }
			public void GetImageCropComplete(String result) { events.add("crop " + result); }
			public void GetImageCancel() { events.add("cancel"); }
			public void GetImageFail() { events.add("fail"); }
			public void GetImageCropFail() { events.add("cropFail"); }
		});
	}

	/** Stores an image in the device's MediaStore; gives its uri. */
	private Uri store(String name, long taken) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// DATE_TAKEN sets the order in the multi-select grid, newest first, as the getImages test
		// relies on.
		values.put(MediaStore.Images.Media.DATE_TAKEN, taken);
		return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	private String path(Uri image) {
		try (Cursor cursor = activity.getContentResolver().query(image, null, null, null, null)) {
			cursor.moveToFirst();
			// The plug-in is expected to report this same path for a picked row.
			return cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		}
	}

	/** The picker the plugin started, answered the way the other app would. */
	private Intent answer(String action, int resultCode, Intent data) {
		// Consumes the next started activity, so a second call sees the request that follows it.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
		return started.intent;
	}

	@Test
	public void getImageReportsThePickedFile() {
		Uri picked = store("a.jpg", 1000);
		ImagePlugin.getImage();
		Intent pick = answer(Intent.ACTION_PICK, Activity.RESULT_OK, new Intent().setData(picked));
		// The pick intent must target the external images collection.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		ImagePlugin.getImage();
		// A cancelled pick maps to cancel, while other non-OK codes end in fail, as
		// unreadablePicksFailAndCancelledGridCancels shows.
		answer(Intent.ACTION_PICK, Activity.RESULT_CANCELED, null);
		assertEquals("[image " + path(picked) + ", cancel]", events.toString());
	}

	@Test
	public void getImageRightAfterInit() {
		// init runs again with no looper drain, and the pick must still be started.
		ImagePlugin.init();
		ImagePlugin.getImage();
		answer(Intent.ACTION_PICK, Activity.RESULT_CANCELED, null);
	}

	@Test
	public void getImagesReturnsTheCheckedPathsOfImageCustomActivity() {
		Uri a = store("a.jpg", 1000), b = store("b.jpg", 2000), c = store("c.jpg", 3000);
		ImagePlugin.getImages();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ImageCustomActivity.class.getName(), started.intent.getComponent().getClassName());

		ImageCustomActivity grid = Robolectric.buildActivity(ImageCustomActivity.class, started.intent).setup().get();
		GridView gridView = grid.findViewById(R.id.gridview);
		// measure and layout at 480x800 make the GridView create child views for the three stored
		// images; without them it would have no children to click.
		gridView.measure(480, 800);
		gridView.layout(0, 0, 480, 800);
		assertEquals(3, gridView.getChildCount());
		// Checking the first and third boxes and then pressing done must finish the grid with
		// RESULT_OK and the selection.
		gridView.getChildAt(0).findViewById(R.id.checkBox1).performClick();
		gridView.getChildAt(2).findViewById(R.id.checkBox1).performClick();
		grid.findViewById(R.id.doneSelectImages).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());

		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
		// newest first: c, b, a; the first and third boxes are c and a
		assertEquals("[images " + path(c) + "," + path(a) + "]", events.toString());
	}

	@Test
	public void getImageCropCropsThePickedImageIntoTheDestination() {
		// The destination sits in the cache directory; the crop intent must carry it as a file uri
		// in EXTRA_OUTPUT, and completion reports this same path.
		String dest = new File(activity.getCacheDir(), "crop.jpg").getPath();
		Uri picked = store("a.jpg", 1000);
		ImagePlugin.getImageCrop(dest, 200, 100);
		answer(Intent.ACTION_PICK, Activity.RESULT_OK, new Intent().setData(picked));
		// The picked uri is passed on to the crop app, along with crop set to true, an output
		// width of 200 and an aspect Y of 100, all taken from the call's arguments.
		Intent crop = answer("com.android.camera.action.CROP", Activity.RESULT_OK, null);
		assertEquals(picked, crop.getData());
		assertEquals("true", crop.getStringExtra("crop"));
		assertEquals(200, crop.getIntExtra("outputX", 0));
		assertEquals(100, crop.getIntExtra("aspectY", 0));
		assertEquals(Uri.fromFile(new File(dest)), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// A crop run reports only the crop result, with no separate image event for the pick.
		assertEquals("[crop " + dest + "]", events.toString());
	}

	@Test
	public void unreadablePicksFailAndCancelledGridCancels() {
		ImagePlugin.getImage();
		answer(Intent.ACTION_PICK, Activity.RESULT_OK, new Intent().setData(
				Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "999")));
		ImagePlugin.getImage();
		// RESULT_FIRST_USER is neither OK nor cancelled and is also reported as fail.
		answer(Intent.ACTION_PICK, Activity.RESULT_FIRST_USER, null);
		ImagePlugin.getImages();
		IntentForResult grid = shadowOf(activity).getNextStartedActivityForResult();
		// The multi-select grid answered as cancelled maps to cancel.
		shadowOf(activity).receiveResult(grid.intent, Activity.RESULT_CANCELED, null);
		assertEquals("[fail, fail, cancel]", events.toString());
	}

	@Test
	public void cancelledPickOrCropFailsTheCrop() {
		ImagePlugin.getImageCrop("/sdcard/crop.jpg", 200, 100);
		// In a crop run a cancelled pick gives cropFail, not cancel, and so does a cancelled crop
		// after a good pick.
		answer(Intent.ACTION_PICK, Activity.RESULT_CANCELED, null);
		ImagePlugin.getImageCrop("/sdcard/crop.jpg", 200, 100);
		answer(Intent.ACTION_PICK, Activity.RESULT_OK, new Intent().setData(store("a.jpg", 1000)));
		answer("com.android.camera.action.CROP", Activity.RESULT_CANCELED, null);
		assertEquals("[cropFail, cropFail]", events.toString());
	}
}
