/*
 * Runnable that reads the group's currentPanel at the moment it runs, not when it was posted, and
 * shows that panel.
 */
package com.baidu.superphone.fragment.operation;

/**
 * Shows the group's new current panel once the old one has been hidden.
 */
class SwitchPanelTask implements Runnable {
    final EnginePanelGroup group;

    SwitchPanelTask(EnginePanelGroup group) {
        this.group = group;
    }

    @Override
    public void run() {
        group.currentPanel.showPanel();
    }
}
