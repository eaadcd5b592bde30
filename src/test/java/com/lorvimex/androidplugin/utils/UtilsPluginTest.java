/*
 * Tests the static UtilsPlugin helpers on a Robolectric activity set as
 * UnityPlayer.currentActivity, with debug messages off unless a test turns them on. They cover
 * toasts, dialogs, opened intents, window flags, connectivity, folders and files on the emulated
 * external storage, image bytes, and stream volumes. Results are read back from Robolectric
 * shadows or from the file system.
 */
package com.lorvimex.androidplugin.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UtilsPluginTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        new UtilsPlugin();
        // With debug off, no debug toast replaces the toast or dialog a test checks. The tests
        // that switch debug on expect a debug toast.
        UtilsPlugin.SetDebug(0);
    }

    @Test
    public void toastsPopupsAndLoading() {
        UtilsPlugin.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        UtilsPlugin.showToastMessage("again");
        assertEquals("again", ShadowToast.getTextOfLatestToast());

        UtilsPlugin.showNativePopup("Title", "Message");
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(popup).getTitle());
        assertEquals("Message", shadowOf(popup).getMessage());

        // The positive button of the rate popup is expected to open the given URL with
        // ACTION_VIEW.
        UtilsPlugin.showRatePopup("Rate", "Rate us", "https://example.com/app");
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(popup, rate);
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/app", view.getDataString());

        UtilsPlugin.showNativeLoading("Loading", false);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        // Hiding dismisses the same ProgressDialog that showNativeLoading showed.
        UtilsPlugin.hideNativeLoading();
        assertFalse(loading.isShowing());
    }

    @Test
    public void ratePopupRefusesInvalidUrl() {
        UtilsPlugin.SetDebug(1);
        UtilsPlugin.showRatePopup("Rate", "Rate us", "not a url");
        // An invalid URL creates no dialog at all. With debug on, the reason appears as a toast
        // beginning with the method name.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("showRatePopup has invalid url"));
    }

    @Test
    public void urlScreenAndDeviceCalls() {
        UtilsPlugin.openUrl("https://example.com");
        assertEquals("https://example.com", shadowOf(activity).getNextStartedActivity().getDataString());

        View decor = activity.getWindow().getDecorView();
        UtilsPlugin.immersiveOn(200);
        // The immersive flags are applied after the given delay, so the main looper's clock is
        // advanced by exactly 200 ms to run that work.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        UtilsPlugin.immersiveOff();
        // immersiveOff clears at least the hide-navigation flag that immersive mode set.
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        UtilsPlugin.unLockScreen();
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);

        // The setting reads 0 by default and reads back the 1 that was just written.
        assertEquals(0, UtilsPlugin.getAlwaysFinishActivity());
        UtilsPlugin.setAlwaysFinishActivity(1);
        assertEquals(1, UtilsPlugin.getAlwaysFinishActivity());

        assertEquals(activity.getPackageName(), UtilsPlugin.getPackageId());
        assertEquals(Build.VERSION.RELEASE, UtilsPlugin.getAndroidVersion());

        // Robolectric starts with a connected active network, and clearing it makes the check
        // return false.
        assertTrue(UtilsPlugin.hasActiveInternetConnection());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(UtilsPlugin.hasActiveInternetConnection());
    }

    // Unity calls from its own thread, which has no Looper; the debug toast still shows.
    @Test
    public void internetCheckFromUnityThreadWithDebugOn() throws Exception {
        UtilsPlugin.SetDebug(1);
        // Holds either the Boolean result or the exception thrown on the thread, so a failure
        // there shows up in the assertion below.
        final Object[] got = new Object[1];
        Thread unity = new Thread(() -> {
            try { got[0] = UtilsPlugin.hasActiveInternetConnection(); } catch (RuntimeException e) { got[0] = e; }
        });
        unity.start();
        // Keeps draining the main looper while the thread runs, so any work it posts there and
        // waits on can finish; join(10) bounds each wait.
        while (unity.isAlive()) { shadowOf(activity.getMainLooper()).idle(); unity.join(10); }
        // A last idle runs whatever the thread posted just before it ended, such as the toast.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, got[0]);
        // The debug toast is the method name followed directly by the result, with no separator.
        assertEquals("hasInternetConnectiontrue", ShadowToast.getTextOfLatestToast());
    }

    // Covers createFolder's three dir branches
    @Test
    public void foldersAndFiles() throws Exception {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(root, UtilsPlugin.getExternalStorageDirectory());
        String dcim = UtilsPlugin.getDCIMPath();
        String pictures = UtilsPlugin.getPicturePath();
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), dcim);
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(), pictures);

        // The second argument picks the base directory: 0 is DCIM, 1 is Pictures and 2 is the
        // external storage root.
        assertEquals(dcim + "/Game", UtilsPlugin.createFolder("Game", 0));
        assertEquals(pictures + "/Game", UtilsPlugin.createFolder("Game", 1));
        assertEquals(root + "/Game", UtilsPlugin.createFolder("Game", 2));
        assertTrue(new File(dcim, "Game").isDirectory() && new File(pictures, "Game").isDirectory());
        assertEquals(root + "/Top", UtilsPlugin.createRootFolder("Top"));
        String any = UtilsPlugin.createAnyFolder(root + "/Top", "Sub");
        assertTrue(new File(any).isDirectory());

        assertEquals(any + "/.nomedia", UtilsPlugin.writeNoMediaFile(any));
        assertTrue(new File(any, ".nomedia").isFile());

        File one = new File(any, "shot_key_1.png"), two = new File(any, "key2.png"), other = new File(any, "keep.png");
        one.createNewFile(); two.createNewFile(); other.createNewFile();
        // deleteFile returns 1 when it removes the file and 0 when the file is already gone.
        assertEquals(1, UtilsPlugin.deleteFile(other.getPath()));
        assertEquals(0, UtilsPlugin.deleteFile(other.getPath()));
        // Deletes the files in the folder whose names contain "key": shot_key_1.png and key2.png
        // give 2. keep.png is already gone, and .nomedia does not match.
        assertEquals(2, UtilsPlugin.findAndDeleteFile(any, "key"));
        assertFalse(one.exists() || two.exists());
        assertTrue(new File(any, ".nomedia").exists());
    }

    @Test
    public void imagesSavedAndReadBack() throws Exception {
        // The shots/new folders do not exist yet, so saving must create the parent directories.
        String dir = Environment.getExternalStorageDirectory() + "/shots/new";
        // The bytes are compared exactly as written, so they need not form a whole image.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2};
        assertEquals(dir + "/a.png", UtilsPlugin.saveImageByte(bytes, dir + "/a.png"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(dir, "a.png").toPath()));

        String base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
        assertEquals(dir + "/b.png", UtilsPlugin.saveImageBase64(base64, dir + "/b.png"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(dir, "b.png").toPath()));
        // Reading the file back as Base64 and decoding it must give the original bytes.
        assertArrayEquals(bytes, Base64.decode(UtilsPlugin.getImageBase64(dir + "/b.png"), Base64.DEFAULT));
    }

    @Test
    public void imageBase64OfMissingFileIsEmpty() {
        // A missing file gives an empty string rather than an exception.
        assertEquals("", UtilsPlugin.getImageBase64(Environment.getExternalStorageDirectory() + "/none.png"));
    }

    @Test
    public void beepAndMusicVolume() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        UtilsPlugin.muteBeep();
        assertTrue(audio.isStreamMute(AudioManager.STREAM_NOTIFICATION));
        UtilsPlugin.unMuteBeep();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_NOTIFICATION));

        // Starts the music stream at 5, so the steps give 6, then 5, then 8 (+3) and 6 (-2).
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        UtilsPlugin.increaseMusicVolume();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        UtilsPlugin.decreaseMusicVolume();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        UtilsPlugin.increaseMusicVolumeByValue(3);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        UtilsPlugin.decreaseMusicVolumeByValue(2);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
