/*
 * Receives callbacks from the cloud recognizers and records statistics events for statuses and
 * selected events. It then reposts callbacks to EngineManager.eventHandler so that listeners run
 * on the main thread. Each message carries the current engineMode as what, a kind in arg1 (0
 * event, 1 status, 2 other) and a code in arg2. Event codes are first mapped through eventCodeMap,
 * and codes without a mapping are neither recorded nor forwarded.
 */
package com.baidu.superphone.voiceengine;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.baidu.superphone.statistic.StatisticProcessor;
import com.baidu.superphone.utils.ConfigManager;
import com.baidu.superphone.utils.Logger;
import com.baidu.superphone.utils.TaskExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StatsListener implements EngineListener{
	final EngineManager engine;

	StatsListener(EngineManager engine){
		this.engine = engine;
	}

	@Override
	public void a(int what, int status) {
		JSONObject extra = new JSONObject();
		
		try {
			
			extra.put("05", "1"); 
			extra.put("16", String.valueOf(status)); 
			
		} catch (JSONException e) {
			Logger.debug(EngineManager.tag, e.toString());
		}
		
		StatisticProcessor.recordEventWithExtra(EngineManager.appContext, "020102", extra);

		EngineManager.eventHandler.obtainMessage(EngineManager.engineMode, 1, what, status).sendToTarget();
	}

	@Override
	public void a(int what, Object args) {
		// The second lookup only guards against null before the mapped value is unboxed in the
		// switch.
		Integer engineEvent = EngineManager.eventCodeMap.get(what);
		if(EngineManager.eventCodeMap.get(what) != null){
			switch (engineEvent) {
			
			// Mapped 2 starts the timer and mapped 3 (raw 5) measures from it; a start at 1000 ms
			// and a result at 2500 ms record a delay of 1500.
			case 2:
				engine.startTime = System.currentTimeMillis();
				break;
				
			case 3:
				JSONObject extra = new JSONObject();
				long now = System.currentTimeMillis();
				long delay = now - engine.startTime;
				String itemId = "";
				String type = "";
				String content = "";
	            // args must be a JSON string. Any parse or cast failure is swallowed, leaving
	            // itemId, type and content empty where parsing had not reached.
	            try {
	                JSONObject jsonObj = new JSONObject((String) args);
	                if (!jsonObj.isNull("item")) {
	                    JSONArray jsonArray = jsonObj.optJSONArray("item");
	                    if(jsonArray != null && jsonArray.length() > 0){
	                    	itemId = jsonArray.optString(0);
	                    }
	                }
	                
	                if (!jsonObj.isNull("command_str")) {
	                	String commandStr = jsonObj.optString("command_str");
	                	JSONObject commandJson = new JSONObject(commandStr);
	                	if(!commandJson.isNull("commandlist")){
	                		JSONArray commandList = commandJson.optJSONArray("commandlist");
	                		if(commandList != null && commandList.length() > 0){
	                			JSONObject commandItem = commandList.optJSONObject(0);
	                			if(!commandItem.isNull("commandtype")){
	                				type = commandItem.optString("commandtype");
	                				
	                				// content is filled only for a search command whose
	                				// commandcontent has a webtype.
	                				if("search".equals(type)
	                						&& commandItem.optJSONObject("commandcontent") != null
	                						&& !commandItem.optJSONObject("commandcontent").isNull("webtype")){
	                					content = commandItem.optJSONObject("commandcontent").optString("webtype");
	                				}
	                			}
	                		}
	                	}
	                }
	                
	            } catch (JSONException e) {
	            	Logger.debug("EngineManager", "write ub log" + e.toString());
	            } catch (Exception e2){
	            	
	            }

	            String deviceId = ConfigManager.getInstance(EngineManager.appContext).getDeviceId();
		    	
		    	// The TelephonyManager network type integer, converted to text.
		    	String networkType = "" + ((TelephonyManager)EngineManager.appContext.getSystemService(
	    				Context.TELEPHONY_SERVICE)).getNetworkType();
		    
	            try {
	        		extra.put("05", "1"); 
	        		extra.put("16", "0"); 
	        		extra.put("17", "" + delay);
	        		extra.put("18", networkType);
	        		extra.put("19", deviceId);
	        		extra.put("20", itemId);
	        		extra.put("21", type);
	        		extra.put("03", content);
	        	} catch (JSONException e) {
	        		Logger.debug(EngineManager.tag, e.toString());
	        	}
	            
				StatisticProcessor.recordEventWithExtra(EngineManager.appContext, "020102", extra);
				// The upload task is queued only after this record is written.
				TaskExecutor.execute(new StatsUploadTask(this));
				break;
				
			// Mapped 6 (raw 61440) records its own mapped code, 6, under key 16.
			case 6:
				extra = new JSONObject();
			
			    try {
					extra.put("05", "1"); 
					extra.put("16", String.valueOf(engineEvent)); 
					
				} catch (JSONException e) {
					Logger.debug(EngineManager.tag, e.toString());
				}
					
				StatisticProcessor.recordEventWithExtra(EngineManager.appContext, "020102", extra);
	        
				break;
			default:
				break;
			}
			// Posted for every mapped code, including codes that have no statistics case above.
			EngineManager.eventHandler.obtainMessage(EngineManager.engineMode, 0, engineEvent, args).sendToTarget();
		}
	}

	@Override
	public void b(int what, Object args) {
		// Other messages pass through with kind 2 and their code unmapped.
		EngineManager.eventHandler.obtainMessage(EngineManager.engineMode, 2, what, args).sendToTarget();
	}
}
