package com.fennonor.android.DragImageView;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The zoom screen's image: dragged and pinched within the screen. */
@RunWith(RobolectricTestRunner.class)
public class DragImageViewTest {

	private static void send(DragImageView v, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		MotionEvent e = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		v.onTouchEvent(e);
		e.recycle();
	}

	@Test
	public void dragStaysOnScreenAndPinchZoomStopsAtMaxScale() {
		DragImageView v = new DragImageView(RuntimeEnvironment.getApplication(), null);
		v.setImageBitMapWh(200, 400);
		v.layout(0, 0, 100, 50);

		send(v, MotionEvent.ACTION_DOWN, 10, 10);
		send(v, MotionEvent.ACTION_MOVE, 40, 30);
		assertEquals(30, v.getLeft());
		assertEquals(20, v.getTop());
		send(v, MotionEvent.ACTION_MOVE, 540, 1030);
		assertEquals(100, v.getLeft());
		assertEquals(350, v.getTop());
		send(v, MotionEvent.ACTION_UP, 540, 1030);

		send(v, MotionEvent.ACTION_DOWN, 100, 100);
		send(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 120, 100);
		send(v, MotionEvent.ACTION_MOVE, 100, 100, 1100, 100);
		assertEquals(300, v.getWidth());
		assertEquals(150, v.getHeight());
		// Wider than the screen, the frame keeps it covered; shorter, it stays on it.
		assertEquals(0, v.getLeft());
		assertEquals(250, v.getTop());
		send(v, MotionEvent.ACTION_MOVE, 100, 100, 101, 100);
		assertEquals(100, v.getWidth());
	}
}
