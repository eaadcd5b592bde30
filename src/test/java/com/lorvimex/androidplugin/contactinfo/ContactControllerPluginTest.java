/*
 * Robolectric tests of the contact plug-in. setUp makes AsyncTask work run inline, sets the host
 * activity, runs init with the looper drained, and installs a callback that records each outcome
 * as a string. phoneBook puts a fake cursor of name and number rows behind the phone content URI.
 * Each test then calls getContact, drains the main looper so the load completes, and compares the
 * recorded events with the expected text.
 */
package com.lorvimex.androidplugin.contactinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.ContentObserver;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactControllerPluginTest {
	private Activity activity;
	private final List<String> events = new ArrayList<>();
	private final IContactCallback callback = new IContactCallback() {
		public void GetContactComplete(String contacts) { events.add("complete " + contacts); }
		public void GetContactFail() { events.add("fail"); }
	};

	@Before
	public void setUp() {
		// Runnable::run executes AsyncTask work on the calling thread, so draining the main looper
		// is enough for a load to finish.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		new ContactControllerPlugin();
		ContactControllerPlugin.SetDebug(0);
		ContactControllerPlugin.init();
		ShadowLooper.idleMainLooper();
		ContactControllerPlugin.setContactCallbackListener(callback);
	}

	private void phoneBook(Object[][] rows) {
		// CursorLoader watches its cursor; RoboCursor alone refuses observers.
		RoboCursor cursor = new RoboCursor() {
			@Override public void registerContentObserver(ContentObserver observer) {}
			@Override public void unregisterContentObserver(ContentObserver observer) {}
		};
		// The cursor has only these two columns, and rows give name then number in that order.
		cursor.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER));
		cursor.setResults(rows);
		shadowOf(activity.getContentResolver()).setCursor(Phone.CONTENT_URI, cursor);
	}

	@Test
	public void getContactReadsThePhoneBook() {
		phoneBook(new Object[][]{{"Ada", "555-0101"}, {"Bob", "555-0102"}});
		ContactControllerPlugin.getContact();
		ShadowLooper.idleMainLooper();
		// Two rows give one completion string: name and number are joined by an underscore, and
		// rows are joined by a comma.
		assertEquals("[complete Ada_555-0101,Bob_555-0102]", events.toString());
		// The loader is torn down and the looper drained at the end, so nothing stays queued after
		// the test.
		ContactControllerPlugin.destroyLoader();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void getContactAgainRereadsTheBook() {
		phoneBook(new Object[][]{{"Ada", "555-0101"}});
		ContactControllerPlugin.getContact();
		ShadowLooper.idleMainLooper();
		// Replacing the cursor between calls checks that each getContact queries again rather than
		// reusing the first result; an empty book still completes, with an empty string.
		phoneBook(new Object[][]{});
		ContactControllerPlugin.getContact();
		ShadowLooper.idleMainLooper();
		// With null set for the URI the query yields no cursor, which must be reported as a fail
		// rather than a completion.
		shadowOf(activity.getContentResolver()).setCursor(Phone.CONTENT_URI, null);
		ContactControllerPlugin.getContact();
		ShadowLooper.idleMainLooper();
		assertEquals("[complete Ada_555-0101, complete , fail]", events.toString());
	}

	@Test
	public void getContactRightAfterInit() {
		phoneBook(new Object[][]{{"Ada", "555-0101"}});
		// init runs again and getContact follows without a looper drain, so the request must not
		// be lost while init's work is still queued.
		ContactControllerPlugin.init();
		ContactControllerPlugin.setContactCallbackListener(callback);
		ContactControllerPlugin.getContact();
		ShadowLooper.idleMainLooper();
		assertEquals("[complete Ada_555-0101]", events.toString());
	}
}
