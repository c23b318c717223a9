/*
 * Adapts the SDK's presence service to the Kandy presence API: requests go out through the SDK
 * service, and the SDK's answers come back through the PresenceApplicationListener callbacks this
 * class implements. The SDK service is looked up, and this object is set as its listener, only
 * when the first notification listener registers, so that must happen before any retrieve or watch
 * request. Each kind of request (retrieve, start watch, stop watch) keeps one pending Kandy
 * listener, which the matching succeeded or failed callback reports to. Presence changes are
 * wrapped as IKandyPresence and passed to the base class for dispatch.
 */
package com.ixroto.kandy.providers.spider.services.presence;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.presence.KandyBasePresenceCoreService;
import com.ixroto.kandy.core.services.presence.cb.KandyPresenceServiceNotificationListener;
import com.ixroto.kandy.core.services.presence.model.KandyPresenceState;
import com.ixroto.mobile.api.services.presence.PresenceApplicationListener;
import com.ixroto.mobile.api.services.presence.PresenceInterface;
import com.ixroto.mobile.api.services.presence.PresenceServiceInterface;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.ServiceProvider;
import com.ixroto.mobile.impl.services.presence.PresenceService;

import java.util.ArrayList;
import java.util.List;

public class SpidrPresenceCoreService extends KandyBasePresenceCoreService implements PresenceApplicationListener {

    private static final String TAG = SpidrPresenceCoreService.class.getSimpleName();

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static SpidrPresenceCoreService sInstance = null;

    /**
     * Null until registerNotificationListener runs with no listeners yet registered; the request
     * methods below dereference it without a check.
     */
    private PresenceServiceInterface mService;
    /**
     * Each slot holds only the latest caller's listener, so a second request of the same kind sent
     * before the first answers replaces it, and both answers go to the newer listener.
     */
    private KandyResponseListener     mRetrieveListener;
    private KandyResponseListener     mStartWatchListener;
    private KandyResponseListener     mStopWatchListener;

    // -------------------------------------------------------------------------
    //                                Public
    // -------------------------------------------------------------------------

    public static synchronized SpidrPresenceCoreService getInstance() {
        if (sInstance == null) {
            sInstance = new SpidrPresenceCoreService();
        }
        return sInstance;
    }

    @Override
    public void changePresenceStatus(KandyPresenceState pState, String pText) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getBaseURL() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onPresenceStateChanged(PresenceInterface presenceInterface) {
        // Converts the SDK object so that base-class subscribers see only the Kandy presence type.
        super.onPresenceStateChanged(SpidrPresenceInterfaceWrapper.fromPresenceInterface(presenceInterface));
    }

    @Override
    public void registerNotificationListener(KandyPresenceServiceNotificationListener listener) {

        // Only the first registration attaches to the SDK; later ones skip this block. The check
        // runs before super adds the listener, so it sees the list as it was before this call.
        if (mKandyNotificationListeners == null || mKandyNotificationListeners.size() == 0) {
            KandyLog.d(TAG, "registerNotificationListener");
            try {
                mService = ServiceProvider.getInstance(Kandy.getApplicationContext()).getPresenceService();
                mService.setPresenceApplicationListener(this);
            } catch (MobileException ex) {
                KandyLog.e(TAG, "registerNotificationListener:  " + ex.getLocalizedMessage(), ex);
            }
        }
        super.registerNotificationListener(listener);
    }

    @Override
    public void retrieveFailed(MobileError error) {
        // An answer that arrives with no pending listener is dropped.
        if (mRetrieveListener != null) {
            mRetrieveListener.onRequestFailed(error.getErrorCode(), error.getErrorMessage());
        }
    }

    @Override
    public void retrievePresence(String user, KandyResponseListener listener) {
        mRetrieveListener = listener;
        // The answer arrives later through retrieveSucceeded or retrieveFailed.
        mService.retrievePresence(user);
    }

    @Override
    public void retrievePresence(ArrayList<KandyRecord> recordlist, KandyPresenceResponseListener responseListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void retrievePresence(List<String> addressList, KandyResponseListener listener) {
        mRetrieveListener = listener;
        mService.retrievePresence(addressList);
    }

    @Override
    public void retrieveSucceeded() {
        if (mRetrieveListener != null) {
            mRetrieveListener.onRequestSucceded();
        }
    }

    @Override
    public void startWatch(List<String> contactList, KandyResponseListener listener) {
        mStartWatchListener = listener;
        mService.startWatch(contactList);
    }

    @Override
    public void startWatchFailed(MobileError error, List<String> addressList) {

        if (mStartWatchListener != null) {
            mStartWatchListener.onRequestFailed(error.getErrorCode(), error.getErrorMessage());
        }
    }

    @Override
    public void startWatchSucceeded(List<String> addressList) {
        if (mStartWatchListener != null) {
            mStartWatchListener.onRequestSucceded();
        }
    }

    @Override
    public void stopWatch(List<String> contactList, KandyResponseListener listener) {
        mStopWatchListener = listener;
        mService.stopWatch(contactList);
    }

    @Override
    public void stopWatchFailed(MobileError error, List<String> addressList) {
        if (mStopWatchListener != null) {
            mStopWatchListener.onRequestFailed(error.getErrorCode(), error.getErrorMessage());
        }
    }

    @Override
    public void stopWatchSucceeded(List<String> addressList) {
        if (mStopWatchListener != null) {
            mStopWatchListener.onRequestSucceded();
        }
    }

    @Override
    public void unregisterNotificationListener(KandyPresenceServiceNotificationListener listener) {
        // Removal happens first, so the size check below sees the list after this listener is
        // gone.
        super.unregisterNotificationListener(listener);
        // When the last listener leaves, the SDK presence service stops calling back into this
        // object.
        if (mKandyNotificationListeners != null && mKandyNotificationListeners.size() == 0) {
            KandyLog.d(TAG, "unregisterNotificationListener");
            PresenceService.getInstance().setPresenceApplicationListener(null);
        }
    }

}
