/*
 * Single method taking an activity and a permission string, returning a boolean.
 */
package com.lorvimex.androidplugin.interfaces;

import android.app.Activity;

public interface IPermission {
	boolean checkPermission(Activity activity, String selfPermission);
}
