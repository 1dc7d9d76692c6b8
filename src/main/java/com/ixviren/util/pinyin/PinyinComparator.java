/*
 * Compares two contacts by sort letter alone, using plain String order except that "#" follows
 * every letter.
 */
package com.ixviren.util.pinyin;

import java.util.Comparator;

/**
 * Orders contacts by their sort letter, with "#" (names not starting with a letter) last.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		String l1 = o1.getSortLetters(), l2 = o2.getSortLetters();
		// Checked first so that two "#" entries compare equal, rather than each claiming to come
		// last.
		if (l1.equals(l2)) {
			return 0;
		} else if (l1.equals("#")) {
			return 1;
		} else if (l2.equals("#")) {
			return -1;
		}
		return l1.compareTo(l2);
	}
}
