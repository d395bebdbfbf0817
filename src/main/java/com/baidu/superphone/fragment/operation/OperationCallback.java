package com.baidu.superphone.fragment.operation;

/**
 * Callback notified with an operation type
 */
public interface OperationCallback {

    /**
     * Implementations receive only the int type, with no source or payload.
     */
    public void onOperation(int operationType); 
}
