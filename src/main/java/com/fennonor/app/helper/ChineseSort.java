/*
 * Sorts contacts in place by comparing their pinyin strings with a Chinese-locale Collator, and
 * returns the same list.
 */
package com.fennonor.app.helper;

import com.fennonor.app.entity.ContactPerson;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ChineseSort implements Comparator<ContactPerson> {
	/**
	 * 按拼音对联系人列表进行排序
	 * 
	 * @param list
	 *            要排序的联系人列表
	 * @return 排序后的同一列表
	 */
	public static List<ContactPerson> sort(List<ContactPerson> list) {
		ChineseSort comp = new ChineseSort();
		Collections.sort(list, comp);
		return list;
	}

	@Override
	public int compare(ContactPerson dic1, ContactPerson dic2) {
		String dicName1 = dic1.getPinyin().toString();
		String dicName2 = dic2.getPinyin().toString();
		// A Collator is fetched for every comparison, and it orders the strings by locale rules
		// rather than by raw char codes.
		return Collator.getInstance(Locale.CHINESE).compare(dicName1, dicName2);
	}
}
