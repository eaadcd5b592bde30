package com.lorvimex.androidplugin.contactinfo;

/**
 * Results the phone book reader reports back; contacts are "name_number" entries joined by commas.
 */
public interface IContactCallback {
	/**
	 * An empty phone book arrives here as "", not as a failure.
	 */
	void GetContactComplete(String contacts);
	void GetContactFail();
}
