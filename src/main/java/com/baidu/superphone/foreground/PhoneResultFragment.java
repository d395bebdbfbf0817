/*
 * Shows the result of a text or voice query: an editable title, a WebView page, or a progress,
 * error or empty state chosen by renderResult from a Bundle. The arguments are read in onCreate,
 * the views are built in onCreateView, and the first render happens in onActivityCreated.
 * Candidate contacts are regrouped into JSON and handed to the page through a JsInterface
 * registered as "Android". A JavaScript prompt held in pendingResult is answered in
 * onActivityResult with the chosen city, which also re-runs the search, or is cancelled in
 * onResume if nothing confirmed it.
 */
package com.baidu.superphone.foreground;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsPromptResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.superphone.R;
import com.baidu.superphone.SuperPhoneActivity;
import com.baidu.superphone.ActivityCallback;
import com.baidu.superphone.location.LocationManager;
import com.baidu.superphone.statistic.StatisticProcessor;
import com.baidu.superphone.utils.ActivityLauncher;
import com.baidu.superphone.utils.Base64Encoder;
import com.baidu.superphone.utils.JsInterface;
import com.baidu.superphone.utils.Logger;
import com.baidu.superphone.voiceengine.ContactsHelper;
import com.baidu.superphone.voiceengine.VoiceCommand;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneResultFragment extends Fragment implements OnClickListener {

    private static final String TAG = "PhoneResultFragment";

    private JsInterface jsInterface;

    /**
     * Confirmed with the city JSON in onActivityResult, or cancelled in onResume. Either way it is
     * cleared afterwards, so it is answered at most once.
     */
    protected JsPromptResult pendingResult;

    /**
     * The query text shown in the title. It is reused when the edit box opens and when a search is
     * re-run after a city is chosen.
     */
    private String text;

    private Bundle arguments;

    private WebView webView;

    Button okButton;

    EditText editText;

    View editContainer;

    private TextView titleText;

    private Button cancelButton;

    private ImageButton closeButton;

    private View progressBar;

    /**
     * Set by each non-null renderResult to that bundle's loading flag.
     */
    private boolean loading;

    private EmptySuggestionContainer emptyView;

    private View errorView;

    private TextView errorText;

    /**
     * Turns a flat list into groups: each entry with groupStart opens a new object, and later
     * entries add their number to it. For example, [A start 111, A 222, B start 333] gives A with
     * numbers [111, 222] and B with [333]. Entries before the first group start are dropped, and a
     * null list gives an empty array.
     */
    private JSONArray buildContactsJson(ArrayList<ContactsHelper.CandidateContacts> contacts) {
        JSONArray result = new JSONArray();
        if (contacts == null) {
            return result;
        }
        JSONObject current = null;
        for (ContactsHelper.CandidateContacts c : contacts) {
            if (c.groupStart) {
                if (current != null) {
                    // The previous group is complete once the next one starts, so it is added now.
                    // The last group is added after the loop.
                    result.put(current);
                }
                current = new JSONObject();
                try {
                    current.put("name", c.displayName);
                    ThumbnailInfo info = NameBitmapUtil.createNameBitmap(
                            getActivity(),
                            80, 80, c.displayName, false);
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    // Without a bitmap the output stays empty, so the icon becomes a data URI with
                    // an empty payload and no borderColor is set.
                    if (info != null && info.bitmap != null) {
                        info.bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                        // Masking keeps the low 24 bits, which are printed as six hex digits. For
                        // example, 0xffff8800 becomes "#ff8800".
                        current.put("borderColor", String.format("#%06x", info.iconIndex & 0xffffff));
                    }
                    String base64 = Base64Encoder.encode(output.toByteArray(), Base64.DEFAULT);
                    current.put("icon", "data:image/png;base64," + base64);
                    JSONArray numbers = new JSONArray();
                    numbers.put(c.number);
                    current.put("numbers", numbers);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (current != null) {
                // optJSONArray returns null when no numbers array was stored, and the number is
                // then skipped.
                JSONArray numbers = current.optJSONArray("numbers");
                if (numbers != null) {
                    numbers.put(c.number);
                }
            }
        }
        if (current != null) {
            result.put(current);
        }
        return result;
    }

    /**
     * Shows the error view and hides the empty view and progress bar. A null text is replaced by
     * an empty string, which then clears the title. Each listed code picks its own message. Any
     * unlisted code falls back to the same server error text as 50002.
     */
    private void showError(int errno, String text) {
        if (text == null) {
            text = "";
        }
        this.text = text;
        titleText.setText(text);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.INVISIBLE);
        switch (errno) {
            case 5003:
                // errorText is null when the layout has no error view, hence the checks in every
                // branch.
                if (errorText != null) {
                    errorText.setText(R.string.offline_assistant_no_result);
                }
                break;
            case 5004:
                if (errorText != null) {
                    errorText.setText(R.string.voice_decoder_error);
                }
                break;
            case 5005:
                if (errorText != null) {
                    errorText.setText(R.string.network_speed_error);
                }
                break;
            case 5006:
                if (errorText != null) {
                    errorText.setText(R.string.recorder_not_ready);
                }
                break;
            case 5007:
                if (errorText != null) {
                    errorText.setText(R.string.network_error);
                }
                break;
            case 50001:
                if (errorText != null) {
                    errorText.setText(R.string.odp_err_hint);
                }
                break;
            case 50002:
                if (errorText != null) {
                    errorText.setText(R.string.superphone_result_servererror_text);
                }
                break;
            default:
                if (errorText != null) {
                    errorText.setText(R.string.superphone_result_servererror_text);
                }
        }
    }

    /**
     * Reads text, err_no, online_num, nearby_type, loading, contacts, web and baseurl. A missing
     * err_no reads as 0. The two counts default to -1, so the empty view needs both to be
     * explicitly 0 and no contacts. Any error takes priority over content. A null bundle changes
     * nothing.
     */
    public void renderResult(Bundle data) {
        if (data != null) {
            String text = data.getString("text");
            // The title is replaced only by non-empty text, so a bundle without text keeps the
            // current title.
            if (!TextUtils.isEmpty(text)) {
                this.text = text;
                titleText.setText(text);
            }
            int errno = data.getInt("err_no");
            int onlineSearch = data.getInt("online_num", -1);
            int localSearch = data.getInt("nearby_type", -1);
            boolean loading = data.getBoolean("loading", false);
            if (editContainer.getVisibility() == View.VISIBLE) {
                // Every render closes an open edit box.
                editContainer.setVisibility(View.INVISIBLE);
            }
            if (loading) {
                this.loading = true;
                webView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                this.loading = false;
                webView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                Logger.debug(TAG, "online_num:" + onlineSearch + "    nearby_type:" + localSearch
                        + "    errno:" + errno);
                boolean hasLocalContacts = false;
                ArrayList<ContactsHelper.CandidateContacts> contacts = data
                        .getParcelableArrayList("contacts");
                if (contacts != null && contacts.size() > 0) {
                    // Contacts are pushed before the errno check, so the page's interface always
                    // holds this render's list. An empty array replaces any earlier list.
                    jsInterface.setContacts(buildContactsJson(contacts));
                    hasLocalContacts = true;
                } else {
                    jsInterface.setContacts(new JSONArray());
                }
                if (errno != 0) {
                    // The local text is passed, so an error bundle without text ends with an empty
                    // title.
                    showError(errno, text);
                } else if (onlineSearch == 0 && localSearch == 0 && !hasLocalContacts) {
                    errorView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    errorView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    if (data.containsKey("web")) {
                        webView.clearView();
                        webView.setVisibility(View.VISIBLE);
                        // The HTML from "web" is loaded with "baseurl" as its base, so relative
                        // links in the page resolve against it.
                        webView.loadDataWithBaseURL(data.getString("baseurl"),
                                data.getString("web"), "text/html", "utf-8", null);
                        // The voice flag depends on whether this bundle carried text.
                        jsInterface.setIsVoice(!TextUtils.isEmpty(text));
                    } else {
                        errorView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    public boolean isLoading() {
        // Reports the loading flag of the last bundle passed to renderResult.
        return loading;
    }

    /**
     * True while the page is on screen, loading or showing a result.
     */
    public boolean isResultShowing() {
        return isVisible();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views exist by this point, so the arguments stored in onCreate can be rendered. Null
        // arguments render nothing.
        renderResult(arguments);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, "data:" + data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            String city = data.getStringExtra("city");
            String cc = data.getStringExtra("cc");
            JSONObject result = new JSONObject();
            try {
                // Missing extras are sent to the page as empty strings rather than omitted.
                result.put("city", city == null ? "" : city);
                result.put("cc", cc == null ? "" : cc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Without a waiting prompt the result is ignored.
            if (pendingResult != null) {
                pendingResult.confirm(result.toString());
                pendingResult = null;
                // Statistic
                FragmentActivity activity = getActivity();
                // Statistics, saving the city and the new search happen only when the host is
                // SuperPhoneActivity and a non-empty cc came back.
                if ((activity instanceof SuperPhoneActivity) && !TextUtils.isEmpty(cc)) {
                    JSONObject extra = new JSONObject();
                    try {
                        extra.put("50", LocationManager.getInstance(getActivity())
                                .getCityCode());
                        extra.put("49", cc);
                        StatisticProcessor
                                .recordEventWithExtra(getActivity(), "012505",
                                        extra);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ((SuperPhoneActivity) activity).saveCity(cc, city);
                    // do search again
                    ((SuperPhoneActivity) activity).onVoiceResult(new VoiceCommand(
                            text, "125"));
                }
            }
        }
    }

    /**
     * Handles the title, edit OK, edit cancel and close buttons, all of which have this fragment
     * as their click listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_ok_button: {
                FragmentActivity activity = getActivity();
                if (activity instanceof ActivityCallback) {
                    // The edited text is sent to the host as a new query, only if the host
                    // implements ActivityCallback. The box and keyboard are hidden either way.
                    VoiceCommand vc = new VoiceCommand(editText
                            .getText().toString(), "120");
                    ((ActivityCallback) activity).onVoiceResult(vc);
                }
                editContainer.setVisibility(View.INVISIBLE);
                ActivityLauncher.hideKeyboard(getActivity(), v);
            }
                break;
            case R.id.edit_cancel_button: {
                editContainer.setVisibility(View.INVISIBLE);
                ActivityLauncher.hideKeyboard(getActivity(), v);
            }
                break;
            case R.id.close_result_button: {
                StatisticProcessor
                        .recordCachedEvent(getActivity(), "012506");
                FragmentTransaction fragmentTransaction = getFragmentManager()
                        .beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_up,
                        R.anim.slide_out_down);
                // Removes this fragment with slide animations after recording a cached event.
                fragmentTransaction.remove(this);
                fragmentTransaction.commit();
            }
                break;
            case R.id.result_textview: {
                editContainer.setVisibility(View.VISIBLE);
                editText.setText(text);
                // Places the cursor after the current text before the keyboard is shown.
                editText.setSelection(editText.getText().length());
                editText.requestFocus();
                editText.requestFocusFromTouch();
                InputMethodManager keyboard = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (keyboard != null) {
                    keyboard.showSoftInput(editText, 0);
                }

            }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        if (arguments != null) {
            // The text is stored before the views exist, so onCreateView can put it into the
            // title.
            text = arguments.getString("text");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.phone_result_layout, container, false);
        v.setOnTouchListener(new TouchConsumeListener(this));
        webView = (WebView) v.findViewById(R.id.phone_result_webview);
        WebSettings settings = webView.getSettings();
        // JavaScript is enabled so the page can call the interface registered below under the name
        // "Android".
        settings.setJavaScriptEnabled(true);
        jsInterface = new JsInterface(webView);
        jsInterface.setHeightEnabled(false);
        webView.addJavascriptInterface(jsInterface, "Android");
        webView.setWebViewClient(new PhoneResultWebClient(this));
        webView.setWebChromeClient(new CitySelectChromeClient(
                this));
        cancelButton = (Button) v.findViewById(R.id.edit_cancel_button);
        cancelButton.setOnClickListener(this);
        okButton = (Button) v.findViewById(R.id.edit_ok_button);
        okButton.setOnClickListener(this);
        closeButton = (ImageButton) v.findViewById(R.id.close_result_button);
        closeButton.setOnClickListener(this);
        titleText = (TextView) v.findViewById(R.id.result_textview);
        titleText.setText(text);
        titleText.setOnClickListener(this);
        editContainer = v.findViewById(R.id.result_text_edit_container);
        editContainer.setOnClickListener(new ClickNoOpListener(this));
        editText = (EditText) v.findViewById(R.id.result_edittext);
        editText.addTextChangedListener(new ResultTextWatcher(this));
        editText.setOnKeyListener(new SearchKeyListener(this));
        progressBar = v.findViewById(R.id.phone_result_progressbar);
        emptyView = (EmptySuggestionContainer) v.findViewById(R.id.phone_result_empty);
        if (emptyView != null) {
            emptyView.setTitle(getString(R.string.empty_search_result_text));
            // The host activity must implement ActivityCallback, or this cast throws when the
            // empty view exists.
            emptyView.setListener((ActivityCallback) getActivity());
        }
        errorView = v.findViewById(R.id.phone_server_error);
        if (errorView != null) {
            // errorText stays null when the layout has no error view, which showError allows for.
            errorText = (TextView) errorView.findViewById(R.id.superphone_result_servererror_text);
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.clearView();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A returning activity result is delivered before onResume, so this only cancels a prompt
        // that no OK result confirmed.
        if (pendingResult != null) {
            pendingResult.cancel();
            pendingResult = null;
        }
    }
}
