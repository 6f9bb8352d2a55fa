/*
 * Runs a lights-out screen where tapping the light switches the room to its dark image, hides both
 * drawers and completes the step. Tapping the light again, or clicking either drawer, undoes
 * completion: the pending button runnable is removed, any animation is cleared and the next button
 * is hidden. complete() shows the next button and posts completeRunnable to animate it 500 ms
 * later. Narration and a 10-second reminder work as on the brushing screen: the reminder is
 * cancelled on pause and replayed on resume if it was still pending and the light is still on.
 */
package com.zenrirex.bedtimeshema;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Fragment_4_Light extends AbstractShemaFragment {

	/**
	 * Unlike the brushing screen, this flag toggles both ways. It is volatile because the Timer
	 * thread reads it.
	 */
	private volatile boolean complete;
	
	private ImageView bg;
	private ImageView topdrawer, bottomdrawer;
	private View topdrawerclickable, bottomdrawerclickable, light;
	private TextView text1;
	
	private ImageView btnPrev, btnNext;
	/**
	 * Kept so the undo paths can remove it from the button's queue; each completion creates a new
	 * one.
	 */
	private Runnable completeRunnable;
	
	/**
	 * Drawable ids for the lit and dark room. For boys the lit background comes from the layout.
	 */
	private int onImage, offImage;
	
	private Timer timer;
	private TimerTask timerTask;
	private int mMedia, mTimerMedia;
	private boolean cancelledMedia;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_4_light, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState); 
		
		bg = (ImageView) mView.findViewById(R.id.bg);
		topdrawer = (ImageView) mView.findViewById(R.id.topdrawer);
		bottomdrawer = (ImageView) mView.findViewById(R.id.bottomdrawer);
		text1 = (TextView) mView.findViewById(R.id.text1);
		light = mView.findViewById(R.id.light);
		topdrawerclickable = mView.findViewById(R.id.topdrawerclickable);
		bottomdrawerclickable = mView.findViewById(R.id.bottomdrawerclickable);
		
		if(mActivity.isHeb()) {
			btnPrev = (ImageView) mView.findViewById(R.id.btnRight);
			btnNext = (ImageView) mView.findViewById(R.id.btnLeft);
		} else {
			btnPrev = (ImageView) mView.findViewById(R.id.btnLeft);
			btnNext = (ImageView) mView.findViewById(R.id.btnRight);
		}
		
		// Hidden until the light is turned off.
		btnNext.setVisibility(View.GONE);
		
		if(mActivity.isGirl()) {
			bg.setImageResource(R.drawable.bg_lights_on_girl);
			onImage = R.drawable.bg_lights_on_girl;
			offImage = R.drawable.bg_lights_off_girl;
		} else { 
			onImage = R.drawable.bg_lights_on_boy;
			offImage =  R.drawable.bg_lights_off_boy;
		}
		
		setUpAudio();
		setOnClickListeners();
	}
	
	private void setUpAudio() {
		if(mActivity.isHeb()) {
			if(mActivity.isGirl()) {
				mMedia = R.raw.shut_light_yocheved;
				mTimerMedia = R.raw.shut_light_yocheved_sup;
			} else {
				mMedia = R.raw.shut_light_chaim;
				mTimerMedia = R.raw.shut_light_chaim_sup;
			}
		} else {
			if(mActivity.isGirl()) {
				mMedia = R.raw.shut_light_bailee;
				mTimerMedia = R.raw.shut_light_shira;
			} else {
				mMedia = R.raw.shut_light_aaron;
				mTimerMedia = R.raw.shut_light_zacky;
			}
			
		}
		
		mActivity.playMainMedia(mMedia);
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if(!complete)
					mActivity.playMainMedia(mTimerMedia);
			}
		};
		timer.schedule(timerTask, 10000);
	}
	
	private void setOnClickListeners() {
		btnPrev.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Checks complete so that a tap after the light has been switched back on does
				// nothing.
				if (complete) {
					mActivity.playEffectMedia(R.raw.ding);
					goToFragment(Fragment_5_Eyes.class.getName(), null);
				}
			}
		});

		light.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN toggles, so one touch gesture toggles exactly once. Returning
				// true for every event consumes the rest of the gesture.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mActivity.playEffectMedia(R.raw.lampchain);

					if (!complete) {
						// turn the light off and hide drawers, complete!
						topdrawer.setVisibility(View.INVISIBLE);
						bottomdrawer.setVisibility(View.INVISIBLE);
						bg.setImageResource(offImage);
						
						complete();
					} else {
						// turn the light back on
						complete = false;
						btnNext.removeCallbacks(completeRunnable);
						
						btnNext.clearAnimation();
						btnNext.setVisibility(View.GONE);
						btnNext.invalidate();
						
						bg.setImageResource(onImage);
					}
					bg.invalidate();
				}
				return true;
			}
		});

		topdrawerclickable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.playEffectMedia(R.raw.drawer);
				// Hides the other drawer first, so at most one drawer is open. isShown also
				// requires every ancestor to be visible.
				bottomdrawer.setVisibility(View.INVISIBLE);
				if (topdrawer.isShown()) {
					topdrawer.setVisibility(View.INVISIBLE);
				} else {
					topdrawer.setVisibility(View.VISIBLE);
				}

				// When the lights are out, both drawers were hidden, so this click opens the
				// clicked drawer and turns the lights back on.
				if (complete) {
					complete = false;
					btnNext.removeCallbacks(completeRunnable);
					
					btnNext.clearAnimation();
					btnNext.setVisibility(View.GONE);
					btnNext.invalidate();
					
					bg.setImageResource(onImage);
				}
			}
		});

		bottomdrawerclickable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.playEffectMedia(R.raw.drawer);
				topdrawer.setVisibility(View.INVISIBLE);
				if (bottomdrawer.isShown()) {
					bottomdrawer.setVisibility(View.INVISIBLE);
				} else {
					bottomdrawer.setVisibility(View.VISIBLE);
				}

				if (complete) {
					complete = false;
					btnNext.removeCallbacks(completeRunnable);
					
					btnNext.clearAnimation();
					btnNext.setVisibility(View.GONE);
					btnNext.invalidate();
					
					bg.setImageResource(onImage);
				}
			}
		});
	}
    
    @Override
	public void onPause() {
		// cancel returns true only if the reminder was still pending, and only then, with the light
		// still on, does onResume play it.
		cancelledMedia = timerTask.cancel();
		timer.purge();
		super.onPause();
	}
    
    @Override
	public void onResume() {
		super.onResume();
		
		if(cancelledMedia && !complete)
			mActivity.playMainMedia(mTimerMedia);
	}

    @Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
    
    public void complete() {
		// The guard stops repeated calls from posting duplicate runnables.
		if(!complete){
			complete = true;
			btnNext.setVisibility(View.VISIBLE);
			
			completeRunnable = new Runnable() {
				@Override
				public void run() {
					// Checks complete again when the runnable runs; if the step was undone by
					// then, the button is hidden instead of animated.
					if (complete) {
						ScaleAnimation scaleDown = new ScaleAnimation(1f, 0.8f,
								1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						scaleDown.setStartOffset(0);
						scaleDown.setDuration(1000);
						// With fill-after disabled, the button returns to its normal size after
						// each animation, unlike the brushing screen.
						scaleDown.setFillAfter(false);
						scaleDown.setFillEnabled(false);
						ScaleAnimation scaleUp = new ScaleAnimation(0.8f, 1f,
								0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						scaleUp.setStartOffset(0);
						scaleUp.setDuration(2000);
						scaleUp.setFillAfter(false);
						scaleUp.setFillEnabled(false);
						doAnimateView(btnNext, scaleUp, scaleDown, null, this);
					} else {
						btnNext.setVisibility(View.GONE);
					}
				}
			};
			btnNext.postDelayed(completeRunnable, 500);
		}
	}

}
