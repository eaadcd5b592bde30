/*
 * Exposes static entry points that a Unity script calls to drive one ContactController fragment
 * attached to the current Unity activity. The constructor must run first to capture the activity.
 * Then init adds the controller, and the listener, getContact and destroyLoader calls all forward
 * to that instance. Each call is posted to the UI thread with runOnUiThread, so calls run there in
 * the order they were made, and each shows a short toast while isDebug is set.
 */
package com.lorvimex.androidplugin.contactinfo;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class ContactControllerPlugin 
{	
	/**
	 * Captured by the constructor and used by every static method, so an instance must be built
	 * before any of them is called.
	 */
	private static Activity activity;
	/**
	 * Created and attached by init, and used by the other methods, so they need init's runnable to
	 * have run first.
	 */
	private static ContactController contactController;	
	private static boolean isDebug = true;
	
	public ContactControllerPlugin()
	{
		activity = UnityPlayer.currentActivity;
	}
	
	public static void SetDebug(final int val)
	{
		activity.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
            	// Zero turns the debug toasts off; any other value turns them on and confirms with
            	// a toast showing the value.
            	if(val == 0)
            		isDebug = false;
            	else 
            	{
            		isDebug = true;
            		Toast.makeText(activity, "[ContactControllerPlugin] enable debug " + val  , Toast.LENGTH_SHORT).show();
            	}
            }
        });
	}
	
	public static void init()
	{		
		activity.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
            	contactController = new ContactController();					
         	   	FragmentManager fm = activity.getFragmentManager();							
         	   	fm.beginTransaction().add(contactController, "contactController").commit();
         	   	// Runs the add at once, so the fragment is attached before this runnable ends and
         	   	// before any later queued call reaches it.
         	   	fm.executePendingTransactions();
         	   	
         	   	if(isDebug)
         	   		Toast.makeText(activity, "[ContactControllerPlugin] Init" , Toast.LENGTH_SHORT).show();
            }
        });
	}
	// set callback listener
	public static void setContactCallbackListener(final IContactCallback iContactCallback)
	{
		activity.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
            	contactController.setContactControllerCallbackListener(iContactCallback);
            	
            	if(isDebug)
            		Toast.makeText(activity, "[ContactControllerPlugin] setContactControllerCallbackListener" , Toast.LENGTH_SHORT).show();
            }
        });
	}
	// get all contact from phone book
	public static void getContact()
	{
		activity.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
        		contactController.getContactsTask();
        		if(isDebug)
        			Toast.makeText(activity, "[ContactControllerPlugin] getContact" , Toast.LENGTH_SHORT).show();
            }
        });
	}
	// terminates the initialise loader after the works are finished
	public static void destroyLoader()
	{
		activity.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
            	contactController.destroyLoader();		
            	if(isDebug)
            		Toast.makeText(activity, "[ContactControllerPlugin] destroyLoader" , Toast.LENGTH_SHORT).show();
            }
        });
		
	}
}
