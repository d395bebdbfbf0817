/*
 * At process start, gives the voice engine the application context, then hands the debug config
 * loader (debug builds only) and the startup task to TaskExecutor, so onCreate returns without
 * waiting for either of them.
 */
package com.baidu.superphone;

import android.app.Application;

import com.baidu.superphone.utils.QaConfigLoader;
import com.baidu.superphone.utils.TaskExecutor;
import com.baidu.superphone.voiceengine.EngineManager;

/**
 * 应用入口：初始化语音引擎，后台执行启动任务
 */
public class MainApplication extends Application {

    /**
     * 访问服务器用的User-Agent，第一次开始识别时由EngineManager生成
     */
    public static String userAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        // 引擎要先拿到Context，之后才能设置模式或开始识别
        EngineManager.getInstance().init(this, false);
        // 调试版本先读取测试服务器配置，再启动其他服务
        if (AppConfig.DEBUG) {
            TaskExecutor.execute(new QaConfigLoader());
        }
        TaskExecutor.execute(new AppInitRunnable(this));
    }
}
