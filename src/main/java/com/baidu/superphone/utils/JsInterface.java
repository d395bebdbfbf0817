/*
 * Bridges a WebView page to the phone app: the page calls the annotated methods with strings and
 * gets strings back, while host code feeds state through the setters. call parses a query-style
 * string and dispatches on its cmd value to return cached contacts, start a dial or browser
 * screen, record a statistic, or look up a number's location. queryLocalAPP compares requested
 * package versions with installed ones, and startApp launches a package's launcher activity
 * through openApp. The contacts array and voice flag must be set before the page asks for them,
 * since call only reads what the setters last stored.
 */
package com.baidu.superphone.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.baidu.superphone.foreground.GonnaCallActivity;
import com.baidu.superphone.smscallmonitor.NumberLocator;
import com.baidu.superphone.statistic.StatisticProcessor;
import com.baidu.superphone.widget.SimpleBrowserActivity;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsInterface implements NoProGuard {
	private static final String LOG_TAG = "JsInterface";

	protected WebView mWebView;
	/**
	 * Returned by the local_contact command; null until setContacts runs, in which case the page
	 * gets "[]".
	 */
	private JSONArray mContacts;
	private boolean heightEnabled;
	/**
	 * Copied into every dial intent as the isvoice extra.
	 */
	private boolean isVoice;

	public JsInterface(WebView view) {
		mWebView = view;
		heightEnabled = true;
	}

	/**
	 * Does nothing for null or empty input and only prints the stack trace when the text is not
	 * JSON. Otherwise it passes the "01" string field and the whole parsed object to
	 * StatisticProcessor.
	 */
	private void writeUbc(String statStr) {
		if (!TextUtils.isEmpty(statStr)) {
			try {
				JSONObject statJson = new JSONObject(statStr);
				StatisticProcessor.recordEventWithExtra(mWebView.getContext(), statJson.optString("01"), statJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null for every command except local_contact and getNumberLocation, and for empty or
	 * unrecognized input.
	 */
	@JavascriptInterface
	public String call(final String data) {
		String ret = null;
		if (!TextUtils.isEmpty(data)) {
			String[] pairs = data.split("&");
			if ((pairs != null) && (pairs.length > 0)) {
				Map<String, String> params = new HashMap<String, String>();
				for (String pair : pairs) {
					// Only pairs that split into exactly two parts are kept, so "a=b=c" or "flag"
					// is skipped; with repeated keys the later value wins, and only values are
					// URL-decoded.
					String[] keyValue = pair.split("=");

					if ((keyValue != null) && (keyValue.length == 2)) {
						params.put(keyValue[0], URLDecoder.decode(keyValue[1]));
					}
				}

				String cmd = params.get("cmd");
				if (!TextUtils.isEmpty(cmd)) {
					// For example "cmd=dial&num=10086&name=Li" fills params with cmd, num and name
					// and takes the dial branch.
					if ("local_contact".equals(cmd)) {
						if (mContacts != null) {
							ret = mContacts.toString();
						} else {
							ret = "[]";
						}
					} else if ("dial".equals(cmd)) {
						String num = params.get("num");
						if (!TextUtils.isEmpty(num)) {
							String name = params.get("name");
							Intent intent = new Intent(mWebView.getContext(), GonnaCallActivity.class);
							intent.putExtra("number", num);
							intent.putExtra("name", name);
							intent.putExtra("isvoice", isVoice);

							String reportStr = params.get("stat_str");
							writeUbc(reportStr);
							if (!TextUtils.isEmpty(reportStr)) {
								try {
									JSONObject json = new JSONObject(reportStr);
									// islocal is added only when stat_str parses as JSON, and is
									// true only when its "46" field is the integer 1.
									boolean isLocal = (json.optInt("46") == 1);
									intent.putExtra("islocal", isLocal);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							mWebView.getContext().startActivity(intent);
						}
					} else if ("browse".equals(cmd)) {
						String url = params.get("url");
						if (!TextUtils.isEmpty(url)) {
							Intent intent = new Intent(mWebView.getContext(), SimpleBrowserActivity.class);
							intent.putExtra("url", url);
							writeUbc(params.get("stat_str"));
							mWebView.getContext().startActivity(intent);
						}
					} else if ("stat".equals(cmd)) {
						writeUbc(params.get("stat_str"));
					} else if ("getNumberLocation".equals(cmd)) {
						String number = params.get("number");

						NumberLocator locator = new NumberLocator(mWebView.getContext());
						// Only the first element of the locator's result array is handed back to
						// the page.
						ret = locator.locate(number)[0];
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Resolves the package's launcher activities and starts the first one returned; nothing
	 * happens when the package has none.
	 */
	public void openApp(final Context context, final String packageName) {
		Logger.debug(LOG_TAG, "openApp, packageName:" + packageName);

		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(packageName);
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveinfoList = pm.queryIntentActivities(intent, 0);
		if (resolveinfoList != null && resolveinfoList.size() > 0) {
			ResolveInfo resolveinfo = resolveinfoList.iterator().next();
			if (resolveinfo != null) {
				String className = resolveinfo.activityInfo.name;
				Intent appIntent = new Intent(Intent.ACTION_MAIN);
				appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName(packageName, className);
				appIntent.setComponent(cn);
				// NEW_TASK lets the activity start even when the context is not an Activity.
				appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(appIntent);
			}
		}
	}

	/**
	 * The input must be a JSON object whose "apps" array holds "package@versionCode" strings. The
	 * answer is {"apps":[...]} with one code per entry in the same order, or "{}" when the input
	 * is not JSON or the array is absent or empty.
	 */
	@JavascriptInterface
	public String queryLocalAPP(final String data) {
		Logger.debug(LOG_TAG, "queryLocalAPP, Send:" + data);
		JSONObject ret = new JSONObject();
		try {
			JSONObject json = new JSONObject(data);
			JSONArray appList = json.optJSONArray("apps");
			JSONArray result = new JSONArray();

			if (appList != null && appList.length() > 0) {
				PackageManager packageManager = mWebView.getContext().getPackageManager();
				// 获得所有已安装程序的信息
				List<PackageInfo> packages = packageManager.getInstalledPackages(0);

				// Build package name -> version code map
				Map<String, String> map = new HashMap<String, String>();
				for (PackageInfo packageInfo : packages) {
					// Version codes are stored as text and parsed back below, so an unparsable
					// requested code yields 0.
					map.put(packageInfo.packageName, packageInfo.versionCode + "");
				}
				// Each entry is "package@versionCode"; result per entry:
				// 2 = installed and up to date, 1 = older version installed, 0 = not installed or invalid
				for (int i = 0; i < appList.length(); i++) {
					String key = appList.getString(i);
					String[] elements = key.split("@");
					if (elements.length == 2) {
						String packageName = elements[0];
						String verCode = elements[1];

						if (map.containsKey(packageName)) {
							try {
								Integer installed = Integer.parseInt(map.get(packageName));
								Integer current = Integer.parseInt(verCode);
								// For example "com.a@5" gives 2 when version 7 is installed and 1
								// when version 3 is installed.
								if (installed >= current) {
									result.put(2);
								} else {
									result.put(1);
								}
							} catch (NumberFormatException e) {
								result.put(0);
							}
						} else {
							result.put(0);
						}
					} else {
						result.put(0);
					}
				}

				ret.put("apps", result);
			}
		} catch (JSONException e) {
			Logger.error(LOG_TAG, e.toString());
		}
		Logger.debug(LOG_TAG, "return" + ret.toString());
		return ret.toString();
	}

	/**
	 * The array is held as given, not copied, so later changes to it show up in local_contact
	 * replies.
	 */
	public void setContacts(final JSONArray jsonArray) {
		mContacts = jsonArray;
	}

	public void setHeightEnabled(final boolean enable) {
		heightEnabled = enable;
	}

	public void setIsVoice(final boolean isVoice) {
		this.isVoice = isVoice;
	}

	/**
	 * Called from the page; it uses the WebView's own context to start the app.
	 */
	@JavascriptInterface
	public void startApp(final String appPkg) {
		Logger.debug(LOG_TAG, "startApp, appPkg:" + appPkg);
		Context context = mWebView.getContext();
		openApp(context, appPkg);
	}
}
