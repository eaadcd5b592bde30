/*
 * Drives the device torch through the legacy Camera API from a headless Fragment. Once attached,
 * onActivityCreated runs Init, which builds Utils and opens the camera. Each public action first
 * passes checkPermission, then reopens the camera if it is needed and checks flash support before
 * changing state. Turning the torch on sets torch flash mode and starts a preview on an off-screen
 * SurfaceTexture; turning it off sets flash mode off and stops the preview. isFlashlightOn is the
 * shared state that the toggle, the on and off methods and stopCamera read or reset.
 */
package com.lorvimex.androidplugin.flashlight;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Bundle;

import com.lorvimex.androidplugin.utils.PermissionController;
import com.lorvimex.androidplugin.utils.Utils;

import java.io.IOException;
import java.util.List;

@SuppressLint("NewApi")
public class Flashlight extends Fragment {

    public static final String TAG = "Flashlight";

    /**
     * Null until getCamera succeeds, after a failed open, and after stopCamera.
     */
    private Camera camera;
    /**
     * Cached parameter set; setFlashlightOff edits and resends this object rather than reading
     * fresh parameters.
     */
    private Parameters params;
    private boolean isFlashlightOn = false;
    private Utils utils;

    private static String[] PERMISSIONS_CAMERA_FLASH_LIGHT = {
            Manifest.permission.CAMERA
    };
    private static final int REQUEST_CAMERA = 65;
    private static final int REQUEST_CAMERA_FLASH_LIGHT = 66;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Init needs getActivity(), which is available here, so the camera is first opened at this
        // point in the lifecycle.
        Init();
    }

    private void Init() {
        utils = new Utils(getActivity());
        getCamera();
    }

    /**
     * Opens the default camera only when no handle is held, so repeated calls are cheap; if
     * Camera.open throws, camera and params keep their earlier values.
     */
    private void getCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                params = camera.getParameters();
            }catch (
                    RuntimeException e) {
                // Camera unavailable; camera stays null
            }
        }
    }

    /**
     * Reads fresh parameters each call. Example: supported modes [off] gives false, [off, torch]
     * gives true; a null current flash mode or a null or empty list also gives false.
     */
    private boolean hasFlash(){
        if (camera == null) {
            return false;
        }

        Camera.Parameters parameters = camera.getParameters();

        if (parameters.getFlashMode() == null) {
            return false;
        }

        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        if (supportedFlashModes == null || supportedFlashModes.isEmpty() || supportedFlashModes.size() == 1 && supportedFlashModes.get(0).equals(Parameters.FLASH_MODE_OFF)) {
            return false;
        }

        return true;
    }


    /**
     * Checks the system flash feature before the camera's own flash modes; both failures show the
     * same popup. The branch taken depends only on isFlashlightOn, not on the hardware's actual
     * state.
     */
    public void onOffFlashLight(){
        if (checkPermission()) {
            Context context = getActivity().getApplicationContext();
            boolean isCameraFlash = context.getPackageManager().
                    hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

            if (isCameraFlash) {
                // Reopens the camera if stopCamera released it earlier.
                getCamera();
                if (hasFlash()) {
                    if (isFlashlightOn == true) {
                        setFlashlightOff();
                    } else {
                        setFlashlightOn();
                    }
                } else {
                    utils.showNativePopup("Error:", "Flash light is not available in this android device");
                }
            } else {
                utils.showNativePopup("Error:", "Flash light is not available in this android device");
            }
        }
    }

    public void setFlashlightOn(){
        if (checkPermission()) {
            if (camera == null || params == null) {
                getCamera();
            }

            if (hasFlash()) {
                if (isFlashlightOn == false) {
                    // Refetched so that torch mode is layered onto the camera's current settings.
                    params = camera.getParameters();
                    params.setFlashMode(Parameters.FLASH_MODE_TORCH);

                    List<Size> previewSizes = params.getSupportedPreviewSizes();

                    // Takes whichever size the list puts first; an empty list would throw here.
                    Size s = previewSizes.get(0);

                    params.setPreviewSize(s.width, s.height);
                    camera.setParameters(params);
                    try {
                        // A preview needs a target, and a SurfaceTexture lets it run with no
                        // visible view.
                        camera.setPreviewTexture(new SurfaceTexture(0));
                        camera.startPreview();
                        // Set only after the preview starts; on IOException the flag stays false
                        // even though torch mode was already sent.
                        isFlashlightOn = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void setFlashlightOff(){
        if(checkPermission()) {
            // Does nothing once stopCamera has cleared the handle.
            if (camera != null && params != null) {
                if (hasFlash()) {
                    if (isFlashlightOn == true) {
                        params.setFlashMode(Parameters.FLASH_MODE_OFF);
                        camera.setParameters(params);
                        camera.stopPreview();
                        isFlashlightOn = false;
                    }
                }
            }
        }
    }

    /**
     * Returns false only on API levels where isMNC is true and CAMERA is not granted; in that case
     * it starts a request and the caller skips its action. Otherwise it returns true.
     */
    private boolean checkPermission() {
        boolean hasPermission = false;
        if (PermissionController.isMNC()) {
            int permission = getActivity().checkSelfPermission(Manifest.permission.CAMERA);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                getActivity().requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_CAMERA);
            } else {
                hasPermission = true;
            }
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }

    /**
     * Releases the camera and clears the handle so that the next getCamera call reopens it. params
     * is kept; the torch goes out with the camera, so isFlashlightOn is reset.
     */
    public void stopCamera(){
        if (camera != null) {
            camera.release();
            camera = null;
            isFlashlightOn = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_FLASH_LIGHT) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            }
        } else {
            super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }
}
