/*
 * Exercises the shared Android helpers under Robolectric, reusing the activity that the Phone base
 * class launches before each test. The intent launchers are checked twice. First nothing is
 * registered to take their intents, so each should toast and start nothing. Then install registers
 * a fake app for each intent, so each should start that intent. Further tests cover the alert
 * dialogs, the text and unit helpers, view unbinding, AutoButton's pressed tint, and
 * DragFrameLayout's dragging with its on-screen limit and horizontal lock.
 */
package com.zenrirex.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenrirex.bedtimeshema.Phone;
import com.zenrirex.bedtimeshema.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilTest extends Phone {

	/**
	 * Pops the next intent the activity started, so each call consumes one; null means nothing was
	 * started since the previous pop.
	 */
	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void launchersToastWhenNoAppTakesTheIntent() {
		// No app is installed for these intents yet. The RBIntentHelper launchers toast fixed
		// string resources, except makeCall, which toasts the message passed to it.
		RBIntentHelper.launchURL(activity, "http://www.example.com/");
		assertEquals(activity.getString(R.string.no_apps_url), ShadowToast.getTextOfLatestToast());
		RBIntentHelper.launchMap(activity, "1.5", "2.5", "Home");
		assertEquals(activity.getString(R.string.no_apps_map), ShadowToast.getTextOfLatestToast());
		RBIntentHelper.makeCall(activity, "555", "no dialer");
		assertEquals("no dialer", ShadowToast.getTextOfLatestToast());
		RBIntentHelper.launchEmail(activity, null, "s", "b");
		assertEquals(activity.getString(R.string.no_apps_email), ShadowToast.getTextOfLatestToast());

		// The Util variants toast whatever message they are given as their last argument.
		Util.launchURL(activity, "http://www.example.com/", "no url");
		assertEquals("no url", ShadowToast.getTextOfLatestToast());
		Util.launchMap(activity, "1.5", "2.5", "Home", "no map");
		assertEquals("no map", ShadowToast.getTextOfLatestToast());
		Util.makeCall(activity, "555", "no call");
		assertEquals("no call", ShadowToast.getTextOfLatestToast());
		Util.launchEmail(activity, null, "s", "b", "no mail");
		assertEquals("no mail", ShadowToast.getTextOfLatestToast());
		// None of the eight launcher calls above may have started an activity.
		assertNull(started());
	}

	@Test
	public void launchersStartTheIntentWhenAnAppTakesIt() {
		Uri site = Uri.parse("http://www.example.com/");
		// The label's space is expected percent-encoded inside the geo query.
		Uri map = Uri.parse("geo:0,0?q=1.5,2.5+(My%20Home)");
		Uri dial = Uri.parse("tel:555");
		// Each install makes the package manager resolve one of these exact intents, so the
		// launchers below find a taker.
		install(new Intent(Intent.ACTION_VIEW, site), "web", "web.Browser", "Web");
		install(new Intent(Intent.ACTION_VIEW, map), "map", "map.Map", "Map");
		install(new Intent(Intent.ACTION_DIAL, dial), "dial", "dial.Dialer", "Dialer");
		install(new Intent(Intent.ACTION_SEND).setType("text/plain"), "mail", "mail.Compose", "Mail");

		RBIntentHelper.launchURL(activity, site.toString());
		assertEquals(site, started().getData());
		RBIntentHelper.launchMap(activity, "1.5", "2.5", "My Home");
		assertEquals(map, started().getData());
		RBIntentHelper.makeCall(activity, "555", null);
		assertEquals(dial, started().getData());
		RBIntentHelper.launchEmail(activity, new String[] { "a@mail.example" }, "s", "b");
		Intent email = started();
		assertEquals("a@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("s", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("b", email.getStringExtra(Intent.EXTRA_TEXT));

		Util.launchURL(activity, site.toString(), "no url");
		assertEquals(site, started().getData());
		// Unlike RBIntentHelper.launchMap, Util.launchMap takes latitude and longitude as one
		// comma-joined string, yet must build the same geo URI.
		Util.launchMap(activity, "1.5,2.5", "My Home", "no map");
		assertEquals(map, started().getData());
		Util.makeCall(activity, "555", "no call");
		assertEquals(dial, started().getData());
		Util.launchEmail(activity, new String[] { "a@mail.example" }, "s", "b", "no mail");
		assertEquals("b", started().getStringExtra(Intent.EXTRA_TEXT));
		Util.startOrToast(activity, new Intent(Intent.ACTION_DIAL, dial), "no call");
		assertEquals(dial, started().getData());
	}

	@Test
	public void dialogsShowTheirWordsAndCallOnlyOnYes() {
		Util.simpleAlertDialog(activity, "Title", "Message", "OK");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Message", shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Dismissal is posted, so frames must pass before the dialog reports itself hidden.
		frames(50);
		assertFalse(dialog.isShowing());

		Uri dial = Uri.parse("tel:555");
		install(new Intent(Intent.ACTION_DIAL, dial), "dial", "dial.Dialer", "Dialer");
		Util.makeCallWithAlert(activity, "555", "no call", "Yes", "Cancel");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation dialog shows the number to be called as its message.
		assertEquals("555", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		frames(50);
		// Cancel must not start the dial intent.
		assertNull(started());
		Util.makeCallWithAlert(activity, "555", "no call", "Yes", "Cancel");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		frames(50);
		assertEquals(dial, started().getData());
	}

	@Test
	public void textAndUnitHelpers() throws Exception {
		// Expects the digest as upper-case hex with no separators.
		assertEquals("5D41402ABC4B2A76B9719D911017C592", Util.MD5("hello"));

		assertTrue(Util.strEqual(null, null));
		// With the third argument false, two nulls compare unequal, while the two-argument form
		// treats them as equal.
		assertFalse(Util.strEqual(null, null, false));
		assertFalse(Util.strEqual("a", null));
		assertFalse(Util.strEqual(null, "a"));
		// A separate String instance with the same characters must match, so the comparison is by
		// content, not identity.
		assertTrue(Util.strEqual("a", new String("a")));
		assertFalse(Util.strEqual("a", "b"));

		try (InputStream in = activity.getAssets().open("dedication.html")) {
			String file = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// The helper must return the asset's whole text, matching the UTF-8 read above.
			assertEquals(file, Util.stringFromAsset(activity, "dedication.html"));
		}

		// xxhdpi has a density of 3, so 10 dp becomes 30 px and 30 px converts back to 10 dp.
		RuntimeEnvironment.setQualifiers("xxhdpi");
		assertEquals(30f, Util.convertDpToPixel(10f, activity), 0.001f);
		assertEquals(10f, Util.convertPixelsToDp(30f, activity), 0.001f);

		assertEquals("2024-03-05 14:07:09",
				RBTimeDate.ISO_8601_FORMAT.format(new GregorianCalendar(2024, 2, 5, 14, 7, 9).getTime()));
		assertEquals("Tuesday, March 05, 2024 - 2:07 PM",
				RBTimeDate.IOS_FULL_DATE_SHORT_TIME_FORMAT.format(new GregorianCalendar(2024, 2, 5, 14, 7, 9).getTime()));
	}

	@Test
	public void unbindReferencesClearsListenersAndChildren() {
		LinearLayout group = new LinearLayout(activity);
		ImageView image = new ImageView(activity);
		image.setImageDrawable(new ColorDrawable(0xFF0000FF));
		image.setOnClickListener(v -> { });
		group.addView(image);
		// unbindReferences finds the group through this id in the activity, so the id is set and
		// the group attached as content before the call.
		group.setId(R.id.root + 1000);
		activity.setContentView(group);

		// Afterwards the group must be empty and the image must have lost both its click listener
		// and its drawable.
		Util.unbindReferences(activity, group.getId());
		assertEquals(0, group.getChildCount());
		assertFalse(image.hasOnClickListeners());
		assertNull(image.getDrawable());
	}

	@Test
	public void autoButtonDarkensWhilePressedOrSelected() {
		AutoButton button = new AutoButton(activity);
		button.setBackground(new ColorDrawable(0xFF6A1B9A));
		button.setPressed(true);
		// Pressing puts a color filter on the background; releasing removes it, and being selected
		// alone applies it again.
		assertTrue(button.getBackground().getColorFilter() != null);
		button.setPressed(false);
		assertNull(button.getBackground().getColorFilter());
		button.setSelected(true);
		assertTrue(button.getBackground().getColorFilter() != null);
	}

	@Test
	public void dragFrameMovesChildByFingerKeepsItOnScreenAndLocksHorizontal() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DragFrameLayout frame = new DragFrameLayout(host);
		View child = new View(host);
		frame.addView(child, new FrameLayout.LayoutParams(50, 50));
		host.setContentView(frame);
		final List<String> calls = new ArrayList<>();
		frame.setOnDragListener(new DragFrameLayout.OnDragListener() {
			public void onDragStart(View v) { calls.add("start"); }
			public void onDrag(View v, float x, float y) { calls.add("drag " + (int) x + "," + (int) y); }
			public void onDragEnd(View v) { calls.add("end"); }
		});
		// Frames let the first layout run so the child has a size and position before it is
		// touched.
		frames(50);

		// This touch sends events straight to the child, so x and y are in its own coordinates.
		// Moving from 10,10 to 40,70 shifts the margins by 30 and 60. The listener sees start, one
		// drag with the raw event point, then end.
		touch(child, MotionEvent.ACTION_DOWN, 10, 10);
		touch(child, MotionEvent.ACTION_MOVE, 40, 70);
		touch(child, MotionEvent.ACTION_UP, 40, 70);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
		assertEquals(30, lp.leftMargin);
		assertEquals(60, lp.topMargin);
		assertEquals(List.of("start", "drag 40,70", "end"), calls);

		// At least 20% of the smaller screen side (320 px) stays on screen.
		frames(50);
		// A huge move is clamped. 20% of 320 px is 64, so the left margin stops at the frame width
		// minus 64. The 50 px tall child's top margin stops at -50 + 64 = 14.
		touch(child, MotionEvent.ACTION_DOWN, 0, 0);
		touch(child, MotionEvent.ACTION_MOVE, 5000, -5000);
		assertEquals(frame.getWidth() - 64, lp.leftMargin);
		assertEquals(-50 + 64, lp.topMargin);
		touch(child, MotionEvent.ACTION_UP, 0, 0);

		frames(50);
		// With the horizontal lock on, a move of -100,100 must keep the left edge where the
		// previous drag left it and only add 100 to the top margin.
		frame.setLockHorizontal(true);
		int left = child.getLeft();
		touch(child, MotionEvent.ACTION_DOWN, 0, 0);
		touch(child, MotionEvent.ACTION_MOVE, -100, 100);
		assertEquals(left, lp.leftMargin);
		assertEquals(-50 + 64 + 100, lp.topMargin);
	}

	/**
	 * Unlike Phone's touch, this sends the event to the given view directly rather than through
	 * the root, and with a zero event time.
	 */
	private static void touch(View view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
