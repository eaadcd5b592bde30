/*
 * Robolectric tests for AccountInfoPlugin's account lookup, called the way Unity would call it.
 * setUp builds an activity, grants GET_ACCOUNTS, points UnityPlayer.currentActivity at it, inits
 * the plugin, runs the main looper, sets a listener that appends each callback to got, and
 * installs a fake contacts provider. getAccount adds accounts to the shadow AccountManager, calls
 * the plugin, runs the looper and returns what the listener recorded, so each test compares one
 * string. The fake provider answers email queries with one contact and any other query with an
 * empty cursor.
 */
package com.lorvimex.androidplugin.accountinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Robolectric runner supplies the Android framework on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoPluginTest {

    private Activity activity;
    /**
     * JUnit makes a new instance for each test, so this starts empty; "" means no callback came.
     */
    private final StringBuilder got = new StringBuilder();
    private final IAccountCallback listener = new IAccountCallback() {
        // Recorded as emails, a bar, then names.
        public void GetAccountComplete(String emails, String name) { got.append(emails).append('|').append(name); }
        public void GetAccountFail() { got.append("fail"); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted for every test; missingGetAccountsIsRequested denies it again.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        UnityPlayer.currentActivity = activity;
        new AccountInfoPlugin();
        AccountInfoPlugin.init();
        // Runs whatever init posted to the main looper before the listener is set.
        shadowOf(Looper.getMainLooper()).idle();
        AccountInfoPlugin.setAccountCallbackListener(listener);
        // Queries against the contacts authority now reach PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    // The device's phone book: one contact owning the email kid@example.com, with no phone rows.
    public static class PhoneBook extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Any non-email query, such as a phone lookup, gets an empty cursor, so no phone
            // number matches a contact.
            if (!uri.equals(Email.CONTENT_URI)) {
                return new MatrixCursor(new String[] { Phone.NUMBER });
            }
            MatrixCursor emails = new MatrixCursor(new String[] { Email.CONTACT_ID, Email.DATA, Email.DISPLAY_NAME });
            // Contact id "7", its email and its display name.
            emails.addRow(new Object[] { "7", "kid@example.com", "Kid Lorvi" });
            return emails;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Each name becomes a "com.google" account, added in the order given.
     */
    private String getAccount(String... names) {
        for (String name : names) {
            shadowOf(AccountManager.get(activity)).addAccount(new Account(name, "com.google"));
        }
        AccountInfoPlugin.getAccount();
        // Delivers posted callbacks before got is read.
        shadowOf(Looper.getMainLooper()).idle();
        return got.toString();
    }

    @Test
    public void oneEmailAccountGivesGetAccountComplete() {
        // The email matches the contact, so its display name is reported.
        assertEquals("kid@example.com|Kid Lorvi", getAccount("kid@example.com"));
    }

    // Unity's calls right after init, before the main looper has run, find the controller attached.
    @Test
    public void getAccountRightAfterInit() {
        // A second init and listener, with no looper run between them and the lookup.
        AccountInfoPlugin.init();
        AccountInfoPlugin.setAccountCallbackListener(listener);
        assertEquals("kid@example.com|Kid Lorvi", getAccount("kid@example.com"));
    }

    // Every account is sorted, the first one too: a phone account first still counts.
    @Test
    public void phoneAndEmailAccountsAreAllCounted() {
        // Expected: the two email accounts, then after the bar the contact name and the phone
        // account's name as it was added.
        assertEquals("kid@example.com,mum@example.com|Kid Lorvi,+15551234567",
                getAccount("+15551234567", "kid@example.com", "mum@example.com"));
    }

    @Test
    public void noAccountGivesGetAccountFail() {
        // No accounts give GetAccountFail, recorded as "fail".
        assertEquals("fail", getAccount());
    }

    // GET_ACCOUNTS not granted yet: it is asked for, and no result is reported.
    @Test
    public void missingGetAccountsIsRequested() {
        // Without the permission no callback runs, so got stays "".
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        assertEquals("", getAccount("kid@example.com"));
        // The first permission in the last request must be GET_ACCOUNTS.
        assertEquals(Manifest.permission.GET_ACCOUNTS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void getEmailAccountListsEveryEmail() {
        getAccount("kid@example.com", "+15551234567", "mum@example.com");
        // The plugin's controller is found by the tag "accountInfoController".
        AccountInfoController controller = (AccountInfoController) activity.getFragmentManager().findFragmentByTag("accountInfoController");
        // Each email is followed by "_", and the phone account is left out.
        assertEquals("kid@example.com_mum@example.com_", controller.getEmailAccount());
    }
}
