/*
 * Dims a button's background while it is pressed or selected by putting a lighting filter on the
 * background drawable, and removes the filter once neither state holds. The showingPressed flag
 * makes each switch happen once per press, not on every drawable state change.
 */
package com.zenrirex.android.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Extends from button and will automatically darken button when pressed.
 */
public class AutoButton extends Button {
	private boolean showingPressed;
	private LightingColorFilter mFilter;
	
	public AutoButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AutoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoButton(Context context) {
		super(context);
		init();
	}
	
	/**
	 * The filter multiplies each colour channel by 175/255, so a white channel of 255 becomes 175;
	 * the 125 alpha of the multiply colour is ignored, since this filter leaves alpha untouched.
	 */
	public void init() {
		// Default is to make it dimmer
		mFilter = new LightingColorFilter(Color.argb(125, 175, 175, 175), 0);
		setClickable(true);
	}
	
	/**
	 * A new filter takes effect at the next press; a filter already showing stays until release.
	 */
	public void setColorFilter(LightingColorFilter filter) {
		mFilter = filter;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void drawableStateChanged() {
		if(!showingPressed && isClickable() && (isPressed() || isSelected())) {
		    // mutate() gives this view its own drawable state, so the tint does not spread to
		    // other views sharing the same background resource.
		    Drawable bg = this.getBackground().mutate();
		    bg.setColorFilter(mFilter);
		    setBackgroundDrawable(bg);
		    showingPressed=true;
		} else if (showingPressed && !isPressed() && !isSelected()) {
		    Drawable bg = this.getBackground().mutate();
		    bg.setColorFilter(null);
		    setBackgroundDrawable(bg);
		    showingPressed=false;
		}
		super.drawableStateChanged();
	}
}
