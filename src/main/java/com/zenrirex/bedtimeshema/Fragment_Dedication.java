/*
 * Shows the dedication page, an HTML asset chosen by language, in a WebView and takes over every
 * link tapped in it. Links containing "mailto:" open a feedback email filled with device
 * diagnostics; all other links go to RBIntentHelper.launchURL. The back button returns to the home
 * fragment and the share button sends the same share intent as the final Shema screen.
 */
package com.zenrirex.bedtimeshema;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.zenrirex.android.util.RBIntentHelper;
import com.zenrirex.android.util.RBTimeDate;
import com.zenrirex.android.util.Util;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Fragment_Dedication extends AbstractShemaFragment
{
	private ImageView bg;
	private Button btn_back;
	private Button btn_share;
	private WebView webview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_dedication, container, false);
	}

	@SuppressLint({ "NewApi", "InlinedApi", "SetJavaScriptEnabled" })
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		bg = (ImageView) mView.findViewById(R.id.bg);
		btn_back = (Button) mView.findViewById(R.id.btn_back);
		btn_share = (Button) mView.findViewById(R.id.btn_share);
		webview = (WebView) mView.findViewById(R.id.webview);

		webview.getSettings().setJavaScriptEnabled(true);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		
		// Returning true for every URL means the WebView never navigates on its own, so each
		// tapped link is handed off.
		webview.setWebViewClient(new WebViewClient()
		{
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				
				// Matches "mailto:" anywhere in the URL, not only at its start.
				if(url.contains("mailto:"))
					feedbackApp();
				else
					RBIntentHelper.launchURL(mActivity, url);
				
				return true;
			}
		});
		
		loadDedication();
		setUpListeners();
	}

	private void loadDedication()
	{

		boolean olderVersion = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

		try
		{
			String file;
			// The Hebrew UI loads its own HTML file; all other languages share one file.
			if(mActivity.isHeb())
				file = "dedication-heb.html";
			else
				file = "dedication.html";
			String text = Util.stringFromAsset(mActivity, file);

			// Remove any vowel points and taamim on pre-Honeycomb devices.
			if(olderVersion)
			{
				// Before Honeycomb, strips the code points 1425 to 1475 except 1470, as on the
				// Shema screen.
				for(int i = 1425; i <= 1475; i++)
				{
					if(i != 1470)
						text = text.replace("" + (char) i, "");
				}
			}

			webview.loadDataWithBaseURL("file:///android_asset/", text, "text/html", null, null);
			webview.setBackgroundColor(Color.TRANSPARENT);
			webview.setBackgroundResource(R.drawable.white_rounded);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	private void setUpListeners()
	{
		MyOnClickListener listener = new MyOnClickListener();
		btn_back.setOnClickListener(listener);
		btn_share.setOnClickListener(listener);
	}

	/**
	 * Builds a feedback body from a prompt followed by diagnostic lines: package name, version
	 * code and name, device manufacturer, model, product and brand, SDK level, the device clock in
	 * ISO 8601 and the time zone name.
	 */
	private void feedbackApp()
	{
		String[] email =  new String[]{"feedback@mail.example"};

		String s = "Enter feedback here: \n\n\n\nDIAGNOSTICS INFORMATION\nTitle:     " + mActivity.getPackageName() + "\n";

		try
		{
			PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			String versionString = pInfo.versionCode + " (" + pInfo.versionName + ")";
			s += "Version:     " + versionString + "\n";
		}
		catch(PackageManager.NameNotFoundException e)
		{
		}

		s += "Device Manufacturer:     " + Build.MANUFACTURER + "\n";
		s += "Device Model:     " + Build.MODEL + "\n";
		s += "Device Product:     " + Build.PRODUCT + "\n";
		s += "Device Brand:     " + Build.BRAND + "\n";
		s += "OS Version:     " + Build.VERSION.SDK_INT + "\n";
		s += "Device Clock:     " + RBTimeDate.ISO_8601_FORMAT.format(new Date()) + "\n";
		// The last line has no trailing newline.
		s += "Time Zone: " + TimeZone.getDefault().getDisplayName(Locale.getDefault());

		RBIntentHelper.launchEmail(mActivity, email, "Feedback: Bedtime Shema App by Example Studio", s);
	}

	private class MyOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:
					goToFragment(Fragment_1_Home.class.getName(), null, null);
					break;
				case R.id.btn_share:
					String subject = mActivity.getString(R.string.share_subject);
					String message = mActivity.getString(R.string.share_message);
					Intent share = Util.share(
							mActivity,
							"image/jpeg",
							subject,
							message,
							"file:///android_asset/bedtime_shema_email.png",
							"bedtime_shema");

					startActivity(share);
					break;
				default:
					break;
				}
		}

	}

}
