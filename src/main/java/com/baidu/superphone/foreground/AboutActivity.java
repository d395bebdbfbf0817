/*
 * Shows the about screen: installed version, build number and release date, plus back and
 * check-update buttons. A badge stays visible only when the highest version code stored in the
 * default shared preferences exceeds the installed one. If the activity was started with the
 * trigger_update extra, a check-update run is posted through the handler 200 ms later.
 * showUpdateDialog renders an update's HTML description in a dialog whose update listener holds
 * this activity and the update info.
 */
package com.baidu.superphone.foreground;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.superphone.AppPreferences;
import com.baidu.superphone.R;
import com.baidu.superphone.env.ReleaseDateReader;
import com.baidu.superphone.update.UpdateInfo;
import com.baidu.superphone.utils.ConfigManager;
import com.baidu.superphone.utils.VersionUtils;
import com.baidu.superphone.widget.AlertDialogBuilder;
import com.baidu.superphone.widget.SimpleBrowserActivity;

public class AboutActivity extends FragmentActivity implements View.OnClickListener {
	private String versionLabel;
	private AppPreferences settingsManager;
	/**
	 * versionCode stays 0 and versionName stays null if the package lookup fails.
	 */
	int versionCode;
	String versionName;
	Handler handler = new AboutUpdateHandler(this);
	Button backButton;
	Button checkUpdateButton;
	private View newVersionBadge;
	
	private void initSettings () {
		settingsManager = AppPreferences.getInstance(this);
	}
	
	final void showUpdateDialog (final UpdateInfo info) {
		new AlertDialogBuilder(this)
		.setTitle(this.getString(R.string.check_new_version))
		.setMessage(Html.fromHtml(info.getDescription()))
		.setUpdateListener(new UpdateDialogCallback(this,info))
		.build().show();
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

    @Override
    protected void onPause () {
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		AppPreferences.getInstance(this);
		initSettings();

		backButton = (Button) findViewById(R.id.title_left_btn);
		backButton.setOnClickListener(new AboutCloseClickListener(this));
		
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionLabel += packageInfo.versionName;
			versionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		checkUpdateButton = (Button) findViewById(R.id.version_check);
		checkUpdateButton.setOnClickListener(new CheckUpdateClickListener(this));
		
		String installedVersionName = VersionUtils.getVersionName(this);
		TextView versionValueText = (TextView) findViewById(R.id.version_current_value);
		versionValueText.setText ("V" + installedVersionName);
		
		TextView buildView = (TextView) findViewById(R.id.version_build);
		
		ConfigManager configManager = ConfigManager.getInstance(getApplicationContext());
		// Dots are stripped before formatting, e.g. a build version of 1.2.3 is shown as 123.
		String buildVersion = configManager.getBuildVersion().replaceAll("\\.", "");
		buildView.setText(getString(R.string.version_build , buildVersion));
		
		TextView buildTimeView = (TextView) findViewById(R.id.version_build_time);
		buildTimeView.setText (getString(R.string.version_build_time , ReleaseDateReader.readReleaseDate(this)));

        
        newVersionBadge = findViewById(R.id.version_check_new);
		try {	
			int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
	    	// Defaults to 0 when nothing was stored, which hides the badge; e.g. with installed
	    	// 15, a stored 16 keeps the badge visible and a stored 15 hides it.
	    	int newVersion = PreferenceManager.getDefaultSharedPreferences(this).getInt("highestversion", 0);
	    	if (newVersion <= version) {
	    		newVersionBadge.setVisibility(View.INVISIBLE);
	    	}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        
        Intent intent = getIntent();
        if (intent != null) {
        	if (checkUpdateButton != null && intent.getBooleanExtra("trigger_update", false)) {
        		// Posted 200 ms later, so the check runs after onCreate has returned and the
        		// layout is in place.
        		handler.postDelayed(new PerformCheckUpdateRunnable(this), 200);
        	}
        }
        
	}
	
	@Override
	public void onClick(View v) {
		// The clicked view's tag is used as the URL and handed to the in-app browser under the url
		// extra; a tag that is not a String throws ClassCastException.
		String url = (String) v.getTag();
		Intent intent = new Intent(this, SimpleBrowserActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}
}
