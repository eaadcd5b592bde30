/*
 * Robolectric tests of the flashlight plug-in. setUp grants the camera permission, sets the host
 * activity, runs init and drains the main looper. camera() finds the fragment tagged
 * flashlightController on the activity and reads its private camera field by reflection. Tests use
 * it to check the shadow camera's flash mode, preview state and release. The cases cover turning
 * on and off, release, turning on straight after init, a missing permission, lighting again after
 * release, and a camera without a torch mode.
 */
package com.lorvimex.androidplugin.flashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FlashlightPluginTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        UnityPlayer.currentActivity = activity;
        new FlashlightPlugin();
        FlashlightPlugin.SetDebug(0);
        FlashlightPlugin.init();
        ShadowLooper.idleMainLooper();
    }

    private Camera camera() {
        // Looked up on each call, so after a release it reflects whatever the fragment now holds,
        // including null.
        Flashlight flashlight = (Flashlight) activity.getFragmentManager().findFragmentByTag("flashlightController");
        return ReflectionHelpers.getField(flashlight, "camera");
    }

    @Test
    public void torchOnOffAndRelease() {
        Camera camera = camera();
        FlashlightPlugin.setFlashlightOn();
        // Torch mode with an active preview means lit; turning off must both reset the mode and
        // stop the preview.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());

        FlashlightPlugin.setFlashlightOff();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(shadowOf(camera).isPreviewing());

        FlashlightPlugin.releaseFlashlight();
        assertTrue(shadowOf(camera).isReleased());
        // Release also clears the fragment's field, so a later turn-on has to obtain a new camera.
        assertNull(camera());
    }

    // Unity turns the torch on right after init, before the main looper has run.
    @Test
    public void torchLightsRightAfterInit() {
        // A new activity and init with no looper drain: the fragment must be attached in time for
        // the turn-on.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        new FlashlightPlugin();
        FlashlightPlugin.init();
        FlashlightPlugin.setFlashlightOn();
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    // Without the camera permission turn-on asks for it and leaves the torch off.
    @Test
    public void torchOnWithoutPermissionRequestsIt() {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        FlashlightPlugin.setFlashlightOn();
        // Exactly one permission, CAMERA, is expected in the request.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void torchLightsAgainAfterReleaseWhileOn() {
        FlashlightPlugin.setFlashlightOn();
        FlashlightPlugin.releaseFlashlight();
        // Turning on again after a release must yield a non-null camera that is previewing, not
        // the released one.
        FlashlightPlugin.setFlashlightOn();
        Camera reopened = camera();
        assertNotNull(reopened);
        assertTrue(shadowOf(reopened).isPreviewing());
    }

    @Test
    public void noTorchWithoutFlash() {
        Camera camera = camera();
        Camera.Parameters params = camera.getParameters();
        // With FLASH_MODE_OFF as the only supported mode, torch mode is unavailable, so turning on
        // must not start a preview.
        shadowOf(params).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(params);
        FlashlightPlugin.setFlashlightOn();
        assertFalse(shadowOf(camera).isPreviewing());
    }
}
