/*
 * Groups display names under a shared name key in a hash map. add creates each list lazily and
 * keeps a name only once per key; clear empties the whole index.
 */
package com.baidu.superphone.voiceengine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps each contact name key (the name's Chinese characters, at most 8) to the full display names
 * that have it, each once.
 */
class ContactIndex {
	private final HashMap<String, ArrayList<String>> displayNames = new HashMap<String, ArrayList<String>>();

	void add(String key, String displayName) {
		ArrayList<String> names = displayNames.get(key);
		if (names == null) {
			names = new ArrayList<String>();
			displayNames.put(key, names);
		}
		// Uses a linear scan so duplicates are skipped while insertion order is kept. For example,
		// adding the same name twice leaves one entry.
		if (!names.contains(displayName)) {
			names.add(displayName);
		}
	}

	/** null when no contact has the key. */
	List<String> getDisplayNames(String key) {
		// Returns the stored list itself, so a caller that changes it changes the index.
		return displayNames.get(key);
	}

	void clear() {
		displayNames.clear();
	}
}
