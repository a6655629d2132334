/*
 * Callbacks reporting touch points, position and scale of the image view.
 */
package com.fennonor.android.gesture.imageview;

public interface GestureImageViewListener {

	void onTouch(float x, float y);
	void onPosition(float x, float y);
	void onScale(float scale);
	
}
