/*
 * Activity that shows a dialog for a forced update, built from an UpdateInfo passed as the
 * "updateinfokey" parcelable extra. The dialog body shows the HTML changelog and a progress line
 * that starts hidden. Three listeners share the activity's dialog, updateInfo and downloading
 * fields. The click listener opens the link or exits, the key listener consumes back for forced
 * updates, and the dismiss listener exits the application.
 */
package com.baidu.superphone.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.superphone.R;

import java.lang.reflect.Field;

public class ShowForceUpdateDialogActivity extends Activity {
	static final boolean debug = DebugConfig.debug && true;
	private static final String TAG = "ShowForceUpdateDialogActivity";
	/**
	 * Only ever reset to false here; the key listener reads it for logging.
	 */
	boolean downloading = false;
	private View dialogView;
	private TextView progressView;
	private TextView changelogView;
	AlertDialog dialog;
	UpdateInfo updateInfo = null;
	/**
	 * Created with the instance, so both buttons share one listener bound to this activity.
	 */
	private DialogInterface.OnClickListener clickListener = new ForceUpdateClickListener(this);

	/**
	 * 通过反射修改对话框的mShowing标志
	 */
	final void setDialogShowing(boolean show) {
		// The field is looked up on the superclass of the dialog's runtime class, so this depends
		// on that class hierarchy. Any lookup or access failure is only printed, and the flag
		// stays unchanged.
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, show);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initDialogView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// get the dialog view & setup views
		dialogView = inflater.inflate(R.layout.client_update_dialog, null);
		progressView = (TextView) dialogView.findViewById(R.id.progress);
		changelogView = (TextView) dialogView.findViewById(R.id.changelog);
		// The description is rendered as HTML; a null description leaves the layout's own text in
		// place.
		if (updateInfo.getDescription() != null) {
			changelogView.setText(Html.fromHtml(updateInfo.getDescription()));
		}

		// setMovementMethod adjusts the view's focus and click flags itself, so those flags are
		// cleared after it rather than before.
		changelogView.setMovementMethod(LinkMovementMethod.getInstance());
		changelogView.setFocusable(false);
		changelogView.setClickable(false);
		changelogView.setLongClickable(false);
		progressView.setVisibility(View.GONE);
	}

	final void resetDialog() {
		// Restores the normal state: progress hidden, update button visible and enabled, and the
		// negative button relabelled as close. With no dialog yet, it builds and shows one
		// instead.
		if (dialog != null) {
			if (debug) {
				Log.d(TAG, "resetDialog ---mAlertDialog.isShowing() = "
						+ dialog.isShowing());
			}
			progressView.setVisibility(View.GONE);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.update_dialog_close);
		} else {
			showUpdateDialog();
		}
	}

	private void showUpdateDialog() {
		if (debug) {
			Log.d(TAG, "showUpdateDialog");
		}
		downloading = false;
		initDialogView();
		// Both buttons use the same click listener, which tells them apart by the button constant.
		dialog = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.dialog))
				.setNegativeButton(R.string.exit, clickListener)
				.setTitle(R.string.new_version_package_found)
				.setPositiveButton(R.string.update,
						clickListener).setView(dialogView)
				.create();
		// Outside touches cannot close it, so only the key, click and dismiss listeners decide how
		// the dialog goes away.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new ForceUpdateKeyListener(this));
		// Every dismissal, including the back-key one for optional updates, ends the application
		// through this listener.
		dialog.setOnDismissListener(new ForceUpdateDismissListener(this));
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (debug) {
			Log.d(TAG, "showForceUpdateDialog onCreate()");
		}
		// The intent must carry extras. A missing parcelable leaves updateInfo null, and then no
		// dialog is built.
		updateInfo = getIntent().getExtras().getParcelable("updateinfokey");
		if (debug) {
			Log.d(TAG, "update info:" + updateInfo);
		}
		// Only forced updates get a dialog here, and dialog == null keeps a second one from being
		// built on the same instance. For an optional update the activity stays without a dialog.
		if (updateInfo != null && updateInfo.isForceUpgrade() && dialog == null) {
			showUpdateDialog();
		}
	}
}
