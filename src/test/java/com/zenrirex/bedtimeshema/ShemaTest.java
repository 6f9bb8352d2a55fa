/*
 * Covers the Shema screen, the share flow and the dedication page, using the Phone base's launched
 * activity. The Shema text is read back from the last HTML the WebView was handed. Sharing is
 * followed from the intent the share button starts, into the app's own ShareActivity list and on
 * to the picked target. The image that intent carries is fetched back through the app's content
 * provider. Links on the dedication page are driven by calling the WebView client's URL override
 * directly.
 */
package com.zenrirex.bedtimeshema;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShemaTest extends Phone {

	/**
	 * Returns the HTML most recently passed to loadDataWithBaseURL; pages loaded any other way are
	 * not seen here.
	 */
	private String page() {
		ShadowWebView web = shadowOf((WebView) view(R.id.webview));
		return web.getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Taps share and returns the intent it started, consuming it from the activity's queue.
	 */
	private Intent share() {
		tap(view(R.id.btn_share));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void shemaScreenShowsTextTogglesPlaysClipsAndStartsOver() {
		tap(view(R.id.skip_button));
		// Skip goes straight to Shema, whose narration clip starts at once.
		assertEquals(R.raw.shema_aaron, narration(activity));
		assertTrue(page().contains("שמע ישראל"));
		// The short version lacks the passage that the full version adds.
		assertFalse(page().contains("ואהבת"));
		TextView toggle = (TextView) view(R.id.btn_full_shema);
		assertEquals(activity.getString(R.string.full_shema), toggle.getText().toString());

		tap(toggle);
		// The page swap is not immediate, so 600 ms pass before the HTML is read.
		frames(600);
		assertTrue(page().contains("ואהבת"));
		// The toggle now offers the short version.
		assertEquals(activity.getString(R.string.kids_shema), toggle.getText().toString());
		tap(toggle);
		frames(600);
		assertFalse(page().contains("ואהבת"));

		tap(view(R.id.btn_vahavta));
		assertEquals(R.raw.vahavta_aaron, narration(activity));
		tap(view(R.id.btn_hamalach));
		assertEquals(R.raw.hamalach, narration(activity));

		// Start over returns to Home, which is then the only screen, so back finishes the
		// activity.
		tap(view(R.id.btn_startover));
		assertTrue(screen(activity) instanceof Fragment_1_Home);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareListsTargetsByNameAndForwardsToThePickedOne() {
		Intent send = new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain");
		// Two targets take the same plain-text send intent, installed in the reverse of the order
		// the list is expected to show.
		install(send, "com.example.face", "com.facebook.composer.ShareActivity", "Face");
		install(send, "com.example.chat", "com.example.chat.SendActivity", "Chat");
		tap(view(R.id.skip_button));
		Intent share = share();
		// Share first opens the app's own ShareActivity rather than a system chooser.
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());

		for (int row = 0; row < 2; row++) {
			// Each pass builds a fresh list from the same share intent and taps one row: row 0 on
			// the first pass, row 1 on the second.
			ActivityController<ShareActivity> list = Robolectric.buildActivity(ShareActivity.class, share).setup();
			frames(50);
			ListView rows = list.get().getListView();
			// Rows are listed by label, so Chat comes before Face.
			assertEquals("Chat", ((TextView) rows.getChildAt(0).findViewById(R.id.shareRowTitle)).getText());
			assertEquals("Face", ((TextView) rows.getChildAt(1).findViewById(R.id.shareRowTitle)).getText());
			tap(rows.getChildAt(row));
			// The list waits out its pressed look before it clicks.
			frames(200);
			Intent sent = shadowOf(list.get()).getNextStartedActivity();
			assertTrue(list.get().isFinishing());
			// Both targets receive the share message text.
			assertEquals(activity.getString(R.string.share_message), sent.getStringExtra(Intent.EXTRA_TEXT));
			if (row == 0) {
				// The Chat target also receives the subject and the same image URI the share
				// intent carried.
				assertEquals("com.example.chat.SendActivity", sent.getComponent().getClassName());
				assertEquals(activity.getString(R.string.share_subject), sent.getStringExtra(Intent.EXTRA_SUBJECT));
				assertEquals(share.getParcelableExtra(Intent.EXTRA_STREAM), sent.getParcelableExtra(Intent.EXTRA_STREAM));
			} else {
				// The Face target, registered under a different activity class, gets neither the
				// stream nor the subject.
				assertNull(sent.getExtras().get(Intent.EXTRA_STREAM));
				assertNull(sent.getStringExtra(Intent.EXTRA_SUBJECT));
			}
			list.destroy();
		}
	}

	@Test
	public void providerServesTheSharedImage() throws Exception {
		tap(view(R.id.skip_button));
		// The image URI comes from the share intent's stream extra.
		Uri image = share().getParcelableExtra(Intent.EXTRA_STREAM);
		ContentResolver resolver = activity.getContentResolver();

		byte[] expected;
		try (InputStream asset = activity.getAssets().open("bedtime_shema_email.png")) {
			expected = asset.readAllBytes();
		}
		// Reading through the resolver must yield the asset's exact bytes.
		try (InputStream served = resolver.openInputStream(image)) {
			assertArrayEquals(expected, served.readAllBytes());
		}
		assertEquals("image/png", resolver.getType(image));
		try (Cursor row = resolver.query(image, new String[] { "_data", "mime_type", "_display_name" }, null, null, null)) {
			assertTrue(row.moveToFirst());
			// The data column is the asset URL with a leading slash, and the display name drops
			// the file extension.
			assertEquals("/file:///android_asset/bedtime_shema_email.png", row.getString(0));
			assertEquals("image/png", row.getString(1));
			assertEquals("bedtime_shema", row.getString(2));
		}
		// The provider only serves content: insert and delete throw.
		assertThrows(UnsupportedOperationException.class, () -> resolver.insert(image, new ContentValues()));
		assertThrows(UnsupportedOperationException.class, () -> resolver.delete(image, null, null));

		// A real file's path goes through openFile.
		File file = File.createTempFile("shema", ".txt");
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		// The URI puts the temp file's path after the provider authority, with a trailing |x.
		// openFile must still open that file for reading.
		try (ContentProviderClient client = resolver.acquireContentProviderClient(image);
				ParcelFileDescriptor opened = client.getLocalContentProvider()
						.openFile(Uri.parse("content://com.zenrirex.bedtimeshema.provider.file" + file.getPath() + "|x"), "r");
				InputStream in = new FileInputStream(opened.getFileDescriptor())) {
			assertArrayEquals(new byte[] { 1, 2, 3 }, in.readAllBytes());
		}
	}

	@Test
	public void dedicationShowsPageAndOpensLinks() {
		// The banner only appears after a second, so the test waits for it before tapping.
		frames(1100);
		tap(view(R.id.dedicationTextLayout));
		assertTrue(page().contains("Dedication"));
		WebView web = (WebView) view(R.id.webview);
		String mail = "mailto:feedback@mail.example";
		String site = "http://www.example.com/";

		// Nothing takes them yet: a toast says so.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, mail);
		// With no taker, the mail link toasts the no-email-app message and the web link toasts the
		// no-URL-app message.
		assertEquals(activity.getString(R.string.no_apps_email), ShadowToast.getTextOfLatestToast());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, site);
		assertEquals(activity.getString(R.string.no_apps_url), ShadowToast.getTextOfLatestToast());

		Intent email = new Intent(Intent.ACTION_SEND).setType("text/plain");
		install(email, "com.example.mail", "com.example.mail.Compose", "Mail");
		install(new Intent(Intent.ACTION_VIEW, Uri.parse(site)), "com.example.web", "com.example.web.Browser", "Web");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, mail);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// A mailto link becomes a send intent addressed to the mailto recipient, with a body that
		// includes a diagnostics section.
		assertArrayEquals(new String[] { "feedback@mail.example" }, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("DIAGNOSTICS INFORMATION"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, site);
		sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		// A web link opens as a view intent for the same address.
		assertEquals(site, sent.getDataString());

		tap(view(R.id.btn_back));
		assertTrue(screen(activity) instanceof Fragment_1_Home);
		// Switching to Hebrew and reopening the banner after its delay loads the Hebrew dedication
		// page.
		tap(view(R.id.checkbox_heb));
		frames(1100);
		tap(view(R.id.dedicationTextLayout));
		assertTrue(page().contains("הקדשה"));
	}
}
