/*
 * Checks SpaceTokenizer's word bounds and terminator for memo completion, and that ResizeLayout
 * passes the new and old size to its listener.
 */
package com.fennonor.app.views.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Memo completion by word and the keyboard resize report. */
@RunWith(RobolectricTestRunner.class)
public class InputWidgetsTest {

	@Test
	public void tokenizerTakesTheWordAroundTheCursorAndEndsItWithOneSpace() {
		SpaceTokenizer t = new SpaceTokenizer();
		String text = "@ann #to";
		// In "@ann #to" the space is at 4: from cursor 8 the word starts at 5, and from cursor 6
		// it ends at 8, the end of the text.
		assertEquals(5, t.findTokenStart(text, 8));
		assertEquals(8, t.findTokenEnd(text, 6));
		assertEquals(0, t.findTokenStart(text, 3));
		assertEquals(4, t.findTokenEnd(text, 1));
		// A cursor on the space itself ends the word there, at 4.
		assertEquals(4, t.findTokenEnd(text, 4));

		assertEquals("#today ", t.terminateToken("#today").toString());
		// A token already ending in a space gets no second one.
		assertEquals("#today ", t.terminateToken("#today ").toString());
		SpannableString bold = new SpannableString("@ann");
		bold.setSpan(new StyleSpan(1), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		Spanned done = (Spanned) t.terminateToken(bold);
		assertEquals("@ann ", done.toString());
		// The added space keeps the bold span of a Spanned input.
		assertEquals(1, done.getSpans(0, done.length(), StyleSpan.class).length);
	}

	@Test
	public void resizeLayoutReportsNewAndOldSize() {
		ResizeLayout layout = new ResizeLayout(RuntimeEnvironment.getApplication(), null);
		final int[] last = new int[4];
		layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			public void OnResize(int w, int h, int oldw, int oldh) {
				last[0] = w;
				last[1] = h;
				last[2] = oldw;
				last[3] = oldh;
			}
		});
		layout.layout(0, 0, 480, 800);
		layout.layout(0, 0, 480, 500);
		// Shrinking the height from 800 to 500 reports 480x500 as new and 480x800 as old.
		assertArrayEquals(new int[] { 480, 500, 480, 800 }, last);
	}
}
