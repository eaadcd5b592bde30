// Stand-in for the ad service's checked exception that the advertising-id caller catches.
package com.google.android.gms.common;

/**
 * Lacks the real getConnectionStatusCode.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
