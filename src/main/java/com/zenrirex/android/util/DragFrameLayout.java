/*
 * Lets each direct child be dragged by touch, moving it through its FrameLayout margins. init
 * derives a pixel margin from the display, builds one touch listener shared by all children, and
 * posts attaching it so children inflated by then receive it. The listener records the start
 * position on down, then on each move sets clamped margins and reports start, drag and end to the
 * optional OnDragListener. setLockHorizontal freezes the horizontal position.
 */
package com.zenrirex.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class DragFrameLayout extends FrameLayout {
	protected static float STAY_ON_SCREEN_MARGIN_PERCENT = 0.2f;	// Percent that must stay on screen
	private int stayOnScreenPixels;
	private boolean moving;
	private boolean mLockHorizontal;

	private OnDragListener mOnDragListener;

	public DragFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public DragFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public DragFrameLayout(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		int smallerDimension = width < height ? width : height;
		// A 1080 x 1920 display gives a smaller side of 1080 and a margin of 216 pixels.
		stayOnScreenPixels = (int) (smallerDimension * STAY_ON_SCREEN_MARGIN_PERCENT);
		
		final OnTouchListener dragTouchListener = new OnTouchListener() {
			float startX, startY;
			int startLeft, startTop;
			public boolean onTouch(View view, MotionEvent event) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// moving is shared by all children, so onDragStart fires on the first move
					// after a down or an end.
					if (!moving) {
						if (mOnDragListener != null) {
							mOnDragListener.onDragStart(view);
						}
						moving = true;
					}
					
					// Raw coordinates are screen based, so they don't shift as the view itself
					// moves during the drag.
					int top = startTop + (int) (event.getRawY() - startY);
					int left;
					if (!mLockHorizontal) {
						left = startLeft + (int) (event.getRawX() - startX);
 					}
					else {
						// If we're locked then we keep the left of the icon
						left = startLeft;
					}
					
					// View is allowed to go to all sides off screen (as long as STAY_ON_SCREEN_MARGIN_PERCENT of view is on screen) so the icon doesn't get permanently lost
					if (left < -view.getWidth() + stayOnScreenPixels) {
						// A 300 pixel wide view with a 216 pixel margin can't go left of -84,
						// keeping 216 pixels visible.
						left = -view.getWidth() + stayOnScreenPixels;
					}
					if (left > getWidth() - stayOnScreenPixels) {
						left = getWidth() - stayOnScreenPixels;
					}
					if (top > getHeight() - stayOnScreenPixels) {
						top = getHeight() - stayOnScreenPixels;
					}
					if (top < -view.getHeight() + stayOnScreenPixels) {
						top = -view.getHeight() + stayOnScreenPixels;
					}
					
					lp.topMargin = top;
					lp.leftMargin = left;
					view.setLayoutParams(lp);
					if (mOnDragListener != null) {
						mOnDragListener.onDrag(view, event.getRawX(), event.getRawY());
					}
				}
				else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The start comes from the view's current layout position, so a drag continues
					// from wherever the last one left it.
					startLeft = view.getLeft();
					startTop = view.getTop();
					startX = event.getRawX();
					startY = event.getRawY();
				}
				else {
					// Any other action, such as up or cancel, ends the drag and calls onDragEnd,
					// even after a tap with no move.
					moving = false;
					if (mOnDragListener != null) {
						mOnDragListener.onDragEnd(view);
					}
				}
				
				invalidate();
				view.invalidate();
				// Returning true consumes the down event, which the child needs in order to
				// receive the later moves.
				return true;
			}
		};
		
		// Only children present when this runnable runs get the listener; later additions are not
		// draggable.
		post(new Runnable() {
			@Override
			public void run() {
				for (int i=0; i < getChildCount(); i++) {
					getChildAt(i).setOnTouchListener(dragTouchListener);
				}
			}
		});		
	}
	
	public interface OnDragListener {
		public void onDragStart(View v);
		public void onDrag(View v, float touchPointX, float touchPointY);
		public void onDragEnd(View v);
	}
	
	public void setOnDragListener(OnDragListener listener) {
		mOnDragListener = listener;
	}
	
	public void setLockHorizontal(boolean lock) {
		mLockHorizontal = lock;
	}
}
