/*
 * Hides each screen until its first real layout, then resizes the whole view tree to fit inside
 * the activity's root view. It also gives subclasses a helper that chains two animations on one
 * image. onActivityCreated registers a layout listener. The first pass with a non-zero width calls
 * scaleContents, which picks one ratio and hands it to the recursive scaleViewAndChildren. Only
 * then is the view shown again, and the shared scaled flag keeps this to once per
 * onActivityCreated.
 */
package com.zenrirex.bedtimeshema;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrirex.android.util.AbstractFragment;

public abstract class AbstractShemaFragment extends AbstractFragment {

	private boolean scaled;

	/**
	 * Searches only inside this fragment's own inflated view, so it works only once mView has been
	 * set.
	 */
	public View findViewById(int id) {
		return mView.findViewById(id);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mView.setVisibility(View.INVISIBLE);
		mView.invalidate();
		scaled = false;

		mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Waiting for a positive width keeps scaleContents from dividing by a zero width.
				// The listener removes itself once it has scaled; the scaled flag stays as a
				// second guard against scaling twice.
				if (mView.getWidth() > 0 && !scaled) {
					scaleContents(mView, mActivity.findViewById(R.id.root));
					scaled = true;
					mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					// Posting the show defers it past the layout that applies the new sizes, so
					// the unscaled frame is not what appears first.
					mView.post(new Runnable() {
						public void run() {
							mView.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		});
	}

	@Override
	public void onPause() {
		mActivity.stopMainMedia();
		super.onPause();
	}

	/**
	 * Plays anim1, then runs between and plays anim2, then runs after; with no anim2, after runs
	 * straight after anim1. It replaces any listener already set on the animations and always
	 * returns true.
	 */
	public boolean doAnimateView(final ImageView animView, final Animation anim1, final Animation anim2, final Runnable between, final Runnable after) {

		anim1.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation){}
			@Override
			public void onAnimationEnd(Animation animation) {
				if (anim2 != null) {
					if (between != null)
						between.run();
					animView.startAnimation(anim2);
				} else if (after != null) {
					after.run();
				}
			}
		});
		if (anim2 != null) {
			anim2.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation){}
				@Override
				public void onAnimationEnd(Animation animation) {
					if (after != null)
						after.run();
				}
			});
		}
		animView.startAnimation(anim1);

		return true;
	}

	public void scaleContents(View rootView, View container) {
		// Compute the scaling ratio
		float xScale = (float) container.getWidth() / rootView.getWidth();
		float yScale = (float) container.getHeight() / rootView.getHeight();
		// The smaller ratio keeps everything inside the container: a 1080x1920 container and an
		// 800x1280 view give 1.35 and 1.5, so 1.35 is used.
		float scale = Math.min(xScale, yScale);
		scaleViewAndChildren(rootView, scale);
	}

	@SuppressLint("NewApi")
	public static void scaleViewAndChildren(View root, float scale) {
		// Retrieve the view's layout information
		ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
		// Scale the view itself
		if (layoutParams.width != ViewGroup.LayoutParams.FILL_PARENT && layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
			// Only fixed sizes are scaled, because match-parent and wrap-content are negative
			// sentinels that must stay as they are. The compound assignment truncates, so 200 px
			// at 1.35 becomes 270 and 101 px becomes 136.
			layoutParams.width *= scale;
		}
		if (layoutParams.height != ViewGroup.LayoutParams.FILL_PARENT && layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
			layoutParams.height *= scale;
		}

		// If this view has margin, scale the margin values as well
		if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
			marginParams.leftMargin *= scale;
			marginParams.rightMargin *= scale;
			marginParams.topMargin *= scale;
			marginParams.bottomMargin *= scale;
		}

		root.setLayoutParams(layoutParams);
		// Set the padding of the view
		root.setPadding((int) (root.getPaddingLeft() * scale), (int) (root.getPaddingTop() * scale), (int) (root.getPaddingRight() * scale), (int) (root.getPaddingBottom() * scale));

		// If the root view is a TextView, scale the size of its text
		if (root instanceof TextView) {
			TextView textView = (TextView) root;
			// getTextSize reports pixels that already hold the font scale, so the size is set back
			// in pixels rather than scaled pixels.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
		} else 
			if (root instanceof WebView && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			WebView webView = (WebView) root;
			// Text zoom is a percentage, so a zoom of 100 at scale 1.5 becomes 150.
			webView.getSettings().setTextZoom((int) (webView.getSettings().getTextZoom() * scale));
		}

		// If the root view is a ViewGroup, scale all of its children recursively
		if (root instanceof ViewGroup) {
			ViewGroup groupView = (ViewGroup) root;
			for (int cnt = 0; cnt < groupView.getChildCount(); ++cnt) {
				// Children get the same ratio, depth first, so the whole subtree keeps its
				// proportions.
				scaleViewAndChildren(groupView.getChildAt(cnt), scale);
			}
		}
		root.invalidate();
	}
}
