/*
 * Checks MainActivity's Home screen and the navigation around it, using the Phone base class's
 * activity, which starts on Home in English and advances frames only on request. The tests cover
 * how Home scales and starts its narration, and how the gender and Hebrew choices change screens
 * and clips and survive a relaunch. They also cover honouring a Hebrew device locale, and how
 * skip, the banner, back and pause behave.
 */
package com.zenrirex.bedtimeshema;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends Phone {

	@Test
	@Config(fontScale = 1.3f)
	public void startShowsHomeScaledToRootWithNarration() {
		frames(100);
		View home = screen(activity).getView();
		View root = view(R.id.root);
		assertTrue(screen(activity) instanceof Fragment_1_Home);
		assertTrue(home.isShown());
		// Scaled from 320x480 dp to the largest size that fits inside root.
		assertTrue(home.getWidth() <= root.getWidth() && home.getHeight() <= root.getHeight());
		// One side must equal root's, so the scaled frame fills root along its tighter dimension.
		assertTrue(home.getWidth() == root.getWidth() || home.getHeight() == root.getHeight());
		// Text grows with the screen, and the phone's larger font setting counts once.
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// The scale is Home's pixel width over 320 dp in pixels. The 30 sp title is expected at
		// its sp size, which already includes the 1.3 font scale, times that scale, within 1%.
		float scale = home.getWidth() / (320 * metrics.density);
		float title = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, metrics) * scale;
		assertEquals(title, ((TextView) view(R.id.titleText)).getTextSize(), title / 100);
		// Home's narration clip is loaded and playing as soon as the screen is up.
		assertEquals(R.raw.time_to_go_to_bed_zacky, narration(activity));
		assertTrue(narrationPlaying(activity));
		// Each cloud's animation must already be running.
		for (int cloud : new int[] { R.id.cloud1, R.id.cloud2, R.id.cloud3 })
			assertTrue(view(cloud).getAnimation().hasStarted());

		// The banner slides in after a second.
		assertEquals(View.GONE, view(R.id.dedicationTextLayout).getVisibility());
		frames(1000);
		assertTrue(view(R.id.dedicationTextLayout).isShown());
	}

	@Test
	public void choosingGirlOpensFlushWithHerVoiceAndIsKept() {
		// Tapping girl plays a ding and animates the button, but Flush replaces Home only after
		// about a second.
		tap(view(R.id.home_girl));
		assertTrue(activity.isGirl());
		assertEquals(R.raw.ding, effect(activity));
		assertTrue(view(R.id.home_girl).getAnimation().hasStarted());
		assertTrue(screen(activity) instanceof Fragment_1_Home);
		frames(1100);
		assertTrue(screen(activity) instanceof Fragment_2_Flush);
		assertEquals(R.raw.flush_toilet_bailee, narration(activity));

		// A fresh launch keeps the girl choice and picks that choice's Home narration.
		ActivityController<MainActivity> again = launch();
		assertTrue(again.get().isGirl());
		assertEquals(R.raw.time_to_go_to_bed_shira, narration(again.get()));
		// The second activity is torn down here; the first one stays for the @After close.
		again.pause().stop().destroy();
	}

	@Test
	public void hebrewSwitchRebuildsHomeInHebrewAndBack() {
		String english = ((TextView) view(R.id.titleText)).getText().toString();
		// Tapping the checkbox's surrounding layout toggles Hebrew, rebuilding Home with the
		// Hebrew title and narration.
		tap(view(R.id.checkbox_heb_layout));
		frames(100);
		assertTrue(activity.isHeb());
		assertEquals("קריאת שמע על המיטה", ((TextView) view(R.id.titleText)).getText().toString());
		assertEquals(R.raw.time_to_go_to_bed_chaim_sup, narration(activity));
		// A restart on an English phone keeps Hebrew.
		Locale.setDefault(Locale.US);
		// The device locale is set back to US before relaunching, so Hebrew here comes from the
		// stored choice.
		ActivityController<MainActivity> again = launch();
		assertTrue(again.get().isHeb());
		assertEquals("קריאת שמע על המיטה", ((TextView) again.get().findViewById(R.id.titleText)).getText().toString());
		again.pause().stop().destroy();

		// Tapping the checkbox itself toggles back to the English title and clip.
		tap(view(R.id.checkbox_heb));
		frames(100);
		assertFalse(activity.isHeb());
		assertEquals(english, ((TextView) view(R.id.titleText)).getText().toString());
		assertEquals(R.raw.time_to_go_to_bed_zacky, narration(activity));
	}

	@Test
	public void hebrewDeviceStartsInHebrew() {
		// The @Before activity is closed and controller and activity are reassigned, so the @After
		// close ends this one instead.
		close();
		// iw is Java's legacy language code for Hebrew.
		Locale.setDefault(new Locale("iw"));
		controller = launch();
		activity = controller.get();
		assertTrue(activity.isHeb());
		assertEquals(R.raw.time_to_go_to_bed_chaim_sup, narration(activity));

		// Hebrew reads right to left: the left arrow goes on, the right one back.
		tap(view(R.id.boy_button));
		frames(1100);
		assertEquals(R.raw.flush_toilet_chaim, narration(activity));
		assertEquals(View.GONE, view(R.id.btnLeft).getVisibility());
		tap(view(R.id.btnRight));
		frames(100);
		assertTrue(screen(activity) instanceof Fragment_1_Home);
	}

	@Test
	public void skipOpensShemaAndBannerOpensDedication() {
		tap(view(R.id.skip_button));
		assertTrue(screen(activity) instanceof Fragment_6_Shema);

		activity.onBackPressed();
		// Back from Shema returns to Home, and the banner needs its one-second delay before it can
		// be tapped.
		frames(1100);
		tap(view(R.id.dedicationTextLayout));
		assertTrue(screen(activity) instanceof Fragment_Dedication);
	}

	@Test
	public void backKeyReturnsToPreviousScreenThenCloses() {
		tap(view(R.id.boy_button));
		frames(1100);
		assertTrue(screen(activity) instanceof Fragment_2_Flush);

		// The first back pops Flush and keeps the activity; the second, with only Home left,
		// finishes it.
		activity.onBackPressed();
		frames(100);
		assertTrue(screen(activity) instanceof Fragment_1_Home);
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseStopsNarration() {
		assertTrue(narrationPlaying(activity));
		controller.pause();
		assertFalse(narrationPlaying(activity));
		// Resuming restores the resumed state before the @After close pauses the activity again.
		controller.resume();
	}
}
