/*
 * Animates touch feedback on a host view. A touch down starts an expand animation that raises an
 * overlay tint and, in expanding mode, grows a circle from the touch point; release or cancel
 * starts a fade-out that lowers both alphas to zero. If the finger lifts while the expand
 * animation is still running, the listener defers the fade-out to its end. The host view has to
 * call draw while drawing and pass touch events to onTouch; each animation step invalidates the
 * view.
 */
package com.gartetec.tuner.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class TouchRippleEffect {

    interface ProgressCallback {
        void onProgress(float elapsedTime);
    }

	private boolean expanding = false;
	
	private float touchX;
	private float touchY;
	private float radius;
	private int maxRadius;

	private int duration = 200;
	private int maxAlpha = 255;
	private int circleAlpha = 255;
	private int overlayAlpha = 0;

    private final View view;

	private Paint circlePaint = new Paint();
	private Paint overlayPaint = new Paint();
	
	private boolean released = false;
	private boolean animating = false;
	
	/**
	 * Leaves the transformation untouched and only forwards the interpolated time, so the view's
	 * animation clock drives the ripple.
	 */
	class RippleAnimation extends Animation {

		private ProgressCallback callback;
		
		RippleAnimation(ProgressCallback cb) {
			callback = cb;
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			callback.onProgress(interpolatedTime);
		}
	}

	/**
	 * released is set on up or cancel; if that happens during the expand animation, the fade-out
	 * starts here at its end instead.
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			animating = false;
			if (released)
				startFadeOut();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			animating = true;
		}
	};

	public TouchRippleEffect(View view) {
		this.view = view;
	}

    private void startFadeOut() {
        Animation fadeOut = new RippleAnimation(this::applyFadeOut);
        fadeOut.setDuration(duration);
        view.startAnimation(fadeOut);
    }

	/**
	 * Falls linearly from maxAlpha to 0; with maxAlpha 255, half time gives 127.
	 */
	private void applyFadeOut(float elapsedTime) {
		circleAlpha = (int) (maxAlpha - maxAlpha * elapsedTime);
		
		overlayAlpha = circleAlpha;
		
		view.invalidate();
	}
	
	/**
	 * elapsedTime is already shaped by the DecelerateInterpolator, and the radius reaches
	 * maxRadius at the end.
	 */
	private void applyExpand(float elapsedTime) {
		if (expanding)
			radius = maxRadius * elapsedTime;
		
		overlayAlpha = (int) (elapsedTime * maxAlpha);
		
		view.invalidate();
	}
	
	public void draw(Canvas canvas) {	
		if (expanding) {
			circlePaint.setAlpha(circleAlpha);
			canvas.drawCircle(touchX, touchY, radius, circlePaint);
		}
		
		// During the fade-out in expanding mode, the overlay is kept at half the circle's alpha.
		if (expanding && circleAlpha != maxAlpha)
			overlayAlpha = circleAlpha / 2;
		
		overlayPaint.setAlpha(overlayAlpha);
		canvas.drawPaint(overlayPaint);
	}
	
	public void onTouch(MotionEvent ev) {
		
		if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			released = true;
			
			if (!animating)
				startFadeOut();
		}
		
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			released = true;
			
			if (!animating)
				startFadeOut();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			
			int w = view.getWidth();
			int h = view.getHeight();
			
			// 1.2 times the longer side, so a 100 by 200 view gives 240.
			maxRadius = (int) (w > h ? w * 1.2 : h * 1.2);

			released = false;
			
			touchX = ev.getX();
			touchY = ev.getY();
			
			
			circleAlpha = maxAlpha;
			overlayAlpha = 0;

			Animation fadeIn = new RippleAnimation(this::applyExpand);
			fadeIn.setInterpolator(new DecelerateInterpolator());
			fadeIn.setDuration(duration);
			fadeIn.setAnimationListener(animationListener);
			view.startAnimation(fadeIn);
		}

	}
	
	public void setDuration(int millis) {
		duration = millis;
	}
	
	/**
	 * Paint.setColor also replaces the alpha, so the current alphas are applied again.
	 */
	public void setColor(int color) {		
		circlePaint.setColor(color);
		circlePaint.setAlpha(circleAlpha);
		
		overlayPaint.setColor(color);
		overlayPaint.setAlpha(overlayAlpha);
	}
	
	/**
	 * Turning expanding on resets the duration to 300 ms, so call setDuration afterwards for a
	 * different value.
	 */
	public void setExpanding(boolean expanding) {
		this.expanding = expanding;
		if (expanding)
			duration = 300;
	}
	
	/**
	 * Lowers circleAlpha at once if it is above the new maximum; the overlay follows on the next
	 * animation step.
	 */
	public void setMaxAlpha(int maxAlpha) {
		this.maxAlpha = maxAlpha;
		if (circleAlpha > maxAlpha)
			circleAlpha = maxAlpha;
	}
}
