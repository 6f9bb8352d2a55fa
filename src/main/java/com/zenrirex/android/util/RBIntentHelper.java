/*
 * Static helpers that build implicit intents for a web page, map search, dialer and email, all
 * routed through startOrToast. That call starts the activity only when isIntentAvailable finds a
 * matching activity, and otherwise shows a long toast. Toast messages come from string resource
 * ids held in static fields, which setters can replace; makeCall instead takes its message from
 * the caller.
 */
package com.zenrirex.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.zenrirex.bedtimeshema.R;

import java.util.List;

/**
 * Intent helper
 */
public class RBIntentHelper {
	/**
	 * These ids are shared by every caller in the process, so a setter changes the message for all
	 * later launches.
	 */
	private static int noAppsUrlMessageRes = R.string.no_apps_url;
	private static int noAppsCallMessageRes = R.string.no_apps_call;
	private static int noAppsEmailMessageRes = R.string.no_apps_email;
	private static int noAppsMapMessageRes = R.string.no_apps_map;
	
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
		// MATCH_DEFAULT_ONLY keeps only activities in the default category, the ones an implicit
		// startActivity can reach; an empty list means false.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() > 0) {
			return true;
		}
		else {
			return false;
		}    
	}
	
	public static void launchURL(Context context, String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		
		startOrToast(context, intent, context.getResources().getString(getNoAppsUrlMessageRes()));
	}
	
	public static void launchMap(Context context, String lat, String lng, String name) {
		// For example, "40.1" and "-74.2" give "40.1,-74.2".
		String val = lat + "," + lng;
		launchMap(context, val, name);
	}
	
	public static void launchMap(Context context, String location, String name) {
		// Builds a geo query such as "40.1,-74.2+(My%20Place)"; the name is encoded and spaces in
		// the location become "+".
		String val = location + "+(" + Uri.encode(name) + ")";
		String q = val.replace(" ", "+");
		// The geo URI with 0,0 and a q parameter asks the map app to search for the query rather
		// than centre on those coordinates.
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + q));
		// NEW_TASK allows the launch from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startOrToast(context, intent, context.getResources().getString(getNoAppsMapMessageRes()));
	}
	
	public static void makeCall(Context context, String val, String sorry) {
		// ACTION_DIAL only opens the dialer with the number filled in and needs no call
		// permission; sorry is the message shown when no app can dial.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + val));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        startOrToast(context, intent, sorry);
	}
	
	/**
	 * Each null argument simply leaves its extra off; text/plain with ACTION_SEND can match any
	 * app that shares text, not only mail clients.
	 */
	public static void launchEmail(Context context, String[] to, String subject, String body) {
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

		startOrToast(context, email, context.getResources().getString(getNoAppsEmailMessageRes()));
	}

	/**
	 * The getters are read when each message is built, so a setter affects the very next launch.
	 */
	public static int getNoAppsUrlMessageRes() {
		return noAppsUrlMessageRes;
	}

	public static void setNoAppsUrlMessageRes(int noAppsUrlMessageRes) {
		RBIntentHelper.noAppsUrlMessageRes = noAppsUrlMessageRes;
	}

	public static int getNoAppsCallMessageRes() {
		return noAppsCallMessageRes;
	}

	public static void setNoAppsCallMessageRes(int noAppsCallMessageRes) {
		RBIntentHelper.noAppsCallMessageRes = noAppsCallMessageRes;
	}

	public static int getNoAppsEmailMessageRes() {
		return noAppsEmailMessageRes;
	}

	public static void setNoAppsEmailMessageRes(int noAppsEmailMessageRes) {
		RBIntentHelper.noAppsEmailMessageRes = noAppsEmailMessageRes;
	}

	public static int getNoAppsMapMessageRes() {
		return noAppsMapMessageRes;
	}

	public static void setNoAppsMapMessageRes(int noAppsMapMessageRes) {
		RBIntentHelper.noAppsMapMessageRes = noAppsMapMessageRes;
	}
}
