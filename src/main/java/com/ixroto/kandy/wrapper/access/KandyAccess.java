/*
 * Exposes login, logout, connection state and connection-notification listener registration
 * through one lazily created shared instance. Each operation is forwarded to the registration
 * service fetched from KandyCore's routing on every call, so nothing is cached here.
 * getConnectionState first checks whether a SpidrRegistrationCoreService instance exists and
 * reports DISCONNECTED otherwise.
 */
package com.ixroto.kandy.wrapper.access;

import com.ixroto.kandy.api.access.IKandyAccess;
import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.providers.spider.services.registration.SpidrRegistrationCoreService;

public class KandyAccess implements IKandyAccess {

  private static final String TAG = KandyAccess.class.getSimpleName();

  /**
   * my single instance of this class
   */
  private static KandyAccess sInstance = null;

  private KandyAccess() {
    KandyLog.d(TAG, "initialize " + TAG);
  }

  /**
   * Get singleton instace of {@link KandyAccess}
   * @return KandyAccess singleton instance.
   */
  public synchronized static KandyAccess getInstance() {
    // The synchronized method makes the check-and-create atomic, so concurrent first calls all
    // receive the same instance.
    if (null == sInstance) {
      sInstance = new KandyAccess();
    }
    return sInstance;
  }

  @Override
  public KandyConnectionState getConnectionState() {
    // Without a current registration core instance, the state is reported as DISCONNECTED rather
    // than querying the registration service.
    if (null != SpidrRegistrationCoreService.getCurrentInstance()) {
      return KandyCore.getInstance().getRouting().getRegistrationService().getRegistrationState();
    }
    return KandyConnectionState.DISCONNECTED;
  }

  @Override
  public void login(KandyRecord userData, String userPassword, KandyLoginResponseListener listener) {
    KandyCore.getInstance().getRouting().getRegistrationService().connect(userData, userPassword, listener);
  }
  
  @Override
  public void login(String jwtToken, KandyLoginResponseListener listener){
    // Token-based login, where the JWT takes the place of the user record and password pair.
    KandyCore.getInstance().getRouting().getRegistrationService().connect(jwtToken, listener);
  }

  @Override
  public void logout(KandyLogoutResponseListener listener) {
      // The logout result reaches the listener through the registration service's unregister call.
      KandyCore.getInstance().getRouting().getRegistrationService().unregister(listener);
  }

  @Override
  public void registerNotificationListener(KandyConnectServiceNotificationListener connectionStateChangeListener) {
    KandyCore.getInstance().getRouting().getRegistrationService().registerNotificationListener(connectionStateChangeListener);
  }

  @Override
  public void unregisterNotificationListener(KandyConnectServiceNotificationListener connectionStateChangeListener) {
    KandyCore.getInstance().getRouting().getRegistrationService().unregisterNotificationListener(connectionStateChangeListener);
  }
}
