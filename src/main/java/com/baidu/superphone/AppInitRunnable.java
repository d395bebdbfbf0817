/*
 * Runs the application's start-up setup for a MainApplication. Speech components are initialised
 * first, then the voice engine mode is picked from current connectivity, and app services start
 * last.
 */
package com.baidu.superphone;

import android.content.Context;

import com.baidu.superphone.utils.AppServices;
import com.baidu.superphone.utils.ConnectionChecker;
import com.baidu.superphone.utils.SpeechInitializer;
import com.baidu.superphone.voiceengine.EngineManager;

class AppInitRunnable implements Runnable {

    final MainApplication application;

    AppInitRunnable(MainApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        final Context context = application.getApplicationContext();

        SpeechInitializer.initAll(context);

        // Connectivity is checked once, at this moment: a connection gives mode 1, otherwise mode
        // 4.
        if (ConnectionChecker.getInstance(context).isConnected()) {
            EngineManager.getInstance().setEngineMode(1);
        } else {
            EngineManager.getInstance().setEngineMode(4);
        }

        // start services at last
        AppServices.start(context);
    }

}
