/*
 * Static entry points that post each request onto the Unity activity's UI thread. init attaches an
 * AccountInfoController, setAccountCallbackListener hands it the callback, getAccount runs its
 * lookup, and SetDebug switches the toasts. The controller is shared static state, so init's
 * runnable must run before the other two, or they meet a null controller.
 */
package com.lorvimex.androidplugin.accountinfo;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class AccountInfoPlugin {
	private static AccountInfoController accountInfoController;
	private static boolean isDebug = true;
	private static Activity activity;
	/**
	 * Every static method reads activity, so an instance must be built before any of them is
	 * called.
	 */
	public AccountInfoPlugin(){
		activity = UnityPlayer.currentActivity;
	}
	public static void SetDebug(final int val){
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(val == 0){
					isDebug = false;
				}else{
					isDebug = true;
					Toast.makeText(activity, "[AccountInfoPlugin] enable debug "+val, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	public static void init(){
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				accountInfoController = new AccountInfoController();
				FragmentManager fm = activity.getFragmentManager();
				fm.beginTransaction().add(accountInfoController, "accountInfoController").commit();
				// Runs the commit at once, so the fragment is attached before later queued
				// runnables call into it.
				fm.executePendingTransactions();
				if(isDebug){
					Toast.makeText(activity, "[AccountInfoPlugin] init", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	public static void setAccountCallbackListener(final IAccountCallback iAccountCallback){
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				accountInfoController.setEmailAccountCallbackListener(iAccountCallback);
				if(isDebug){
					Toast.makeText(activity, "[DeviceInfoPlugin] setAccountCallbackListener", Toast.LENGTH_SHORT).show();
				}
			}
		});	
	}

	public static void getAccount(){
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				accountInfoController.getEmail();
				if(isDebug){
					Toast.makeText(activity, "[DeviceInfoPlugin] getAccount", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	

}
