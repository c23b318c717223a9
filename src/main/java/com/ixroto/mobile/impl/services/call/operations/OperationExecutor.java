/*
 * Runs one local offer operation at a time through a fixed chain of WebRTC and server steps,
 * tracked in executerState. execute accepts an operation only when IDLE, createLocalOffer builds
 * the SDP, sendStartCallUpdateToServer posts it, startWaitingRespondCallUpdate arms a 32 second
 * timer, and setRemoteAnswer applies the answer and reports success. A failed send, a rejected
 * answer or the timer expiring goes through startWebRTCRollbackProcess. interruptExecutor lets
 * another flow cut in: each async callback checks isInterrupted and ends through
 * interruptionFinished, which reports failure and then calls the supplied handler.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallServiceThreadDispatcher;
import com.ixroto.mobile.impl.services.call.CallState;

import java.util.Timer;
import java.util.TimerTask;

public class OperationExecutor {

    private static final String TAG = "OperationExecutor";
    /**
     * Every step sets this before starting its async work, and execute only accepts a new
     * operation when it is IDLE, so the state also acts as the busy flag.
     */
    private ExecutorStates executerState;
    /**
     * Non-null only between startWaitingRespondCallUpdate and the next stopTimer call.
     */
    private Timer timer;
    private Call call;
    /**
     * Not cleared when the executor returns to IDLE; it is replaced only by the next accepted
     * execute.
     */
    private LocalOfferOperation activeLocalOfferOperation;
    /**
     * Set by interruptExecutor and cleared only by interruptionFinished; each async callback
     * checks it to choose between continuing the normal flow and ending the interruption.
     */
    private boolean isInterrupted = false;
    /**
     * Only matters while interrupted: false makes startWebRTCRollbackProcess skip the WebRTC
     * rollback and finish the interruption directly.
     */
    private boolean rollBackNeeded = false;
    protected CallServiceThreadDispatcher threadDispatcher;
    /**
     * Stored by interruptExecutor and called by interruptionFinished as its last step, after the
     * executor is back in IDLE.
     */
    private ExecutorInterruptionHandler executorInterruptionHandler;
    /**
     * When set, the next transition to IDLE disposes the call and clears this flag, and a rollback
     * that has not started is skipped in favour of that disposal.
     */
    public boolean endCallAfterFinish;

    public OperationExecutor(Call call) {
        threadDispatcher = CallServiceThreadDispatcher.getInstance();
        this.call = call;
        // Starts IDLE so the first execute is accepted; endCallAfterFinish is still false here, so
        // no dispose is triggered.
        setExecuterState(ExecutorStates.IDLE);
        LogManager.log(Constants.LogLevel.TRACE, TAG,
                "operationExecutor initialized. OperationExecutor state is changed to "
                        + executerState);
    }

    /**
     * notify application
     */
    private void interruptionFinished() {
        // Flags are cleared and the state set to IDLE before the callbacks, so a handler that
        // starts new work, such as preparing an answer to a remote offer, finds the executor idle
        // and not interrupted.
        isInterrupted = false;
        rollBackNeeded = false;
        setExecuterState(ExecutorStates.IDLE);
        activeLocalOfferOperation.callFailOperationCallBack(new MobileError(
                7,
                activeLocalOfferOperation.operationDescription + " is interrupted."));
        // The handler runs last, after the application has already been told that the interrupted
        // operation failed.
        executorInterruptionHandler.onFinish();
    }

    /**
     * Timer for sending rollback.
     */
    private void startTimer() {
        timer = new Timer();
        // If no remote answer arrives within 32000 ms, the call update is abandoned and rolled
        // back.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The expiry is handed to the call service dispatcher instead of running on the
                // Timer's own thread.
                threadDispatcher.dispatchTask(new Runnable() {
                    @Override
                    public void run() {
                        stopTimer();
                        startWebRTCRollbackProcess();
                    }
                });
            }
        }, 32000L);
    }

    /**
     * if operation executor is currently not in interrupted state and rollback
     * is needed, webRTCRollback operation is executed. failOperation callback
     * is dispatched as well
     */

    private void startWebRTCRollbackProcess() {
        // There are three outcomes: an interruption that needs no rollback ends at once; a pending
        // end call just returns to IDLE, which disposes the call; otherwise WebRTC is rolled back
        // and the failure is reported.
        if (rollBackNeeded == false && isInterrupted) {
            interruptionFinished();
        } else {
            if (endCallAfterFinish) {
                setExecuterState(ExecutorStates.IDLE);
            }

            else {
                LogManager.log(Constants.LogLevel.TRACE, TAG,
                        "webrtc rollback operation will be done ");
                setExecuterState(ExecutorStates.PROCESSING_ROLLBACK);
                activeLocalOfferOperation.webRTCRollback(new WebRTCHandler() {
                    @Override
                    public void onFail(MobileError error) {
                        setExecuterState(ExecutorStates.IDLE);
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "WebRTC rollback failed. Error :"
                                + error.getErrorMessage());
                        if (call.getCallState().getType() != CallState.Type.ENDED) {
                            // When a rollback fails without an interruption, the application gets
                            // this error instead of the operation's fail callback.
                            call.getCallApplicationListener().errorReceived(call,
                                    new MobileError(
                                            8,
                                            activeLocalOfferOperation.operationDescription
                                                    + " can not be completed and WebRTC rollback failed"));
                        }
                        if (isInterrupted) {
                            interruptionFinished();
                        }
                    }

                    @Override
                    public void onSuccess(String sdp) {
                        LogManager.log(Constants.LogLevel.TRACE, TAG,
                                "webrtc rollback operation is completed.");
                        setExecuterState(ExecutorStates.IDLE);
                        // interruptionFinished reports the failure itself, so it is reported once.
                        if (isInterrupted) {
                            interruptionFinished();
                        } else {
                            activeLocalOfferOperation.callFailOperationCallBack(new MobileError(
                                    7,
                                    activeLocalOfferOperation.operationDescription
                                            + " operation can not be completed."));
                        }
                    }
                });
            }
        }
    }

    /**
     * Stops the timer for sending rollback.
     */
    private void stopTimer() {
        // Tolerates being called with no timer armed, so every path can call it unconditionally.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    /**
     * This method will call createOutgoingOffer method for active operation
     * object. It changes operation executor state to CREATING_OFFER. If local
     * offer creation is successfully completed this function will call
     * sendStartCallUpdateToServer() otherwise calls the failure callback
     */
    protected void createLocalOffer() {
        setExecuterState(ExecutorStates.CREATING_OFFER);
        activeLocalOfferOperation.createOutgoingOffer(new WebRTCHandler() {
            @Override
            public void onFail(MobileError error) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "create offer process for "
                        + activeLocalOfferOperation.operationDescription
                        + " failed. Error description :" + error.getErrorMessage());
                setExecuterState(ExecutorStates.IDLE);
                // An interruption that arrives during offer creation is only acted on here or in
                // onSuccess, since interruptExecutor does nothing immediately in CREATING_OFFER.
                if (isInterrupted) {
                    interruptionFinished(); // notify tasks on
                    // dependency queue
                } else {
                    activeLocalOfferOperation.callFailOperationCallBack(error);
                }
            }

            @Override
            public void onSuccess(String sdp) {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "create offer process for "
                        + activeLocalOfferOperation.operationDescription
                        + " is completed successfully.");

                // if interrupted, perform rollBack, skip call update
                if (isInterrupted) {
                    LogManager.log(Constants.LogLevel.WARNING, TAG, " Executor interrupted. Current "
                            + activeLocalOfferOperation.operationDescription
                            + " operation will be stopped.");
                    // Instead of sending the new offer, control goes to the rollback process,
                    // which simply finishes the interruption when rollBackNeeded is false.
                    startWebRTCRollbackProcess();
                }
                // call update
                else {
                    sendStartCallUpdateToServer(sdp);
                }
            }
        });
    }

    /**
     * if executer is in IDLE state, it checks the operation validation. If
     * operation is valid, execute method changes active operation and call
     * createLocalOffer() function. If operation is not valid callFailOperation
     * callback is called
     *
     * @param operation
     */
    public void execute(LocalOfferOperation operation) {
        // The busy check comes first, so even a valid operation is rejected while another runs;
        // both rejections use error 6 and leave the active operation unchanged.
        if (executerState != ExecutorStates.IDLE)
            operation.callFailOperationCallBack(new MobileError(
                    6,
                    operation.operationDescription + " operation is in progress."));
        else if (!operation.isValidOperation())
            operation.callFailOperationCallBack(new MobileError(
                    6, operation.operationDescription
                    + " operation is not valid."));
        else {
            // Set before createLocalOffer because every later step and callback reads the
            // operation from this field.
            activeLocalOfferOperation = operation;
            createLocalOffer();
        }
    }

    public LocalOfferOperation getActiveLocalOfferOperation() {
        return activeLocalOfferOperation;
    }

    public ExecutorStates getExecuterState() {
        return executerState;
    }

    public void interruptExecutor(boolean rollBackNeeded,
                                  ExecutorInterruptionHandler executorInterruptionHandler) {
        isInterrupted = true;
        this.rollBackNeeded = rollBackNeeded;
        this.executorInterruptionHandler = executorInterruptionHandler;
        // In the waiting state only the timer is pending, and it is stopped here, so the
        // interruption is acted on at once; in the other busy states the pending callback sees
        // isInterrupted and ends it. For example, a remote offer that arrives in CREATING_OFFER
        // with rollBackNeeded true lets the offer finish and rolls it back; interruptionFinished
        // then reports the failure and the handler prepares the answer.
        if (executerState == ExecutorStates.WAITING_RESPOND_CALL_UPDATE) {
            stopTimer();
            startWebRTCRollbackProcess();
        }
    }

    protected void sendStartCallUpdateToServer(String sdp) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "SDP will be sent for startCallUpdate: " + sdp);
        setExecuterState(ExecutorStates.SENDING_START_CALL_UPDATE);
        try {
            // A MobileException thrown synchronously by the request adapter is caught below and
            // goes straight to the rollback process.
            activeLocalOfferOperation.sendStartCallUpdateToServer(sdp, new RestResponseHandler() {
                @Override
                public void onException(Exception e) {
                    LogManager.log(Constants.LogLevel.ERROR, TAG,
                            "sending startCallUpdate process can not be completed. Exception :"
                                    + e.getMessage());
                    if (isInterrupted) {
                        interruptionFinished(); // notifies tasks on
                        // dependency queue
                    } else {
                        startWebRTCRollbackProcess();
                    }
                }

                @Override
                public void onFinish(RestResponse restResponse) {
                    LogManager.log(Constants.LogLevel.TRACE, TAG, "sending startCallUpdate process for "
                            + activeLocalOfferOperation.operationDescription
                            + " is completed successfully.");
                    // Any completed response moves on to waiting; the body is not inspected here,
                    // and the answer is expected through setRemoteAnswer.
                    if (isInterrupted) {
                        interruptionFinished(); // notifies tasks on
                        // dependency queue
                    } else {
                        startWaitingRespondCallUpdate();
                    }
                }
            });
        } catch (MobileException e) {
            LogManager.log(Constants.LogLevel.ERROR, TAG,
                    "sending startCallUpdate process can not be completed. Exception :"
                            + e.getMessage());
            startWebRTCRollbackProcess();
        }
    }

    public void setExecuterState(ExecutorStates executerState) {
        this.executerState = executerState;

        // A deferred end call is carried out on a transition to IDLE. Clearing the flag after
        // dispose means that repeated IDLE transitions, as in createLocalOffer's failure path
        // followed by interruptionFinished, dispose the call only once.
        if (endCallAfterFinish == true && executerState == ExecutorStates.IDLE) {
            LogManager.log(Constants.LogLevel.TRACE, TAG,
                    "OperationExecutor state is changed to " + executerState
                            +". Scheduled end call is being executed.");
            call.dispose();
            endCallAfterFinish = false;
        }
        LogManager.log(Constants.LogLevel.TRACE, TAG,
                "OperationExecutor state is changed to " + executerState);

    }

    /**
     * Sets the remote answer.
     *
     * @param remoteSDP Remote SDP received from server.
     */
    public void setRemoteAnswer(String remoteSDP) {
        // The timer is stopped first so the 32 second rollback cannot fire while the answer is
        // being applied.
        stopTimer();

        LogManager.log(Constants.LogLevel.TRACE, TAG,
                "remoteSDP received, timer for respondCallUpdate is stopped.");

        setExecuterState(ExecutorStates.SETTING_ANSWER);
        activeLocalOfferOperation.setIncomingAnswer(remoteSDP, new WebRTCHandler() {
            @Override
            public void onFail(MobileError error) {
                LogManager.log(Constants.LogLevel.ERROR, TAG,
                        "setting incoming answer process can not be completed. Error  :"
                                + error.getErrorMessage());
                if (isInterrupted) {
                    interruptionFinished();
                } else {
                    // A rejected answer goes through the rollback process, which reports the
                    // operation as failed once WebRTC has been rolled back.
                    startWebRTCRollbackProcess();

                }
            }

            @Override
            public void onSuccess(String sdp) {
                LogManager.log(Constants.LogLevel.TRACE, TAG,
                        "setting incoming answer is set successfully.");
                // notify tasks on dependency queue
                if (isInterrupted) {
                    interruptionFinished();
                } else {
                    // IDLE is set before the success callback so that the listener can start the
                    // next operation at once.
                    setExecuterState(ExecutorStates.IDLE);
                    activeLocalOfferOperation.callSuccessOperationCallBack();
                }
            }
        });
    }

    /**
     * Changes the executer state to WAITING_RESPOND_CALL_UPDATE
     */
    protected void startWaitingRespondCallUpdate() {
        // Set before the timer starts so that an interruptExecutor call during the wait acts
        // immediately.
        setExecuterState(ExecutorStates.WAITING_RESPOND_CALL_UPDATE);
        startTimer();
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Timer for respondCallUpdate is started.");
    }

}
