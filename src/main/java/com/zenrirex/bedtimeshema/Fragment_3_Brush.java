/*
 * Runs a tooth-brushing screen in which dragging the toothbrush scrubs a dirty mouth picture
 * clean. Each drag event erases a soft circle at the brush's bristle end from a mutable copy of
 * the mouth bitmap, which is also the bitmap the mouth view shows. After each erase the whole
 * bitmap is rescanned to measure how much of it is transparent. A rise in that fraction plays a
 * brushing sound, and passing 96% calls complete(), which swaps the mouth for a spinning sparkle
 * and reveals the next button. Narration starts when the activity is created, and a reminder
 * follows 10 seconds later unless brushing is already complete.
 */
package com.zenrirex.bedtimeshema;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Region;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrirex.android.util.DragFrameLayout;

import java.util.Timer;
import java.util.TimerTask;

public class Fragment_3_Brush extends AbstractShemaFragment {

	/**
	 * Volatile because the reminder task reads it on the Timer's thread while the UI thread sets
	 * it.
	 */
	private volatile boolean complete;
	
	private ImageView bg;
	private TextView text1;
	
	private ImageView btnPrev, btnNext;
	private ImageView mouth, toothbrush, sparkle;
	private DragFrameLayout dragFrame;
	
	/**
	 * The erase paint, the mouth canvas and the mouth bitmap work as one unit: the canvas draws
	 * into the same bitmap the mouth view displays, so drawing and then invalidating shows the
	 * erasure.
	 */
	Paint erasePaint;
	private Canvas mouthCanvas;
	private Bitmap mouthBitmap;
	
	private Region region;
	
	private Timer timer;
	private TimerTask timerTask;
	private int mMedia, mTimerMedia;
	private boolean cancelledMedia;
	
	/**
	 * Holds the highest clean fraction seen so far and starts at 0. The brushing sound plays only
	 * when a scan beats it, so strokes over already-clean areas stay silent.
	 */
	private double percentCleanPrev;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_3_brush, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		bg = (ImageView) mView.findViewById(R.id.bg);
		mouth = (ImageView) mView.findViewById(R.id.mouth);
		toothbrush = (ImageView) mView.findViewById(R.id.toothbrush);
		text1 = (TextView) mView.findViewById(R.id.text1);
		
		// In Hebrew the layout reads right to left, so the previous and next buttons trade sides.
		if(mActivity.isHeb()) {
			btnPrev = (ImageView) mView.findViewById(R.id.btnRight);
			btnNext = (ImageView) mView.findViewById(R.id.btnLeft);
		} else {
			btnPrev = (ImageView) mView.findViewById(R.id.btnLeft);
			btnNext = (ImageView) mView.findViewById(R.id.btnRight);
		}
		dragFrame = (DragFrameLayout) mView.findViewById(R.id.dragFrame);
		sparkle = (ImageView) mView.findViewById(R.id.sparkle);
		
		btnNext.setVisibility(View.GONE);
		
		if(mActivity.isGirl()) {
			bg.setImageResource(R.drawable.bg_brush_teeth_girl);
			toothbrush.setImageResource(R.drawable.toothbrush_girl);
		}
		
		erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_OUT keeps the source only where the destination is empty. Because the source colour
        // is transparent, every pixel the circle covers becomes transparent, and the blur mask
        // feathers the edge.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        erasePaint.setColor(Color.TRANSPARENT);
        erasePaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
		
        mouthBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mouth_boy_dirty);
        // The copy gives a mutable ARGB_8888 bitmap with an alpha channel, which the Canvas needs
        // to draw into and the alpha scan needs to read.
        mouthBitmap = mouthBitmap.copy(Bitmap.Config.ARGB_8888, true);
        
        mouth.setImageBitmap(mouthBitmap);
        
		mouthCanvas = new Canvas(mouthBitmap);

		setUpAudio();
		setUpListeners();
	}
	
	private void setUpAudio() {
		if(mActivity.isHeb()) {
			if(mActivity.isGirl()) {
				mMedia = R.raw.brush_teeth_yocheved;
				mTimerMedia = R.raw.brush_teeth_yocheved_sup;
			} else {
				mMedia = R.raw.brush_teeth_chaim;
				mTimerMedia = R.raw.brush_teeth_chaim_sup;
			}
		} else {
			if(mActivity.isGirl()) {
				mMedia = R.raw.brush_teeth_bailee;
				mTimerMedia = R.raw.brush_teeth_shira;
			} else {
				mMedia = R.raw.brush_teeth_aaron;
				mTimerMedia = R.raw.brush_teeth_zacky;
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
		// The reminder runs once, 10000 ms after the narration starts. The task is created here,
		// so setUpAudio must run before onPause can cancel it.
		timer.schedule(timerTask, 10000);
		
	}
	
	private void setUpListeners() {
		btnPrev.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				mActivity.playEffectMedia(R.raw.ding);
				goToFragment(Fragment_4_Light.class.getName(), null);
			}
		});
		
		dragFrame.setOnDragListener(new DragFrameLayout.OnDragListener() {
			@Override
			public void onDragStart(View v) {
				
			}
			
			@Override
			public void onDrag(View v, float x, float y) {
				// The finger position is discarded and replaced with a point on the brush itself.
				// For example, a brush at screen (100, 400) sized 200x60 gives x=280, y=430 and
				// radius 10.
				if(!complete) {
					// erase around the bristle end of the toothbrush
					int[] brushLocation = new int[2];
					toothbrush.getLocationOnScreen(brushLocation);
					x = brushLocation[0] + (toothbrush.getWidth() * 0.90f);
					y = brushLocation[1] + (toothbrush.getHeight() / 2f);
					
					float radius = toothbrush.getHeight() / 6f;
					updateMouth(x, y, radius);
				}
			}
			
			@Override
			public void onDragEnd(View v) {
				
			}
		});
	}
	
	/**
	 * Converts a screen point into bitmap pixels through its fraction of the view's size. For
	 * example, with the mouth at (50, 300), a 400x200 view and an 800x400 bitmap, the point (250,
	 * 400) becomes (400, 200), and a screen radius of 10 becomes 20 pixels.
	 */
	private void updateMouth(float x, float y, float radius) {
		int[] mouthLoc = new int[2];
		mouth.getLocationOnScreen(mouthLoc);
		float screenLeft = mouthLoc[0];
		float screenTop = mouthLoc[1];
		float mouthWidth = mouth.getWidth();
		float mouthHeight = mouth.getHeight();
		float circleRelX = x - screenLeft;
		float circleRelY = y - screenTop;
		
		circleRelX = circleRelX / mouthWidth;
		circleRelY = circleRelY / mouthHeight;
		
		// map screen coordinates onto the bitmap
		float drawX = mouthCanvas.getWidth() * circleRelX;
		float drawY = mouthCanvas.getHeight() * circleRelY;
		
		float drawRelRadius = mouthCanvas.getHeight() * (radius / mouthHeight);
		
		mouthCanvas.drawCircle(drawX, drawY, drawRelRadius, erasePaint);
		mouth.invalidate();
		
		// Every drag event triggers a full rescan of the bitmap.
		processImage(mouthBitmap);
	}
	
	/**
	 * Counts pixels with alpha below 20 out of 255 as clean. For an 800x400 bitmap of 320000
	 * pixels, 307200 clean pixels give exactly 0.96, which is not enough, so at least 307201 are
	 * needed.
	 */
	private void processImage(Bitmap bitmap) {
		int width = mouthBitmap.getWidth();
		int height = mouthBitmap.getHeight();
		int[] pixels = new int[height * width];
		mouthBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		
		// fraction of pixels that have been erased
		int alpha;
		double clean = 0;
		for(int i = 0; i < pixels.length; i++) {
			alpha = Color.alpha(pixels[i]);
			if(alpha < 20){
				clean += 1;
			}
		}
		double percentClean = clean / pixels.length;

		if(percentClean > percentCleanPrev) {
			percentCleanPrev = percentClean;
			mActivity.playEffectMedia(R.raw.brushteeth, false);
		}
		if(percentClean > 0.96) {
			// Once complete is set, onDrag stops calling updateMouth, so this point is not reached
			// again.
			complete();
		}
	}
	
    @Override
	public void onPause() {
		// cancel returns true only if the reminder had not yet run, so onResume replays it just
		// when pausing suppressed it and brushing is not yet complete.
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
		// Cancelling the Timer ends its background thread, not just the pending task.
		timer.cancel();
		super.onDestroy();
	}
    
    public void complete() {
    	// The flag is set first so that both the reminder and further drags stop.
    	complete = true;
    	
		mouth.setVisibility(View.INVISIBLE);
		sparkle.setVisibility(View.VISIBLE);
		
		mActivity.playEffectMedia(R.raw.ding);
		
		Animation sparkleAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		sparkleAnimation.setStartOffset(0);
		sparkleAnimation.setDuration(1000);
		doAnimateView(sparkle, sparkleAnimation, null, null, null);
		
		// Waits 500 ms before revealing the next button. It then scales the button between full
		// size and 0.8 about its centre, with fill-after so the scale holds when each animation
		// ends.
		btnNext.postDelayed(new Runnable() {
			@Override
			public void run() {
				ScaleAnimation scaleDown = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleDown.setStartOffset(0);
				scaleDown.setDuration(1000);
				scaleDown.setFillAfter(true);
				scaleDown.setFillEnabled(true);
				ScaleAnimation scaleUp = new ScaleAnimation(0.8f, 1, 0.8f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleUp.setStartOffset(0);
				scaleUp.setDuration(2000);
				scaleUp.setFillAfter(true);
				scaleUp.setFillEnabled(true);
				btnNext.setVisibility(View.VISIBLE);
				doAnimateView(btnNext, scaleUp, scaleDown, null, this);
			}
		}, 500);
	}

}
