// Replacement for the support library's WakefulBroadcastReceiver, which no registry here serves:
// the plug-in only extends it, so it is a plain BroadcastReceiver.
package android.support.v4.content;

import android.content.BroadcastReceiver;

/**
 * Lacks startWakefulService and completeWakefulIntent, unlike the support library class.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
}
