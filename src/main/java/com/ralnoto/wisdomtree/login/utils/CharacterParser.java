package com.ralnoto.wisdomtree.login.utils;

import android.icu.text.Transliterator;

/**
 * Turns Chinese characters into their pinyin, without tones, so that names can be indexed by
 * letter. Any other character is kept as it is.
 */
public class CharacterParser {

	private static CharacterParser characterParser;
	private Transliterator transliterator;

	public static CharacterParser getInstance() {
		if (characterParser == null) {
			characterParser = new CharacterParser();
		}
		return characterParser;
	}

	private CharacterParser() {
		transliterator = Transliterator.getInstance("Han-Latin; NFD; [:Nonspacing Mark:] Remove; NFC");
	}

	/**
	 * 汉字转换成拼音，如"中文" -> "zhongwen"
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		if (chs == null) {
			return buffer.toString();
		}
		for (int i = 0; i < chs.length(); ) {
			int cp = chs.codePointAt(i);
			String key = new String(Character.toChars(cp));
			if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
				buffer.append(transliterator.transliterate(key).trim());
			} else {
				buffer.append(key);
			}
			i += Character.charCount(cp);
		}
		return buffer.toString();
	}
}
