/*
 * Drives a fling that slows down over time. Each update turns the current velocities into a
 * displacement for the elapsed time, shrinks both velocities by factor, passes the displacement to
 * the listener, and calls onComplete on the step that stops.
 */
package com.fennonor.android.gesture.imageview;

public class FlingAnimation implements Animation {

	private float velocityX;
	private float velocityY;
	private float factor = 0.85f;
	private float threshold = 10.0f;

	private FlingAnimationListener listener;

	public boolean update(GestureImageView imageView, long deltaMillis) {
		// Velocity is per second, so velocityX 1000 over 16 ms moves 16 and then decays to 850
		// with the default factor.
		float deltaX = (velocityX * deltaMillis / 1000);
		float deltaY = (velocityY * deltaMillis / 1000);

		velocityX *= factor;
		velocityY *= factor;

		// Continues while either axis is above the threshold, so a mostly one-axis fling keeps
		// decaying along its moving axis.
		boolean shouldContinue = Math.abs(velocityX) > threshold || Math.abs(velocityY) > threshold;
		if (listener != null) {
			listener.onMove(deltaX, deltaY);
			if (!shouldContinue) {
				listener.onComplete();
			}
		}
		return shouldContinue;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}

}
