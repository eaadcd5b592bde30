/*
 * Callback where GetAccountComplete receives emails and a name, and GetAccountFail takes nothing.
 */
package com.lorvimex.androidplugin.accountinfo;

public interface IAccountCallback {
	void GetAccountComplete(String emails, String name);
	void GetAccountFail();
}
