// Stand-in for Unity's player class, the host program that loads this plug-in: it holds only the
// activity that Unity sets before it constructs a plugin. Unity itself is not rebuilt here.
package com.unity3d.player;

import android.app.Activity;

/**
 * Lacks UnitySendMessage, unlike Unity's own class.
 */
public class UnityPlayer {
	public static Activity currentActivity;
}
