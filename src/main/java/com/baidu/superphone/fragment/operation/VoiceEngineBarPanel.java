package com.baidu.superphone.fragment.operation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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

/**
 * Bar-style voice panel with mic, text switch, cancel button, tips popup and a replaceable right
 * control, driven by onPanelStateChange.
 */
public class VoiceEngineBarPanel extends VoiceEnginePanel
{
  volatile boolean animating;
  private boolean animationEnabled = true;
  private View cancelButton;
  private View.OnClickListener clickListener = new BarPanelClickListener(this);
  private View.OnTouchListener clickTouchListener = new ClickModeTouchListener(this);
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
  int panelState = 1;
  PanelAnimation pendingAnimation = null;
  View textButton;
  RelativeLayout rightControlContainer;
  private View rightControlView;
  View overlayView;
  int screenHeight;
  PopupWindow tipsWindow;

  private void updateMicBackground()
  {
    // Re-read on every onResume so a changed setting applies; long-press mode clears the click
    // listener, click mode sets both listeners.
    this.longPressMode = VoicePanelSetting.isLongPressEnabled(getActivity());
    if (this.longPressMode)
    {
      // The custom background is used in long-press mode and the default one in click mode; 0
      // falls back to the built-in drawable.
      if (this.customBackgroundRes != 0)
        this.micButton.setBackgroundResource(this.customBackgroundRes);
      else
        this.micButton.setBackgroundResource(R.drawable.voice_bar_long_pressed);
      this.micButton.setOnTouchListener(this.longPressTouchListener);
      this.micButton.setOnClickListener(null);
    }
    else
    {
      if (this.defaultBackgroundRes != 0)
        this.micButton.setBackgroundResource(this.defaultBackgroundRes);
      else
        this.micButton.setBackgroundResource(R.drawable.voice_bar_click);
      this.micButton.setOnTouchListener(this.clickTouchListener);
      this.micButton.setOnClickListener(this.clickListener);
    }
  }

  private void startRecognition(Bundle paramBundle)
  {
    this.assistantController.startRecognition(paramBundle);
  }

  private void showTipsPopup()
  {
    if (!this.tipsPopup.isShowing())
    {
      int[] arrayOfInt = new int[2];
      getView().getLocationOnScreen(arrayOfInt);
      // 81 is bottom and centered horizontally; the offset from the screen bottom puts the popup
      // just above the panel. E.g. a 1920 screen with the panel top at 1700 gives 220.
      this.tipsPopup.showAtLocation(getView(), 81, 0, this.screenHeight - arrayOfInt[1]);
    }
  }

  final void updateTipsPosition()
  {
    if (this.tipsPopup.isShowing())
    {
      int[] arrayOfInt = new int[2];
      getView().getLocationOnScreen(arrayOfInt);
      // The same offset is recomputed when the panel moves, only while the popup is showing.
      this.tipsPopup.update(0, this.screenHeight - arrayOfInt[1], -2, -2, true);
    }
  }

  private void fadeInRightArea()
  {
    // Running fade-outs are cleared first, so a fade-in cancels them.
    this.textButton.clearAnimation();
    this.rightControlContainer.clearAnimation();
    if (Log.isLoggable("VoiceEngineBarPanel", 3))
      Log.d("VoiceEngineBarPanel", "fadeInLRArea:" + this.textButton.getVisibility());
    // With animations disabled the right area is not changed here.
    if (this.animationEnabled)
    {
      if (this.textButton.getVisibility() != 0)
        this.textButton.setVisibility(0);
      this.rightControlContainer.clearAnimation();
      if (this.rightControlContainer.getVisibility() != 0)
        this.rightControlContainer.setVisibility(0);
    }
  }

  private void fadeOutRightArea()
  {
    if (Log.isLoggable("VoiceEngineBarPanel", 3))
      Log.d("VoiceEngineBarPanel", "fadeOutLRArea:" + this.textButton.getVisibility());
    if (!this.animationEnabled)
      return;
    Animation localAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
    localAnimation.setAnimationListener(new FadeOutListener(this));
    // One Animation instance drives both views; FadeOutListener handles its end.
    this.textButton.startAnimation(localAnimation);
    this.rightControlContainer.startAnimation(localAnimation);
  }

  final void onLongPressStart()
  {
    StatisticProcessor.recordCachedEvent(getActivity(), "010130");
    // Cleared at each press; the long_press flag marks the request as coming from a held press.
    this.longPressHandled = false;
    Bundle localBundle = new Bundle();
    localBundle.putBoolean("long_press", true);
    startRecognition(localBundle);
  }

  private void onRecordingStarted()
  {
    fadeOutRightArea();
    showTipsPopup();
    if (this.tipsPopup != null)
      this.tipsPopup.setState(2);
    this.micButton.getBackground().setLevel(1);
  }

  public VoiceTipsPopup createTipsPopup(Context paramContext)
  {
    return new VoiceTipsPopup(paramContext);
  }

  @Override
  public void onPanelStateChange(int paramInt)
  {
    if (Log.isLoggable("VoiceEngineBarPanel", 3))
      Log.d("VoiceEngineBarPanel", "onPanelStateChange:" + paramInt);
    // A repeated state is ignored; only a change updates the controls and popup.
    if (this.panelState != paramInt)
    {
      this.panelState = paramInt;
      switch (paramInt)
      {
      // State 1 resets: cancel hidden, right area restored, mic enabled at level 0, tips
      // dismissed.
      case 1:
        Logger.debug("VoiceEngineBarPanel", "dismiss animation");
        this.cancelButton.setVisibility(4);
        fadeInRightArea();
        this.micButton.setEnabled(true);
        this.micButton.getBackground().setLevel(0);
        this.tipsPopup.dismiss();
        break;
      case 2:
        onRecordingStarted();
        break;
      case 4:
        showTipsPopup();
        break;
      // State 8 shows cancel and disables the mic at background level 2.
      case 8:
        this.cancelButton.setVisibility(0);
        this.micButton.setEnabled(false);
        this.micButton.getBackground().setLevel(2);
        break;
      default:
        break;
      }
      // tipsPopup must exist, so this needs onCreateView to have run.
      this.tipsPopup.setState(paramInt);
    }
  }

  public void setBackgroundResources(int paramInt1, int paramInt2)
  {
    this.customBackgroundRes = paramInt1;
    this.defaultBackgroundRes = paramInt2;
    if (this.micButton != null)
      updateMicBackground();
  }

  public void setRightControl(View paramView)
  {
    // A view given before onCreateView is stored and added there; null is ignored.
    if ((this.rightControlContainer == null) || (paramView == null))
    {
      // Kept until the view is created
      if (paramView != null)
        this.rightControlView = paramView;
      return;
    }
    this.rightControlContainer.removeAllViews();
    this.rightControlContainer.addView(paramView);
  }

  @Override
  public void setVoiceActive(boolean paramBoolean)
  {
    if (paramBoolean)
    {
      hidePanel();
      return;
    }
    showPanel();
  }

  @Override
  public void onAttach(Activity paramActivity)
  {
    super.onAttach(paramActivity);
  }

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(R.layout.voice_advanced_panel, paramViewGroup, false);
    this.textButton = ((Button)localView.findViewById(R.id.btn_to_text));
    this.textButton.setOnClickListener(this.clickListener);
    this.micButton = ((Button)localView.findViewById(R.id.btn_mike));
    this.rightControlContainer = ((RelativeLayout)localView.findViewById(R.id.right_control_ctn));
    if (this.rightControlView != null)
      this.rightControlContainer.addView(this.rightControlView);
    this.rightControlContainer.setOnClickListener(this.clickListener);
    this.cancelButton = ((Button)localView.findViewById(R.id.btn_cancel));
    this.cancelButton.setOnClickListener(this.clickListener);
    this.cancelButton.setVisibility(4);
    this.tipsPopup = createTipsPopup(getActivity());
    // Display.getSize needs API 13; older devices use getHeight.
    if (Build.VERSION.SDK_INT >= 13)
    {
      Point localPoint = new Point();
      getActivity().getWindowManager().getDefaultDisplay().getSize(localPoint);
      this.screenHeight = localPoint.y;
    }
    else
    {
      this.screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
    }
    // The shown count is stored under voice_bar_tips_times and is 0 when absent.
    this.tipsShownCount = AppPreferences.getInstance(getActivity()).getInt("voice_bar_tips_times", 0);
    return localView;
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
    // Done before attaching so the touch mode matches the current setting.
    updateMicBackground();
    // Online and offline voice sessions both drive the bar.
    this.assistantController.startListening(5, this.engineListener);
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    Logger.debug("VoiceEngineBarPanel", "onSaveInstanceState");
  }
}
