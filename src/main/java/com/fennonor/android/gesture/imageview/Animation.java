/*
 * Advances an animation on a GestureImageView by one time step.
 */
package com.fennonor.android.gesture.imageview;

public interface Animation {

	public boolean update(GestureImageView imageView, long currentMillis);
}
