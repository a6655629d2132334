/*
 * Receives the fling displacement for each frame, then a call when the motion stops.
 */
package com.fennonor.android.gesture.imageview;

public interface FlingAnimationListener {

	public void onMove(float deltaX, float deltaY);

	public void onComplete();

}
