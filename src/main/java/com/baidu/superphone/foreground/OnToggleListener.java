/*
 * Callback reporting that the toggle at an index changed to the given checked state.
 */
package com.baidu.superphone.foreground;

public interface OnToggleListener {
	void onToggle(int index, boolean isChecked);
}
