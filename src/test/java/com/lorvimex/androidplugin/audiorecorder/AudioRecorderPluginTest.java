/*
 * Robolectric tests of the static AudioRecorderPlugin that check its shadowed MediaRecorder and
 * SoundPool. They reach the plugin's static micRecorder and that object's private myRecorder and
 * soundPool fields by reflection. setUp starts a recording into MicRecord/take1.3gpp under
 * external storage before every test. loadedPool then loads that file into the SoundPool and
 * reports the load as complete. Two tests use @Config to swap in shadows that make stop throw or
 * that log the stream ids they are given.
 */
package com.lorvimex.androidplugin.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderPluginTest {
	/**
	 * Read once in setUp; field() reads its current myRecorder and soundPool, so a test sees
	 * whichever recorder or pool it holds at that moment.
	 */
	private MicRecorder micRecorder;
	/**
	 * External storage plus the folder "MicRecord/", the name "take1" and ".3gpp", built from the
	 * same values passed to initAudioRecorder below.
	 */
	private String path;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		new AudioRecorderPlugin();
		micRecorder = ReflectionHelpers.getStaticField(AudioRecorderPlugin.class, "micRecorder");
		path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MicRecord/take1.3gpp";
		AudioRecorderPlugin.initAudioRecorder("MicRecord/", "take1", false);
		AudioRecorderPlugin.startAudioRecord();
		// Lets any start work posted to the main thread run before tests inspect the recorder.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The return type is inferred from the assignment, so asking for the wrong type fails with
	 * ClassCastException at the caller.
	 */
	private <T> T field(String name) {
		return ReflectionHelpers.getField(micRecorder, name);
	}

	/**
	 * Loads the recording and drains the looper, then fires the pool's load-complete callback for
	 * the file and drains again so the plugin's listener runs before any play call. Returns the
	 * shadow so playbacks can be read by path.
	 */
	private ShadowSoundPool loadedPool() {
		AudioRecorderPlugin.loadRecordedAudio();
		ShadowLooper.idleMainLooper();
		ShadowSoundPool pool = Shadow.extract(field("soundPool"));
		pool.notifyPathLoaded(path, true);
		ShadowLooper.idleMainLooper();
		return pool;
	}

	// Record from the mic into the file, then stop.
	@Test
	public void recordsMicIntoOutputFile() {
		MediaRecorder recorder = field("myRecorder");
		ShadowMediaRecorder shadow = shadowOf(recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
		assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
		assertEquals(path, shadow.getOutputPath());
		// Stopping also releases the recorder.
		AudioRecorderPlugin.stopAudioRecord();
		ShadowLooper.idleMainLooper();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
	}

	/** A device's recorder fails a stop that comes right after start, with nothing recorded. */
	@Implements(MediaRecorder.class)
	public static class StopFailsRightAfterStart extends ShadowMediaRecorder {
		@Implementation
		protected void stop() { throw new RuntimeException("stop failed."); }
	}

	@Test
	@Config(shadows = StopFailsRightAfterStart.class)
	public void failedStopReleasesTheRecorderAndALaterStartRecords() {
		// The first recorder is kept before the stop throws, so its state can be checked after a
		// new one is made.
		MediaRecorder first = field("myRecorder");
		AudioRecorderPlugin.stopAudioRecord();
		AudioRecorderPlugin.startAudioRecord();
		// The failed stop still leaves the first recorder released, and the restart leaves
		// myRecorder as a new recorder that is recording.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).getState());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf((MediaRecorder) field("myRecorder")).getState());
	}

	@Test
	public void releaseWhileRecordingLetsALaterStartRecord() {
		// Released mid-recording, and the next start still records.
		AudioRecorderPlugin.releaseAudio();
		AudioRecorderPlugin.startAudioRecord();
		MediaRecorder next = field("myRecorder");
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(next).getState());
	}

	// The recording is loaded, played at the set volume and pitch, paused, stopped and released.
	@Test
	public void playsRecordedAudio() {
		// The recording is stopped before loadedPool reads the file.
		AudioRecorderPlugin.stopAudioRecord();
		ShadowSoundPool pool = loadedPool();
		AudioRecorderPlugin.setVolume(0.5f);
		AudioRecorderPlugin.playAudioRecord(1.5f);
		AudioRecorderPlugin.playAudioRecord(1.2f); // ignored while playing
		ShadowLooper.idleMainLooper();
		List<ShadowSoundPool.Playback> plays = pool.getPathPlaybacks(path);
		assertEquals(1, plays.size());
		// The volume set beforehand becomes the playback's left volume and the pitch its rate.
		assertEquals(0.5f, plays.get(0).leftVolume, 0f);
		assertEquals(1.5f, plays.get(0).rate, 0f);
		// pause, stop and release each end the playback, so the next play sounds again
		AudioRecorderPlugin.pauseAudioRecordPlay();
		AudioRecorderPlugin.playAudioRecord(1.0f);
		AudioRecorderPlugin.stopAudioRecordPlay();
		AudioRecorderPlugin.playAudioRecord(1.0f);
		AudioRecorderPlugin.releaseAudio();
		AudioRecorderPlugin.playAudioRecord(1.0f);
		ShadowLooper.idleMainLooper();
		// The first play plus one after each of pause, stop and release makes 4 playbacks.
		assertEquals(4, pool.getPathPlaybacks(path).size());
	}

	/** Records the streams that stop and pause are given. */
	@Implements(SoundPool.class)
	public static class StreamSoundPool extends ShadowSoundPool {
		/**
		 * Stream ids in call order, from stop and pause alike.
		 */
		final List<Integer> ended = new ArrayList<Integer>();
		@Implementation
		protected void stop(int streamID) { ended.add(streamID); }
		@Implementation
		protected void pause(int streamID) { ended.add(streamID); }
	}

	// stop and pause end the stream that play started (each reloads the sound under a new id)
	@Test
	@Config(shadows = StreamSoundPool.class)
	public void stopAndPauseEndThePlayingStream() {
		// The cast holds because @Config installs StreamSoundPool as the SoundPool shadow.
		StreamSoundPool pool = (StreamSoundPool) loadedPool();
		AudioRecorderPlugin.playAudioRecord(1.0f);
		AudioRecorderPlugin.stopAudioRecordPlay();
		AudioRecorderPlugin.playAudioRecord(1.0f);
		AudioRecorderPlugin.pauseAudioRecordPlay();
		AudioRecorderPlugin.playAudioRecord(1.0f);
		AudioRecorderPlugin.stopAudioRecordPlay();
		// every play answers stream 1, while the sound ids go 1, 2, 3
		assertEquals("[1, 1, 1]", pool.ended.toString());
	}

	// SoundPool plays rates up to 2.0; the plugin lowers 2.0 and above to 1.9.
	@Test
	public void pitchIsClamped() {
		ShadowSoundPool pool = loadedPool();
		// 3.0 is at or above 2.0, so it is played at 1.9.
		AudioRecorderPlugin.playAudioRecord(3f);
		ShadowLooper.idleMainLooper();
		assertEquals(1.9f, pool.getPathPlaybacks(path).get(0).rate, 0f);
	}
}
