/*
 * Headless fragment that launches CustomCameraActivity for a result and reports the outcome to an
 * ICustomCameraCallback listener. OpenCamera first checks the camera and storage permissions. If
 * that check fails, it requests them and starts nothing, and a later grant does not reopen the
 * camera, so OpenCamera must be called again. The folder name, file name and camera facing set on
 * the public fields travel to the activity as intent extras. onActivityResult joins the returned
 * paths into one string for the listener.
 */
package com.lorvimex.androidplugin.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lorvimex.androidplugin.utils.PermissionController;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class CustomCameraController extends Fragment {
	public static final String TAG = "CustomCameraController";
	/**
	 * Request code matched in onActivityResult; results for any other code are ignored there.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final int REQUEST_CAMERA = 7;
    private static String[] PERMISSIONS_CAMERA = {
        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

	private Activity activity;
	public String folderName;
	public String imageFileName;
	public boolean useBackCamera = true;

	private ICustomCameraCallback iCustomCameraCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivityInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivityInstance();
	}		

	private void getActivityInstance() {
		if (activity == null) {
			activity = getActivity(); // this is OK from the point of fragment.onCreate onwards. Keep reference to avoid null when isAdded == false and attached to the next Activity instance
		}		
	}

	public void setCameraCallbackListener(ICustomCameraCallback iCustomCameraCallback){
		this.iCustomCameraCallback = iCustomCameraCallback;
	}

	public void OpenCamera() {
        // The permission check uses getActivity, while the intent is built from the cached
        // activity.
        if(PermissionController.hasSelfPermission(getActivity(), PERMISSIONS_CAMERA)) {
            getActivityInstance();
			if(activity != null) {
				Intent intent = new Intent(activity, CustomCameraActivity.class);
				intent.putExtra("folderName", folderName);
				intent.putExtra("imageFileName", imageFileName);
				intent.putExtra("useBackCamera", useBackCamera);
				// Started from the fragment, so the result comes back to this fragment's
				// onActivityResult.
				startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
			} 
        } else
        {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            }
            // Requests all three permissions under REQUEST_CAMERA; the answer arrives in
            // onRequestPermissionsResult.
            requestPermissions(
                    PERMISSIONS_CAMERA,
                    REQUEST_CAMERA);
        }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getActivityInstance();
		// update related things here and pass the result to User via callback
		ArrayList<String> paths = null;
		// Paths are appended with no separator of their own, because the activity already prefixes
		// every path after the first with a comma; two photos give e.g. /a.jpg,/b.jpg.
		String pathCollection = "";
		if(requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				try
				{
					// A null data intent or a missing paths extra throws inside the try, so it is
					// reported as a failure instead of a completion.
					paths = data.getStringArrayListExtra("paths");
					for(String path : paths){
						pathCollection += path;
					}
                    if (iCustomCameraCallback != null) {
                        iCustomCameraCallback.CaptureImageComplete(pathCollection);
                    }
				}
				catch (Exception e) {
                    if (iCustomCameraCallback != null) {
                        iCustomCameraCallback.CaptureImageFail();
                    }
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				try
				{
                    if (iCustomCameraCallback != null) {
                        iCustomCameraCallback.CaptureImageCancel();
                    }
				}
				catch (Exception e) {
                    if (iCustomCameraCallback != null) {
                        iCustomCameraCallback.CaptureImageFail();
                    }
				}
			} else {
				// Any other result code counts as a failure; if the listener throws, the catch
				// calls the failure callback again.
				try
				{
                    if (iCustomCameraCallback != null) {
                        iCustomCameraCallback.CaptureImageFail();
                    }
				}
				catch (Exception e) {
                    if (iCustomCameraCallback != null) {
                        iCustomCameraCallback.CaptureImageFail();
                    }
				}
			}
		} 
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == REQUEST_CAMERA)
        {
            // A grant only consumes the request code here and does not open the camera; other
            // request codes go to the superclass.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
