/*
 * Bridges calls from a Unity game to Android device services. Each public static method takes
 * plain arguments, moves onto the activity's UI thread with runOnUiThread, and forwards to a
 * shared Utils instance or a platform API. The constructor must run first, because it fills the
 * static activity and utils fields that every method dereferences. Methods that return a value
 * wrap the work in a FutureTask, post it, then block the calling thread on get(), so the caller
 * sees the result as if the call were synchronous. While the static isDebug flag is true, which is
 * its initial value, most calls also post a short toast describing themselves.
 */
package com.lorvimex.androidplugin.utils;

import android.app.Activity;
import android.os.Build;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * All state is static, so every instance and every caller share one activity, one Utils and one
 * debug flag.
 */
public class UtilsPlugin {

    /**
     * Prefixed to only some toast texts, such as SetDebug and the file and audio calls, but not
     * the popup, loading or path calls.
     */
    protected  static final String TAG = "[UtilsPlugin] ";

    /**
     * Null until the constructor runs, so calling any static method before that throws
     * NullPointerException at activity.runOnUiThread.
     */
    private static Activity activity;
    /**
     * Built by the constructor around the same activity; every forwarded call goes through this
     * one instance.
     */
    private static Utils utils;

    /**
     * Starts true, so debug toasts appear until SetDebug(0) has run on the UI thread.
     */
    private static boolean isDebug = true;

    public UtilsPlugin(){
        // Captures whichever activity Unity reports as current at construction time; constructing
        // again replaces both static fields for every caller.
        activity = UnityPlayer.currentActivity;
        utils = new Utils(activity);
    }

    /**
     * A val of 0 turns debug off silently; any other value, such as 1 or -1, turns it on and shows
     * "[UtilsPlugin] enable debug 1". The flag only changes when the posted runnable runs on the
     * UI thread, so a call made from another thread right afterwards may still see the old value.
     */
    public static void SetDebug(final int val){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(val==0){
                    isDebug = false;
                }else {
                    isDebug = true;
                    Toast.makeText(activity, TAG + "enable debug " + val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Runs utils.hasActiveInternetConnection on the UI thread and blocks until it finishes. If the
     * wait is interrupted or the check throws, the stack trace is printed and false is returned.
     */
    public static boolean hasActiveInternetConnection(){
        boolean isConnected = false;

        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return utils.hasActiveInternetConnection();
            }
        });

        // Activity.runOnUiThread runs the task at once when the caller is already on the UI
        // thread, so get() below returns without waiting. From any other thread it queues the
        // task, and get() blocks until the UI thread reaches it.
        activity.runOnUiThread(futureResult);

        try {
            isConnected  = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // The toast is posted to the UI thread like the others: Unity calls from its own thread.
        final boolean shown = isConnected;
        // isDebug is read here on the calling thread, not inside the runnable. The toast text
        // joins the label and the boolean with no space, giving for example
        // "hasInternetConnectiontrue".
        if(isDebug)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "hasInternetConnection" + shown, Toast.LENGTH_SHORT).show();
                }
            });
        return isConnected;
    }

    /**
     * Shows the message whatever isDebug is, exactly like showToast at the end of the class.
     */
    public static void showToastMessage(final String message){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showRatePopup(final String title, final String message, final String url){

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This debug toast fires before the url check, so an invalid url in debug mode
                // produces two toasts in a row.
                if(isDebug)
                    Toast.makeText(activity,"showRatePopup, " + "title: " + title + " message " + message + " url " + url , Toast.LENGTH_SHORT).show();

                // URLUtil.isValidUrl rejects null and empty strings, so a url of "" never opens
                // the popup, while an ordinary https address passes through to
                // utils.showRatePopup. With isDebug false, a rejected url gives no feedback at
                // all.
                if(!URLUtil.isValidUrl(url)){
                    if(isDebug)
                        Toast.makeText(activity,"showRatePopup has invalid url please fix it! " + url, Toast.LENGTH_SHORT).show();
                }else
                {
                    utils.showRatePopup(title,message,url);
                }
            }
        });
    }

    public static void showNativePopup(final String title, final String message){

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug)
                    Toast.makeText(activity,"showNativePopup, " + "title: " + title  + " message " + message , Toast.LENGTH_SHORT).show();

                // There is no argument check here, unlike showRatePopup; title and message go
                // straight to utils.
                utils.showNativePopup(title,message);
            }
        });

    }

    public  static  void showNativeLoading(final String message, final boolean isCancelable ){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug)
                    Toast.makeText(activity,"showNativeLoading, " + "message: " + message , Toast.LENGTH_SHORT).show();

                // Passes the activity explicitly along with the message and cancel flag;
                // hideNativeLoading is the matching call.
                utils.showNativeLoading(activity, message,isCancelable);
            }
        });
    }

    public static void hideNativeLoading(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug)
                    Toast.makeText(activity,"hideNativeLoading", Toast.LENGTH_SHORT).show();

                // Both show and hide are queued on the same UI thread, so a hide issued after a
                // show from one thread runs after it.
                utils.hideNativeLoading();
            }
        });
    }

    public static void openUrl(final String url){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug)
                    Toast.makeText(activity,"openUrl", Toast.LENGTH_SHORT).show();

                // The url is not checked here, unlike in showRatePopup; it reaches utils.openUrl
                // as given.
                utils.openUrl(activity, url);
            }
        });
    }

    public  static  void immersiveOn(final int delay){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug)
                    Toast.makeText(activity, "immerssiveOn," + " delay " +delay, Toast.LENGTH_SHORT).show();

                // delay is forwarded unchanged to utils.immerseMode, whose code defines its unit;
                // immersiveOff reverses the mode through utils.showSystemUI.
                utils.immerseMode(delay);
            }
        });
    }

    public  static  void immersiveOff(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug)
                    Toast.makeText(activity, "immerssiveOff", Toast.LENGTH_SHORT).show();

                utils.showSystemUI();
            }
        });
    }

    /**
     * Two runnables are posted in order: the debug toast, then the FutureTask. The UI thread runs
     * queued work first in, first out, so the toast is requested before the package name is read.
     * Every blocking getter below follows this same two-post pattern.
     */
    public static String getPackageId()
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug)
                    Toast.makeText(activity, "getting getPackageId...", Toast.LENGTH_SHORT).show();
            }
        });

        // Returned unchanged if the task is interrupted or throws, so an empty string here means
        // the read failed.
        String packageId = "";

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Reads the package name from the application context rather than from the
                // activity itself.
                return activity.getApplicationContext().getPackageName();
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            packageId  = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return packageId;
    }

    /**
     * Returns the Build.VERSION.RELEASE string, such as "14", or "" if the task fails.
     */
    public static String getAndroidVersion(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug)
                    Toast.makeText(activity, "getting android version...", Toast.LENGTH_SHORT).show();
            }
        });

        String androidVersion = "";

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // A static field of Build, read on the UI thread like the other getters.
                return Build.VERSION.RELEASE;
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            androidVersion  = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return androidVersion;
    }

    /**
     * dir is forwarded as an int to utils.createFolder, whose code gives it meaning. Returns the
     * path string utils produces, or "" if the wait is interrupted or utils throws.
     */
    public static String createFolder(final String folderName, final int dir){

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug)
                    Toast.makeText(activity, TAG +"creating Folder...", Toast.LENGTH_SHORT).show();
            }
        });

        String resultPath = "";

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return utils.createFolder(folderName, dir);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            resultPath  = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return resultPath;
    }


    /**
     * Blocks until utils.writeNoMediaFile finishes for the given path and returns its string, or
     * "" on failure.
     */
    public static String writeNoMediaFile(final String path){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug)
                    Toast.makeText(activity, TAG +"writing nomedia File...", Toast.LENGTH_SHORT).show();
            }
        });

        String resultPath = "";

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return utils.writeNoMediaFile(path);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            resultPath  = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return resultPath;
    }

    /**
     * The whole base64 string is captured by the callable and decoded and written by utils while
     * the caller stays blocked. Returns utils' result or "" on failure.
     */
    public static String saveImageBase64(final String base64, final String path){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug)
                    Toast.makeText(activity, TAG +"saveImageBase64 File...", Toast.LENGTH_SHORT).show();
            }
        });

        String resultPath = "";

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return utils.saveImageBase64(base64, path);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            resultPath  = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return resultPath;
    }

    /**
     * The array reference is captured by the callable and handed to utils.saveImageByte; this
     * method makes no copy, so the caller should not change it while the call is running.
     */
    public static String saveImageByte(final byte[] byteArray, final String path){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug)
                    Toast.makeText(activity, TAG +"saveImageByte File...", Toast.LENGTH_SHORT).show();
            }
        });

        String resultPath = "";

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return utils.saveImageByte(byteArray, path);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            resultPath  = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return resultPath;
    }

    /**
     * Returns the base64 string from utils.getImageBase64, or "" on failure.
     */
    public static String getImageBase64(final String path)
    {
        // Posted ahead of the FutureTask, so the debug toast is queued before utils reads the
        // file.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug)
                    Toast.makeText(activity, TAG +"getImageBase64 File...", Toast.LENGTH_SHORT).show();
            }
        });

        String imageBase64 = "";

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return utils.getImageBase64(path);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            imageBase64  = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return imageBase64;
    }

    /**
     * Blocks for utils.getExternalStorageDirectory and returns its path, or "" on failure.
     */
    public static String getExternalStorageDirectory(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug)
                    Toast.makeText(activity, TAG +"getExternalStorageDirectory File...", Toast.LENGTH_SHORT).show();
            }
        });

        String resultPath = "";

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return utils.getExternalStorageDirectory();
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            resultPath  = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return resultPath;
    }

    /**
     * Forwards folderName to utils.createRootFolder and returns the resulting path, or "" on
     * failure.
     */
    public static String createRootFolder(final String folderName){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug)
                    Toast.makeText(activity, TAG +"createRootFolder File...", Toast.LENGTH_SHORT).show();
            }
        });

        String resultPath = "";

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return utils.createRootFolder(folderName);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            resultPath  = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return resultPath;
    }


    /**
     * Forwards both the parent path and the folder name to utils.createAnyFolder; returns its path
     * or "".
     */
    public static String createAnyFolder(final String path, final String folderName){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug)
                    Toast.makeText(activity, TAG +"createAnyFolder...", Toast.LENGTH_SHORT).show();
            }
        });

        String resultPath = "";

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return utils.createAnyFolder(path, folderName);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            resultPath  = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return resultPath;
    }

    /**
     * Returns the integer status from utils.deleteFile. The default 0 is also returned when the
     * task is interrupted or throws, so a 0 result may come from either utils or a failed task.
     */
    public static int deleteFile(final String path){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug)
                    Toast.makeText(activity, "deleteFile " + path, Toast.LENGTH_SHORT).show();
            }
        });

        int status = 0;

        FutureTask<Integer> futureResult = new FutureTask<Integer>(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return utils.deleteFile(path);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            status  = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Returns the count reported by utils.findAndDeleteFile for files in directoryPath that match
     * key, or 0 if the task fails.
     */
    public static int findAndDeleteFile(final String directoryPath, final String key){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug)
                    Toast.makeText(activity, "findAndDeleteFile " + directoryPath + " key " + key, Toast.LENGTH_SHORT).show();
            }
        });

        int totalDeleted = 0;

        FutureTask<Integer> futureResult = new FutureTask<Integer>(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return utils.findAndDeleteFile(directoryPath, key);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            totalDeleted  = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return totalDeleted;
    }


    /**
     * Blocks for utils.getDCIMPath and returns it, or "" on failure.
     */
    public static String getDCIMPath(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug)
                    Toast.makeText(activity, "getting DCIM Path...", Toast.LENGTH_SHORT).show();
            }
        });

        String path = "";

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return utils.getDCIMPath();
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            path  = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return path;
    }


    /**
     * Blocks for utils.getPicturePath and returns it, or "" on failure.
     */
    public static String getPicturePath(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug)
                    Toast.makeText(activity, "getting Picture Path...", Toast.LENGTH_SHORT).show();
            }
        });

        String path = "";

        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return utils.getPicturePath();
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            path  = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return path;
    }

    /**
     * Reads the setting through utils as an int; setAlwaysFinishActivity writes it. Returns 0 if
     * the task is interrupted or throws.
     */
    public static int  getAlwaysFinishActivity(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug)
                    Toast.makeText(activity, "getting Always Finish Activity", Toast.LENGTH_SHORT).show();
            }
        });

        int isAlwaysFinish = 0;

        FutureTask<Integer> futureResult = new FutureTask<Integer>(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return utils.getAlwaysFinishActivity();
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            isAlwaysFinish  = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return isAlwaysFinish;
    }

    /**
     * Unlike getAlwaysFinishActivity this does not block: the value is written on the UI thread
     * later, and a get issued straight afterwards is queued behind it.
     */
    public static void  setAlwaysFinishActivity(final int val){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The utils call comes before the debug toast, so the toast reports a change that
                // has already been applied. The audio and screen calls below use the same order.
                utils.setAlwaysFinishActivity(val);
                if(isDebug)
                    Toast.makeText(activity, "setting Always Finish Activity to " + val, Toast.LENGTH_SHORT).show();
            }
        });

    }

    public  static void  muteBeep(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // muteBeep and unMuteBeep are a pair; both run on the UI thread and return nothing
                // to the caller.
                utils.muteBeep();
                if(isDebug)
                    Toast.makeText(activity, TAG +"muteBeep ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void unMuteBeep(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                utils.unMuteBeep();
                if(isDebug)
                    Toast.makeText(activity,  TAG +" unMuteBeep ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void increaseMusicVolume(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Steps the volume through utils without an argument; the ByValue variant takes an
                // explicit amount.
                utils.increaseMusicVolume();
                if(isDebug)
                    Toast.makeText(activity, TAG +"increaseMusicVolume", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void increaseMusicVolumeByValue(final int val){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // val is forwarded unchanged to utils; the debug toast does not show it.
                utils.increaseMusicVolumeByValue(val);
                if(isDebug)
                    Toast.makeText(activity, TAG +"increaseMusicVolumeByValue", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void decreaseMusicVolume(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                utils.decreaseMusicVolume();
                if(isDebug)
                    Toast.makeText(activity, TAG +"decreaseMusicVolume", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void decreaseMusicVolumeByValue(final int val){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same as the increase variant: val goes to utils unchanged and its limits are
                // handled there.
                utils.decreaseMusicVolumeByValue(val);
                if(isDebug)
                    Toast.makeText(activity, TAG +"decreaseMusicVolumeByValue", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void unLockScreen(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs utils.unLockScreen on the UI thread and returns at once without waiting for
                // the result.
                utils.unLockScreen();
                if(isDebug)
                    Toast.makeText(activity, TAG +"unLockScreen", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Ignores isDebug and always shows val as a short toast.
     */
    public static void showToast(final String val){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, val, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
