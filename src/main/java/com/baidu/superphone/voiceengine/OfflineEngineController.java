/*
 * Runs offline speech recognition and contact search through one shared instance. Construction
 * registers a contacts observer and queues initLocalData on a background executor. initLocalData
 * loads the contact grammar, locates the native model files, initialises the recognizer and
 * name-matcher libraries and builds the recognition net. Starts return 101 until a load has
 * succeeded, and after that each start runs one RecorderTask on a new thread. The volatile flags,
 * lock and the synchronized initLocalData coordinate the loader, searches and starts across
 * threads.
 */
package com.baidu.superphone.voiceengine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.baidu.mobile.asr.asrNativeJni;
import com.baidu.mobile.nameMatch.nameMatchNativeJni;
import com.baidu.superphone.utils.Logger;
import com.baidu.superphone.utils.SessionManager;
import com.baidu.superphone.utils.TaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class OfflineEngineController implements VoiceEngine {
	private Thread recorderThread;
	private RecorderTask recorderTask;
	private static String logTag = "OfflineEngineController";
	/**
	 * getInstance sets this before reading the holder, and the constructor reads it.
	 */
	static Context appContext;
	
	/**
	 * The contact count from the most recent load.
	 */
	volatile int contactCount;
	volatile boolean localDataReady;
	private volatile boolean localDataLoading;
	private volatile String nameFnPath;
	private volatile String gramPath;
	private volatile String gramGbgPath;
	/**
	 * Static and written by setListener; each RecorderTask receives the value current when it
	 * starts.
	 */
	private static EngineListener listener;
	/**
	 * Guards the recorder alive check and start, and the contact searches.
	 */
	Object lock;

	private LocalDataInitTask initTask;
	
	private ContentObserver contactObserver = new ContactsObserver(this, null);
	
	OfflineEngineController(){
		Logger.info(logTag, "OfflineEngineController.init");
		appContext.getContentResolver()
			.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactObserver);
		localDataReady = false;
		lock = new Object();
		Logger.info(logTag, "Start init data on construct");
		initTask = new LocalDataInitTask(this);
		//主动加载本地语法和dat文件
		TaskExecutor.execute(initTask);
	}
	
	public static OfflineEngineController getInstance(Context context){
		appContext = context.getApplicationContext();		
		return OfflineEngineHolder.engine;
	}

    /**
     * Reads once into a buffer of the given size and writes it out; exceptions are printed, not
     * thrown.
     */
    private void writeStreamToFile(String dstName, InputStream ins, int available) {
        try {
            FileOutputStream fout = new FileOutputStream(dstName);
            byte[] buffer = new byte[available];

            ins.read(buffer);
            fout.write(buffer);
            fout.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
    }
    
    /**
     * Any exception counts as not existing.
     */
    private boolean fileExists(String name) {
        boolean exists = false;
        
        try {
            File file = new File(name);
            
            if (file.exists()) {
                exists = true;
            }
        } catch (Exception e) {
        }
        
        return exists;
    }
	
	private String resolveLibPath(String libName){
	    // Turns the private asr directory path into the app lib directory, for example a path
	    // ending in app_asr becomes one ending in lib/ followed by libName.
	    String path = appContext.getDir("asr", Context.MODE_PRIVATE).getAbsolutePath().replace("app_asr", "lib/") + libName;
	    
	    //优先从app自己的lib目录下查找so库，找不到从系统目录查找 
	    if (!fileExists(path)) {
	        path = "/system/lib/" + libName;
	    }
	    
	    return path;
	}

    /**
     * Returns the destination path even when the copy threw.
     */
    private String copyAssetToDir(String name) {
        String pathName = appContext.getDir("asr", Context.MODE_PRIVATE).getAbsolutePath() + "/" + name;
        try {
            InputStream ins = appContext.getResources().getAssets().open(name);
            writeStreamToFile(pathName, ins, ins.available());
            ins.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return pathName;
    }
	
	/**
	 * Passes the contact grammar, the launcher app grammar and gramPath to the native recognizer,
	 * and passes the contact name buffer with nameFnPath to the name matcher. It then builds the
	 * net from the returned text; a nonzero build result is only logged and not reported to
	 * callers.
	 */
	private void buildRecognitionNet() {
	    StringBuffer contactGrammar = ContactsHelper.getInstance(appContext).getGrammar();
	    String grammarContent = asrNativeJni.a(contactGrammar, buildAppNameGrammar(), gramPath);
	    
	    nameMatchNativeJni.a(ContactsHelper.getInstance(appContext).getNameBuffer(), nameFnPath);

	    int result = asrNativeJni.BuildNet2(grammarContent, grammarContent.length(), gramGbgPath);

        if (result != 0) {
            Logger.info(logTag, "BuildNet Fail");
        } else {
            Logger.info(logTag, "BuildNet Success");
        }
	}
	
	/**
	 * Produces a $app_CORE rule with one line per launcher activity label ending in " |", closed
	 * by ";". For example, two apps labelled Mail and Maps give "Mail |", "Maps |", ";".
	 */
	private StringBuffer buildAppNameGrammar() {
		StringBuffer grammar = new StringBuffer();
		String label;
		
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		   mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		List<ResolveInfo> activities = appContext.getPackageManager().queryIntentActivities(mainIntent, 0);
		
		grammar.append("$app_CORE =\n");
		
        for (int index = 0; index < activities.size(); index++) {
            ResolveInfo info = activities.get(index);
            label = info.activityInfo.loadLabel(appContext.getPackageManager()).toString();
            grammar.append(label + " |\n");
        }
        grammar.append(";\n");
        
        return grammar;
	}

	@Override
	public int startRecognition(Bundle params) {
		// The Bundle is not passed on; the offline start takes no parameters from it.
		return startRecognitionWithParams(null, null, null, null);
	}

    public int startRecognitionWithParams(String user, String pwd, String captureType, String projectId) {
		int result;

		// Not ready, or still loading: queue the init unless it is already loading, and return 101
		// at once. The caller has to retry.
		if (localDataReady == false || localDataLoading) {
			Logger.info(logTag, "the local data has been update");
			
			if (!localDataLoading) {
				Logger.info(logTag, "post init runnable to background thread on start voice recognition");
				TaskExecutor.execute(initTask);
			}

			result = 101;
		} else {
			// Holding lock makes the alive check and the thread start a single step against other
			// starts and searches; a recorder still alive yields 3.
			synchronized (lock) {
				if(recorderThread != null && recorderThread.isAlive()){
					Logger.info(logTag, "the recorder is unusable");
					result = 3;
					return result;
				}
				
				SessionManager.getInstance(appContext).startSession();

				Logger.info(logTag, "OfflineEngineController.startVoiceRecognition success");
				result = 0;
				// Native recognizer state is reset before each new recording.
				asrNativeJni.Reset();
				recorderTask = new RecorderTask(appContext, listener);
				recorderTask.setRecording(true);
				recorderThread = new Thread(recorderTask);
				recorderThread.start();
			}
		}
		
		return result;
	}

	@Override
	public long getRecordedTime() {
		return recorderTask == null ? 0 : recorderTask.getRecordedTime();	 
	}
	
	/**
	 * Forces a load first, waiting in initLocalData if another thread holds it. Returns null when
	 * no contacts are loaded.
	 */
	public ArrayList searchContacts(String name, String contactType, boolean useServerMatch) {
		ArrayList searchData = null;

		initLocalData();
		
		synchronized (lock) {
			if (ContactsHelper.getInstance(appContext).getContactCount() > 0) {
				searchData = ContactsHelper.getInstance(appContext)
					.matchName(name, contactType, useServerMatch);
			} 
		}
		
		return searchData;
	}
	
	/**
	 * Waits for the load like searchContacts, but queries even when no contacts are loaded.
	 */
	public ArrayList searchContactsByNumber(String number, boolean matchAllNumber){
		ArrayList searchData;
		
		initLocalData();
		
		synchronized (lock) {
			searchData = ContactsHelper.getInstance(appContext).searchByNumber(number);
		}
		
		return searchData;
	}

	@Override
	public void setListener(EngineListener listener) {
		// A RecorderTask that is already running keeps the listener it was given at start.
		this.listener = listener;
	}
	
	@Override
	public void stopRecording(){
		if (recorderTask != null) {
			recorderTask.setRecording(false);
		}
	}
	
	@Override
	public void cancelRecording(){
		// Cancel behaves the same as stop here.
		stopRecording();
	}
	
    /**
     * Synchronized on this, so concurrent callers run one at a time; a caller arriving after a
     * successful load returns at once.
     */
    public synchronized void initLocalData() {
        localDataLoading = true;
        
        Logger.info(logTag, "OfflineEngineController.initLocalData");
        
        if (localDataReady) {
            //如果已经初始化好，则就绕过初始化过程，释放状态锁

            localDataLoading = false;
        } else {
            // Marked ready before loading, so that a contacts change during the load (which clears
            // it) is loaded again. Other callers of this method wait for the load, and starts see
            // localDataLoading until it ends.
            localDataReady = true;

            int nameCount = ContactsHelper.getInstance(appContext).buildGrammar();
            contactCount = ContactsHelper.getInstance(appContext).loadContacts(false);
            Logger.info(logTag, "Init " + nameCount + " Contacts");
            
            nameFnPath = copyAssetToDir("nameFn");
            String phoneClassPath = resolveLibPath("libphoneClass.so");
            String simSylPath = resolveLibPath("libsimSyl.so");
            String splitPhonePath = resolveLibPath("libsplitPhone.so");
            String hmmtreePath = resolveLibPath("libhmmtree.so");
            String bdOfflinePath = resolveLibPath("libbdOffline.so");
            // The recognizer and the name matcher are both initialised from the same
            // libbdOffline.so path.
            String nameMatchBdOfflinePath = resolveLibPath("libbdOffline.so");
            gramPath = resolveLibPath("libgram.so");
            gramGbgPath = resolveLibPath("libgramgbg.so");
            String userFilePath = resolveLibPath("libuser.so");
            
            // Earlier native state is freed before Initial, so a repeated load starts from
            // nothing.
            asrNativeJni.Free();
            asrNativeJni.SetLogLevel(0);
            
            int result = asrNativeJni.Initial(bdOfflinePath, userFilePath, hmmtreePath);
            
            if (result != 0) {
                Logger.info(logTag, "Initial asr fail");
                // Not ready, so the next start or search tries the load again.
                localDataReady = false;
            } else {
                Logger.info(logTag, "Initial asr success");
                buildRecognitionNet();
    
                // The name matcher is freed and set up again on each load, after the net is built.
                nameMatchNativeJni.Free();
                nameMatchNativeJni.SetLogLevel(0);
                nameMatchNativeJni.SetNameFn(nameFnPath);
                nameMatchNativeJni.Initial(nameMatchBdOfflinePath, hmmtreePath, simSylPath, splitPhonePath, phoneClassPath);
                nameMatchNativeJni.Reset();
    
                Logger.info(logTag, "init local data finish");
            }
            localDataLoading = false;
        }
    }
}
