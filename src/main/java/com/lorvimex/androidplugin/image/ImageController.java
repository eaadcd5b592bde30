/*
 * Each launch uses its own request code, and onActivityResult routes on that code. Single and
 * multiple picks share cancel and failure handling. Cropping takes two round trips: getImageCrop
 * stores the destination and size in fields and starts a pick (202). That result calls cropImage,
 * which starts the crop activity (203), and its OK result reports the stored path. A later
 * getImageCrop overwrites those fields.
 */
package com.lorvimex.androidplugin.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Headless fragment that picks images: one from the gallery, several through ImageCustomActivity,
 * or one from the gallery cropped to a size into a given file. Results go to the IImageCallback.
 */
@SuppressLint("NewApi")
public class ImageController extends Fragment {
	public static final String TAG = "ImageController";
	private static final int PICK_IMAGE_REQUEST_CODE = 200;
	private static final int PICK_IMAGES_REQUEST_CODE = 201;
	private static final int PICK_IMAGE_CROP_REQUEST_CODE = 202;
	private static final int CROP_IMAGE_REQUEST_CODE = 203;

	private IImageCallback iImageCallback;

	/**
	 * Kept in fields because they are needed after the pick returns, two activity round trips
	 * after getImageCrop set them.
	 */
	private String cropImageDestinationPath;
	private int cropWidth;
	private int cropHeight;

	public void setImagePickerCallbackListener(IImageCallback iImageCallback) {
		this.iImageCallback = iImageCallback;
	}

	public void getImage() {
		try {
			// A throw while launching, such as no app able to handle the pick intent, is reported
			// as GetImageFail.
			startActivityForResult(pickIntent(), PICK_IMAGE_REQUEST_CODE);
		} catch (Exception e) {
			if (iImageCallback != null) {
				iImageCallback.GetImageFail();
			}
		}
	}

	public void getImages() {
		try {
			startActivityForResult(new Intent(getActivity(), ImageCustomActivity.class), PICK_IMAGES_REQUEST_CODE);
		} catch (Exception e) {
			if (iImageCallback != null) {
				iImageCallback.GetImageFail();
			}
		}
	}

	/**
	 * Picks an image as getImage does, then has it cropped to width x height into the file at
	 * cropImageDestinationPath.
	 */
	public void getImageCrop(String cropImageDestinationPath, int width, int height) {
		this.cropImageDestinationPath = cropImageDestinationPath;
		this.cropWidth = width;
		this.cropHeight = height;
		try {
			startActivityForResult(pickIntent(), PICK_IMAGE_CROP_REQUEST_CODE);
		} catch (Exception e) {
			if (iImageCallback != null) {
				iImageCallback.GetImageCropFail();
			}
		}
	}

	private Intent pickIntent() {
		return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	private void cropImage(Uri imageUri) {
		// Aspect and output both use the stored size; for example, 300 and 200 ask for a 3:2 crop
		// of 300x200 written to the destination file through EXTRA_OUTPUT.
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setDataAndType(imageUri, "image/*");
		cropIntent.putExtra("crop", "true");
		cropIntent.putExtra("aspectX", cropWidth);
		cropIntent.putExtra("aspectY", cropHeight);
		cropIntent.putExtra("outputX", cropWidth);
		cropIntent.putExtra("outputY", cropHeight);
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropImageDestinationPath)));
		startActivityForResult(cropIntent, CROP_IMAGE_REQUEST_CODE);
	}

	/**
	 * The file path of a picked image: the MediaStore DATA column of its uri.
	 */
	private String getPath(Uri uri) {
		String[] projection = {MediaStore.Images.Media.DATA};
		// A null cursor or a missing DATA column throws here; the caller's catch turns that into
		// GetImageFail.
		Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
		try {
			cursor.moveToFirst();
			return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		} finally {
			cursor.close();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no listener every result is dropped, including the crop pick, so cropImage is never
		// started.
		if (iImageCallback == null) {
			return;
		}
		if (requestCode == PICK_IMAGE_REQUEST_CODE || requestCode == PICK_IMAGES_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					if (requestCode == PICK_IMAGE_REQUEST_CODE) {
						iImageCallback.GetImageComplete(getPath(data.getData()));
					} else {
						// The multi-pick result's "paths" extra is passed on unchanged, null when
						// absent.
						iImageCallback.GetImagesComplete(data.getStringExtra("paths"));
					}
				} catch (Exception e) {
					iImageCallback.GetImageFail();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				iImageCallback.GetImageCancel();
			} else {
				iImageCallback.GetImageFail();
			}
		} else if (requestCode == PICK_IMAGE_CROP_REQUEST_CODE) {
			try {
				// Unlike the single pick, both cancel and any other non-OK result end as
				// GetImageCropFail.
				if (resultCode != Activity.RESULT_OK) {
					iImageCallback.GetImageCropFail();
					return;
				}
				// Starts the second round trip; its result comes back as CROP_IMAGE_REQUEST_CODE,
				// and a launch failure is caught below.
				cropImage(data.getData());
			} catch (Exception e) {
				iImageCallback.GetImageCropFail();
			}
		} else if (requestCode == CROP_IMAGE_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// Reports the path stored by getImageCrop, not anything from data; the file holds
				// what the crop activity wrote there.
				iImageCallback.GetImageCropComplete(cropImageDestinationPath);
			} else {
				iImageCallback.GetImageCropFail();
			}
		}
	}
}
