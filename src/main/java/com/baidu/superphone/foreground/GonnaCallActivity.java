/*
 * Asks the user to confirm an outgoing call. The intent supplies a name, a number and an isvoice
 * flag. With a name, the name and number are shown read-only; without one, the number is shown
 * with an edit button that swaps in an EditText and toggles the soft keyboard. OK calls the
 * current number and records whether it was edited, or opens the dialer when there is no number;
 * both cancel and OK finish the activity. Statistics are flushed on stop.
 */
package com.baidu.superphone.foreground;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.superphone.R;
import com.baidu.superphone.statistic.StatisticProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class GonnaCallActivity extends Activity implements TextWatcher,
		View.OnClickListener {

	/**
	 * Defaults to true when the isvoice extra is missing, and is sent with the call event as "1"
	 * or "0".
	 */
	private boolean voice = true;
	private RelativeLayout infoWithAvatarLayout;
	private RelativeLayout infoWithoutAvatarLayout;
	private Button cancelButton;
	private RelativeLayout okButton;

	// info with avatar layout
	private TextView nameView;
	private TextView numberView;

	// info with out avatar layout
	private Button editNumButton;
	private TextView editableNumberView;
	private EditText editText;

	/**
	 * Starts as the number extra and is replaced by each non-empty edit; clearing the field keeps
	 * the last non-empty value.
	 */
	private String phoneNumber;

	// statistics
	private boolean numberEdited = false;

	private boolean isTouchOutside(Activity act, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		// A touch counts as outside only when it lies beyond the decor view's bounds by more than
		// the window touch slop; e.g. with a slop of 16 px, x = -20 is outside but x = -10 is not.
		final int slop = ViewConfiguration.get(act).getScaledWindowTouchSlop();
		final View decor = act.getWindow().getDecorView();
		if (x < -slop || y < -slop || x > (decor.getWidth() + slop)
				|| y > (decor.getHeight() + slop)) {
			return true;
		}
		return false;
	}

	@Override
	public void afterTextChanged(Editable number) {
		// OK is enabled only while the field holds text.
		if (number != null && !TextUtils.isEmpty(number.toString())) {
			okButton.setEnabled(true);
			phoneNumber = number.toString();
		} else {
			okButton.setEnabled(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_gonna_call_edit_num:
			numberEdited = true;
			StatisticProcessor.recordEvent(getApplicationContext(), "013002");
			editNumButton.setVisibility(View.GONE);
			editableNumberView.setVisibility(View.GONE);
			editText.setVisibility(View.VISIBLE);
			editText.requestFocus();
			if (editText.getText() != null
					&& !TextUtils.isEmpty(editText.getText().toString())) {
				// Places the cursor after the last character, so typing extends the existing
				// number.
				editText.setSelection(editText.getText().toString().length());
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.btn_gonna_call_cancel:
			finish();
			break;
		case R.id.btn_gonna_call_ok:
			// With no number, ACTION_CALL_BUTTON opens the dialer instead of placing a call, and
			// no call event is recorded.
			if (TextUtils.isEmpty(phoneNumber)) {
				Intent dialerIntent = new Intent();
				dialerIntent.setAction(Intent.ACTION_CALL_BUTTON);
				startActivity(dialerIntent);
			} else {
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + phoneNumber));
				JSONObject extra = new JSONObject();
				try {
					// One field says whether the number was edited and the other carries the voice
					// flag, each as "1" or "0".
					extra.put("52", numberEdited ? "1" : "0");
					extra.put("15", voice ? "1" : "0");
					StatisticProcessor.recordEventWithExtra(getApplicationContext(), "013003", extra);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A JSON failure loses only the statistic; the call is still placed.
				startActivity(callIntent);
			}
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gonna_call_activity);
		String name = getIntent().getStringExtra("name");
		phoneNumber = getIntent().getStringExtra("number");
		voice = getIntent().getBooleanExtra("isvoice", true);

		infoWithAvatarLayout = (RelativeLayout) findViewById(R.id.rl_gonna_call_info_with_avatar);
		infoWithoutAvatarLayout = (RelativeLayout) findViewById(R.id.rl_gonna_call_info_without_avatar);
		cancelButton = (Button) findViewById(R.id.btn_gonna_call_cancel);
		cancelButton.setOnClickListener(this);
		okButton = (RelativeLayout) findViewById(R.id.btn_gonna_call_ok);
		okButton.setOnClickListener(this);

		// A non-empty name selects the read-only layout; editText, editNumButton and
		// editableNumberView are then never looked up and remain null.
		if (!TextUtils.isEmpty(name)) {
			// info with avatar
			infoWithAvatarLayout.setVisibility(View.VISIBLE);
			infoWithoutAvatarLayout.setVisibility(View.GONE);
			nameView = (TextView) findViewById(R.id.tv_gonna_call_name);
			nameView.setText(name);
			numberView = (TextView) findViewById(R.id.tv_gonna_call_number);
			if (TextUtils.isEmpty(phoneNumber)) {
				numberView.setText(R.string.unknown_number);
			} else {
				numberView.setText(phoneNumber);
			}
		} else {
			// info without avatar
			infoWithAvatarLayout.setVisibility(View.GONE);
			infoWithoutAvatarLayout.setVisibility(View.VISIBLE);
			editText = (EditText) findViewById(R.id.et_gonna_call_edit);
			editText.setVisibility(View.GONE);
			editText.setText(phoneNumber);
			editText.addTextChangedListener(this);
			editNumButton = (Button) findViewById(R.id.btn_gonna_call_edit_num);
			editNumButton.setVisibility(View.VISIBLE);
			editNumButton.setOnClickListener(this);
			editableNumberView = (TextView) findViewById(R.id.tv_gonna_call_editable_num);
			editableNumberView.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(phoneNumber)) {
				editableNumberView.setText(R.string.unknown_number);
			} else {
				editableNumberView.setText(phoneNumber);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// statistic
		StatisticProcessor.recordEvent(this, "013001");
	}

	@Override
	protected void onStop() {
		super.onStop();
		StatisticProcessor statisticProcessor = StatisticProcessor.getInstance(getApplicationContext());
		statisticProcessor.scheduleFlush();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only an outside ACTION_DOWN is consumed, so super.onTouchEvent, which can finish a
		// dialog-styled activity on an outside touch, never receives it.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& isTouchOutside(this, event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

}
