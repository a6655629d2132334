package com.fennonor.app.helper;

import net.sourceforge.pinyin4j.PinyinHelper;

public class ChineseToLetter {

	/**
	 * The upper-case initial of each character: the first pinyin letter of a Chinese character, the
	 * character itself otherwise, so "张san" gives "ZSAN".
	 */
	public String String2Alpha(String str) {
		StringBuilder letters = new StringBuilder();
		for (char c : str.toCharArray()) {
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			// toHanyuPinyinStringArray gives null for a non-Chinese character; a character with
			// several readings uses its first.
			letters.append(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : c);
		}
		return letters.toString().toUpperCase();
	}
}
