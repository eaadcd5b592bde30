/*
 * Shows one video in a vertical layout built in code: a label, a close button that finishes the
 * activity, and a VideoView sized from the visible window. The view is handed to a
 * VideoPlayerController, which owns playback. When the system saves instance state, the controller
 * writes the playback position into the bundle, and it reads that position back on restore.
 */
package com.lorvimex.androidplugin.videoplayer;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorvimex.androidplugin.utils.Utils;

public class VideoPlayerActivity extends Activity
{
	private VideoView			videoView;
	private LinearLayout		linLayout;
	private VideoPlayerController videoPlayerController;
	private LayoutParams		videoViewLp;

	private Utils utils;

	/**
	 * Builds the layout in code and starts playback right away of the video whose path the
	 * "videoName" extra holds.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		CreateLayout();
	}

	@SuppressWarnings("deprecation")
	private void CreateLayout()
	{
		linLayout									=	new LinearLayout(this);
		linLayout.setBackgroundColor(Color.BLACK);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams linLayoutParam	=	new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView( linLayout, linLayoutParam);

		LayoutParams lpView						=	new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpView.gravity							=	Gravity.CENTER_HORIZONTAL;
		
		TextView tv								=	new TextView(this);
		tv.setText("TestProgramaticLayout");
		tv.setLayoutParams(lpView);
		linLayout.addView(tv);

		LayoutParams buttonlpView				=	new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// END pushes the close button to the trailing edge, while the label above stays centered.
		buttonlpView.gravity					=	Gravity.END;
		buttonlpView.setMargins(0,0,0,0);
		
		Button btnDismiss						=	new Button(this);
		// Both minimums are in pixels, not dp, and the text size of 15 is in scaled pixels.
		btnDismiss.setMinHeight(48);
		btnDismiss.setMinimumWidth(64);
		btnDismiss.setPadding(0,0,0,0);
		btnDismiss.setText("CloseMe");
		btnDismiss.setTextColor(Color.WHITE);
		btnDismiss.setTextSize(15);

		linLayout.addView(btnDismiss, buttonlpView);
		btnDismiss.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		videoViewLp								=	null;
		
		// Portrait fills the height and lets the width follow the video; landscape does the
		// reverse.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			videoViewLp							=	new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			videoViewLp							=	new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		
		Rect displayRectangle = new Rect();
		Window window = getWindow();
		// The visible display frame excludes the status bar and other system decorations, so the
		// 90% minimums below follow the area the app can draw in.
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		
		videoViewLp.setMargins(0, 0, 0, 0);
		videoViewLp.gravity						=	Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		videoView								=	new VideoView(this);
		videoView.setPadding(0, 0, 0, 0);
		// E.g. a 1080 x 1794 frame gives minimums of 972 x 1614 pixels, since the cast drops any
		// fraction.
		videoView.setMinimumWidth((int)(displayRectangle.width() * 0.90f));
		videoView.setMinimumHeight((int)(displayRectangle.height() * 0.90f));
		linLayout.addView(videoView, videoViewLp);
		// The path comes from the extra that VideoPlayerController.startVideoPlayerIntent sets.
		videoView.setVideoPath(getIntent().getStringExtra("videoName"));

		videoPlayerController					=	new VideoPlayerController(this);
		// Passes the view in before playVideo, which attaches the media controls and the prepared
		// listener to it.
		videoPlayerController.setInitVideoView(videoView, this);
		videoPlayerController.playVideo();
	}
	
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
	    super.onSaveInstanceState(savedInstanceState);
		// Runs after super, so the position is added to the same bundle the framework keeps.
		videoPlayerController.pause(savedInstanceState);
	}
 
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
	    super.onRestoreInstanceState(savedInstanceState);
		videoPlayerController.resume(savedInstanceState);
	}
}
