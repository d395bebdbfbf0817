/*
 * Coordinates voice recognition through one shared instance. setEngineMode picks a cloud or
 * offline recognizer by mode and gives it a callback listener. startVoiceRecognition starts that
 * recognizer and records a statistics event, and stop and cancel forward to it. Listeners register
 * per mode bit in a static map, which EngineHandler reads when callbacks post messages to the main
 * thread. The window passed to a start is kept so that event callbacks can set and clear
 * keep-screen-on. init sets appContext, which the recognizer setup and statistics calls use.
 */
package com.baidu.superphone.voiceengine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.baidu.android.speech.a_2;
import com.baidu.superphone.MainApplication;
import com.baidu.superphone.statistic.StatisticProcessor;
import com.baidu.superphone.utils.ConfigManager;
import com.baidu.superphone.utils.Logger;
import com.baidu.superphone.widget.BaseWebView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class EngineManager {
	static Context appContext;
	private static VoiceEngine recognizer;
	static HashMap<Integer, HashSet<EngineListener>> listenersByMode 
		= new HashMap<Integer, HashSet<EngineListener>>();
	
	/**
	 * Single-bit modes. addListener and removeListener test a mask against each of them, so a mask
	 * of 5 covers modes 1 and 4.
	 */
	private int[] modeFlags = {1, 2, 4, 8, 16};
	
	/**
	 * StatsListener uses the current mode as the what of each message it posts, so this value
	 * selects the listener set at delivery.
	 */
	static int engineMode = 1;
	static String tag = "EngineManager";
	private static Window screenWindow;
	
	/**
	 * Maps raw recognizer event codes to the codes listeners see. For example, raw 5 becomes 3,
	 * which EngineHandler treats as a screen release. StatsListener drops raw codes that are
	 * missing from this map.
	 */
	final static HashMap<Integer, Integer> eventCodeMap = new HashMap<Integer, Integer>();
	
	static {
		eventCodeMap.put(0, 0);
		eventCodeMap.put(2, 1);
		eventCodeMap.put(4, 2);	
		eventCodeMap.put(5, 3);
		eventCodeMap.put(10, 4);		
		eventCodeMap.put(65535, 5);
		eventCodeMap.put(61440, 6);
	}

    /**
     * Static and bound to the main looper, so callbacks from any thread are delivered on the UI
     * thread.
     */
    static Handler eventHandler = new EngineHandler();
	
	/**
	 * StatsListener sets this on mapped event 2 and reads it on event 3 to compute the delay it
	 * records.
	 */
	long startTime = 0;

	/**
	 * Offline mode 4 gets offlineListener; cloud modes 1, 2, 8 and 16 get onlineListener.
	 */
	private EngineListener offlineListener = new RecognitionCallback(this);
	private EngineListener onlineListener = new StatsListener(this);

	
	EngineManager(){
		
	}
	
	
	private RelativeLayout createResultView(
			ViewGroup recognitionContainer, int result){
	    RelativeLayout resultView = null;
	    return resultView;
	}
	
	public static EngineManager getInstance(){
		return EngineHolder.engine;
	}
	
	public static int getEngineMode(){
		return engineMode;
	}
	
	/**
	 * Adds the listener under each bit set in mode. HashSet makes a repeated add a no-op, and a
	 * mode of 0 or bits above 16 add nothing.
	 */
	public void addListener(int mode, EngineListener listener){
		for (int i = 0; i < modeFlags.length; i++) {
			if ((modeFlags[i] & mode) != 0) {
				HashSet<EngineListener> listeners = listenersByMode.get(modeFlags[i]);
				
				if(listeners == null){
					listeners = new HashSet<EngineListener>();
					listenersByMode.put(modeFlags[i], listeners);
				}
				
				if (!listeners.contains(listener)) {
					listeners.add(listener);
				}
			} 
		}
	}
	
	public void init(Context context, boolean preloadOffline){
		appContext = context.getApplicationContext();
		
		if (preloadOffline) {
		    OfflineEngineController.getInstance(appContext);
		}
	}
	
	/**
	 * Returns false only for a mode outside 1, 2, 4, 8 and 16, and keeps the current recognizer in
	 * that case. The same mode with an existing recognizer returns true without creating a new
	 * one.
	 */
	public boolean setEngineMode(int mode){
	    boolean result = true;
	    
		if (mode != engineMode || recognizer == null) {
			if (mode != 1 && mode != 2 && mode != 4 && mode != 8 && mode != 16) {
			    result = false;
			} else {
				engineMode = mode;

				// Modes 1 and 2 share the cloud setup with true, 8 uses false, 16 uses the
				// flag-free create, and 4 falls through to the offline singleton.
				if (mode == 1 || mode == 2) {
					recognizer = CloudEngineController.create(appContext, true);
					recognizer.setListener(onlineListener);
				} else if (mode == 8) {
					recognizer = CloudEngineController.create(appContext, false);
					recognizer.setListener(onlineListener);
				} else if(mode == 16) {
					recognizer = CloudEngineController.create(appContext);
					recognizer.setListener(onlineListener);
				} else{
					recognizer = OfflineEngineController.getInstance(appContext);
					recognizer.setListener(offlineListener);
				}
			}
		}

		return result;
	}
	
	public void removeListener(int mode, EngineListener listener){
		for (int i = 0; i < modeFlags.length; i++) {
			if ((modeFlags[i] & mode) != 0) {
				HashSet<EngineListener> listeners = listenersByMode.get(modeFlags[i]);
				
				if (listeners != null) {
					listeners.remove(listener);
				}
			} 
		}
	}
	
	public long getRecordedTime() {
		return (recognizer == null) ? 0 : recognizer.getRecordedTime();	 
	}
	
	
	public int startVoiceRecognition(Window window, ViewGroup recognitionContainer, Bundle params ){
		int result;

	    // Runs only while MainApplication.userAgent is empty. It builds the app user agent from a
	    // WebView's agent and passes the raw agent to the speech library.
	    if (TextUtils.isEmpty(MainApplication.userAgent)) {
	        BaseWebView webView = new BaseWebView(appContext.getApplicationContext());
	        MainApplication.userAgent = ConfigManager.getInstance(appContext).buildUserAgent(webView.getSettings().getUserAgentString());
	     // set asr library useragent
	        a_2.a(webView.getSettings().getUserAgentString());
	    }
	    
		if (recognizer == null) {
			// With no recognizer the result is 0, and the start is still recorded.
			result = 0;
		} else {
			result = recognizer.startRecognition(params);
		}

		int mode = getEngineMode();
		JSONObject extra = new JSONObject();
		
		try {
			// Modes 8 and 16 add no keys here; only the start result under 14 is recorded for
			// them.
			switch (mode) {
			case 1:
				extra.put("05", "1");
				extra.put("15", "1");
				break;
			case 2:
				extra.put("05", "1");
				extra.put("15", "0");
				break;
			case 4:
				extra.put("05", "0");
				extra.put("15", "1");
				break;
			}
			
			extra.put("14", result);
		} catch (JSONException e) {
			Logger.debug(tag, e.toString());
		}
		
		StatisticProcessor.recordEventWithExtra(appContext, "020101", extra);

		// A different window first drops the old window's keep-screen-on flag. A null window
		// leaves the previous window in place.
		if(window != null ){
			if(!window.equals(screenWindow)){
				releaseScreenOn();
			}
			screenWindow = window;
		}
		
		Logger.info(tag, "startVoiceRecognition:" + recognizer + "  " + result);
		if (recognitionContainer != null) {
		    RelativeLayout resultView = createResultView(recognitionContainer, result);
		}
		
		return result;
	}
	
	/**
	 * Calls listeners directly on the caller's thread rather than through eventHandler. mode must
	 * be a single value, so a mask such as 3, or mode 16, is rejected.
	 */
	public void fireEngineEvent(int mode, int what, Object args){
		if (mode == 1 || mode == 2 || 
				mode == 4 || mode == 8) {
			HashSet<EngineListener> listeners = listenersByMode.get(mode);
			
			if (listeners != null) {
				Iterator<EngineListener> listenerIter = listeners.iterator();
				EngineListener listener;
				
				while (listenerIter.hasNext()) {
					listener = listenerIter.next();
					listener.a(what, args);
				}
			}
		} else {
			Logger.error(tag, "engineMode is incorrect, unable to fire engine event");
		}
	}

	/**
	 * Does nothing until a start has stored a window.
	 */
	static void keepScreenOn(){
    	if( screenWindow != null){
    		Logger.verbose(tag, "add FLAG_KEEP_SCREEN_ON");
	    	screenWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}
    }
    
    static void releaseScreenOn(){
    	if( screenWindow != null){
    		Logger.verbose(tag, "clear FLAG_KEEP_SCREEN_ON");
	    	screenWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    	// Cleared so that later events do nothing until the next start stores a window.
	    	screenWindow = null;
    	}
    }
	
	public void stopVoiceRecognition(){
		if (recognizer != null) {
			recognizer.stopRecording();
		}
	}

	public void cancelVoiceRecognition(){
		if (recognizer != null) {
			recognizer.cancelRecording();
		}
	}
}
