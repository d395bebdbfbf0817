/*
 * Turns speech engine callbacks into screen actions for SuperPhoneActivity. A status-3 string is
 * parsed into a Bundle of text, err_no, offline, motion, contacts and web fields, with contacts
 * matched through OfflineEngineController. The callback then shows an error tip, launches
 * GonnaCallActivity straight away when exactly one contact remains, or hands the Bundle to
 * showResultFragment. Engine errors arrive through the int overload and become one of three tips.
 */
package com.baidu.superphone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.superphone.foreground.GonnaCallActivity;
import com.baidu.superphone.utils.Logger;
import com.baidu.superphone.voiceengine.ContactsHelper;
import com.baidu.superphone.voiceengine.EngineListener;
import com.baidu.superphone.voiceengine.OfflineEngineController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音结果处理类
 */
class VoiceResultHandler implements EngineListener {

    private static final String TAG = "SuperPhoneActivity";

    final SuperPhoneActivity activity;

    VoiceResultHandler(SuperPhoneActivity activity) {
        this.activity = activity;
    }

    /**
     * Handles only status 3; any other status is logged and ignored. Inside case 3 each break
     * leaves the switch, so launching a call skips the result fragment entirely.
     */
    @Override
    public void a(int status, Object arg) {
        Logger.info(TAG, "onEngineStatusChange:" + status + ",arg1:" + arg);
        switch (status) {
            case 3:
                if (arg instanceof String) {
                    Bundle args = parseVoiceResult((String) arg);
                    int errNo = args.getInt("err_no");
                    // parseVoiceResult sets 5004 for a recognizer error from -9999 to -1 and 5003
                    // for ASR_EMPTY. Every other code, including 0, 50001 and 50002, continues
                    // below.
                    if (errNo == 5004) {
                        activity.showVoiceErrorTip(R.string.voice_decoder_error);
                    } else if (errNo == 5003) {
                        activity.showVoiceErrorTip(R.string.offline_assistant_no_result);
                    } else {
                        Logger.debug(TAG,
                                "offline:" + args.getBoolean("offline") + "  query:" + args.getString("motion"));

                        // 本地化引擎处理
                        if (args.getBoolean("offline")) {
                            ArrayList<ContactsHelper.CandidateContacts> contacts = args
                                    .getParcelableArrayList("contacts");

                            if (contacts == null || contacts.size() <= 0) {
                                args.putInt("err_no", 5003);

                            } else {
                                // 取第一个联系人
                                ContactsHelper.CandidateContacts contact = contacts.get(0);

                                Intent intent = new Intent(activity, GonnaCallActivity.class);
                                intent.putExtra("isvoice", args.containsKey("text"));
                                intent.putExtra("name", contact.displayName);
                                intent.putExtra("number", contact.number);
                                intent.putExtra("islocal", true);
                                activity.startActivity(intent);
                                // 不走在线逻辑
                                break;
                            }
                        }

                        String action = args.getString("motion");
                        // For query and search motions, candidates without a display name are
                        // dropped before the single-result check. A list of one named and one
                        // unnamed contact therefore counts as one.
                        if ("query".equals(action)
                                || "search".equals(action)) {
                            ArrayList<ContactsHelper.CandidateContacts> candidates = args
                                    .getParcelableArrayList("contacts");
                            if (candidates != null) {
                                ArrayList<ContactsHelper.CandidateContacts> list = new ArrayList<ContactsHelper.CandidateContacts>();
                                for (ContactsHelper.CandidateContacts contact : candidates) {
                                    if (!TextUtils.isEmpty(contact.displayName))
                                        list.add(contact);
                                }
                                args.putParcelableArrayList("contacts", list);
                            }

                        }

                        // online_num is read with default 0, so any result whose commands had no
                        // search entry passes this test even when motion is not call.
                        if ("call".equals(action) || args.getInt("online_num") == 0) {
                            ArrayList<ContactsHelper.CandidateContacts> list = args
                                    .getParcelableArrayList("contacts");
                            // Exactly one candidate means an immediate call; a result fragment
                            // already on screen is removed first.
                            if (list != null && list.size() == 1) {
                                // 结果页已经显示，需要取消掉
                                if (activity.phoneResultFragment != null && activity.phoneResultFragment.isAdded()
                                        && activity.phoneResultFragment.isResultShowing()) {
                                    activity.getSupportFragmentManager().beginTransaction()
                                            .remove(activity.phoneResultFragment).commit();
                                }
                                ContactsHelper.CandidateContacts contact = list.get(0);
                                Intent intent = new Intent(activity, GonnaCallActivity.class);
                                intent.putExtra("isvoice", args.containsKey("text"));
                                intent.putExtra("name", contact.displayName);
                                intent.putExtra("number", contact.number);
                                intent.putExtra("islocal", true);
                                activity.startActivity(intent);
                                break;
                            }
                        }

                        // A recognized text entry hides the search record before the result
                        // fragment is shown; results without item text leave it visible.
                        if (args.getString("text") != null) {
                            activity.hideSearchRecord();
                        }
                        activity.showResultFragment(args);

                    }
                } else {
                    // A non-string result calls a(0, 50002); the int literal selects the int
                    // overload, which shows the internal_error tip.
                    a(0, 50002);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Engine 262144 always maps to the network tip, whatever the result. Otherwise 50002 shows
     * internal_error and any other code shows the decoder error; for example, a(5, 50002) shows
     * internal_error.
     */
    @Override
    public void a(int engine, int result) {
        if (engine == 262144) {
            // 网络问题返回码
            activity.showVoiceErrorTip(R.string.network_speed_error);
        } else {
            if (result == 50002) {
                // 内部错误
                activity.showVoiceErrorTip(R.string.internal_error);
            } else {
                // 语音识别失败
                activity.showVoiceErrorTip(R.string.voice_decoder_error);
            }
        }
    }

    @Override
    public void b(int event, Object arg) {
    }

    /**
     * Builds the Bundle read by the status callback, and err_no is always present. It is 0 on
     * success or on empty input, 5003 for ASR_EMPTY, 5004 for recognizer errors, 50001 when no
     * commands were found and 50002 on malformed JSON. An empty or null string skips parsing and
     * yields only err_no 0, which the caller passes on to showResultFragment with no contacts.
     */
    private Bundle parseVoiceResult(String voiceResult) {
        Bundle args = new Bundle();
        int errCode = 0;
        if (!TextUtils.isEmpty(voiceResult)) {
            try {
                // Checked before JSON parsing because this marker is not JSON; it returns early
                // with only err_no set.
                if ("ASR_EMPTY".equals(voiceResult)) {
                    errCode = 5003;
                    args.putInt("err_no", errCode);
                    return args;
                }
                JSONObject json = new JSONObject(voiceResult);
                JSONArray item = json.optJSONArray("item");
                if (item != null && item.length() > 0) {
                    // The first recognized alternative becomes text and is saved to the search
                    // record before the error check below. It is saved even when the result is
                    // later rejected with 5004 or parsing fails.
                    args.putString("text", item.getString(0));
                    activity.saveSearchRecord(item.getString(0));
                }

                JSONObject result = json.optJSONObject("result");
                if (result != null) {
                    int errno = result.optInt("err_no");
                    // Negative codes down to -9999 count as recognizer failures: -3001 gives 5004,
                    // while -10000, 0 and positive codes fall through. A missing err_no reads as
                    // 0.
                    if (errno < 0 && errno > -10000) {
                        errCode = 5004;
                        args.putInt("err_no", errCode);
                        return args;
                    }
                }

                // command_str holds nested JSON as a string. When it is absent, optString gives an
                // empty string, which JSONObject rejects, so the catch below sets 50002.
                JSONObject command = new JSONObject(json.optString("command_str"));
                Logger.debug(TAG, command.toString());

                String text = command.optString("handle_text");

                JSONObject call = null;
                JSONObject web = null;

                JSONArray list = command.optJSONArray("commandlist");
                int len = list == null ? 0 : list.length();
                // No commands leaves call and web null, so err_no ends as 50001, though the else
                // branch below still searches contacts by text.
                if (len == 0) {
                    errCode = 50001;
                }
                JSONObject entry;
                // Stops as soon as both a call and a search command are found; until then, a
                // repeated type overwrites the earlier content.
                for (int i = 0; (call == null || web == null) && i < len; i++) {
                    entry = list.optJSONObject(i);
                    String type = entry.optString("commandtype");
                    if ("call".equals(type)) {
                        call = entry.optJSONObject("commandcontent");
                    } else if ("search".equals(type)) {
                        web = entry.optJSONObject("commandcontent");
                    }
                    // Rewritten for every examined entry, so the last one decides: call with asr
                    // yes followed by search with asr no gives false.
                    args.putBoolean("offline", "yes".equals(entry.optString("asr")));
                }

                if (call != null) {
                    JSONArray nameto = call.optJSONArray("nameto");
                    JSONArray numberto = call.optJSONArray("numberto");
                    JSONArray typeto = call.optJSONArray("type");
                    String motion = call.optString("motion");
                    String qnumber, qname, qtype;
                    if (!TextUtils.isEmpty(motion)) {
                        args.putString("motion", motion);
                    }
                    // Only the first element of each array is used; a missing or empty array gives
                    // null.
                    qname = nameto != null && nameto.length() > 0 ? nameto.optString(0) : null;
                    qnumber = numberto != null && numberto.length() > 0 ? numberto.optString(0) : null;
                    qtype = typeto != null && typeto.length() > 0 ? typeto.optString(0) : null;

                    // A number takes priority: with qnumber present the search is by number and
                    // the pinyin filter below is skipped; otherwise it searches by qname and
                    // qtype.
                    ArrayList<ContactsHelper.CandidateContacts> contacts = TextUtils.isEmpty(qnumber) ? OfflineEngineController
                            .getInstance(activity.getApplicationContext()).searchContacts(qname, qtype, true)
                            : OfflineEngineController.getInstance(activity.getApplicationContext())
                                    .searchContactsByNumber(qnumber, true);
                    // 根据拼音相似度过滤
                    if (TextUtils.isEmpty(qnumber)) {
                        // Name results are narrowed to contacts that isSimilarPinyin accepts
                        // against qname. A null search result becomes an empty list, so contacts
                        // is always set on this path.
                        if (contacts == null)
                            contacts = new ArrayList<ContactsHelper.CandidateContacts>();
                        ArrayList<ContactsHelper.CandidateContacts> similar = new ArrayList<ContactsHelper.CandidateContacts>();
                        for (ContactsHelper.CandidateContacts contact : contacts) {
                            if (SuperPhoneActivity.isSimilarPinyin(contact.displayName, qname)) {
                                similar.add(contact);
                            }
                        }
                        contacts = similar;
                    }

                    if (contacts != null) {
                        args.putParcelableArrayList("contacts", contacts);
                    }
                } else {
                    // Without a call command, the recognized text replaces handle_text when
                    // present. Contacts are then searched by it with an empty type and filtered
                    // the same way; a null search result leaves contacts unset.
                    String query = args.getString("text");
                    if (!TextUtils.isEmpty(query)) {
                        text = query;
                    }
                    if (!TextUtils.isEmpty(text)) {
                        ArrayList<ContactsHelper.CandidateContacts> contacts = OfflineEngineController
                                .getInstance(activity.getApplicationContext()).searchContacts(text, "", true);
                        if (contacts != null) {
                            ArrayList<ContactsHelper.CandidateContacts> similar = new ArrayList<ContactsHelper.CandidateContacts>();
                            for (ContactsHelper.CandidateContacts contact : contacts) {
                                if (SuperPhoneActivity.isSimilarPinyin(contact.displayName, text)) {
                                    similar.add(contact);
                                }
                            }
                            contacts = similar;
                            args.putParcelableArrayList("contacts", contacts);
                        }
                    }

                }

                // Search command fields are copied as they are; a missing online_num defaults to 0
                // and a missing nearby_type to -1.
                if (web != null) {
                    String url = web.optString("web");
                    String baseurl = web.optString("baseurl");
                    int onlineNum = web.optInt("online_num", 0);
                    int nearbyType = web.optInt("nearby_type", -1);
                    args.putString("web", url);
                    args.putString("baseurl", baseurl);
                    args.putInt("online_num", onlineNum);
                    args.putInt("nearby_type", nearbyType);
                }
            } catch (JSONException e) {
                // Fields written before the failure, such as text, stay in the Bundle alongside
                // err_no 50002.
                errCode = 50002;
                e.printStackTrace();
            }
        }
        args.putInt("err_no", errCode);
        return args;
    }
}
