/*
 * Watches the voice engine during a headset session and ends recognition through the responsor's
 * assistant controller. The object callback cancels only on event 6, the status callback always
 * cancels, and b is ignored.
 */
package com.baidu.superphone.fragment.operation;

import com.baidu.superphone.voiceengine.EngineListener;

/**
 * Engine listener of the headset responsor. A headset session has no screen to cancel it, so a
 * session that ends in an error gives the recorder back at once.
 */
class HeadsetEngineListener implements EngineListener {
    final HeadsetEngineResponsor responsor;

    HeadsetEngineListener(HeadsetEngineResponsor responsor) {
        this.responsor = responsor;
    }

    @Override
    public void a(int what, Object args) {
        // Mapped event 6 is the engine's error event.
        if (what == 6) {
            responsor.assistantController.cancelRecognition();
        }
    }

    @Override
    public void a(int what, int status) {
        // Every status callback cancels, whatever what and status hold, so a session that finishes
        // normally also hands the recorder back here.
        responsor.assistantController.cancelRecognition();
    }

    @Override
    public void b(int what, Object args) {
        // Other engine messages do not concern the headset.
    }
}
