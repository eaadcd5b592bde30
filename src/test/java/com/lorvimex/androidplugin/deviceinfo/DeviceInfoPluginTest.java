/*
 * Robolectric tests of the device-info plug-in. setUp grants phone-state permission and stores a
 * fixed Android id in secure settings. It also gives the telephony shadow a device id, SIM serial,
 * line number and ready SIM state, then runs init and drains the main looper. Tests compare the
 * static getters with values derived from that setup, such as an MD5 digest and a UUID built from
 * string hash codes. Other tests drop the permission or skip the looper drain, and one waits on a
 * queue for a callback that arrives from another thread.
 */
package com.lorvimex.androidplugin.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.security.MessageDigest;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoPluginTest {

    // Its MD5 has bytes below 0x10, which need the leading zero.
    private static final String ANDROID_ID = "0123456789abcdef";
    private Activity activity;
    /**
     * Kept so a test can change the SIM state after init and see checkSim follow it.
     */
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        telephony = shadowOf((TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setDeviceId("356938035643809");
        telephony.setSimSerialNumber("8991101200003204510");
        telephony.setLine1Number("+15551234567");
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        UnityPlayer.currentActivity = activity;
        new DeviceInfoPlugin();
        DeviceInfoPlugin.init();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The three forms of getAndroidId: raw, and MD5 as 32 uppercase hex digits twice.
    @Test
    public void androidIdsAndUniqueId() throws Exception {
        // The 16 digest bytes become 32 characters because %02X always writes two uppercase
        // digits; for example, byte 0x0A gives "0A", and a negative byte gives its low two digits.
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(ANDROID_ID.getBytes())) {
            md5.append(String.format("%02X", b));
        }
        assertEquals(ANDROID_ID, DeviceInfoPlugin.getAndroidId(0));
        assertEquals(md5.toString(), DeviceInfoPlugin.getAndroidId(1));
        assertEquals(md5.toString(), DeviceInfoPlugin.getAndroidId(2));
        // A form number outside 0 to 2, such as 3, gives an empty string.
        assertEquals("", DeviceInfoPlugin.getAndroidId(3));
        assertEquals(ANDROID_ID, DeviceInfoPlugin.getSecureAndroidId());
        // The expected high 64 bits are the Android id's String hash, widened to long. The low 64
        // bits put the device id hash in the upper half and OR in the SIM serial hash; because
        // that int is sign-extended, a negative serial hash also sets the upper 32 bits.
        UUID expected = new UUID(ANDROID_ID.hashCode(),
                ((long) "356938035643809".hashCode() << 32) | "8991101200003204510".hashCode());
        assertEquals(expected.toString(), DeviceInfoPlugin.generateUniqueId());
    }

    @Test
    public void telephonyValuesAndSim() {
        assertEquals("356938035643809", DeviceInfoPlugin.getTelephonyDeviceId());
        assertEquals("8991101200003204510", DeviceInfoPlugin.getTelephonySimSerialNumber());
        assertEquals("+15551234567", DeviceInfoPlugin.getPhoneNumber());
        assertTrue(DeviceInfoPlugin.checkSim());
        // The SIM state is read on each call, so changing it after init flips the result.
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(DeviceInfoPlugin.checkSim());
    }

    // A getter called right after init, before the main looper has run, finds the controller attached.
    @Test
    public void getterRightAfterInit() {
        // init runs a second time with no looper drain, so the getter runs while init's work is
        // still queued.
        DeviceInfoPlugin.init();
        assertEquals(ANDROID_ID, DeviceInfoPlugin.getAndroidId(0));
    }

    // Phone state not granted yet: it is asked for, and nothing is read.
    @Test
    public void missingPhoneStateIsRequested() {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // An empty string is what the getter gives while the permission is missing.
        assertEquals("", DeviceInfoPlugin.getTelephonyDeviceId());
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    // The id comes back through the callback from the plug-in's own thread.
    @Test
    public void advertisingIdComesBackThroughTheCallback() throws Exception {
        // add throws on a full ArrayBlockingQueue, so a capacity of 4 leaves room beyond the
        // single expected value.
        final BlockingQueue<String> got = new ArrayBlockingQueue<String>(4);
        DeviceInfoPlugin.setDeviceInfoCallbackListener(new IDeviceInfoCallback() {
            public void GetAdvertisingIdComplete(String id) { got.add(id); }
            public void GetAdvertisingIdFail(String error) { got.add("fail " + error); }
        });
        DeviceInfoPlugin.getAdvertisingId();
        // poll returns null after ten seconds without a value, which fails the comparison instead
        // of hanging the test.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), got.poll(10, TimeUnit.SECONDS));
    }
}
