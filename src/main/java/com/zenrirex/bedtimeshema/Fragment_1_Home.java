/*
 * Runs the opening screen. It picks a narration clip from the activity's language and boy/girl
 * settings, slides the dedication banner in after a second, and drifts three clouds back and
 * forth. Choosing boy or girl stores that choice on the activity, shakes the matching picture and
 * plays a ding, then opens the flush screen. Skip jumps to the shema screen and the banner opens
 * the dedication screen. The Hebrew checkbox writes straight through to the activity.
 */
package com.zenrirex.bedtimeshema;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Fragment_1_Home extends AbstractShemaFragment {

	private int mMedia;
	private ImageView bg;
	private ImageView cloud1;
	private ImageView cloud2;
	private ImageView cloud3;
	private ImageView home_btns;
	private ImageView home_boy;
	private ImageView home_girl;

	private TextView titleText;
	private TextView subTitleText;
	private View boy_button;
	private View girl_button;

	private TextView dedicationText;
	private View skip_button;
	private FrameLayout dedicationTextLayout;
	private CheckBox checkbox_heb;
	private LinearLayout checkbox_heb_layout;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_1_home, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		bg = (ImageView) findViewById(R.id.bg);
		titleText = (TextView) findViewById(R.id.titleText);
		cloud1 = (ImageView) findViewById(R.id.cloud1);
		cloud2 = (ImageView) findViewById(R.id.cloud2);
		cloud3 = (ImageView) findViewById(R.id.cloud3);
		subTitleText = (TextView) findViewById(R.id.subTitleText);

		checkbox_heb = (CheckBox) findViewById(R.id.checkbox_heb);

		home_btns = (ImageView) findViewById(R.id.home_btns);
		home_boy = (ImageView) findViewById(R.id.home_boy);
		home_girl = (ImageView) findViewById(R.id.home_girl);
		boy_button = findViewById(R.id.boy_button);
		girl_button = findViewById(R.id.girl_button);
		skip_button= findViewById(R.id.skip_button);
		dedicationTextLayout = (FrameLayout) findViewById(R.id.dedicationTextLayout);
		dedicationText= (TextView) findViewById(R.id.dedicationText);
		checkbox_heb_layout = (LinearLayout) findViewById(R.id.checkbox_heb_layout);

		MyOnClickListener myOnClickListener = new MyOnClickListener();
		home_boy.setOnClickListener(myOnClickListener);
		home_girl.setOnClickListener(myOnClickListener);
		boy_button.setOnClickListener(myOnClickListener);
		girl_button.setOnClickListener(myOnClickListener);
		skip_button.setOnClickListener(myOnClickListener);
		dedicationTextLayout.setOnClickListener(myOnClickListener);
		checkbox_heb_layout.setOnClickListener(myOnClickListener);


		Typeface fancyFont = Typeface.createFromAsset(mActivity.getAssets(), "SnellRoundhand.otf");
		titleText.setTypeface(fancyFont);
		dedicationText.setTypeface(fancyFont);

		// Four clips cover the language and gender combinations. mMedia is chosen once here, so
		// changing the checkbox later does not change the clip this screen plays.
		if (mActivity.isHeb())  {
			if (mActivity.isGirl()) {
				mMedia = R.raw.time_to_go_to_bed_yocheved_sup;
			} else {
				mMedia = R.raw.time_to_go_to_bed_chaim_sup;
			}
		} else {
			if (mActivity.isGirl()) {
				mMedia = R.raw.time_to_go_to_bed_shira;
			} else {
				mMedia = R.raw.time_to_go_to_bed_zacky;
			}
		}
		// The banner is hidden first so the delayed slide-in starts from nothing; the runnable is
		// posted on dedicationText but acts on its enclosing layout.
		dedicationTextLayout.setVisibility(View.GONE);
		dedicationText.postDelayed(new Runnable() {
			@Override
			public void run() {
				dedicationTextLayout.setVisibility(View.VISIBLE);
				Animation slide = AnimationUtils.loadAnimation(mActivity, R.anim.slideinbottom);
				dedicationTextLayout.startAnimation(slide);
			}
		}, 1000);

		// cloud 1
		final Animation cloud1Anim1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, -.7f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		// The first animation moves the cloud from its own spot to 70% of the parent's width to
		// the left, and this one starts there and returns. Fill-after holds each end position, so
		// no jump shows between the halves. Each half takes 20 s, giving a 40 s round trip.
		final Animation cloud1Anim2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -.7f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		cloud1Anim1.setFillAfter(true);
		cloud1Anim2.setFillAfter(true);
		cloud1Anim1.setDuration(20000);
		cloud1Anim2.setDuration(20000);

		// cloud 2
		final Animation cloud2Anim1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, -.7f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		// Same path as cloud 1 but 17 s per half, so the clouds drift out of step.
		final Animation cloud2Anim2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -.7f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		cloud2Anim1.setFillAfter(true);
		cloud2Anim2.setFillAfter(true);
		cloud2Anim1.setDuration(17000);
		cloud2Anim2.setDuration(17000);

		// cloud 3
		final Animation cloud3Anim1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, .7f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		// Cloud 3 goes right by 70% of the parent width instead, 15 s per half.
		final Animation cloud3Anim2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, .7f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		cloud3Anim1.setFillAfter(true);
		cloud3Anim2.setFillAfter(true);
		cloud3Anim1.setDuration(15000);
		cloud3Anim2.setDuration(15000);

		// Each runnable passes itself as the after step, so when the return leg ends it calls
		// doAnimateView again and the cloud keeps looping. Posting puts the first start on the UI
		// queue.
		cloud1.post(new Runnable() {
			@Override
			public void run() {
				doAnimateView(cloud1, cloud1Anim1, cloud1Anim2, null, this);
			}
		});
		cloud2.post(new Runnable() {
			@Override
			public void run() {
				doAnimateView(cloud2, cloud2Anim1, cloud2Anim2, null, this);
			}
		});
		cloud3.post(new Runnable() {
			@Override
			public void run() {
				doAnimateView(cloud3, cloud3Anim1, cloud3Anim2, null, this);
			}
		});

		mActivity.playMainMedia(mMedia);

		// The box is set before the listener is attached, so restoring the stored state does not
		// call setUsingHeb.
		checkbox_heb.setChecked(mActivity.isHeb());
		checkbox_heb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mActivity.setUsingHeb(isChecked);
			}
		});
	}

	/**
	 * One listener serves every tappable view and branches on its id.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			// Tapping the row around the box toggles it, which fires the change listener and so
			// updates the activity's language. This check is separate from the chain below, so the
			// row falls through with no further effect.
			if (id == R.id.checkbox_heb_layout) {
				checkbox_heb.toggle();
			}
			if (id == R.id.boy_button || id == R.id.girl_button ||
					id == R.id.home_boy || id == R.id.home_girl) {
				ImageView animView;
				// The label buttons and the pictures both pick a gender. The view that shakes is
				// always home_boy or home_girl, never the button.
				if (id == R.id.boy_button || id == R.id.home_boy) {
					animView = home_boy;
					mActivity.setUsingGirl(false);
				} else {
					animView = home_girl;
					mActivity.setUsingGirl(true);
				}

				// The pivot is the picture's centre. The picture turns from 0 to -20 degrees, then
				// swings from -20 to 20, 500 ms each.
				final Animation shakeAnim1 = new RotateAnimation(0, -20, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				shakeAnim1.setStartOffset(0);
				shakeAnim1.setDuration(500);
				shakeAnim1.setFillAfter(true);
				shakeAnim1.setFillEnabled(true);

				final Animation shakeAnim2 = new RotateAnimation(-20, 20, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				shakeAnim2.setStartOffset(0);
				shakeAnim2.setDuration(500);
				shakeAnim2.setFillAfter(true);
				shakeAnim2.setFillEnabled(true);

				final Runnable afterAnim = new Runnable() {
					public void run() {
						// Navigation waits for the second swing to end, so the shake finishes
						// before the screen changes.
						goToFragment(Fragment_2_Flush.class.getName(), null);
					}
				};
				// doAnimateView always returns true, so the ding plays on every tap, as the shake
				// begins.
				if (doAnimateView(animView, shakeAnim1, shakeAnim2, null, afterAnim)) {
					mActivity.playEffectMedia(R.raw.ding);
				}
			} else if (v.getId() == R.id.skip_button) {
				goToFragment(Fragment_6_Shema.class.getName(), null);
			} else if (v.getId() == R.id.dedicationTextLayout) {
				goToFragment(Fragment_Dedication.class.getName(), null);
			}
		}
	}
}
