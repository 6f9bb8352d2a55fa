package com.zenrirex.bedtimeshema;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone's part under Robolectric: the media player knows every clip, the display runs in
 * 16 ms frames, and a finger taps and drags through the window as a person's would. Tests that
 * extend it start with MainActivity on Home in English.
 */
public abstract class Phone {

	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void start() {
		Locale.setDefault(Locale.US);
		controller = launch();
		activity = controller.get();
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	protected View view(int id) {
		return activity.findViewById(id);
	}

	public static ActivityController<MainActivity> launch() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The Home clouds restart each other forever, so frames advance only when asked.
		ShadowChoreographer.setPaused(true);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		frames(100);
		return controller;
	}

	/** Lets the given time pass in display frames. */
	public static void frames(int millis) {
		for (int passed = 0; passed < millis; passed += 16)
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
	}

	public static Fragment screen(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
	}

	/** The raw clip id the narration player holds, or 0 when there is none. */
	public static int narration(MainActivity activity) {
		MediaPlayer player = player(activity, "mMainMediaPlayer");
		return player == null ? 0 : shadowOf(player).getSourceResId();
	}

	public static boolean narrationPlaying(MainActivity activity) {
		MediaPlayer player = player(activity, "mMainMediaPlayer");
		return player != null && player.isPlaying();
	}

	public static int effect(MainActivity activity) {
		MediaPlayer player = player(activity, "mEffectMediaPlayer");
		return player == null ? 0 : shadowOf(player).getSourceResId();
	}

	private static MediaPlayer player(MainActivity activity, String name) {
		try {
			Field field = MainActivity.class.getDeclaredField(name);
			field.setAccessible(true);
			return (MediaPlayer) field.get(activity);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets an app on the phone take intents like this one. */
	public static void install(Intent intent, String packageName, String activityName, String label) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = activityName;
		info.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	public static void tap(View view) {
		int[] at = centre(view);
		touch(view, MotionEvent.ACTION_DOWN, at[0], at[1]);
		touch(view, MotionEvent.ACTION_UP, at[0], at[1]);
		frames(100);
	}

	/** Puts a finger on the view and drags it through the given screen points, a frame each, then lifts it. */
	public static void drag(View view, float[]... points) {
		int[] at = centre(view);
		touch(view, MotionEvent.ACTION_DOWN, at[0], at[1]);
		float x = at[0], y = at[1];
		for (float[] point : points) {
			x = point[0];
			y = point[1];
			touch(view, MotionEvent.ACTION_MOVE, x, y);
			frames(16);
		}
		touch(view, MotionEvent.ACTION_UP, x, y);
		frames(50);
	}

	public static int[] centre(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		at[0] += view.getWidth() / 2;
		at[1] += view.getHeight() / 2;
		return at;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.getRootView().dispatchTouchEvent(event);
		event.recycle();
	}
}
