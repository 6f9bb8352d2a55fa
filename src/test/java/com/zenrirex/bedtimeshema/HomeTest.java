package com.zenrirex.bedtimeshema;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void start() {
		Locale.setDefault(Locale.US);
		controller = Phone.launch();
		activity = controller.get();
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	@Test
	public void startShowsHomeScaledToRootWithNarration() {
		Phone.frames(100);
		View home = Phone.screen(activity).getView();
		View root = view(R.id.root);
		assertTrue(Phone.screen(activity) instanceof Fragment_1_Home);
		assertTrue(home.isShown());
		// Scaled from 320x480 dp to the largest size that fits inside root.
		assertTrue(home.getWidth() <= root.getWidth() && home.getHeight() <= root.getHeight());
		assertTrue(home.getWidth() == root.getWidth() || home.getHeight() == root.getHeight());
		assertEquals(R.raw.time_to_go_to_bed_zacky, Phone.narration(activity));
		assertTrue(Phone.narrationPlaying(activity));

		// The banner slides in after a second.
		assertEquals(View.GONE, view(R.id.dedicationTextLayout).getVisibility());
		Phone.frames(1000);
		assertTrue(view(R.id.dedicationTextLayout).isShown());
	}

	@Test
	public void choosingGirlOpensFlushWithHerVoiceAndIsKept() {
		Phone.tap(view(R.id.home_girl));
		assertTrue(activity.isGirl());
		assertEquals(R.raw.ding, Phone.effect(activity));
		assertTrue(Phone.screen(activity) instanceof Fragment_1_Home);
		Phone.frames(1100);
		assertTrue(Phone.screen(activity) instanceof Fragment_2_Flush);
		assertEquals(R.raw.flush_toilet_bailee, Phone.narration(activity));

		ActivityController<MainActivity> again = Phone.launch();
		assertTrue(again.get().isGirl());
		assertEquals(R.raw.time_to_go_to_bed_shira, Phone.narration(again.get()));
		again.pause().stop().destroy();
	}

	@Test
	public void hebrewSwitchRebuildsHomeInHebrewAndBack() {
		String english = ((TextView) view(R.id.titleText)).getText().toString();
		Phone.tap(view(R.id.checkbox_heb_layout));
		Phone.frames(100);
		assertTrue(activity.isHeb());
		assertEquals("קריאת שמע על המיטה", ((TextView) view(R.id.titleText)).getText().toString());
		assertEquals(R.raw.time_to_go_to_bed_chaim_sup, Phone.narration(activity));

		Phone.tap(view(R.id.checkbox_heb));
		Phone.frames(100);
		assertFalse(activity.isHeb());
		assertEquals(english, ((TextView) view(R.id.titleText)).getText().toString());
		assertEquals(R.raw.time_to_go_to_bed_zacky, Phone.narration(activity));
	}

	@Test
	public void hebrewDeviceStartsInHebrew() {
		close();
		Locale.setDefault(new Locale("iw"));
		controller = Phone.launch();
		activity = controller.get();
		assertTrue(activity.isHeb());
		assertEquals(R.raw.time_to_go_to_bed_chaim_sup, Phone.narration(activity));

		// Hebrew reads right to left: the left arrow goes on, the right one back.
		Phone.tap(view(R.id.boy_button));
		Phone.frames(1100);
		assertEquals(R.raw.flush_toilet_chaim, Phone.narration(activity));
		assertEquals(View.GONE, view(R.id.btnLeft).getVisibility());
		Phone.tap(view(R.id.btnRight));
		Phone.frames(100);
		assertTrue(Phone.screen(activity) instanceof Fragment_1_Home);
	}

	@Test
	public void skipOpensShemaAndBannerOpensDedication() {
		Phone.tap(view(R.id.skip_button));
		assertTrue(Phone.screen(activity) instanceof Fragment_6_Shema);

		activity.onBackPressed();
		Phone.frames(1100);
		Phone.tap(view(R.id.dedicationTextLayout));
		assertTrue(Phone.screen(activity) instanceof Fragment_Dedication);
	}

	@Test
	public void backKeyReturnsToPreviousScreenThenCloses() {
		Phone.tap(view(R.id.boy_button));
		Phone.frames(1100);
		assertTrue(Phone.screen(activity) instanceof Fragment_2_Flush);

		activity.onBackPressed();
		Phone.frames(100);
		assertTrue(Phone.screen(activity) instanceof Fragment_1_Home);
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseStopsNarration() {
		assertTrue(Phone.narrationPlaying(activity));
		controller.pause();
		assertFalse(Phone.narrationPlaying(activity));
		controller.resume();
	}
}
