/*
 * Exposes the microphone recorder to Unity as static calls. The constructor takes Unity's current
 * activity and builds one shared MicRecorder. Every static method then posts its work to that
 * activity's UI thread and returns before the work runs. Posted tasks run on one thread in the
 * order they were posted, so init, start, stop, load and play run in the order Unity calls them.
 * Debug toasts are shown around each call while the shared isDebug flag is set.
 */
package com.lorvimex.androidplugin.audiorecorder;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class AudioRecorderPlugin {

	/**
	 * Static and set only by the constructor, so an instance must be created before any static
	 * method is called, or activity is null when runOnUiThread is reached.
	 */
	private static Activity activity;
	private static MicRecorder micRecorder;
	/**
	 * Starts true, so toasts show until SetDebug(0) runs.
	 */
	private static boolean isDebug = true;

	public AudioRecorderPlugin ()
	{
		activity = UnityPlayer.currentActivity;
		micRecorder = new MicRecorder(activity);
	}

	public static void SetDebug(final int val) {

		// 0 turns debug toasts off; any other value turns them on and shows it, e.g. SetDebug(2)
		// shows "enable debug 2".
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (val == 0) {
					isDebug = false;
				} else {
					isDebug = true;
					Toast.makeText(activity, "[AudioRecorderPlugin] enable debug "+val, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	//outputPath tên thư mục tạm, ví dụ: "/MicRecord"
	//usePersistentPath: dùng đường dẫn thư mục cố định/liên tục. true: sử dụng; false: không sử dụng, thường là để trống
	public static void initAudioRecorder (final String outputPath, final String filename, final boolean usePersistentPath) {
		// Must run before startAudioRecord and loadRecordedAudio, since it sets the file path both
		// of them use.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				micRecorder.initAudioRecorder( outputPath, filename, usePersistentPath);
				if (isDebug) {
					Toast.makeText(activity, "[AudioRecorderPlugin] initAudioRecorder outputPath "+outputPath +" filename  "+ filename + " usePersistentPath "+usePersistentPath, Toast.LENGTH_SHORT).show();
					Toast.makeText(activity, "[AudioRecorderPlugin] initAudioRecorder", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	
	public static void setVolume(final float volume) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) Toast.makeText(activity, "[AudioRecorderPlugin] setVolume volume "+volume, Toast.LENGTH_SHORT).show();
				micRecorder.setVolume(volume);
			}
		});
	}
	

	public static void startAudioRecord () {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				micRecorder.startAudioRecord();
				if (isDebug) Toast.makeText(activity, "[AudioRecorderPlugin] start audio recordin", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void loadRecordedAudio () {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Loading is asynchronous: the recorder only plays once the pool's load listener
				// has fired, so a play posted right after this may be ignored.
				micRecorder.loadSoundPool();
				if (isDebug) Toast.makeText(activity, "[AudioRecorderPlugin] loadRecordedAudio", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	public static void stopAudioRecord () {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) Toast.makeText(activity, "[AudioRecorderPlugin] stop audio recording", Toast.LENGTH_SHORT).show();
				micRecorder.stopAudioRecord();
			}
		});
	}
	
	
	public static void playAudioRecord (final float pitch) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) Toast.makeText(activity, "[AudioRecorderPlugin] play audio record, pitch: "+ pitch, Toast.LENGTH_SHORT).show();
				// A pitch of 2.0 or more is lowered to 1.9, and a call made while already playing
				// is ignored.
				micRecorder.playAudioRecord(pitch);
			}
		});
	}
	
	
	public static void stopAudioRecordPlay () {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) Toast.makeText(activity, "[AudioRecorderPlugin] stop audio record play", Toast.LENGTH_SHORT).show();
				micRecorder.stopAudioRecordPlay();
			}
		});
	}
	
	public static void pauseAudioRecordPlay () {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) Toast.makeText(activity, "[AudioRecorderPlugin] pause AudioRecord Play", Toast.LENGTH_SHORT).show();
				micRecorder.pauseAudioRecordPlay();
			}
		});
	}
	
	public static void releaseAudio () {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				micRecorder.releaseAudio();
				if (isDebug) Toast.makeText(activity, "[AudioRecorderPlugin] releaseAudio", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
