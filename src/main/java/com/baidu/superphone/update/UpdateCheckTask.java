/*
 * Runs one update check on a worker thread. After a pause of up to half a second, it builds a
 * query URL for automatic or manual mode, signs it, POSTs a form and parses the JSON reply. The
 * "update" part becomes an UpdateInfo passed to the callback and the listener. "usrevt_info"
 * configures the event store, "upload_period" sets the contact sync period, and the section given
 * to handleResponse sets the stored update period, the last-check time and the hot queries. All
 * setters must be called before run.
 */
package com.baidu.superphone.update;

import android.content.Context;
import android.util.Log;

import com.baidu.android.common.net.ConnectManager;
import com.baidu.android.common.net.ProxyHttpClient;
import com.baidu.superphone.AppPreferences;
import com.baidu.superphone.database.DatabaseAccess;
import com.baidu.superphone.database.models.DaoSession;
import com.baidu.superphone.database.models.HotQueryDao;
import com.baidu.superphone.statistic.ContactListProcessor;
import com.baidu.superphone.statistic.EventStore;
import com.baidu.superphone.utils.AppServices;
import com.baidu.superphone.utils.ConfigManager;
import com.baidu.superphone.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取版本升级信息
 */
public class UpdateCheckTask implements Runnable {

	private static final boolean debug = DebugConfig.debug;
	/**
	 * The base ends with "auto=", so the run methods append "true" or "false" directly as its
	 * value.
	 */
	public static String updateUrlBase = "https://update.example/voice?action=update&auto=";
	/**
	 * Optional; every result and failure notice is skipped while it is null.
	 */
	private UpdateListener listener = null;
	private boolean autoMode = false;
	/**
	 * Package-visible so HotQueryRefreshTask can read the count unit string through it.
	 */
	Context context = null;
	private int versionCode = 0;
	private String versionName = null;
	private int ignoreVersionCode = 0;
	private UpdateInfoCallback callback = null;
	private String[] dataTypes = null;

	public UpdateCheckTask(boolean autoMode, Context context) {
		this.autoMode = autoMode;
		this.context = context;
	}

	private void handleResponse(JSONObject json) {
		if (json != null) {
			// optInt gives 0 for a missing key, so the stored period (default 1200) changes only
			// for a new positive value. A stored 1200 with a received 3600 writes 3600, while a
			// received 0 keeps 1200.
			int period = json.optInt("update_period");
			AppPreferences preferences = AppPreferences.getInstance(context);
			int currentPeriod = preferences.getInt("super_phone_update_period", 1200);
			if (period > 0 && currentPeriod != period) {
				preferences.putInt("super_phone_update_period", period);
			}
			// Written on every handled section, even when nothing else changes.
			preferences.putLong("super_phone_last_update", System.currentTimeMillis());
			JSONArray array = json.optJSONArray("hotquery");
			int length = (array == null) ? 0 : array.length();
			// An absent or empty array leaves the stored hot queries as they are; only a non-empty
			// array replaces them.
			if (length > 0) {
				DaoSession session = new DatabaseAccess(context).getSession("superphone-db");
				HotQueryDao dao = session.getHotQueryDao();
				try {
					// A failure inside the transaction is logged and not passed on to
					// requestUpdate.
					session.runInTx(new HotQueryRefreshTask(this, dao, length, array));
				} catch (Exception e) {
					Log.e("UpdateCheckRunnable", "update phone hots database error", e);
				}
			}
		}
	}

	private void requestUpdate(String updateUrl) {
		// Without a network no request is made, and the listener gets onCheckFailed.
		if (ConnectManager.isNetworkConnected(context)) {
			if (debug) {
				Log.d("UpdateCheckRunnable", "update url: " + updateUrl);
			}
			ProxyHttpClient proxyHttpClient = new ProxyHttpClient(context);
			HttpPost httpPost = new HttpPost(updateUrl);
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			// Each data type becomes its own "datatype[]" form field, in array order, followed by
			// ptcver=3.
			if (dataTypes != null && dataTypes.length > 0) {
				for (String type : dataTypes) {
					paramList.add(new BasicNameValuePair("datatype[]", type));
				}
			}
			paramList.add(new BasicNameValuePair("ptcver", "3"));
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(paramList));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");
			InputStream is = null;
			try {
				HttpResponse response = proxyHttpClient.execute(httpPost);
				if (debug) {
					Log.d("UpdateCheckRunnable", "update response code:" + response.getStatusLine().getStatusCode());
				}
				// Any status other than 200 counts as a failed check.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String responseString = EntityUtils.toString(response.getEntity());
					Log.d("UpdateCheckRunnable", "update response content:" + responseString);
					try {
						// The constructor throws JSONException when the body is not a JSON object.
						// The opt reads below return defaults instead of throwing, so that case is
						// the one that reaches the catch.
						JSONObject jResponse = new JSONObject(responseString);
						// The callback and listener are notified before the other sections are
						// applied, so they hear of an update even if the rest of the reply is
						// empty.
						notifyUpdateInfo(UpdateInfoParser.getInstance().parseUpdateInfo(jResponse));
						JSONObject jsonUEOpts = jResponse.optJSONObject("usrevt_info");
						if (null != jsonUEOpts)
							applyUsageConfig(jsonUEOpts);
						int reportPeriod = jResponse.optInt("upload_period");
						// A zero or missing value leaves the sync period unchanged; any other
						// value, including a negative one, is passed on.
						if (0 != reportPeriod) {
							ContactListProcessor.getInstance(context.getApplicationContext()).setSyncPeriod(reportPeriod);
						}
						JSONObject jOpts = jResponse.optJSONObject("superphone");
						if (jOpts != null) {
							handleResponse(jOpts);
						}
					} catch (JSONException je) {
						Logger.error("UpdateCheckRunnable", je.toString());
						if (listener != null) {
							listener.onCheckFailed();
						}
					}
					Logger.info("UpdateCheckRunnable", responseString);
				} else if (listener != null) {
					listener.onCheckFailed();
				}
			} catch (ClientProtocolException e) {
				Logger.error("UpdateCheckRunnable", e.toString());
				if (listener != null) {
					listener.onCheckFailed();
				}
			} catch (IOException e) {
				Logger.error("UpdateCheckRunnable", e.toString());
				if (listener != null) {
					listener.onCheckFailed();
				}
			} finally {
				// The client is closed on every path, including the failure ones.
				proxyHttpClient.close();
				if (null != is) {
					try {
						is.close();
					} catch (IOException e) {
						Logger.info("UpdateCheckRunnable", "catch IOException.");
					}
				}
			}
		} else {
			if (listener != null) {
				listener.onCheckFailed();
			}
		}
	}

	private void applyUsageConfig(JSONObject cfg) {
		if (null == cfg) return;
		// Collection turns on only for exactly 1. A missing "master" or any other value disables
		// the store and clears it.
		if (cfg.optInt("master", 0) == 0x01) {
			EventStore.getInstance(context).setEnabled(context, true);
			JSONObject subCfg = cfg.optJSONObject("sub");
			// Each sub-switch "01" to "04" maps to ue_sub_01 to ue_sub_04 and is on only for
			// exactly 1. Without a "sub" object, the sub-switches keep their earlier values.
			if (null != subCfg) {
				boolean enabled = subCfg.optInt("01", 0) == 0x01;
				EventStore.getInstance(context).setSubEventEnabled("ue_sub_01", enabled);
				enabled = subCfg.optInt("02", 0) == 0x01;
				EventStore.getInstance(context).setSubEventEnabled("ue_sub_02", enabled);
				enabled = subCfg.optInt("03", 0) == 0x01;
				EventStore.getInstance(context).setSubEventEnabled("ue_sub_03", enabled);
				enabled = subCfg.optInt("04", 0) == 0x01;
				EventStore.getInstance(context).setSubEventEnabled("ue_sub_04", enabled);
			}
			int timeoutDays = cfg.optInt("timeout", 7);
			// The 1000L makes the day conversion long arithmetic, because 25 days is already
			// 2,160,000,000 ms, past int range. The default 7 gives now plus 604,800,000 ms. A
			// non-positive value keeps the previous expiry.
			if (0 < timeoutDays) EventStore.getInstance(context).setExpireTime(System.currentTimeMillis() + timeoutDays * 1000L * 60 * 60 * 24);
			int uploadDays = cfg.optInt("timeup", 2);
			// The default of 2 days gives an interval of 172,800,000 ms; non-positive values keep
			// the previous interval.
			if (0 < uploadDays) EventStore.getInstance(context).setUploadInterval(uploadDays * 1000L * 60 * 60 * 24);
			int threshold = cfg.optInt("threshold", 10);
			// Applied as received, default 10, with no range check.
			EventStore.getInstance(context).setThreshold(threshold);
		} else {
			EventStore.getInstance(context).disable();
			Logger.info("UpdateCheckRunnable", "master ==0");
			EventStore.getInstance(context).clear();
		}
	}

	public void runAutoUpdate() {
		// Appends, for example, "true&version=25&versionname=2.5&typeid=T&ignore=0&time=X" to the
		// base, so the query reads auto=true&version=25 and so on. Values are appended without
		// encoding, and a null versionName appears as the text "null".
		String typeId = AppServices.getInstance(context).getTypeId();
		StringBuffer params = new StringBuffer();
		params.append("true");
		params.append("&version=").append(versionCode);
		params.append("&versionname=").append(versionName);
		params.append("&typeid=").append(typeId);
		params.append("&ignore=").append(ignoreVersionCode);
		String currentTime = ConfigManager.getInstance(context).getTime();
		params.append("&time=").append(currentTime);
		// The whole URL goes through signUrl, and the returned string is what gets requested.
		String signed = ConfigManager.getInstance(context).signUrl((updateUrlBase + new String(params)));
		if (debug && signed != null) {
			Log.d("AutoUpdate", "doAutoUpdate url: QALog-" + signed);
		}
		this.requestUpdate(signed);
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void notifyUpdateInfo(UpdateInfo updateInfo) {
		// A reply without an "update" object parses to null and is reported through onCheckStart,
		// the no-update notice.
		if (updateInfo == null) {
			if (listener != null) {
				listener.onCheckStart();
			}
		} else {
			// The callback must be set whenever a reply can contain an update, and it is told
			// before the listener.
			callback.onUpdateInfo(updateInfo);
			// Forced and optional updates reach the listener the same way; acting on the forced
			// flag is left to the receiver.
			if (updateInfo.isForceUpgrade()) {
				if (listener != null) {
					listener.onUpdateFound(updateInfo);
				}
				/**
				 * 强制更新
				 */
			} else {
				if (listener != null) {
					listener.onUpdateFound(updateInfo);
				}
			}
		}
	}

	public void setCallback(UpdateInfoCallback callback) {
		this.callback = callback;
	}

	public void setListener(UpdateListener listener) {
		this.listener = listener;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setDataTypes(String[] dataTypes) {
		this.dataTypes = dataTypes;
	}

	public void runPositiveUpdate() {
		// Builds the same query as runAutoUpdate, but it starts with "false" and has no ignore
		// parameter, so the server receives auto=false.
		String typeId = AppServices.getInstance(context).getTypeId();
		StringBuffer params = new StringBuffer();
		params.append("false");
		params.append("&version=").append(versionCode);
		params.append("&versionname=").append(versionName);
		params.append("&typeid=").append(typeId);
		String currentTime = ConfigManager.getInstance(context).getTime();
		params.append("&time=").append(currentTime);
		String signed = ConfigManager.getInstance(context).signUrl((updateUrlBase + new String(params)));
		if (debug && signed != null) {
			Log.d("PositiveUpdate", "doPositiveUpdate url: QALog-" + signed);
		}
		this.requestUpdate(signed);
	}

	public void setIgnoreVersionCode(int ignoreVersionCode) {
		this.ignoreVersionCode = ignoreVersionCode;
	}

	@Override
	public void run() {
		// wait needs this object's monitor held. Unless notified, the thread pauses about 500 ms
		// before the check starts.
		synchronized (this) {
			try {
				wait(500L);
			} catch (InterruptedException e) {
				if (debug) {
					Logger.info("UpdateCheckRunnable", "更新线程异常：" + e.getMessage());
				}
			}
		}
		// The autoMode value given at construction picks which query is sent.
		if (autoMode)
			runAutoUpdate();
		else
			runPositiveUpdate();
	}
}
