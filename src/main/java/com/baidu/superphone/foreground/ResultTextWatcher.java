/*
 * Re-checks the OK button after every edit; only afterTextChanged acts, and the other two
 * callbacks are left empty.
 */
package com.baidu.superphone.foreground;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * The result page's OK button is enabled only while the edit box holds a query.
 */
class ResultTextWatcher implements TextWatcher {
	final PhoneResultFragment owner;

	ResultTextWatcher(PhoneResultFragment fragment) {
		owner = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// TextUtils.isEmpty counts only null or zero length as empty, so clearing the box disables
		// OK while a single space still enables it.
		owner.okButton.setEnabled(!TextUtils.isEmpty(s));
	}

}
