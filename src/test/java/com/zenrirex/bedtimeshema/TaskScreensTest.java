/*
 * Walks the bedtime task screens in order: Flush, Brush, Light, then Eyes. Each test replays the
 * earlier tasks through the helpers to reach its own screen. @Before picks the boy on Home and
 * waits for Flush. The flush, brush and moveHandTo helpers do each task with real taps and drags,
 * and next waits for the arrow and presses it. Results are checked through drawable resource ids,
 * the effect and narration clips, and the next arrow's visibility.
 */
package com.zenrirex.bedtimeshema;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskScreensTest extends Phone {

	@Before
	public void chooseBoy() {
		tap(view(R.id.boy_button));
		frames(1100);
	}

	private int picture(int id) {
		// Returns the resource id the image view's drawable was created from, as Robolectric's
		// shadow records it.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	/** Waits for the next arrow to appear after the task is done, then presses it. */
	private void next() {
		// The arrow appears only some time after a task completes, so 600 ms pass first.
		frames(600);
		tap(view(R.id.btnRight));
	}

	private void flush() {
		tap(view(R.id.flush_lever));
		next();
	}

	/** Sweeps the toothbrush's bristle end over the given share of the mouth's rows, top down. */
	private void brush(float rowsShare) {
		View mouth = view(R.id.mouth);
		View brush = view(R.id.toothbrush);
		int[] m = new int[2];
		int[] b = new int[2];
		mouth.getLocationOnScreen(m);
		brush.getLocationOnScreen(b);
		int[] finger = centre(brush);
		// The bristle end sits at 90% of the brush width and half its height, in the brush's own
		// coordinates.
		float bristleX = brush.getWidth() * 0.9f;
		float bristleY = brush.getHeight() / 2f;
		List<float[]> path = new ArrayList<>();
		int row = 0;
		// Rows are 4 px apart and each is crossed in 4 px steps, left to right on even rows and
		// right to left on odd ones, down to the given share of the mouth height.
		for (float y = 0; y <= mouth.getHeight() * rowsShare; y += 4, row++)
			for (float i = 0; i <= mouth.getWidth(); i += 4) {
				float x = row % 2 == 0 ? i : mouth.getWidth() - i;
				// Each finger point is the brush-centre start plus the offset from the bristle's
				// screen position to the mouth point, so the bristle lands on that point. For
				// example, a mouth point 10 px right of the bristle moves the finger 10 px right.
				path.add(new float[] { finger[0] + m[0] + x - bristleX - b[0], finger[1] + m[1] + y - bristleY - b[1] });
			}
		// The erase follows the brush's last layout, so the last point is held for a frame more.
		path.add(path.get(path.size() - 1));
		drag(brush, path.toArray(new float[0][]));
	}

	/** Drags the hand, a little sideways too, until its centre is at the given height on screen. */
	private void moveHandTo(int y) {
		View hand = view(R.id.hand);
		int[] finger = centre(hand);
		// The target is passed twice so it is held for an extra frame. The 30 px sideways shift
		// lets tests check that the hand moves only vertically.
		float[] to = { finger[0] + 30, y };
		drag(hand, to, to);
	}

	private int eyesCentre() {
		return centre(view(R.id.eyes))[1];
	}

	/** How many screens still listen to the window's layout passes to scale themselves. */
	private int scalingListeners() throws ReflectiveOperationException {
		// Reads ViewTreeObserver's private listener list by reflection; a null field counts as no
		// listeners.
		Field listeners = ViewTreeObserver.class.getDeclaredField("mOnGlobalLayoutListeners");
		listeners.setAccessible(true);
		Object array = listeners.get(view(R.id.root).getViewTreeObserver());
		if (array == null)
			return 0;
		Field data = array.getClass().getDeclaredField("mData");
		data.setAccessible(true);
		int count = 0;
		// Only listeners whose classes are nested in AbstractShemaFragment are counted, so any
		// other global layout listeners are ignored.
		for (Object listener : (List<?>) data.get(array))
			if (listener.getClass().getName().startsWith(AbstractShemaFragment.class.getName() + "$"))
				count++;
		return count;
	}

	@Test
	public void flushThenNextOpensBrush() throws ReflectiveOperationException {
		tap(view(R.id.tissue_box));
		assertEquals(R.raw.tissue, effect(activity));
		frames(700);
		// The tissue box changes picture once 700 ms have passed.
		assertEquals(R.drawable.tissue_box2, picture(R.id.tissue_box));
		tap(view(R.id.picture_frame));
		assertEquals(R.raw.rotatepicture, effect(activity));

		tap(view(R.id.flush_lever));
		assertEquals(R.raw.flush, effect(activity));
		assertEquals(R.drawable.swirl, picture(R.id.water));
		// The arrow stays hidden while the water swirls and shows once it settles.
		assertEquals(View.GONE, view(R.id.btnRight).getVisibility());
		frames(1100);
		assertEquals(R.drawable.water, picture(R.id.water));
		assertTrue(view(R.id.btnRight).isShown());
		// The lever was pulled before the reminder was due, so none plays after a pause.
		controller.pause().resume();
		// A zero result means the narration player holds no clip.
		assertEquals(0, narration(activity));

		// Next plays a ding, opens Brush and starts its narration.
		tap(view(R.id.btnRight));
		assertEquals(R.raw.ding, effect(activity));
		assertTrue(screen(activity) instanceof Fragment_3_Brush);
		assertEquals(R.raw.brush_teeth_aaron, narration(activity));
		// Home, Flush and Brush each stopped listening once scaled.
		assertEquals(0, scalingListeners());
	}

	@Test
	public void brushingPast96PercentCleanCompletesThenNextOpensLight() {
		flush();
		// Brushing half the mouth plays the brushing sound but does not complete the task.
		brush(0.5f);
		assertEquals(R.raw.brushteeth, effect(activity));
		assertTrue(view(R.id.mouth).isShown());
		assertFalse(view(R.id.sparkle).isShown());

		// The full sweep hides the mouth, shows the sparkle and plays a ding.
		brush(1f);
		assertFalse(view(R.id.mouth).isShown());
		assertTrue(view(R.id.sparkle).isShown());
		assertEquals(R.raw.ding, effect(activity));
		frames(600);
		assertTrue(view(R.id.btnRight).isShown());

		tap(view(R.id.btnRight));
		assertTrue(screen(activity) instanceof Fragment_4_Light);
	}

	@Test
	public void lightOffCompletesDrawerUndoesItThenNextOpensEyes() {
		flush();
		brush(1f);
		next();
		View next = view(R.id.btnRight);

		// Next does nothing before the light is off.
		next.performClick();
		frames(50);
		assertTrue(screen(activity) instanceof Fragment_4_Light);

		tap(view(R.id.light));
		assertEquals(R.raw.lampchain, effect(activity));
		assertEquals(R.drawable.bg_lights_off_boy, picture(R.id.bg));
		assertTrue(next.isShown());
		// With the task done, pausing and resuming plays no reminder narration.
		controller.pause().resume();
		assertEquals(0, narration(activity));
		// Turning the light back on undoes the task and hides the arrow.
		tap(view(R.id.light));
		assertEquals(R.drawable.bg_lights_on_boy, picture(R.id.bg));
		assertEquals(View.GONE, next.getVisibility());

		tap(view(R.id.light));
		// The drawers play a sound and open, but leave the light on and the task undone.
		tap(view(R.id.topdrawerclickable));
		assertEquals(R.raw.drawer, effect(activity));
		assertTrue(view(R.id.topdrawer).isShown());
		assertEquals(R.drawable.bg_lights_on_boy, picture(R.id.bg));
		assertEquals(View.GONE, next.getVisibility());
		tap(view(R.id.bottomdrawerclickable));
		// Opening the bottom drawer closes the top one.
		assertFalse(view(R.id.topdrawer).isShown());
		assertTrue(view(R.id.bottomdrawer).isShown());

		tap(view(R.id.light));
		next();
		assertTrue(screen(activity) instanceof Fragment_5_Eyes);
	}

	@Test
	public void handOverEyesCompletesOffUndoesThenNextOpensShema() {
		flush();
		brush(1f);
		next();
		tap(view(R.id.light));
		next();
		View next = view(R.id.btnRight);
		// The hand's starting left edge is kept to check that the sideways part of the drag is
		// ignored.
		int handLeft = view(R.id.hand).getLeft();
		// The reminder that pausing held back plays on return.
		controller.pause().resume();
		assertEquals(R.raw.cover_eyes_zacky, narration(activity));

		next.performClick();
		frames(50);
		assertTrue(screen(activity) instanceof Fragment_5_Eyes);

		// Covering the eyes closes them, plays the effect clip and shows the arrow.
		moveHandTo(eyesCentre());
		assertEquals(handLeft, view(R.id.hand).getLeft());
		assertEquals(R.drawable.bg_close_eyes_boy, picture(R.id.bg));
		assertEquals(R.raw.shema_zacky, effect(activity));
		assertTrue(next.isShown());

		// Moving the hand one eye height lower uncovers the eyes and hides the arrow again.
		moveHandTo(eyesCentre() + view(R.id.eyes).getHeight());
		assertEquals(R.drawable.bg_open_eyes_boy, picture(R.id.bg));
		assertEquals(View.GONE, next.getVisibility());

		// Covering the eyes again completes the task once more before moving on to Shema.
		moveHandTo(eyesCentre());
		next();
		assertTrue(screen(activity) instanceof Fragment_6_Shema);
	}
}
