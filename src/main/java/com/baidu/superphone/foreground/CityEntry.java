package com.baidu.superphone.foreground;

import com.baidu.superphone.utils.PinyinConverter;
import com.baidu.superphone.utils.PinyinToken;

import java.util.ArrayList;

/**
 * A city ordered by pinyin. Hot cities are tokenised from "☆" instead of their name, so they share
 * one section.
 */
public class CityEntry implements Comparable {
	private String name;
	private String code;
	public ArrayList pinyinTokens;

	/**
	 * The name is trimmed for display and comparison. The tokens, however, come from the untrimmed
	 * name, and a null name throws.
	 */
	public CityEntry(String name, String code, boolean hotCity) {
		this.name = name.trim();
		this.code = code;
		if (hotCity) {
			pinyinTokens = PinyinConverter.getInstance().toTokens("☆");
		} else {
			pinyinTokens = PinyinConverter.getInstance().toTokens(name);
		}
	}

	/**
	 * The first character of the first token's pinyin, upper-cased to match the index letters, or 0
	 * when there are no tokens.
	 */
	public char getSectionLetter() {
		char sectionLetter = 0;
		if (pinyinTokens != null && pinyinTokens.size() > 0) {
			char firstChar = ((PinyinToken) pinyinTokens.get(0)).pinyin.charAt(0);
			sectionLetter = Character.toUpperCase(firstChar);
		}

		return sectionLetter;
	}

	public int compareEntries(CityEntry other) {
		int pinyinOrder;
		// Null names, or a null other entry, compare as equal.
		if (name == null || other == null || other.getName() == null) {
			return 0;
		}
		if (name.equals(other.getName())) {
			return 0;
		}
		// Compares the pinyin at each position that both token lists hold (a hot city has one),
		// then the raw character, so same-sounding characters still get a fixed order. When one
		// name is a prefix of the other, the shorter name sorts first.
		for (int i = 0; i < name.length() && i < other.getName().length(); i++) {
			pinyinOrder = i >= pinyinTokens.size() || i >= other.getPinyinTokens().size() ? 0
					: ((PinyinToken) pinyinTokens.get(i)).pinyin.compareTo(((PinyinToken) other.getPinyinTokens().get(i)).pinyin);
			if (pinyinOrder != 0) {
				return pinyinOrder;
			}

			if (name.charAt(i) > other.getName().charAt(i)) {
				return 1;
			} else if (name.charAt(i) < other.getName().charAt(i)) {
				return -1;
			}

		}
		if (name.length() < other.getName().length()) {
			return -1;
		}
		if (name.length() > other.getName().length()) {
			return 1;
		}
		return 0;
	}

	public ArrayList getPinyinTokens() {
		return pinyinTokens;
	}

	public String getName() {
		return name;
	}

	@Override
	public int compareTo(Object another) {
		return compareEntries((CityEntry) another);
	}

	public String getCode() {

		return code;
	}
}
