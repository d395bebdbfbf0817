/*
 * An immutable pair of two short values, set once at construction.
 */
package com.baidu.superphone.smscallmonitor;

class ShortPair {
	final short first;
	final short second;

	public ShortPair(short first, short second) {
		this.first = first;
		this.second = second;
	}
}
