/*
 * Shows the final Shema screen: the text is shown in a WebView and can be switched between an
 * abbreviated and a full HTML asset, and buttons play recordings chosen by language and gender,
 * share the app or go back to the start. onActivityCreated sets up the WebView, then loads the
 * abbreviated text, plays the main Shema recording and attaches a single listener to all six
 * buttons. fullShemaLoaded records which text is showing; the toggle button reads it to choose the
 * other version and set its own label.
 */
package com.zenrirex.bedtimeshema;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.zenrirex.android.util.Util;

import java.io.IOException;

public class Fragment_6_Shema extends AbstractShemaFragment
{
	private ImageView bg;
	/**
	 * True after loadFullShema and false after loadKidsShema; the toggle button's label always
	 * names the version that is not showing.
	 */
	private boolean fullShemaLoaded;
	private Button btn_full_shema;
	private Button btn_hamalach;
	private Button btn_share;
	private Button btn_shema;
	private Button btn_startover;
	private Button btn_vahavta;
	private View bottomPadding;
	private WebView webview;
	private int mMedia;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_6_shema, container, false);
	}

	@SuppressLint({ "NewApi", "InlinedApi", "SetJavaScriptEnabled" })
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		bg = (ImageView) mView.findViewById(R.id.bg);
		btn_startover = (Button) mView.findViewById(R.id.btn_startover);
		btn_share = (Button) mView.findViewById(R.id.btn_share);
		webview = (WebView) mView.findViewById(R.id.webview);
		bottomPadding = mView.findViewById(R.id.bottomPadding);
		btn_shema = (Button) mView.findViewById(R.id.btn_shema);
		btn_vahavta = (Button) mView.findViewById(R.id.btn_vahavta);
		btn_hamalach = (Button) mView.findViewById(R.id.btn_hamalach);
		btn_full_shema = (Button) mView.findViewById(R.id.btn_full_shema);

		webview.getSettings().setJavaScriptEnabled(true);

		// On Honeycomb and later the WebView is drawn with a software layer.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		loadKidsShema();
		setUpAudio();
		setUpListeners();
	}

	private void loadKidsShema()
	{
		// The flag and the label change before the asset is read, so they are updated even if
		// reading it throws.
		fullShemaLoaded = false;

		btn_full_shema.setText(R.string.full_shema);


		boolean olderVersion = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

		try
		{
			String file = "a_bedtime_shema_abbrev.html";

			String text = Util.stringFromAsset(mActivity, file);

			// Remove any vowel points and taamim on pre-Honeycomb devices.
			if(olderVersion)
			{
				// Before Honeycomb, removes every code point from 1425 to 1475 except 1470, one
				// String.replace pass each, which makes 50 passes over the text.
				for(int i = 1425; i <= 1475; i++)
				{
					if(i != 1470)
						text = text.replace("" + (char) i, "");
				}
			}

			// The base URL makes relative references in the HTML resolve against the app's assets
			// folder.
			webview.loadDataWithBaseURL("file:///android_asset/", text, "text/html", null, null);
			// The transparent colour is set first, then replaced by the rounded white drawable as
			// the view's background.
			webview.setBackgroundColor(Color.TRANSPARENT);
			webview.setBackgroundResource(R.drawable.white_rounded);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as loadKidsShema with the full asset, the flag set to true and the button
	 * labelled for the abbreviated version.
	 */
	private void loadFullShema()
	{
		fullShemaLoaded = true;

		btn_full_shema.setText(R.string.kids_shema);

		boolean olderVersion = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

		try
		{
			String file = "a_bedtime_shema.html";

			String text = Util.stringFromAsset(mActivity, file);

			// Remove any vowel points and taamim on pre-Honeycomb devices.
			if(olderVersion)
			{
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

	/**
	 * Picks the Shema recording by language and then gender; these are the same four resources the
	 * Shema button plays.
	 */
	private void setUpAudio()
	{
		if(mActivity.isHeb())
		{
			if(mActivity.isGirl())
			{
				mMedia = R.raw.shema_yocheved;
			}
			else
			{
				mMedia = R.raw.shema_chaim;
			}
		}
		else
		{
			if(mActivity.isGirl())
			{
				mMedia = R.raw.shema_bailee;
			}
			else
			{
				mMedia = R.raw.shema_aaron;
			}
		}

		mActivity.playMainMedia(mMedia);
	}

	private void setUpListeners()
	{
		// A single listener instance serves every button and dispatches on the clicked view's id.
		MyOnClickListener listener = new MyOnClickListener();
		btn_full_shema.setOnClickListener(listener);
		btn_hamalach.setOnClickListener(listener);
		btn_share.setOnClickListener(listener);
		btn_shema.setOnClickListener(listener);
		btn_startover.setOnClickListener(listener);
		btn_vahavta.setOnClickListener(listener);
	}

	private class MyOnClickListener implements View.OnClickListener
	{

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_full_shema:
					// On HONEYCOMB_MR1 and later the text collapses horizontally to zero width,
					// the content is swapped when that animation ends, and it then scales back to
					// full width.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
					{
						webview.animate().scaleX(0.0f).setListener(new Animator.AnimatorListener()
						{

							@Override
							public void onAnimationStart(Animator animation)
							{
							}

							@Override
							public void onAnimationRepeat(Animator animation)
							{
							}

							@Override
							public void onAnimationEnd(Animator animation)
							{
								if(fullShemaLoaded)
									loadKidsShema();
								else
									loadFullShema();

								// The listener is cleared because a ViewPropertyAnimator keeps it
								// for later animations, and without this the scale-back would
								// toggle the content again when it ends.
								webview.animate().scaleX(1.0f).setListener(null);
							}

							@Override
							public void onAnimationCancel(Animator animation)
							{
							}
						});
					}
					else
					{
						// On older devices the content is swapped at once, with no animation.
						if(fullShemaLoaded)
							loadKidsShema();
						else
							loadFullShema();
					}
					break;
				case R.id.btn_hamalach:
					mActivity.playMainMedia(R.raw.hamalach);
					break;
				case R.id.btn_share:

					String subject = mActivity.getString(R.string.share_subject);
					String message = mActivity.getString(R.string.share_message);
					// The share intent is built from the localized subject and message and the
					// bundled asset image.
					Intent share = Util.share(
							mActivity,
							"image/jpeg",
							subject,
							message,
							"file:///android_asset/bedtime_shema_email.png",
							"bedtime_shema");

					startActivity(share);
					break;
				case R.id.btn_shema:
					if(mActivity.isHeb())
					{
						if(mActivity.isGirl())
						{
							mActivity.playMainMedia(R.raw.shema_yocheved);
						}
						else
						{
							mActivity.playMainMedia(R.raw.shema_chaim);
						}
					}
					else
					{
						if(mActivity.isGirl())
						{
							mActivity.playMainMedia(R.raw.shema_bailee);
						}
						else
						{
							mActivity.playMainMedia(R.raw.shema_aaron);
						}
					}
					break;
				case R.id.btn_startover:
					// Start over returns to the home fragment through the three-argument
					// goToFragment.
					goToFragment(Fragment_1_Home.class.getName(), null, null);
					break;
				case R.id.btn_vahavta:
					if(mActivity.isHeb())
					{
						if(mActivity.isGirl())
						{
							mActivity.playMainMedia(R.raw.vahavta_yocheved);
						}
						else
						{
							mActivity.playMainMedia(R.raw.vahavta_chaim);
						}
					}
					else
					{
						if(mActivity.isGirl())
						{
							mActivity.playMainMedia(R.raw.vahavta_bailee);
						}
						else
						{
							mActivity.playMainMedia(R.raw.vahavta_aaron);
						}
					}
					break;
				default:
					break;
				}
		}

	}

}
