package com.lorvimex.androidplugin.audiorecorder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Owns one MediaRecorder and one SoundPool. The path set by initAudioRecorder is both the
 * recorder's output and the pool's input.
 */
public class MicRecorder {

    private MediaRecorder myRecorder;
    private Activity activity;
    private String outputFile = null;
    private boolean isRecording = false;
    
    private SoundPool soundPool = null;
    

    private int soundID;
    private int streamID;
    private boolean plays = false, loaded = false;
    private float volume = 1.0f;

    public MicRecorder(Activity activity) {
        this.activity = activity;
    }

	/**
	 * Builds a fresh pool on every call, releasing the old one. loaded turns true only when the
	 * listener fires, whatever the load status.
	 */
	public void loadSoundPool() {
        loaded = false;
        if (soundPool != null) soundPool.release();
        createOldSoundPool();
        soundID = soundPool.load(outputFile, 1);
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@SuppressWarnings("deprecation")
    protected void createNewSoundPool(){
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .build();
    }

    @SuppressWarnings("deprecation")
	protected void createOldSoundPool(){
        // Allows up to 10 simultaneous streams on the music stream, with quality argument 0.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
            }
        });
    }

    
    //outputPath: nếu usePersistentPath = false, thì ta sử dụng outputPath để tạo đường dẫn phía sau Environment.getExternalStorageDirectory(). nếu không, ta dùng nguyên bản outputPath 
	//usePersistentPath: dùng đường dẫn thư mục cố định/liên tục. true: sử dụng; false: không sử dụng, thường là để trống
    public void initAudioRecorder (String outputPath, String filename, boolean usePersistentPath) {
    	
    	if (!usePersistentPath) {
    		// outputPath is appended to the external storage root. filename is then appended with
    		// no separator, so outputPath should end with "/". Example: "MicRecord/" and "take1"
    		// give <root>/MicRecord/take1.3gpp.
    		String myOutputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"  + outputPath;
    		File f = new File (myOutputPath);
        	if (!f.exists()) {
                f.mkdirs();
        	}
        	this.outputFile =  myOutputPath + filename  +".3gpp";
    	} else {
    		// The persistent path is used as given, with "/" added before filename.
    		this.outputFile =  outputPath + "/" + filename  +".3gpp";
    	}
    }

    public void startAudioRecord() {
        if(!isRecording) {
        	myRecorder = new MediaRecorder();
        	// MediaRecorder needs this order: source, format, then file and encoder, then prepare
        	// before start. Out of order, the setters throw IllegalStateException.
        	try {
        		myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        		myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);		//phần đuôi file
        		myRecorder.setOutputFile(outputFile);
        		myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        		try {
        			myRecorder.prepare();
        			myRecorder.start();
        			// Set only after start succeeds, so a failed start leaves isRecording false
        			// and a later call tries again.
        			isRecording = true;
        		} catch (IllegalStateException e) {
        			e.printStackTrace();
        			myRecorder.release();
        		} catch (IOException e) {
        			e.printStackTrace();
        			myRecorder.release();
        		}
			} catch (RuntimeException e) {
				e.printStackTrace();
				myRecorder.release();
			}
        }
    }
    
    

    public void stopAudioRecord() {
    	// stop throws when it comes right after start, with nothing recorded; the recorder is
    	// released and the flag cleared all the same, so a later start can record.
    	if (isRecording) {
    		releaseRecorder();
    	}
    }
  
    /**
     * Clears isRecording with the recorder, so a later start can record again.
     */
    private void releaseRecorder() {
                try {
                    if(myRecorder != null){
                        myRecorder.stop();
                        myRecorder.release();
                        myRecorder = null;
                        isRecording = false;
                    }
                } catch(IllegalStateException e){
                    e.printStackTrace();
                } catch (RuntimeException stopException) {
                    stopException.printStackTrace();
                    myRecorder.release();
                    myRecorder = null;
                    isRecording = false;
                }
        }
    
    
    public void releaseAudio() {
    	releaseRecorder();
    	stopAudioRecordPlay();
    }
    
    public void playAudioRecord(float pitch) {
    	// plays blocks a second play until stop or pause clears it.
    	if (loaded && !plays) {
    		//clamp the pitch
    		if (pitch>=2.0f) {
        		pitch = 1.9f;
    		}
            if (soundPool != null) {
            	streamID = soundPool.play(soundID, volume, volume, 1, 0, pitch);
        	}
            plays = true;
        }
    }
    
    
    public void stopAudioRecordPlay () {
    	if (plays) {
            if (soundPool != null) {
            	soundPool.stop(streamID);
            	// The stopped ID is replaced by a freshly loaded one. loaded is not reset here.
            	soundID = soundPool.load(outputFile, 1);
            }
        	plays = false;
        }
    }
    
    
    public void pauseAudioRecordPlay () {
    	// Ends the same way as stop: the file is reloaded, so the next play starts from the
    	// beginning with a new ID.
    	if (plays) {
            if (soundPool != null) {
            	soundPool.pause(streamID);
            	soundID = soundPool.load(outputFile, 1);
            }
        	plays = false;
        }
    }
    
    /**
     * Applies to both channels on the next play, not to a stream already playing.
     */
    public void setVolume(float val) {
    	volume = val;
    }

    
}
