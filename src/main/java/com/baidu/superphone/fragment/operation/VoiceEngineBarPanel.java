/*
 * Voice input bar with a mic button, a button for switching to text, a cancel button and a right
 * control area, plus a tips popup placed just above the bar. The mic works in long-press or click
 * mode, read from VoicePanelSetting on each resume, and each mode has its own touch listener and
 * background. An engine listener is registered with key 5 while resumed. onPanelStateChange moves
 * the bar between states 1, 2, 4 and 8 by toggling the cancel button, the mic's enabled state and
 * background level, the right area and the popup.
 */
package com.baidu.superphone.fragment.operation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.superphone.AppPreferences;
import com.baidu.superphone.R;
import com.baidu.superphone.statistic.StatisticProcessor;
import com.baidu.superphone.utils.Logger;
import com.baidu.superphone.voiceengine.EngineListener;

public class VoiceEngineBarPanel extends VoiceEnginePanel
{
  volatile boolean animating;
  private boolean animationEnabled = true;
  private View cancelButton;
  private View.OnClickListener clickListener = new BarPanelClickListener(this);
  private View.OnTouchListener clickTouchListener = new ClickModeTouchListener(this);
  /**
   * 0 means unset for both this and defaultBackgroundRes, and then the built-in voice_bar
   * drawables are used.
   */
  private int customBackgroundRes;
  private int defaultBackgroundRes;
  private EngineListener engineListener = new BarPanelEngineListener(this);
  Handler handler = new Handler();
  boolean longPressHandled;
  private boolean longPressMode;
  TipsController tipsController;
  int tipsShownCount;
  VoiceTipsPopup tipsPopup;
  TextView tipsText;
  private Button micButton;
  private View.OnTouchListener longPressTouchListener = new LongPressTouchListener(this);
  PanelListener panelListener;
  /**
   * Starts at 1, so a first call of onPanelStateChange(1) is skipped by the change check.
   */
  int panelState = 1;
  PanelAnimation pendingAnimation = null;
  View textButton;
  RelativeLayout rightControlContainer;
  private View rightControlView;
  View overlayView;
  /**
   * Screen height in pixels, read in onCreateView; it turns the panel's top edge into an offset
   * from the screen bottom for the popup.
   */
  int screenHeight;
  PopupWindow tipsWindow;

  private void updateMicBackground()
  {
    // The mode is read again on every call, so a setting changed while paused takes effect on the
    // next resume.
    this.longPressMode = VoicePanelSetting.isLongPressEnabled(getActivity());
    if (this.longPressMode)
    {
      // Long-press mode uses the custom background if one was set, else voice_bar_long_pressed;
      // touches go to LongPressTouchListener and the click listener is cleared.
      if (this.customBackgroundRes != 0)
        this.micButton.setBackgroundResource(this.customBackgroundRes);
      else
        this.micButton.setBackgroundResource(R.drawable.voice_bar_long_pressed);
      this.micButton.setOnTouchListener(this.longPressTouchListener);
      this.micButton.setOnClickListener(null);
    }
    else
    {
      // Click mode sets both a touch listener and a click listener; the default background is used
      // only when one was set.
      if (this.defaultBackgroundRes != 0)
        this.micButton.setBackgroundResource(this.defaultBackgroundRes);
      else
        this.micButton.setBackgroundResource(R.drawable.voice_bar_click);
      this.micButton.setOnTouchListener(this.clickTouchListener);
      this.micButton.setOnClickListener(this.clickListener);
    }
  }

  private void startRecognition(Bundle params)
  {
    this.assistantController.startRecognition(params);
  }

  private void showTipsPopup()
  {
    // Nothing happens while the popup is already showing; updateTipsPosition moves an open popup
    // instead.
    if (!this.tipsPopup.isShowing())
    {
      int[] location = new int[2];
      getView().getLocationOnScreen(location);
      // The offset from the screen bottom puts the popup just above the panel. E.g. a 1920 screen
      // with the panel top at 1700 gives 220.
      this.tipsPopup.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, this.screenHeight - location[1]);
    }
  }

  final void updateTipsPosition()
  {
    if (this.tipsPopup.isShowing())
    {
      int[] location = new int[2];
      getView().getLocationOnScreen(location);
      // Moves a showing popup to the panel's current top edge with the same offset math as
      // showTipsPopup; a closed popup is left alone.
      this.tipsPopup.update(0, this.screenHeight - location[1], ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }
  }

  private void fadeInRightArea()
  {
    // Animations still running on both areas are cleared before the areas are made visible again.
    this.textButton.clearAnimation();
    this.rightControlContainer.clearAnimation();
    if (Log.isLoggable("VoiceEngineBarPanel", Log.DEBUG))
      Log.d("VoiceEngineBarPanel", "fadeInLRArea:" + this.textButton.getVisibility());
    // With animations disabled, neither area changes visibility here.
    if (this.animationEnabled)
    {
      if (this.textButton.getVisibility() != View.VISIBLE)
        this.textButton.setVisibility(View.VISIBLE);
      this.rightControlContainer.clearAnimation();
      if (this.rightControlContainer.getVisibility() != View.VISIBLE)
        this.rightControlContainer.setVisibility(View.VISIBLE);
    }
  }

  private void fadeOutRightArea()
  {
    if (Log.isLoggable("VoiceEngineBarPanel", Log.DEBUG))
      Log.d("VoiceEngineBarPanel", "fadeOutLRArea:" + this.textButton.getVisibility());
    if (!this.animationEnabled)
      return;
    Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
    fadeOut.setAnimationListener(new FadeOutListener(this));
    this.textButton.startAnimation(fadeOut);
    this.rightControlContainer.startAnimation(fadeOut);
  }

  final void onLongPressStart()
  {
    StatisticProcessor.recordCachedEvent(getActivity(), "010130");
    // longPressHandled is reset before each long-press start, and the long_press extra goes along
    // with the recognition request.
    this.longPressHandled = false;
    Bundle params = new Bundle();
    params.putBoolean("long_press", true);
    startRecognition(params);
  }

  private void onRecordingStarted()
  {
    fadeOutRightArea();
    showTipsPopup();
    if (this.tipsPopup != null)
      this.tipsPopup.setState(2);
    // The mic background level is 0 in state 1, 1 here and 2 in state 8, so the background
    // drawable can show each state.
    this.micButton.getBackground().setLevel(1);
  }

  public VoiceTipsPopup createTipsPopup(Context context)
  {
    return new VoiceTipsPopup(context);
  }

  @Override
  public void onPanelStateChange(int state)
  {
    if (Log.isLoggable("VoiceEngineBarPanel", Log.DEBUG))
      Log.d("VoiceEngineBarPanel", "onPanelStateChange:" + state);
    // A repeated state is ignored, so each branch runs once per change and the popup gets setState
    // only on a real change.
    if (this.panelState != state)
    {
      this.panelState = state;
      switch (state)
      {
      // State 1 undoes the others: it hides cancel, brings back the right area, re-enables the mic
      // at level 0 and closes the popup.
      case 1:
        Logger.debug("VoiceEngineBarPanel", "dismiss animation");
        this.cancelButton.setVisibility(View.INVISIBLE);
        fadeInRightArea();
        this.micButton.setEnabled(true);
        this.micButton.getBackground().setLevel(0);
        this.tipsPopup.dismiss();
        break;
      case 2:
        onRecordingStarted();
        break;
      // State 4 only makes sure the popup is visible.
      case 4:
        showTipsPopup();
        break;
      // State 8 shows cancel and disables the mic; only a later state 1 enables it again.
      case 8:
        this.cancelButton.setVisibility(View.VISIBLE);
        this.micButton.setEnabled(false);
        this.micButton.getBackground().setLevel(2);
        break;
      // Other values still update panelState and are passed to the popup.
      default:
        break;
      }
      this.tipsPopup.setState(state);
    }
  }

  public void setBackgroundResources(int longPressRes, int clickRes)
  {
    // Stored first, so a later onResume applies them even if the view does not exist yet.
    this.customBackgroundRes = longPressRes;
    this.defaultBackgroundRes = clickRes;
    if (this.micButton != null)
      updateMicBackground();
  }

  public void setRightControl(View view)
  {
    // A null view is ignored in every case and never clears the container; a view given after
    // creation replaces whatever the container holds.
    if ((this.rightControlContainer == null) || (view == null))
    {
      // Kept until the view is created
      if (view != null)
        this.rightControlView = view;
      return;
    }
    this.rightControlContainer.removeAllViews();
    this.rightControlContainer.addView(view);
  }

  @Override
  public void setVoiceActive(boolean active)
  {
    // Voice active always hides this bar and inactive always shows it, with no keyboard check as
    // in the text panel.
    if (active)
    {
      hidePanel();
      return;
    }
    showPanel();
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.voice_advanced_panel, container, false);
    this.textButton = ((Button)view.findViewById(R.id.btn_to_text));
    this.textButton.setOnClickListener(this.clickListener);
    this.micButton = ((Button)view.findViewById(R.id.btn_mike));
    this.rightControlContainer = ((RelativeLayout)view.findViewById(R.id.right_control_ctn));
    // A right control set before the view existed is added here.
    if (this.rightControlView != null)
      this.rightControlContainer.addView(this.rightControlView);
    this.rightControlContainer.setOnClickListener(this.clickListener);
    this.cancelButton = ((Button)view.findViewById(R.id.btn_cancel));
    this.cancelButton.setOnClickListener(this.clickListener);
    this.cancelButton.setVisibility(View.INVISIBLE);
    // A new popup is made each time the view is created; onDestroyView dismisses the previous one.
    this.tipsPopup = createTipsPopup(getActivity());
    // getSize with a Point needs API 13; older versions fall back to getHeight.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
    {
      Point size = new Point();
      getActivity().getWindowManager().getDefaultDisplay().getSize(size);
      this.screenHeight = size.y;
    }
    else
    {
      this.screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
    }
    // Number of times the tips were shown, kept in preferences, or 0 when never stored.
    this.tipsShownCount = AppPreferences.getInstance(getActivity()).getInt("voice_bar_tips_times", 0);
    return view;
  }

  @Override
  public void onPause()
  {
    // Key 5 (online 1 | offline 4) matches onResume.
    this.assistantController.stopListening(5, this.engineListener);
    super.onPause();
  }

  @Override
  public void onDestroyView()
  {
    // State changes stop at onPause, so a tips popup still showing is dismissed here.
    this.tipsPopup.dismiss();
    super.onDestroyView();
  }

  @Override
  public void onResume()
  {
    // Runs before listening starts, so the mic already matches the current mode when events
    // arrive.
    updateMicBackground();
    // Online and offline voice sessions both drive the bar.
    this.assistantController.startListening(5, this.engineListener);
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    Logger.debug("VoiceEngineBarPanel", "onSaveInstanceState");
  }
}
