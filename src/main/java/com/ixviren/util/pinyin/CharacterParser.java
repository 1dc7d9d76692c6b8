/*
 * Holds one shared instance, built when the class loads. Its output format is fixed once in the
 * private constructor, and getSelling uses that format for every character it converts with
 * pinyin4j.
 */
package com.ixviren.util.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese text into pinyin (lower case, no tones) for sorting and searching contacts.
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * Each Chinese character becomes its (first) pinyin, e.g. "张三" gives "zhangsan"; any other
	 * character is kept as it is; an empty text gives "#" (the letter of names that start with no letter).
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] pinyins = null;
			try {
				// Only the first of a character's pinyin readings is kept. Characters pinyin4j
				// cannot read come back null and fall to the branch that copies them unchanged.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				buffer.append(pinyins[0]);
			} else {
				buffer.append(c);
			}
		}
		// Only an empty input leaves the buffer empty, since every character appends at least
		// itself.
		return buffer.length() == 0 ? "#" : buffer.toString();
	}
}
