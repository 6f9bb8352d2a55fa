/*
 * Runs the "cover your eyes" step: the child drags a hand picture, and once the hand's vertical
 * centre lies over the eyes view, the background switches to the closed-eyes image, an effect
 * sound plays and a pulsing next button appears. Dragging the hand away again reverts all of this.
 * onActivityCreated binds the views and picks images by language and gender, then setUpAudio plays
 * the prompt and schedules a single reminder for 10 seconds later, and setUpListeners wires the
 * buttons and the drag callback. The `complete` flag is shared by the drag check, the next button,
 * the timer thread and the pulse runnable. onPause cancels a reminder that has not yet played, and
 * onResume plays it instead.
 */
package com.zenrirex.bedtimeshema;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrirex.android.util.DragFrameLayout;

import java.util.Timer;
import java.util.TimerTask;

public class Fragment_5_Eyes extends AbstractShemaFragment
{
	private ImageView bg;
	private ImageView btnNext;
	private ImageView btnPrev;
	/**
	 * Set from TimerTask.cancel in onPause, so it is true only when that pause stopped the
	 * reminder before it ran; a later pause gets false because the task is already cancelled, so
	 * the reminder is replayed at most once.
	 */
	private boolean cancelledMedia;
	/**
	 * Volatile because the reminder task reads it on the Timer's background thread while the UI
	 * thread writes it.
	 */
	private volatile boolean complete;
	private DragFrameLayout dragFrame;
	private ImageView hand;
	private TextView text1;
	private int mMedia;
	private int mEffectMedia;
	private int mTimerMedia;
	private Runnable completeRunnable;
	private Timer timer;
	private TimerTask timerTask;
	private View eyes;

	private int openImage;
	private int closeImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_5_eyes, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		bg = (ImageView) mView.findViewById(R.id.bg);
		dragFrame = (DragFrameLayout) mView.findViewById(R.id.dragFrame);
		hand = (ImageView) mView.findViewById(R.id.hand);
		text1 = (TextView) mView.findViewById(R.id.text1);

		// Right-to-left layout for Hebrew, so the previous and next roles swap between the left
		// and right buttons.
		if(mActivity.isHeb())
		{
			btnPrev = (ImageView) mView.findViewById(R.id.btnRight);
			btnNext = (ImageView) mView.findViewById(R.id.btnLeft);
		}
		else
		{
			btnPrev = (ImageView) mView.findViewById(R.id.btnLeft);
			btnNext = (ImageView) mView.findViewById(R.id.btnRight);
		}
		eyes = mView.findViewById(R.id.eyes);

		btnNext.setVisibility(View.GONE);

		// Only the girl branch sets the background here; the boy branch keeps the image the view
		// was inflated with until a drag swaps it.
		if(mActivity.isGirl())
		{
			openImage = R.drawable.bg_open_eyes_girl;
			closeImage = R.drawable.bg_close_eyes_girl;
			bg.setImageResource(openImage);
		}
		else
		{
			openImage = R.drawable.bg_open_eyes_boy;
			closeImage = R.drawable.bg_close_eyes_boy;
		}

		setUpAudio();
		setUpListeners();
	}

	private void setUpAudio()
	{
		if(mActivity.isHeb())
		{
			if(mActivity.isGirl())
			{
				mMedia = R.raw.cover_eyes_yocheved;
				mTimerMedia = R.raw.cover_eyes_yocheved_sup;
				mEffectMedia = R.raw.shema_yocheved_sup;
			}
			else
			{
				mMedia = R.raw.cover_eyes_chaim;
				mTimerMedia = R.raw.cover_eyes_chaim_sup;
				mEffectMedia = R.raw.shema_chaim_sup;
			}
		}
		else
		{
			if(mActivity.isGirl())
			{
				mMedia = R.raw.cover_eyes_bailee;
				mTimerMedia = R.raw.cover_eyes_shira;
				mEffectMedia = R.raw.shema_shira;
			}
			else
			{
				mMedia = R.raw.cover_eyes_aaron;
				mTimerMedia = R.raw.cover_eyes_zacky;
				mEffectMedia = R.raw.shema_zacky;
			}
		}

		mActivity.playMainMedia(mMedia);
		
		// Prompt again after 10 seconds if the eyes are still uncovered
		timer = new Timer();
		timerTask = new TimerTask()
		{
			
			@Override
			public void run()
			{
				if(!complete)
					mActivity.playMainMedia(mTimerMedia);
				
			}
		};
		
		timer.schedule(timerTask, 10000);
	}

	private void setUpListeners()
	{
		btnPrev.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				goBack();
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(complete)
				{
					mActivity.playEffectMedia(R.raw.ding);
					goToFragment(Fragment_6_Shema.class.getName(), null);
				}
			}
		});

		dragFrame.setLockHorizontal(true);
		dragFrame.setOnDragListener(new DragFrameLayout.OnDragListener()
		{

			@Override
			public void onDragStart(View v)
			{
			}

			@Override
			public void onDragEnd(View v)
			{
			}

			@Override
			public void onDrag(View v, float touchPointX, float touchPointY)
			{
				// The check is posted to the hand's queue so the screen positions are read on the
				// UI thread after the current drag event has been handled.
				hand.post(new Runnable()
				{

					@Override
					public void run()
					{
						float handY;
						float eyesMinY;
						float eyesMaxY;

						int[] handLocation = new int[2];
						hand.getLocationOnScreen(handLocation);
						// The hand's vertical centre on screen, for example top 400 and height 100
						// give 450; with eyes at top 420 and height 60 the range is 420 to 480, so
						// 450 counts as covered while a hand top of 440 (centre 490) does not.
						handY = handLocation[1] + hand.getHeight() / 2.0f;

						int[] eyesLocation = new int[2];
						eyes.getLocationOnScreen(eyesLocation);
						eyesMinY = eyesLocation[1];
						eyesMaxY = eyesLocation[1] + eyes.getHeight();

						// Strict comparisons, so a centre exactly on the top or bottom edge of the
						// eyes counts as uncovered.
						if(eyesMinY < handY && eyesMaxY > handY)
						{
							// Guarded so that repeated drag events inside the eyes play the effect
							// and swap the image only once.
							if(!complete)
							{
								mActivity.playEffectMedia(mEffectMedia);

								btnNext.setVisibility(View.VISIBLE);
								complete();

								bg.setImageResource(closeImage);
								bg.invalidate();
							}
						}
						else
						{
							// Undo only if the eyes were covered: removeCallbacks drops a pulse
							// runnable that is still waiting, and clearAnimation stops one that is
							// already running, before the button is hidden.
							if(complete)
							{
								complete = false;
								btnNext.removeCallbacks(completeRunnable);
								btnNext.clearAnimation();
								btnNext.setVisibility(View.GONE);
								btnNext.invalidate();

								bg.setImageResource(openImage);
								bg.invalidate();
							}
						}
					}
				});
			}
		});
	}

	@Override
	public void onPause()
	{
		// Stops the 10-second reminder if it has not fired yet and records whether it did.
		cancelledMedia = timerTask.cancel();

		// Removes the cancelled task from the timer's queue.
		timer.purge();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if(cancelledMedia && !complete)
			mActivity.playMainMedia(mTimerMedia);
	}

	@Override
	public void onDestroy()
	{
		// Ends the timer thread for good; no task can be scheduled on this Timer afterwards.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Does nothing if already complete; otherwise sets the flag, shows the next button and starts
	 * the pulse after a 500 ms delay.
	 */
	public void complete()
	{
		if(!complete)
		{
			complete = true;
			btnNext.setVisibility(View.VISIBLE);

			completeRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					// The flag is checked again when the runnable runs, because a drag away from
					// the eyes may have cleared it during the delay.
					if(complete)
					{
						// Shrinks from full size to 80% about the view's centre over 1000 ms, and
						// scaleUp grows it back over 2000 ms; neither keeps its end state.
						ScaleAnimation scaleDown = new ScaleAnimation(1.0f, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
						scaleDown.setStartOffset(0);
						scaleDown.setDuration(1000);
						scaleDown.setFillAfter(false);
						scaleDown.setFillEnabled(false);

						ScaleAnimation scaleUp = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
						scaleUp.setStartOffset(0);
						scaleUp.setDuration(2000);
						scaleUp.setFillAfter(false);
						scaleUp.setFillEnabled(false);

						// The runnable passes itself as the last argument to doAnimateView.
						doAnimateView(btnNext, scaleUp, scaleDown, null, this);
					}
					else
						btnNext.setVisibility(View.GONE);
				}
			};
			btnNext.postDelayed(completeRunnable, 500);
		}
	}
}
