/*
 * Text input panel with an edit field, a send button that starts disabled and a button for
 * switching to voice, whose clicks go to TextPanelClickListener. It hides or shows itself and the
 * suggestion fragment from the R.id.suggestion slot as voice becomes active or inactive. It also
 * shows or hides the soft keyboard on the input field and listens to engine events with key 7
 * while resumed.
 */
package com.baidu.superphone.fragment.operation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.baidu.superphone.R;
import com.baidu.superphone.voiceengine.EngineListener;

public class TextEnginePanel extends EnginePanel
{
  View.OnClickListener clickListener = new TextPanelClickListener(this);
  private EngineListener engineListener = new TextPanelEngineListener(this);
  EditText inputField;
  Button sendButton;
  private OperationVisibility suggestionPanel;
  private ImageButton voiceButton;
  VoiceEnginePanel voicePanel;

  /**
   * With force false the keyboard is hidden only when the input method reports the input field as
   * active; with force true it is hidden regardless.
   */
  final void hideKeyboard(boolean force)
  {
    if (getActivity() != null)
    {
      InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      if ((inputMethodManager != null) && ((force) || (isKeyboardActive())))
        inputMethodManager.hideSoftInputFromWindow(this.inputField.getWindowToken(), 0, null);
    }
  }

  private boolean isKeyboardActive()
  {
    boolean active = false;
    if (getActivity() != null)
    {
      InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      // True only when the input method is serving the input field; with no activity or no input
      // method it is false.
      active = (inputMethodManager != null) && (inputMethodManager.isActive(this.inputField));
    }
    return active;
  }

  void showKeyboard()
  {
    if (getActivity() != null)
    {
      InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      if (inputMethodManager != null)
      {
        // Focus is requested first so the soft input opens for the input field.
        this.inputField.requestFocus();
        inputMethodManager.showSoftInput(this.inputField, 0);
      }
    }
  }

  @Override
  public void setVoiceActive(boolean active)
  {
    // Voice active with the keyboard up keeps the panel and shows suggestions, while with the
    // keyboard down the panel and suggestions are hidden; voice inactive shows the panel and
    // always hides suggestions.
    if (active)
    {
      if (!isKeyboardActive())
      {
        hidePanel();
        if (this.suggestionPanel != null)
          this.suggestionPanel.hide();
      }
      else if (this.suggestionPanel != null)
        this.suggestionPanel.show();
    }
    else
    {
      showPanel();
      if (this.suggestionPanel != null)
        this.suggestionPanel.hide();
    }
  }

  @Override
  public void hidePanel()
  {
    super.hidePanel();
    // Suggestions go away with the panel, so they are never left visible over a hidden panel.
    if (this.suggestionPanel != null)
      this.suggestionPanel.hide();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    Fragment fragment = getFragmentManager().findFragmentById(R.id.suggestion);
    // The suggestion fragment is optional: a missing one, or one not implementing
    // OperationVisibility, leaves suggestionPanel null, and every use checks for that.
    if ((fragment != null) && ((fragment instanceof OperationVisibility)))
      this.suggestionPanel = ((OperationVisibility)fragment);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.text_engine_panel, container, false);
    this.voiceButton = ((ImageButton)view.findViewById(R.id.btn_to_voice));
    this.voiceButton.setOnClickListener(this.clickListener);
    this.inputField = ((EditText)view.findViewById(R.id.edit_text));
    this.sendButton = ((Button)view.findViewById(R.id.btn_send));
    this.sendButton.setOnClickListener(this.clickListener);
    this.sendButton.setEnabled(false);
    this.inputField.addTextChangedListener(new InputTextWatcher(this));
    this.inputField.setOnFocusChangeListener(new InputFocusListener(this));
    return view;
  }

  @Override
  public void onHiddenChanged(boolean hidden)
  {
    super.onHiddenChanged(hidden);
    if (hidden)
    {
      // Not forced, so the keyboard is hidden only when it is active on the input field.
      hideKeyboard(false);
      if (this.suggestionPanel != null)
        this.suggestionPanel.hide();
    }
  }

  @Override
  public void onPause()
  {
    // The listener is removed before super.onPause, mirroring onResume, where it is added after
    // super.onResume.
    this.assistantController.stopListening(7, this.engineListener);
    super.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    this.assistantController.startListening(7, this.engineListener);
  }
}
