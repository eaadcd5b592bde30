/*
 * Runs VideoPlayerActivity with the exact intent that VideoPlayerController starts from a host
 * activity. Tests reach the player's views by type in its layout and call the VideoView shadow's
 * listeners directly. This stands in for media preparation and errors. They check the loading
 * dialog, the playback state, the close button and the position saved across recreation.
 */
package com.lorvimex.androidplugin.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    private static final String VIDEO = "/sdcard/Movies/intro.mp4";

    /**
     * Starting through the controller tests the intent it builds, including the extra carrying the
     * path. setup() takes the player through create, start and resume.
     */
    private ActivityController<VideoPlayerActivity> start() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new VideoPlayerController(host).startVideoPlayerIntent(VIDEO);
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(VideoPlayerActivity.class, started).setup();
    }

    private static <T extends View> T find(Activity activity, Class<T> type) {
        // The player's layout is taken as the first child of the content frame. Only its direct
        // children are searched, and the first one of the wanted type is returned.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (type.isInstance(layout.getChildAt(i))) {
                return type.cast(layout.getChildAt(i));
            }
        }
        // Naming the missing type makes a layout change fail clearly.
        throw new AssertionError(type);
    }

    // The video's path reaches the VideoView; prepared, the dialog closes and playback starts.
    @Test
    public void playsTheVideoItWasStartedWithAndCloseMeFinishes() {
        VideoPlayerActivity activity = start().get();
        ShadowVideoView video = shadowOf(find(activity, VideoView.class));
        assertEquals(VIDEO, video.getVideoPath());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // Calls the prepared listener with a null MediaPlayer; the listener must not depend on it.
        video.getOnPreparedListener().onPrepared(null);
        assertFalse(loading.isShowing());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // The first Button in the layout is the close button.
        find(activity, Button.class).performClick();
        assertTrue(activity.isFinishing());
    }

    // A video that cannot be opened is never prepared; its error closes the loading dialog.
    @Test
    public void anUnplayableVideoClosesTheLoadingDialog() {
        ShadowVideoView video = shadowOf(find(start().get(), VideoView.class));
        // Calls the error listener directly, just as a file that fails to open would.
        video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // The position saved with the state comes back after recreation; prepared there, it stays paused.
    @Test
    public void positionIsSavedAndRestored() {
        ActivityController<VideoPlayerActivity> controller = start();
        // Seeks to 4200 ms before recreation, so the saved state holds that position.
        find(controller.get(), VideoView.class).seekTo(4200);

        // recreate() saves the instance state, destroys the activity and builds a new one from
        // that state.
        VideoPlayerActivity again = controller.recreate().get();
        VideoView view = find(again, VideoView.class);
        // The position is restored before preparation, and preparing after a restore leaves the
        // video paused rather than started.
        assertEquals(4200, view.getCurrentPosition());
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.PAUSE, shadowOf(view).getCurrentVideoState());
        assertEquals(4200, view.getCurrentPosition());
    }
}
