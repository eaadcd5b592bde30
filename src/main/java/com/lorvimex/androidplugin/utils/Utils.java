/*
 * Wraps one Activity plus two objects kept between calls: the loading dialog, shared by
 * showNativeLoading and hideNativeLoading, and the AudioManager behind every volume method.
 * Popups, URL opening and window modes act on the activity at once, except immerseMode, which
 * posts its change to the main looper. Most folder and file methods report failure as "" or 0
 * rather than an exception, and the image methods pass bytes as base64 text.
 */
package com.lorvimex.androidplugin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helper behind UtilsPlugin and a few activities: popups, loading, screen modes, folders and
 * files, images and volume, all for the activity given to the constructor.
 */
public class Utils {

    private Activity activity;
    /**
     * Null while no loading dialog is kept; showNativeLoading sets it and hideNativeLoading clears
     * it.
     */
    private ProgressDialog progressDialog;
    /**
     * Cached by getAudioManager on first use.
     */
    private AudioManager audioManager;

    public Utils(Activity activity){
        this.activity = activity;
    }

    public boolean hasActiveInternetConnection(){
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no default network.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // True once the network is connected, which does not prove the internet can be reached.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * A null listener means OK just dismisses the dialog.
     */
    public void showNativePopup(String title, String message){
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Rate opens url through openUrl; Cancel only dismisses.
     */
    public void showRatePopup(String title, String message, final String url){
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openUrl(activity, url);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * One dialog is kept, so a second call while it shows only changes its message.
     */
    public void showNativeLoading(Activity activity, String message, boolean isCancelable){
        // The dialog is built with the activity passed here, not the field, and is reused until
        // hideNativeLoading.
        if(progressDialog == null)
            progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(isCancelable);
        progressDialog.show();
    }

    public void hideNativeLoading(){
        if(progressDialog != null){
            progressDialog.dismiss();
            // Cleared so the next show builds a new dialog for whichever activity it is given.
            progressDialog = null;
        }
    }

    public void openUrl(Activity activity, String url){
        // startActivity throws ActivityNotFoundException when no app handles the URL.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Hides the system bars in sticky immersive mode after delay milliseconds.
     */
    public void immerseMode(int delay){
        // Posting to the main looper lets callers on any thread change the UI; a delay of 0 still
        // waits for the current main-thread work.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The LAYOUT flags keep content laid out as if the bars were hidden, so it does
                // not jump. With STICKY, a swipe shows the bars briefly and they hide again.
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }, delay);
    }

    public void showSystemUI(){
        // Keeps the LAYOUT flags from immerseMode but drops the hide flags, so the bars return
        // over content that is not resized.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Must run before setContentView, since the title feature can only be dropped then.
     */
    public void fullScreenMode(){
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_FULLSCREEN hides the status bar.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void unLockScreen(){
        // The activity shows over the lock screen, dismisses a non-secure keyguard and turns the
        // screen on when shown.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    public int getAlwaysFinishActivity(){
        // Answers 0 when the setting is absent.
        return Settings.Global.getInt(activity.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
    }

    public void setAlwaysFinishActivity(int val){
        // Writing Settings.Global needs WRITE_SECURE_SETTINGS, otherwise a SecurityException is
        // thrown.
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, val);
    }

    public String getExternalStorageDirectory(){
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public String getDCIMPath(){
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    }

    public String getPicturePath(){
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    /**
     * The folder goes straight under the external storage root.
     */
    public String createRootFolder(String folderName){
        return createAnyFolder(getExternalStorageDirectory(), folderName);
    }

    /**
     * Answers the folder's path once it exists, or "" when it could not be made.
     */
    public String createAnyFolder(String path, String folderName){
        File folder = new File(path, folderName);
        // An existing folder counts as success, and mkdirs also makes missing parents. If a file
        // already has that name, mkdirs fails and "" is returned.
        if(folder.isDirectory() || folder.mkdirs())
            return folder.getAbsolutePath();
        return "";
    }

    /**
     * dir 0 makes the folder under DCIM, 1 under Pictures, any other value under external storage.
     */
    public String createFolder(String folderName, int dir){
        // Example: createFolder("Shots", 1) gives the Pictures path with "/Shots" appended.
        if(dir == 0){
            return createAnyFolder(getDCIMPath(), folderName);
        }else if(dir == 1){
            return createAnyFolder(getPicturePath(), folderName);
        }else {
            return createRootFolder(folderName);
        }
    }

    /**
     * Answers the path of the empty ".nomedia" file, or "" when it could not be written.
     */
    public String writeNoMediaFile(String path){
        File noMedia = new File(path, ".nomedia");
        try {
            // An existing file counts as success, so calling twice is fine.
            if(noMedia.exists() || noMedia.createNewFile())
                return noMedia.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public int deleteFile(String path){
        // 0 also for a missing path or a non-empty directory.
        return new File(path).delete() ? 1 : 0;
    }

    /**
     * Deletes the files directly in directoryPath whose name contains key, and answers how many.
     */
    public int findAndDeleteFile(String directoryPath, String key){
        int totalDeleted = 0;
        // listFiles is null when the path is not a readable directory, giving 0. Example: key
        // "tmp" with files "a_tmp.png" and "b.png" and a folder "tmp" deletes 1, since folders are
        // skipped and the search does not go deeper.
        File[] files = new File(directoryPath).listFiles();
        if(files != null){
            for(File file : files){
                if(file.isFile() && file.getName().contains(key) && file.delete())
                    totalDeleted++;
            }
        }
        return totalDeleted;
    }

    public String saveImageBase64(String base64, String path){
        // DEFAULT decoding accepts line breaks; malformed base64 throws IllegalArgumentException
        // before anything is written.
        return saveImageByte(Base64.decode(base64, Base64.DEFAULT), path);
    }

    /**
     * Writes the bytes to path, making its folders first. Answers path, or "" when writing fails.
     */
    public String saveImageByte(byte[] byteArray, String path){
        File file = new File(path);
        File parent = file.getParentFile();
        // parent is null for a bare file name. The result of mkdirs is not checked, so a failure
        // shows up as the IOException from opening the file.
        if(parent != null)
            parent.mkdirs();
        try {
            // An existing file at path is overwritten.
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(byteArray);
            } finally {
                // Closes even when write throws; that exception then reaches the catch below.
                out.close();
            }
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Answers the file's bytes in base64, or "" when there is no such file or it can't be read.
     */
    public String getImageBase64(String path){
        File file = new File(path);
        // Missing paths and directories give "".
        if(!file.isFile())
            return "";
        try {
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                // Reads in 8 KB chunks until read returns -1 at end of file.
                byte[] buffer = new byte[8192];
                int read;
                while((read = in.read(buffer)) != -1)
                    bytes.write(buffer, 0, read);
            } finally {
                in.close();
            }
            // NO_WRAP gives one line with no newlines, which DEFAULT decoding in saveImageBase64
            // also accepts.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private AudioManager getAudioManager(){
        if(audioManager == null)
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        return audioManager;
    }

    /**
     * Mutes the notification stream, which carries the speech recogniser's beep.
     */
    public void muteBeep(){
        getAudioManager().setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
    }

    public void unMuteBeep(){
        getAudioManager().setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
    }

    public void increaseMusicVolume(){
        // One volume step; flags 0 show no volume UI.
        getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
    }

    public void decreaseMusicVolume(){
        getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
    }

    /**
     * Raises the music stream by val, kept between 0 and the stream's maximum.
     */
    public void increaseMusicVolumeByValue(int val){
        AudioManager am = getAudioManager();
        // Example: max 15 and current 13 with val 5 gives 18, set as 15; val -20 gives -7, set as
        // 0.
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC) + val;
        am.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(max, volume)), 0);
    }

    /**
     * Lowers the music stream by val, kept between 0 and the stream's maximum.
     */
    public void decreaseMusicVolumeByValue(int val){
        // A negative val raises the volume instead.
        increaseMusicVolumeByValue(-val);
    }
}
