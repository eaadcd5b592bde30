/*
 * Robolectric tests of SharedPrefPlugin's static save and load calls, which are keyed by a store
 * name and a key. setUp makes a fresh Activity current, runs init and idles the main looper before
 * any call. The tests cover round trips, the defaults for absent entries, a save straight after a
 * second init, and a save made while the storage check refuses.
 */
package com.lorvimex.androidplugin.sharedpref;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefPluginTest {

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        new SharedPrefPlugin();
        SharedPrefPlugin.SetDebug(0);
        SharedPrefPlugin.init();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void savesAndLoadsStringIntAndArray() {
        SharedPrefPlugin.saveString("game", "name", "Ann");
        SharedPrefPlugin.saveInt("game", "score", 42);
        // The list goes in with "sword" twice and comes back compared as a set, so only membership
        // is checked: two distinct values, in no fixed order.
        SharedPrefPlugin.saveArrayString("game", "items", new ArrayList<>(Arrays.asList("sword", "shield", "sword")));

        assertEquals("Ann", SharedPrefPlugin.loadString("game", "name"));
        assertEquals(42, SharedPrefPlugin.loadInt("game", "score"));
        assertEquals(new HashSet<>(Arrays.asList("sword", "shield")), new HashSet<>(SharedPrefPlugin.loadArrayString("game", "items")));
    }

    @Test
    public void missingKeysAndOtherStoresAnswerDefaults() {
        SharedPrefPlugin.saveString("game", "name", "Ann");
        // The defaults: an empty string for a string that is only in another store, 0 for a
        // missing int, and null for a missing array.
        assertEquals("", SharedPrefPlugin.loadString("other", "name"));
        assertEquals(0, SharedPrefPlugin.loadInt("game", "none"));
        assertNull(SharedPrefPlugin.loadArrayString("game", "none"));
    }

    @Test
    public void savesRightAfterInit() {
        // init runs again without idling the looper, and the save that follows must still land.
        SharedPrefPlugin.init();
        SharedPrefPlugin.saveString("game", "name", "Ann");
        assertEquals("Ann", SharedPrefPlugin.loadString("game", "name"));
    }

    // While the storage check refuses (it asks for permission instead) a string save is dropped, not a crash
    @Test
    public void refusedCheckDropsStringSave() {
        Activity activity = UnityPlayer.currentActivity;
        // Marking a rationale as needed makes the storage check refuse for this save.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        SharedPrefPlugin.saveString("game", "name", "Ann");
        // The permissions are granted only after the save; the load then finds no stored string
        // and gives the empty default.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("", SharedPrefPlugin.loadString("game", "name"));
    }
}
