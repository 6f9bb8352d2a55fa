package com.zenrirex.android.util;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.ShareCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenrirex.bedtimeshema.MainActivity;
import com.zenrirex.bedtimeshema.ShareActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;

public class Util {
	private static final char[] DIGITS = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
		'a', 'b', 'c', 'd', 'e', 'f' };
	
	public static Intent share(Context context, String type, String title, String body, String fullPath, String fragmentClass) {
		// Targets ShareActivity explicitly instead of showing the system chooser.
		Intent i = new Intent(context.getApplicationContext(), ShareActivity.class);
		i.setType(type);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		if (fullPath != null) {
			try {
				// The path goes in raw while the fragment class after "|" is URL-encoded; UTF-8 is
				// always supported, so the catch does not run in practice.
				Uri streamUri = Uri.parse("content://com.zenrirex.bedtimeshema.provider.file/" + fullPath + "|" + URLEncoder.encode(fragmentClass, "UTF-8"));
				i.putExtra(Intent.EXTRA_STREAM, streamUri);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		i.putExtra(Intent.EXTRA_SUBJECT, title);
		i.putExtra(Intent.EXTRA_TITLE, title);
		i.putExtra(Intent.EXTRA_TEXT, body);
		// Some SMS apps read the body from "sms_body" instead of EXTRA_TEXT.
		i.putExtra("sms_body", body); 	// For SMS
		i.putExtra(ShareCompat.EXTRA_CALLING_PACKAGE, context.getPackageName());
		
		return i;
	}
	
	public static void simpleAlertDialog(Context context, String title, String message, String button) {
		Builder alert = new Builder(context);
		if (title != null) {
			alert.setTitle(title);
		}
		if (message != null) {		
			alert.setMessage(message);
		}
		if (button != null) {
			alert.setPositiveButton(button, new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		alert.create().show();
	}
	
	/**
	 * Gets a string from a text file in the assets directory.
	 * 
	 * @param ctx Current context
	 * @param file Filename to get from assets
	 * @return
	 * @throws IOException
	 */
	public static String stringFromAsset(Context ctx, String file) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(ctx.getResources().getAssets().open(file)));
		StringBuilder result = new StringBuilder();
		String line = null;
		
		try {
			while ((line = in.readLine()) != null) {
				// Every line, including the last, ends with "\n", whatever the file's own line
				// endings.
				result.append(line).append("\n");
			}
		} finally {
			in.close();
		}

		return result.toString();
	}

	/**
	 * Unbind references to bitmaps in views
	 * 
	 * @param act
	 * @param viewId
	 */
	public static void unbindReferences(Activity act, int viewId) {
		try {
			View view = act.findViewById(viewId);
			if (view != null) {
				unbindViewReferences(view);

				if (view instanceof ViewGroup) {
					// Recurses through the whole tree and then removes all children, so the views
					// are unusable afterwards.
					unbindViewGroupReferences((ViewGroup) view);
				}
			}
		}
		catch (Throwable e) {
			// Clean with as much as possible, do not crash
		}
	}
	public static void unbindReferences(View view) {
		if (view != null) {
			unbindViewReferences(view);

			if (view instanceof ViewGroup) {
				unbindViewGroupReferences((ViewGroup) view);
			}
		}
	}

	private static void unbindViewGroupReferences(ViewGroup view) {
		int nrOfChildren = view.getChildCount();
		for (int i=0; i < nrOfChildren; i++) {
			View childView = view.getChildAt(i);

			unbindViewReferences(childView);

			if (childView instanceof ViewGroup) {
				unbindViewGroupReferences((ViewGroup) childView);
			}
		}

		try {
			view.removeAllViews();
		}
		catch (Throwable e) {
			// Clean with as much as possible, do not crash
		}
	}

	private static void unbindViewReferences(View view) {
		// Clear click and key listeners
		try {
			view.setOnClickListener(null);
		}
		catch (Throwable e) {
			// Clean with as much as possible, do not crash
		}
		try {
			view.setOnCreateContextMenuListener(null);
		}
		catch (Throwable e) {
			// Clean with as much as possible, do not crash
		}
		try {
			view.setOnFocusChangeListener(null);
		}
		catch (Throwable e) {
			// Clean with as much as possible, do not crash
		}
		try {
			view.setOnKeyListener(null);
		}
		catch (Throwable e) {
			// Clean with as much as possible, do not crash
		}
		try {
			view.setOnLongClickListener(null);
		}
		catch (Throwable e) {
			// Clean with as much as possible, do not crash
		}
		try {
			view.setOnClickListener(null);
		}
		catch (Throwable e) {
			// Clean with as much as possible, do not crash
		}
		try {
			view.setAnimation(null);
		}
		catch (Throwable e) {
			// Clean with as much as possible, do not crash
		}
		
		Drawable back = view.getBackground();
		// Clearing drawable callbacks stops drawables from holding a reference back to the view
		// and its context.
		if (back != null)
			back.setCallback(null);

		if (view instanceof ImageView) {
			ImageView iv = (ImageView) view;
			Drawable d = iv.getDrawable();
			if (d != null) {
				d.setCallback(null);
			}
			iv.setImageDrawable(null);
			iv.setBackgroundDrawable(null);
		}

		if (view instanceof WebView) {
			WebView webView = (WebView) view;
			webView.destroyDrawingCache();
			// The WebView cannot be used after destroy().
			webView.destroy();
		}
	}
	
	/**
	 * This method converts dp unit to equivalent pixels, depending on device density.
	 * 
	 * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
	 * @param context Context to get resources and device specific display metrics
	 * @return A float value to represent px equivalent to dp depending on device density
	 */
	public static float convertDpToPixel(float dp, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // Android's baseline density is 160 dpi; at 480 dpi, 10 dp gives 10 * 3 = 30 px.
	    return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}

	/**
	 * This method converts device specific pixels to density independent pixels.
	 * 
	 * @param px A value in px (pixels) unit. Which we need to convert into dp
	 * @param context Context to get resources and device specific display metrics
	 * @return A float value to represent dp equivalent to px value
	 */
	public static float convertPixelsToDp(float px, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    return px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}
	
	/**
	 * Compares strings when both could be null. If both are null, this will return true.
	 * @param x
	 * @param y
	 * @return
	 */
	public static boolean strEqual(String x, String y) {
		return strEqual(x, y, true);
	}

	/**
	 * Compares strings when both could be null
	 * This method will compare the strings and return true if the strings are equal, 
	 * while correctly handling null logic.
	 * @param x
	 * @param y
	 * @param bothNullResult		This is the value returned if both x and y are null
	 * @return
	 */
	public static boolean strEqual(String x, String y, boolean bothNullResult) {
		// When exactly one side is null the result is false.
		if ((x == null) && (y == null)) {
			return bothNullResult;
		}
		else if ((x != null) && (y != null)) {
			return x.equals(y);
		}
		else {
			// At this point one string is null and the other isn't (string not equal since one is null)
			return false;
		}
	}
	
	public static void startOrToast(Context context, Intent intent, String sorry) {
		if (isIntentAvailable(context, intent)) {
			context.startActivity(intent);
		}
		else {
			Toast.makeText(context, sorry, Toast.LENGTH_LONG).show();
		}
	}
	
	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() > 0) {
			return true;
		}
		else {
			return false;
		}    
	}
	
	public static void launchURL(Context context, String url, String noAppsMessage) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		
		startOrToast(context, intent, noAppsMessage);
	}
	
	public static void launchMap(Context context, String lat, String lng, String name, String noAppsMessage) {
		String val = lat + "," + lng;
		launchMap(context, val, name, noAppsMessage);
	}
	
	public static void launchMap(Context context, String location, String name, String noAppsMessage) {
		String val = location + "+(" + Uri.encode(name) + ")";
		String q = val.replace(" ", "+");
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + q));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startOrToast(context, intent, noAppsMessage);
	}
	
	public static void makeCallWithAlert(final Context context, final String val, final String failedIntentToast, String buttonYes, String buttonCancel) {
        
        Builder alert = new Builder(context);
        alert.setMessage(val);
        alert.setPositiveButton(buttonYes, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				makeCall(context, val, failedIntentToast);
			}
		});
        alert.setNegativeButton(buttonCancel, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
        alert.create().show();
	}
	
	public static void makeCall(Context context, String val, String sorry) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + val));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        startOrToast(context, intent, sorry);
	}
	
	public static void launchEmail(MainActivity mainActivity, String[] to, String subject, String body, String sorry) {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("text/plain");
		if (to != null) {
			email.putExtra(Intent.EXTRA_EMAIL, to);
		}
		if (subject != null) {
			email.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (body != null) {
			email.putExtra(Intent.EXTRA_TEXT, body);
		}
		email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startOrToast(mainActivity, email, sorry);
	}

	/**
	 * MD5 value that is 32 uppercase hex characters
	 * 
	 * @param str
	 * @return
	 */
	public static String MD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// ISO-8859-1 turns each char into one byte, so str.length() equals the byte count;
			// chars outside that set become '?'.
			md.update(str.getBytes("iso-8859-1"), 0, str.length());
			
			return convertToHex(md.digest());
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// An empty string signals failure, so callers cannot tell it from a real hash by length
		// alone.
		return "";
	}

	private static String convertToHex(byte[] data) {
		int l = data.length;
		// Each byte gives two hex digits; a 16-byte MD5 gives 32 characters.
		char[] out = new char[l << 1];		// "<< 1" is same as "* 2"
		int i = 0;
		
		for (int j = 0; i < l; i++) {
			// The high nibble is written first; the mask before the shift keeps sign extension of
			// negative bytes out of the index.
			out[j++] = DIGITS[(0xF0 & data[i]) >>> 4];
			out[j++] = DIGITS[0x0F & data[i]];
		}

		return new String(out).toUpperCase();
	}
}
