/*
 * Callback receiving the x and y offset of each animated move step.
 */
package com.fennonor.android.gesture.imageview;

public interface MoveAnimationListener {

	void onMove(float deltaX, float deltaY);
	
}
