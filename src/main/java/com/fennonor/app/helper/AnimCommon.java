package com.fennonor.app.helper;

/**
 * Transition animations a screen asks for when it starts another; the caller plays them in
 * onPause. 1 means none is set.
 */
public class AnimCommon {
	/**
	 * Shared by every screen, so call clear after playing the pair, or the next screen picks it
	 * up.
	 */
	public static int in = 1;
	public static int out = 1;

	public static void set(int inAnim, int outAnim) {
		in = inAnim;
		out = outAnim;
	}

	public static void clear() {
		in = 1;
		out = 1;
	}
}
