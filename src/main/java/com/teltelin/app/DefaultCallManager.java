package com.teltelin.app;

import com.teltelin.CallManager;

/**
 * The call manager the application creates through its DbFactory.
 */
public class DefaultCallManager extends CallManager {
}
