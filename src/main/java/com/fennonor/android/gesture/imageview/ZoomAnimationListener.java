/*
 * Receives the scale and pivot of each zoom step, then a completion call.
 */
package com.fennonor.android.gesture.imageview;

public interface ZoomAnimationListener {

	void onZoom(float scale, float pivotX, float pivotY);
	
	void onComplete();
	
}
