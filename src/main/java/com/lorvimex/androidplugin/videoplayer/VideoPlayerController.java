/*
 * Plays a VideoView with a MediaController and a loading dialog, and carries the playback position
 * across instance-state saves. setInitVideoView stores the view and controls once, playVideo
 * attaches the listeners, and the prepared callback seeks to the kept position before starting.
 * The hasInit flag is shared by init and setInitVideoView, so whichever runs first does the setup
 * and the other leaves the state untouched.
 */
package com.lorvimex.androidplugin.videoplayer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayerController
{
	private boolean hasInit					=	false;

	private VideoView			myVideoView;
	private MediaController		mediaControls;
	private ProgressDialog 		progressDialog;

	private Activity			activity;
	/**
	 * Milliseconds to seek to when the video is prepared: 0 means play from the start, and any
	 * other value means seek there and stay paused.
	 */
	private int 				position		=	0;
	private int					currentUrlId;

	public VideoPlayerController(Activity activity)
	{
		this.activity						=	activity;
	}

	public void startVideoPlayerIntent(String videoName)
	{
		Intent intent						=	new Intent(activity, VideoPlayerActivity.class);
		// VideoPlayerActivity reads this key to set its video path.
		intent.putExtra("videoName", videoName);
        activity.startActivity(intent);
	}

	public void init()
	{
		if(!hasInit)
		{
			hasInit							=	true;

			if(mediaControls == null)
				mediaControls				=	new MediaController(activity);
		}
	}
	
	public void setInitVideoView(VideoView myVideoView, Activity activity)
	{
		if(!hasInit)
		{
			hasInit							=	true;

			if(mediaControls == null)
				mediaControls				=	new MediaController(activity);
			
			this.myVideoView				=	myVideoView;
		}
	}
	
	public void setVideoView(VideoView videoView)
	{
		myVideoView				=	videoView;
	}
	
	public void setVideoViewAndPlay(Dialog videoDialog)
	{
		playVideo();
	}

    public void playVideo()
    {
		progressDialog					=	new ProgressDialog(activity);
		progressDialog.setTitle("Loading Video");
		progressDialog.setMessage("please wait...");
		// The dialog cannot be cancelled, so it stays up until the prepared or error listener
		// dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		try
        {
			myVideoView.setMediaController(mediaControls);
		}
		catch(Exception e)
        {
			e.printStackTrace();
		}

		if(myVideoView != null)
		{
			myVideoView.requestFocus();
			myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				public void onPrepared(MediaPlayer mediaPlayer)
				{
					progressDialog.dismiss();
					myVideoView.seekTo(position);
					// A restored position such as 42000 ms leaves the video paused at 42 s, for
					// the user to resume from the controls; only position 0 plays at once.
					if(position == 0)
					{
						myVideoView.start();
					}
					else
					{
						myVideoView.pause();
					}
				}
			});
			// A video that cannot be opened is never prepared: close the dialog and leave the
			// error report to the VideoView.
			myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
				{
					progressDialog.dismiss();
					return false;
				}
			});
		}
    }

	// Storing the position value onSaveInstanceState (On Pause)
	public void pause(Bundle savedInstanceState)
	{
		if(myVideoView != null)
		{
			// getCurrentPosition is in milliseconds and is read before pausing, so the saved value
			// is where playback stood.
			savedInstanceState.putInt("Position", myVideoView.getCurrentPosition());
			myVideoView.pause();
		}
	}

	// Getting the position value OnRestoreInstanceState (On Resume)
	public void resume(Bundle savedInstanceState)
	{
		if(myVideoView != null)
		{
			// getInt returns 0 when the key is absent, which sends the seek and the next prepare
			// back to the beginning.
			position = savedInstanceState.getInt("Position");
			myVideoView.seekTo(position);
		}
	}
}
