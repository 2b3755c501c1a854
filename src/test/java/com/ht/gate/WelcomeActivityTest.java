/*
 * Tests WelcomeActivity with Robolectric: the saved space name shown, the settings button, the
 * slide-to-unlock bar, and the background video. drag is shared with DoorServiceTest; it sends a
 * press, one move and a release to an UnlockView at height 10. The unlocks counter counts listener
 * calls, and each test builds a new activity that @After tears down.
 */
package com.ht.gate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private ActivityController<WelcomeActivity> controller;
    /**
     * Counts calls to the unlock listener. JUnit makes a new instance for each test, so it starts
     * at 0.
     */
    private int unlocks;

    private WelcomeActivity start() {
        controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        return controller.get();
    }

    @After
    public void destroy() {
        controller.pause().stop().destroy();
    }

    static void drag(UnlockView view, float fromX, float toX) {
        // All three events use the same timestamp; only the action and x position differ between
        // them.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, toX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void startShowsSavedSpaceNameAndOpensSettings() {
        RuntimeEnvironment.getApplication().getSharedPreferences(SettingsActivity.PREF_NAME_SETTINGS, Context.MODE_PRIVATE)
                .edit().putString(SettingsActivity.PREF_KEY_SPACE_NAME, "三号室").commit();
        WelcomeActivity activity = start();

        assertEquals("三号室", ((TextView) activity.findViewById(R.id.tv_space_name)).getText().toString());
        // The video is the raw "video" resource; its URI ends with "/" and the resource id.
        assertTrue(shadowOf(videoOf(activity)).getVideoURIString().endsWith("/" + R.raw.video));

        activity.findViewById(R.id.btn_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings button starts SettingsActivity, checked through the intent Robolectric
        // recorded.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void spaceNameIsEmptyWhenNoneIsSaved() {
        // With no saved name, the name field is an empty string, not a default label.
        assertEquals("", ((TextView) start().findViewById(R.id.tv_space_name)).getText().toString());
    }

    @Test
    public void dragToTheEndUnlocksOncePerDrag() {
        UnlockView view = start().unlockView;
        view.setUnlockListener(() -> unlocks++);
        // width - 1 is the last pixel inside the view, the end of the track.
        float end = view.getWidth() - 1;
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, end / 2, 10, 0));
        // Moving halfway does not unlock.
        assertEquals(0, unlocks);
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, end, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, end - 5, 10, 0));
        // Leaving the end and returning without lifting does not fire a second time, so one drag
        // gives one unlock.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, end, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, end, 10, 0));
        assertEquals(1, unlocks);

        // Release snaps the knob back and re-arms the unlock.
        drag(view, 10, end);
        assertEquals(2, unlocks);
    }

    @Test
    public void pressAwayFromKnobOrDragWhileUnlockedCallsNothing() {
        UnlockView view = start().unlockView;
        view.setUnlockListener(() -> unlocks++);
        // The press starts at x = height + 1, which this test treats as away from the knob. The
        // drag then goes to three times the width and must not unlock.
        drag(view, view.getHeight() + 1, view.getWidth() * 3);
        // Once marked unlocked, even a full drag from the knob to the end calls nothing.
        view.setUnlocked(true);
        drag(view, 10, view.getWidth() - 1);
        assertEquals(0, unlocks);
    }

    @Test
    public void knobStillDrawsAfterTheViewIsDetachedAndAttachedAgain() {
        UnlockView view = start().unlockView;
        ViewGroup parent = (ViewGroup) view.getParent();
        int index = parent.indexOfChild(view);
        parent.removeView(view);
        parent.addView(view, index);
        // Detaching and reattaching then drawing to a bitmap must not throw; the test has no
        // assertion beyond that.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void videoStartsLoopingAndFirstFrameClearsPlaceholder() throws Exception {
        VideoBackground video = videoOf(start());
        // Before playback the background is a bitmap placeholder.
        assertTrue(video.getBackground() instanceof BitmapDrawable);

        DataSource source = DataSource.toDataSource("video");
        // Registers a clip of 2000 ms with no preparation delay, so prepare() completes at once
        // for the data source "video".
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("video");
        player.prepare();
        // The view's own prepared listener is called with the test's player, so the start and loop
        // calls land on a player the test can inspect.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // Once the first video frame is reported, the placeholder is replaced by a transparent
        // color.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) video.getBackground()).getColor());
    }

    static VideoBackground videoOf(WelcomeActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The video is the first child of the layout's root inside the content frame, so this
        // breaks if the layout order changes.
        return (VideoBackground) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }
}
