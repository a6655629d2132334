/*
 * Gives MultiAutoCompleteTextView the bounds of the current word by scanning outward from the
 * cursor to the nearest space. After a completion is chosen, it adds one trailing space.
 */
package com.fennonor.app.views.ui;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

/**
 * Splits the text at spaces, so each word (such as "@name" or "#tag") is completed on its own.
 */
public class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer {

	public int findTokenStart(CharSequence text, int cursor) {
		int i = cursor;
		// This moves left until the character before i is a space or the start of the text. For
		// example, with "hi @bo" and the cursor at 6, the result is 3, the index of '@'.
		while (i > 0 && text.charAt(i - 1) != ' ') {
			i--;
		}
		return i;
	}

	public int findTokenEnd(CharSequence text, int cursor) {
		int i = cursor;
		while (i < text.length() && text.charAt(i) != ' ') {
			i++;
		}
		return i;
	}

	public CharSequence terminateToken(CharSequence text) {
		if (text.length() > 0 && text.charAt(text.length() - 1) == ' ') {
			return text;
		}
		// For Spanned input, its spans are copied onto the same offsets of the new string that
		// ends in a space.
		if (text instanceof Spanned) {
			SpannableString sp = new SpannableString(text + " ");
			TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
			return sp;
		}
		return text + " ";
	}
}
