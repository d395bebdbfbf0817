/*
 * Runnable that delivers one UpdateInfo to UpdateCheckListener.handleUpdate on whatever thread
 * runs it, so a check result can be posted elsewhere.
 */
package com.baidu.superphone;

import com.baidu.superphone.update.UpdateInfo;

/**
 * 转交更新信息处理
 */
class UpdateCheckRunnable implements Runnable {

    final UpdateCheckListener listener;
    final UpdateInfo info;

    UpdateCheckRunnable(UpdateCheckListener listener, UpdateInfo info) {
        this.listener = listener;
        this.info = info;
    }

    @Override
    public void run() {
        listener.handleUpdate(info);
    }

}
