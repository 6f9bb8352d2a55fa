/*
 * Runs the flush screen. Narration plays on entry, and unless the lever is pulled within 10 s a
 * second prompt clip plays once from a Timer. The tissue box, picture frame and lever each animate
 * with a sound effect through doAnimateView. Pulling the lever sets complete, which suppresses the
 * prompt and, after half a second, reveals the forward button with an endless pulse. Pausing
 * cancels a pending prompt, and resuming plays it at once if it had not fired and the lever is
 * still unpulled. Back and forward arrows swap sides in Hebrew mode.
 */
package com.zenrirex.bedtimeshema;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class Fragment_2_Flush extends AbstractShemaFragment {

  private ImageView picture_frame;
  private ImageView tissue_box;
  private ImageView flush_lever;
  private ImageView water;

  private ImageView btnPrev;
  private ImageView btnNext;
  private Timer timer;
  private TimerTask timerTask;
  private int mMedia;
  private int mTimerMedia;
  /**
   * Set by complete() and read on the Timer thread to skip the prompt.
   */
  private volatile boolean complete;
  /**
   * True only if onPause stopped the prompt before it ran.
   */
  private boolean cancelledMedia;
  /**
   * Tracks which of the three tissue images is showing, cycling 1, 2, 3 and back to 1.
   */
  private int currentTissueBox;

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_2_flush, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    currentTissueBox = 1;
    flush_lever = (ImageView) mView.findViewById(R.id.flush_lever);
    water = (ImageView) mView.findViewById(R.id.water);
    tissue_box = (ImageView) mView.findViewById(R.id.tissue_box);
    picture_frame = (ImageView) mView.findViewById(R.id.picture_frame);

    // In Hebrew mode the right-hand arrow goes back and the left-hand arrow goes forward.
    if (mActivity.isHeb()) {
      btnPrev = (ImageView) mView.findViewById(R.id.btnRight);
      btnNext = (ImageView) mView.findViewById(R.id.btnLeft);
    } else {
      btnPrev = (ImageView) mView.findViewById(R.id.btnLeft);
      btnNext = (ImageView) mView.findViewById(R.id.btnRight);
    }
    // Forward stays hidden until complete() shows it, so the lever must be pulled before moving
    // on.
    btnNext.setVisibility(View.GONE);

    setUpAudio();
    setOnClickListeners();
  }

  private void setUpAudio() {
    if (mActivity.isHeb())  {
      if (mActivity.isGirl()) {
        mMedia = R.raw.flush_toilet_yocheved;
        mTimerMedia = R.raw.flush_toilet_yocheved_sup;
      } else {
        mMedia = R.raw.flush_toilet_chaim;
        mTimerMedia = R.raw.flush_toilet_chaim_sup;
      }
    } else {
      if (mActivity.isGirl()) {
        mMedia = R.raw.flush_toilet_bailee;
        mTimerMedia = R.raw.flush_toilet_shira;
      } else {
        mMedia = R.raw.flush_toilet_aaron;
        mTimerMedia = R.raw.flush_toilet_zacky;
      }
    }
    mActivity.playMainMedia(mMedia);
    // The task fires once, 10000 ms after entry, on the Timer's own thread rather than the UI
    // thread.
    timer = new Timer();
    timerTask = new TimerTask() {
      public void run() {
        if (!complete) {
          mActivity.playMainMedia(mTimerMedia);
        }
      }
    };
    timer.schedule(timerTask, 10000);
  }


  private void setOnClickListeners() {
    btnPrev.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        goBack();
      }
    });

    btnNext.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        mActivity.playEffectMedia(R.raw.ding);
        goToFragment(Fragment_3_Brush.class.getName(), null);
      }
    });

    tissue_box.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // sound
        mActivity.playEffectMedia(R.raw.tissue);

        // animation
        final Animation tilt1 = new RotateAnimation(0, -20, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        tilt1.setStartOffset(0);
        tilt1.setDuration(400);
        tilt1.setFillAfter(true);
        tilt1.setFillEnabled(true);

        final Animation tilt2 = new RotateAnimation(-20, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        tilt2.setStartOffset(0);
        tilt2.setDuration(250);
        tilt2.setFillAfter(true);
        tilt2.setFillEnabled(true);

        final Runnable tissueSwap = new Runnable() {
          @Override
          public void run() {
            // Runs after the tilt back ends, so the picture changes while the box sits upright.
            switch (currentTissueBox) {
              case 1:
                tissue_box.setImageResource(R.drawable.tissue_box2);
                currentTissueBox = 2;
                break;
              case 2:
                tissue_box.setImageResource(R.drawable.tissue_box3);
                currentTissueBox = 3;
                break;
              case 3:
                tissue_box.setImageResource(R.drawable.tissue_box);
                currentTissueBox = 1;
                break;
            }
          }
        };
        doAnimateView(tissue_box, tilt1, tilt2, null, tissueSwap);
      }
    });

    picture_frame.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        mActivity.playEffectMedia(R.raw.rotatepicture);

        // One full turn about the centre over 1 s, with no second animation or follow-up step.
        final Animation tilt1 = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        tilt1.setStartOffset(0);
        tilt1.setDuration(1000);

        doAnimateView(picture_frame, tilt1, null, null, null);
      }
    });

    flush_lever.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        // Only the press starts the flush. Returning true for every event keeps the rest of the
        // gesture with this listener, so moves and releases do nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          mActivity.playEffectMedia(R.raw.flush);

          // lever
          final Animation rotateLever1 = new RotateAnimation(0, -60, Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f);
          rotateLever1.setStartOffset(0);
          rotateLever1.setDuration(750);
          rotateLever1.setFillAfter(true);
          rotateLever1.setFillEnabled(true);

          // rotateLever1 tips the lever to -60 degrees in 750 ms and this brings it back in 500
          // ms, both pivoting at 70% of the lever's width and half its height.
          final Animation rotateLever2 = new RotateAnimation(-60, 0, Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f);
          rotateLever2.setStartOffset(0);
          rotateLever2.setDuration(500);
          rotateLever2.setFillAfter(true);
          rotateLever2.setFillEnabled(true);

          doAnimateView(flush_lever, rotateLever1, rotateLever2, null, null);

          // bubble
          final Animation rotateWater1 = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
          rotateWater1.setStartOffset(0);
          rotateWater1.setDuration(1000);
          rotateWater1.setFillAfter(true);
          rotateWater1.setFillEnabled(true);

          final Animation scaleWater1 = new ScaleAnimation(1, 0.1f, 1, 0.1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
          scaleWater1.setStartOffset(0);
          scaleWater1.setDuration(1000);
          scaleWater1.setFillAfter(true);
          scaleWater1.setFillEnabled(true);

          final Animation scaleWater2 = new ScaleAnimation(0.1f, 1, 0.1f, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
          scaleWater2.setStartOffset(0);
          scaleWater2.setDuration(2000);
          scaleWater2.setFillAfter(true);
          scaleWater2.setFillEnabled(true);

          // The first half spins the water once while shrinking it to a tenth about its centre,
          // both over 1000 ms. Passing false lets each child keep its own interpolator.
          final AnimationSet rotateFilling = new AnimationSet(false);
          rotateFilling.addAnimation(rotateWater1);
          rotateFilling.addAnimation(scaleWater1);

          AnimationSet rotateFilled = new AnimationSet(false);
          rotateFilled.setDuration(2000);
          rotateFilled.addAnimation(scaleWater2);

          // Passed as doAnimateView's between step, so the still water image replaces the swirl
          // just as the shrink ends and before the 2000 ms regrowth.
          final Runnable waterFilled = new Runnable() {
            @Override
            public void run() {
              mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  if (water != null) {
                    water.setImageResource(R.drawable.water);
                  }
                }
              });
            }
          };

          // The swirl image is set only while the water view is on screen.
          if (water.isShown()) {
            water.setImageResource(R.drawable.swirl);
          }
          doAnimateView(water, rotateFilling, rotateFilled, waterFilled, null);
          // Marks the task done at the moment of the press, while the animations are still
          // running.
          complete();
        }
        return true;
      }
    });
  }

  public void onPause() {
    // cancel returns true only if the prompt had not run yet, and purge then drops the cancelled
    // task from the timer's queue.
    cancelledMedia = timerTask.cancel();
    timer.purge();
    super.onPause();
  }

  public void onResume() {
    super.onResume();
    // A prompt that onPause stopped is played straight away on return rather than after another 10
    // s, unless the lever was pulled in the meantime.
    if (cancelledMedia && !complete) {
      mActivity.playMainMedia(mTimerMedia);
    }
  }

  public void onDestroy() {
    timer.cancel();
    super.onDestroy();
  }

  /**
   * Setting complete first keeps a prompt still pending on the Timer from playing.
   */
  public void complete() {
    complete = true;
    btnNext.postDelayed(new Runnable() {
      @Override
      public void run() {
        final Animation zoomOut = new ScaleAnimation(1, .8f, 1, .8f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        zoomOut.setStartOffset(0);
        zoomOut.setDuration(1000);
        zoomOut.setFillAfter(true);
        zoomOut.setFillEnabled(true);

        final Animation zoomIn = new ScaleAnimation(.8f, 1, .8f, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        zoomIn.setStartOffset(0);
        zoomIn.setDuration(2000);
        zoomIn.setFillAfter(true);
        zoomIn.setFillEnabled(true);

        btnNext.setVisibility(View.VISIBLE);
        // zoomIn grows the button from 0.8 to full size and zoomOut shrinks it back to 0.8.
        // Passing this runnable as the after step starts the pair again, so the button pulses
        // every 3 s.
        doAnimateView(btnNext, zoomIn, zoomOut, null, this);
      }
    }, 500);
  }
}
