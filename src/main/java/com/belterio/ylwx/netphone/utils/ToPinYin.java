/*
 * Converts a name to uppercase, toneless pinyin one character at a time using pinyin4j. Characters
 * without a pinyin reading are copied through uppercased.
 */
package com.belterio.ylwx.netphone.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 描 述:姓名转成不带声调的大写拼音（联系人排序用），非汉字原样保留
 */
public class ToPinYin {

	public static String getPinYin(String name) throws BadHanyuPinyinOutputFormatCombination {
		StringBuilder sb = new StringBuilder();
		// A null name gives an empty string, and so does an empty name, since the loop never runs.
		if (name == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V spells ü as the letter V.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		for (char c : name.toCharArray()) {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (pinyins != null && pinyins.length > 0) {
				// A character with several readings yields several entries; only the first is
				// used, so the reading depends on pinyin4j's order.
				sb.append(pinyins[0]);
			} else {
				// Latin letters, digits and symbols have no reading, so they pass through
				// uppercased, e.g. "a1" becomes "A1".
				sb.append(Character.toUpperCase(c));
			}
		}
		return sb.toString();
	}
}
