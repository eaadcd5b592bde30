/*
 * Robolectric tests for the harness classes SQLTest, DeviceInfoTest, AlarmTest and
 * LocalNotificationTest, each built on one Activity that is created with the test instance. The
 * outcomes are checked separately: stored rows through a second LocalNotificationDBHelper, log
 * lines under the "MainActivity" tag through ShadowLog, and alarms through the shadow
 * AlarmManager.
 */
package com.lorvimex.androidplugin.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.lorvimex.androidplugin.sql.AlarmData;
import com.lorvimex.androidplugin.sql.LocalNotificationDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HarnessTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Returns the message of the newest entry logged under "MainActivity"; if nothing was logged
     * under that tag, it throws an index error.
     */
    private String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MainActivity");
        return logs.get(logs.size() - 1).msg;
    }

    // Save, log, look up, update and delete the stored alarm row.
    @Test
    public void sqlTestRoundTrip() {
        SQLTest sql = new SQLTest(activity);
        LocalNotificationDBHelper db = new LocalNotificationDBHelper(activity);
        // Saving twice still leaves one row, so a second save with request code 100005 does not
        // add another row.
        sql.SaveSQL();
        sql.SaveSQL();
        assertEquals(1, db.getAlarmsCount());
        AlarmData row = db.getAlarmByRequestCode("100005");
        assertEquals("alarm_5", row.getAlarmName());
        // The target time minus the start time must be 30000 ms, within 50 ms.
        assertEquals(30000, Long.parseLong(row.getTargetTime()) - Long.parseLong(row.getStartTime()), 50);

        sql.CheckSQL();
        // The log line must start with id, name and request code in exactly this format, including
        // the space before each comma.
        assertTrue(lastLog(), lastLog().startsWith("Id: " + row.getId() + " ,Name: alarm_5 ,RequestCode: 100005"));
        // The update renames the row to JustUpdated, and the lookup that follows logs the renamed
        // row.
        sql.GetUpdateSQLByRequestCode("100005");
        sql.GetSQLByRequestCode("100005");
        assertTrue(lastLog(), lastLog().contains("Name: JustUpdated"));
        assertEquals("JustUpdated", db.getAlarmByRequestCode("100005").getAlarmName());

        sql.DeleteSQLByRequestCode("100005");
        assertEquals(0, db.getAlarmsCount());
    }

    // Both DeviceInfoTest calls reach the controller's TelephonyManager, right after construction.
    @Test
    public void deviceInfoTestRunsAgainstItsController() {
        // The phone-state permission is granted before construction.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        DeviceInfoTest test = new DeviceInfoTest(activity);
        // Construction alone attaches the "deviceInfoController" fragment, with no looper idle.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("deviceInfoController"));
        test.getTelephonyDeviceId();
        test.getTelephonySimSerialNumber();

        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
        // Once the shadow's phone-state permission is turned off, both calls throw
        // SecurityException.
        telephony.setReadPhoneStatePermission(false);
        assertThrows(SecurityException.class, test::getTelephonyDeviceId);
        assertThrows(SecurityException.class, test::getTelephonySimSerialNumber);
    }

    // AlarmTest and LocalNotificationTest schedule right after construction.
    @Test
    public void alarmTestSetsItsAlarmRightAfterConstruction() {
        // One alarm is held straight after construction, with no idle in between.
        new AlarmTest(activity).setAlarm();
        assertEquals(1, shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void localNotificationTestSchedulesRightAfterConstruction() {
        new LocalNotificationTest(activity).setNotification();
        // All twelve notifications are held as alarms straight after construction.
        assertEquals(12, shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }
}
