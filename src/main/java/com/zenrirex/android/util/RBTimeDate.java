/*
 * Shared date formats: three follow the device's default locale captured at class load, and three
 * iOS-style ones are pinned to Locale.US so day and month names stay English.
 */
package com.zenrirex.android.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

// Time and date helpers
public class RBTimeDate {		
	/**
	 * SimpleDateFormat keeps mutable state, so these shared instances should be used from one
	 * thread at a time.
	 */
	public static final SimpleDateFormat ISO_8601_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	public static final SimpleDateFormat MON_DAY_YEAR_FORMAT = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
	public static final SimpleDateFormat HOUR_MIN_FORMAT = new SimpleDateFormat("h:mm a", Locale.getDefault());

	// iOS style
	public static SimpleDateFormat IOS_FULL_DATE_NO_TIME_FORMAT = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.US);
	/**
	 * Unlike the formats above, these fields are not final and can be reassigned.
	 */
	public static SimpleDateFormat IOS_SHORT_TIME_NO_DATE_FORMAT = new SimpleDateFormat("h:mm a", Locale.US);
	public static SimpleDateFormat IOS_FULL_DATE_SHORT_TIME_FORMAT = new SimpleDateFormat("EEEE, MMMM dd, yyyy - h:mm a", Locale.US);
}
