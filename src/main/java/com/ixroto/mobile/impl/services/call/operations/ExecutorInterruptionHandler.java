/*
 * Callback that an interrupted OperationExecutor calls after the interruption has been wound up.
 */
package com.ixroto.mobile.impl.services.call.operations;

public interface ExecutorInterruptionHandler {

    void onFinish();
}
