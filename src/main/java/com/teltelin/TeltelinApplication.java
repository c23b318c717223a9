/*
 * Holds the process-wide application state as one lazily created object. It builds the managers,
 * opens the session database, runs startup, login, logout and exit, and reports each AppState
 * change to registered listeners. initializeContextState and setDbFactory must run before
 * initializeApplication and startApplication, because getPreferences dereferences appContext and
 * both of those methods use dbFactory. startApplication builds the connection stack and registers
 * this object as its observer; runStartup then calls reconnect, and update() maps each
 * ConnectionState to an AppState, running onLoginSuccess on CONNECTED. exitApplication tears most
 * of this down and returns to NOT_STARTED, so startApplication can run again.
 */
package com.teltelin;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.util.LruCache;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.teltelin.account.AccountManager2;
import com.teltelin.ads.AdsManager;
import com.teltelin.analytics.Analytics;
import com.teltelin.analytics.AnalyticsSession;
import com.teltelin.analytics.EventAction;
import com.teltelin.analytics.EventCategory;
import com.teltelin.callhistory.CallSource;
import com.teltelin.chat.wallpaper.WallpaperImageCache;
import com.teltelin.command.CommandDispatcher;
import com.teltelin.comm.ConnectionManager;
import com.teltelin.comm.ConnectionState;
import com.teltelin.comm.ConnectivityChecker;
import com.teltelin.comm.handler.CommCallback;
import com.teltelin.comm.handler.CommHandler;
import com.teltelin.comm.handler.FrameSizes;
import com.teltelin.comm.handler.WifiLockHolder;
import com.teltelin.comm.message.AliveMessage;
import com.teltelin.comm.message.AndroidPushRegMessage;
import com.teltelin.comm.message.TeltelinInInfoRequestMessage;
import com.teltelin.comm.message.InviteResponse;
import com.teltelin.comm.message.OutgoingMessage;
import com.teltelin.comm.message.UpdateAddressBookChecksumMessage;
import com.teltelin.comm.packages.PackagesListener;
import com.teltelin.comm.packages.PackagesService;
import com.teltelin.comm.push.PushConnectionManager;
import com.teltelin.config.FeatureFlags;
import com.teltelin.contacts.request.ContactsQueue;
import com.teltelin.contacts.request.ContactsRequest;
import com.teltelin.crypto.CacheError;
import com.teltelin.crypto.EncryptedCache;
import com.teltelin.crypto.EncryptionVersion;
import com.teltelin.event.AppEventListener;
import com.teltelin.event.EventDispatcher;
import com.teltelin.loader.ContactsLoader;
import com.teltelin.logging.Logger;
import com.teltelin.records.RecordsManager;
import com.teltelin.session.ContactsTable2;
import com.teltelin.session.FavoritesTable;
import com.teltelin.session.SessionDatabase;
import com.teltelin.stickers.StickerManager;
import com.teltelin.sync.ContactSyncHelper;
import com.teltelin.ui.addressbook.AddressBookImageLoader;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.KandyDomain;
import com.ixroto.kandy.api.services.common.KandyUser;
import com.google.android.gcm.GCMRegistrar;
import com.tortanor.CallService;
import com.tortanor.ui.BaseHeaderActivity;
import com.tortanor.ui.SplashActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;

/**
 * The core object that handles all the state of teltelin
 */
public final class TeltelinApplication implements Observer {

    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static TeltelinApplication instance = null;
    /**
     * Guards only the creation step inside getInstance.
     */
    static final Object instanceLock = new Object();

    /**
     * exitApplication sets this back to true, so each new run starts with keep-alive on.
     */
    public static boolean keepAliveEnabled = true;

    /**
     * exitApplication sets this back to true together with keepAliveEnabled.
     */
    public static boolean wifiOnlyEnabled = true;
    /**
     * Becomes true once the UI task queued by scheduleWifiOnlyMode runs with an activity attached;
     * after that scheduleWifiOnlyMode queues nothing more.
     */
    private static boolean wifiOnlyRegistered = false;

    /**
     * @see {@link #getAppState()}
     */
    private AppState appState = AppState.NOT_STARTED;

    /**
     * At the start of the process we need to start a thread that will log us to the server
     */
    private Thread startupThread = null;

    // Listeners for application state changes. Adding/removing code must get this lock.
    private ArrayList<AppStateListener> stateListeners = new ArrayList<AppStateListener>();
    /**
     * Starts at -1.
     */
    private int loginRetryCount = -1;
    /**
     * Epoch milliseconds of the last saveUserDataAfterActivation call; stays -1 until the first
     * activation.
     */
    private long lastActivationTime = -1;

    /**
     * cancelLoginTimer cancels and clears this on NO_INTERNET, WRONG_CREDENTIALS and CONNECTED,
     * and also when cancelLogin succeeds.
     */
    private Timer loginTimer = null;

    /**
     * Shared by all callers and holds at most four Typefaces, keyed by the string resource whose
     * value is the asset path. Loading a fifth font evicts the least recently used one.
     */
    private final static LruCache<Integer, Typeface> typefaceCache = new LruCache<Integer, Typeface>(4);

    /**
     * The user name that currently in use. Always correct after a successful login otherwise it may be wrong
     */
    String username;

    /**
     * The user password as specified in the preferences
     */
    String password;

    /**
     * This is mark that we log to the server for the first time, it identifies that we simply logged and are not in a
     * middle of reconnect
     */
    boolean firstTimeLogin;

    /**
     * Session thread is the thread that handles initialization after comm handler is connected
     */
    private SessionThread sessionThread;

    // This lock is a quick lock over the data structures holding the alien
    // buddies
    private Object alienContactsLock = new Object();
    /**
     * Alien contacts keyed by username. Null means not loaded yet; exitApplication sets it back to
     * null.
     */
    private HashMap<String, Buddy> alienContactsByName;
    /**
     * The same contacts keyed by Buddy id. It is always rebuilt and replaced together with the
     * name map.
     */
    private HashMap<Long, Buddy> alienContactsById;

    /**
     * Sent as the value of each ON_LOW_MEMORY event and then incremented, so the first event
     * reports 0, the second 1, and so on.
     */
    private int lowMemoryCount = 0;

    /**
     * Push parameters held until the session exists. sendAlivePushMessage sends them in an
     * AliveMessage while pushWaiting is true, then clears them.
     */
    private int pushActionType;
    private String pushCallerId;
    private String pushExtra;
    private boolean pushWaiting;
    /**
     * Only setPushCallParameters assigns this. Unlike the other push fields, a successful send
     * leaves it as it is.
     */
    private InviteResponse pushAnswerType = null;

    /**
     * Created in startApplication and released in exitApplication.
     */
    private SystemMessageHandler backgroundTasks;

    /**
     * Worker thread created and started by startApplication. exitApplication quits its looper and
     * clears both this field and backgroundHandler.
     */
    private HandlerThread backgroundThread;
    private BackgroundHandler backgroundHandler;
    /**
     * Created by initializeContextState with the no-argument Handler constructor, so it is bound
     * to the looper of the thread that made that call.
     */
    private Handler mainHandler;

    /**
     * Opens the connection with the server and the data base
     */
    ConnectionManager connectionManager;

    /**
     * Started before ConnectionManager and PushConnectionManager are built on top of it.
     * exitApplication stops it and sets it to null.
     */
    private ConnectivityChecker commHandler;

    private ResourceManager resourceManager;
    /**
     * startApplication assigns a new BuddyEvents here even though initManagersWithContext has
     * already created and started one.
     */
    private BuddyEvents messageManager = null;
    private SoundPlayer clientInfo;
    private BuddyList buddyListManager;
    private CallManager callLogManager;

    /**
     * Built in startApplication and started through lifecycleComponents. releaseResources releases
     * them and nulls most of them; recordsManager and settingsManager keep their references until
     * the next start.
     */
    private ServiceManager groupManager;
    private DebugSettings statusManager;
    private ActivityStartListener presenceManager;
    private AccountManager2 settingsManager;
    private EventDispatcher profileManager;
    private StickerManager stickerManager;
    private DeviceConfigurationManager contactsSyncManager;

    /**
     * Taken from WallpaperImageCache.getInstance rather than constructed here.
     */
    private WallpaperImageCache wallpaperManager;

    private RecordsManager recordsManager;

    /**
     * application can display advertisements if feature AdsEnable is true
     */
    private AdsManager adsManager;

    /**
     * Only created when googleAnalytics_categoriesToReport is non-empty; otherwise it stays null,
     * and the instance calls in this class check for null first.
     */
    private Analytics analyticsTracker;

    /**
     * Started at launch only for a validated user; onLoginSuccess starts it again on every login.
     */
    private PackagesService packagesManager;

    /**
     * Only created when one of the two location feature flags is on; otherwise it stays null.
     */
    private LocationTracker locationManager;

    // The lock for all the db operations
    private Object databaseLock = new Object();
    /**
     * Opened lazily under databaseLock, either by initManagersWithContext or by
     * updateAlienContactsHash. exitApplication closes it and sets it to null.
     */
    SessionDatabase database;
    /**
     * Each entry is started in insertion order at the end of startApplication, and
     * releaseResources releases them in that same order.
     */
    private ArrayList<ContactsApi> lifecycleComponents = null;

    ContentResolver contentResolver = null;
    /**
     * The context given to initializeContextState. Preferences, resources, assets and system
     * services all come from it.
     */
    private Context appContext;
    /**
     * Set by setBaseContext, or by the first initializeApplication call if it is still null;
     * getBaseContext returns it.
     */
    private Context attachedContext;
    private Intent pendingIntent = null;

    private NotificationSettings userProfileStore;

    private UserProfile2 sessionManager;

    /**
     * Runnables queued by runOnUiThread while no activity is attached. setUiActivity posts them to
     * the new activity and empties the list.
     */
    protected ArrayList<Runnable> pendingUiTasks = new ArrayList<Runnable>();

    /**
     * The setters for this and partialWakeLock release the previous lock before storing the new
     * one. They make the new lock non-reference-counted, so a single release frees it however
     * often it was acquired.
     */
    private PowerManager.WakeLock screenWakeLock = null;
    private PowerManager.WakeLock partialWakeLock = null;
    private KeyguardManager.KeyguardLock keyguardLock = null;

    /**
     * Created on demand by the synchronized getProfileCache. disconnectApplication and
     * exitApplication set it to null, so the next getter call builds a fresh cache.
     */
    private ProfileCache profileCache;

    /**
     * Added to profileManager in startApplication and removed in exitApplication.
     */
    private AppEventListener profileListener;
    /**
     * Constructed while holding AddressBookImageLoader.lock; exitApplication sets it to null.
     */
    AddressBookImageLoader addressBook;

    StringBuffer appStatusText;

    /**
     * Only created when use_internal_push_server is on, so every use first checks that flag or
     * checks for null.
     */
    private PushConnectionManager pushConnectionManager;

    // Notifies about network availability changes
    private NetworkMonitor networkMonitor;

    /**
     * Guards initializeApplication so the profile manager and NotificationSettings are created
     * once per run; exitApplication resets it to false.
     */
    boolean appStarted = false;
    /**
     * Must be set before initializeApplication or startApplication, which build the event
     * dispatcher and call manager from it.
     */
    private DbFactory dbFactory;

    public static TeltelinApplication getInstance() {
        // Double-checked creation: the unlocked check skips the lock once the object exists, and
        // the second check inside the lock stops two threads that both saw null from creating two
        // objects.
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null)
                    instance = new TeltelinApplication();
            }
        }
        return instance;
    }

    /**
     * This function adds a listener for changes in the application state.
     *
     * @param listener
     */

    public final void addStateListener(AppStateListener listener) {
        // A listener that is already registered is not added twice, so it gets one callback per
        // state change.
        synchronized (stateListeners) {
            if (stateListeners.contains(listener) == false) {
                stateListeners.add(listener);
            }
        }
    }

    /**
     * This function removes a state listener
     *
     * @param listener
     */
    public final void removeStateListener(AppStateListener listener) {
        // Removing a listener that is not registered does nothing.
        synchronized (stateListeners) {
            if (stateListeners.contains(listener)) {
                stateListeners.remove(listener);
            }
        }
    }

    /**
     * This method will return a hash with all alien contacts
     */
    public final HashMap<String, Buddy> getAlienContactsHash() {
        // Returns the shared map itself, not a copy. On the first call it loads the map from the
        // database while holding alienContactsLock.
        HashMap<String, Buddy> retVal = null;
        synchronized (alienContactsLock) {

            if (alienContactsByName != null) {
                retVal = alienContactsByName;
            } else {
                updateAlienContactsHash(false);
                retVal = alienContactsByName;
            }
        }
        return retVal;
    }

    /**
     * Passes false, so contacts are loaded only while the name map is still null; a map that is
     * already loaded stays as it is.
     */
    public final void refreshAlienContactsHash() {
        synchronized (alienContactsLock) {
            updateAlienContactsHash(false);
        }
    }

    /**
     * Opens the database if needed, then, when the name map is null or forceUpdate is true, reads
     * every ALIEN contact with an empty filter and builds both maps from scratch. If two contacts
     * share a username, the one read later replaces the earlier one in the name map.
     */
    public final void updateAlienContactsHash(boolean forceUpdate) {
        synchronized (databaseLock) {
            if (database == null) {
                Logger.log.debug("hash loadAlienContactsHash: int mDataBase ");
                database = SessionDatabase.getInstance(appContext, "teltelin.db");
            }
        }
        if (alienContactsByName == null || forceUpdate) {
            ContactsTable2 table = (ContactsTable2) database.getTable("Teltelin_Contacts_Table");
            ArrayList<Buddy> alienContcats = table.getContacts("", true, CallSource.ALIEN);
            HashMap<String, Buddy> retVal = new HashMap<String, Buddy>();
            HashMap<Long, Buddy> nativeIdVal = new HashMap<Long, Buddy>();
            for (Buddy buddy : alienContcats) {
                retVal.put(buddy.getUserId().getUsername(), buddy);
                nativeIdVal.put(buddy.getId(), buddy);
            }
            // Both maps are assigned only after they are fully built, so a reader sees either the
            // old pair or the new one.
            alienContactsByName = retVal;
            alienContactsById = nativeIdVal;
        }
    }

    /**
     * Drops the user's data from the database (the phones and country tables stay).
     */
    public final void resetDatabase() {
        // Delegates to SessionDatabase.resetDatabase on the database that is currently open.
        database.resetDatabase();
    }

    /**
     * Whether registration asks for a phone number (flag registration_phoneNumberRequired).
     */
    public final boolean isPhoneNumberRequired() {
        return FeatureFlags.isEnabled("registration_phoneNumberRequired");
    }

    /**
     * A new registration starts: the user is no longer validated and the registration data and state go.
     */
    public final void prepareForRegistration() {
        // Clears the validation flag and registration keys in the TeltelinStart preferences with a
        // synchronous commit, then gives the profile cache a new empty RegistrationState.
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("USER_VALIDATED", false);
        editor.remove("PENDING_VALIDATION_START_TIME");
        editor.remove("REGISTRATION_DEVICE_NAME");
        editor.remove("REGISTRATION_CREATE_DATE");
        editor.remove("OTP_RESENDED");
        editor.commit();
        getProfileCache().setRegistrationState(new RegistrationState());
    }

    /**
     * Clear favorites table
     */
    public final void clearFavoritesTable() {
        // Empties the favorites table of the open database.
        FavoritesTable table = (FavoritesTable) database.getTable("Favorites_Table");
        table.clear();
    }

    /*******************************************************************************************************************
     * 
     * 			GETTERS
     * 
     ******************************************************************************************************************/

    /**
     * @return the user PreferenceStore
     */
    public final NotificationSettings getUserProfileStore() {
        return userProfileStore;
    }

    /**
     * Get an access to this application database
     */
    public final SessionDatabase getDatabase() {
        return database;
    }

    public final ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public final ConnectionManager getPushConnectionManager() {
        return pushConnectionManager;
    }

    public final BuddyEvents getMessageManager() {
        return messageManager;
    }

    public final CallManager getCallLogManager() {
        return callLogManager;
    }

    public final ServiceManager getGroupManager() {
        return groupManager;
    }

    public final DebugSettings getStatusManager() {
        return statusManager;
    }

    public final ActivityStartListener getPresenceManager() {
        return presenceManager;
    }

    public final RecordsManager getRecordsManager() {
        return recordsManager;
    }

    public final AccountManager2 getSettingsManager() {
        return settingsManager;
    }

    public final EventDispatcher getProfileManager() {
        // Built on first use from dbFactory when initializeApplication has not created it yet.
        if (profileManager == null) {
            profileManager = dbFactory.createEventDispatcher();
        }
        return profileManager;
    }

    public final Analytics getAnalyticsTracker() {
        return analyticsTracker;
    }

    public final DeviceConfigurationManager getContactsSyncManager() {
        return contactsSyncManager;
    }

    public final ResourceManager getResourceManager() {
        return resourceManager;
    }

    public final LocationTracker getLocationManager() {
        return locationManager;
    }

    public final PackagesService getPackagesManager() {
        return packagesManager;
    }

    public final BuddyListApi getBuddyListManager() {
        return buddyListManager;
    }

    public final SoundPlayer getClientInfo() {
        return clientInfo;
    }

    public final AppState getAppState() {
        return appState;
    }

    public final BackgroundHandler getBackgroundHandler() {
        return backgroundHandler;
    }

    private BaseHeaderActivity recentActivity;

    public final String getUsername() {
        return username;
    }

    public final String getPassword() {
        return password;
    }

    public final String getBillingUsername() {
        return getPreferences().getString("BILLING_USERNAME_KEY", "");
    }

    public final String getBillingPassword() {
        return getPreferences().getString("BILLING_PSW_KEY", "");
    }

    // this function will initialize the context state that depend on context
    public final void initializeContextState(Context aContext) {
        // Preferences and Logger are set up only on the first call; later calls just replace
        // appContext with the newer context.
        boolean shouldInit = appContext == null;
        appContext = aContext;
        if (shouldInit) {
            getPreferences();
            Logger.init();
        }
        // The main handler is created once; later calls keep the first one.
        if (mainHandler == null) {
            mainHandler = new Handler();
        }
    }

    public final void setDbFactory(DbFactory aValue) {
        dbFactory = aValue;
    }

    public final DbFactory getDbFactory() {
        return dbFactory;
    }

    public final Context getBaseContext() {
        return attachedContext;
    }

    public final void setBaseContext(Context aContext) {
        attachedContext = aContext;
    }

    public final void setContentResolver(ContentResolver aContent) {
        contentResolver = aContent;
    }

    public final Context getAppContext() {
        return appContext;
    }

    public final AdsManager getAdsManager() {
        return adsManager;
    }

    public final UserProfile2 getSessionManager() {
        return sessionManager;
    }

    public final ContentResolver getContentResolver() {
        return contentResolver;
    }

    public final BaseHeaderActivity getUiActivity() {
        return recentActivity;
    }

    public final void setUiActivity(BaseHeaderActivity newActivity) {
        recentActivity = newActivity;
        // Pending tasks are posted to the new activity in the order they were queued, and the list
        // is cleared afterwards so none of them runs twice.
        for (int i = 0; i < pendingUiTasks.size(); ++i) {
            recentActivity.runOnUiThread(pendingUiTasks.get(i));
        }
        pendingUiTasks.clear();
    }

    public final synchronized ProfileCache getProfileCache() {
        // Synchronized so that two threads cannot each create their own cache.
        if (profileCache == null) {
            profileCache = new ProfileCache();
        }
        return profileCache;
    }

    public final SharedPreferences getPreferences() {
        // Mode 0 is Context.MODE_PRIVATE. Login, validation and registration keys live in this
        // file, which is separate from the one returned by getTeltelinPreferences.
        return appContext.getSharedPreferences("TeltelinStart", 0);
    }

    public final android.content.SharedPreferences getTeltelinPreferences() {
        return appContext.getSharedPreferences("fringprefs", 0);
    }

    public final String getStringResource(int resId) {
        return appContext.getString(resId);
    }

    /**
     * Initialize the application state. this state never reset and put at minimal state the application
     */
    public final synchronized void initializeApplication(Context aContext, boolean forceOverride) {
        // After the first run, calls rebuild the context-dependent managers only when
        // forceOverride is true; the profile manager and notification settings are created once
        // per run.
        if (appStarted) {
            if (forceOverride) {
                initManagersWithContext(aContext);
            }
        } else {
            appStarted = true;
            if (attachedContext == null) {
                attachedContext = aContext;
            }
            // On the first run the managers are built before the profile manager, which is then
            // started right away.
            initManagersWithContext(aContext);
            userProfileStore = new NotificationSettings();
            profileManager = dbFactory.createEventDispatcher();
            profileManager.start();
        }
    }

    /**
     * Opens the database if needed, then creates the sound player and a started BuddyEvents, and a
     * location tracker when either location flag is on.
     */
    private void initManagersWithContext(Context aContext) {
        synchronized (databaseLock) {
            if (database == null) {
                Logger.log.debug("hash initManagerWithContext: int mDataBase ");
                database = SessionDatabase.getInstance(appContext, "teltelin.db");
            }
        }
        clientInfo = new SoundPlayer(aContext);
        messageManager = new BuddyEvents();
        messageManager.start();
        resourceManager = new ResourceManager();
        if (FeatureFlags.isEnabled("featureEnable_sendLocationtoServer") || FeatureFlags.isEnabled("featureEnable_locationSharing")) {
            locationManager = new LocationTracker();
            locationManager.init(aContext);
        }
    }

    /**
     * Run the application. This method is called when the service is started and the context is attached
     */
    public final synchronized boolean startApplication() {
        // Works only from NOT_STARTED; any other state returns true without doing anything. The
        // method is synchronized, so two concurrent calls cannot both pass this check.
        if (appState != AppState.NOT_STARTED) {
            // Already started.
            return true;
        }
        Logger.log.verbose("Application::startApplication");
        changeAppState(AppState.STARTING);

        // The background HandlerThread is started first, so the first task posted to it, which
        // sets up the Wi-Fi lock holder and the CommHandler context, runs off the caller's thread.
        backgroundThread = new HandlerThread("AppBackgroundThread");
        backgroundThread.start();
        Looper backgroungLopper = backgroundThread.getLooper();
        backgroundHandler = new BackgroundHandler(backgroungLopper);
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                WifiLockHolder.initHolder();
                CommHandler.getInstance().setContext(appContext);
            }
        });
        // this will monitor network and make sure we connect only when we have network
        if (null == networkMonitor) {
            networkMonitor = new NetworkMonitor();
            networkMonitor.start(appContext);
        }
        // A hardware id is derived only when no device_id is stored in preferences. The result
        // goes to DeviceIdStore; it is not written back to device_id here.
        String deviceId = TeltelinApplication.getInstance().getPreferences().getString("device_id", null);
        if (deviceId == null) {
            try {
                TelephonyManager tel = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    // getDeviceId can throw SecurityException, and then the id falls back to null.
                    deviceId = tel.getDeviceId();
                } catch (SecurityException e) {
                    // Android 10 and later refuse the telephony id; the Wi-Fi address is used then.
                    deviceId = null;
                }
                Logger.log.debug("Application:defineHardwareInformation deviceId=" + deviceId);

                WifiManager wifiMan = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInf = wifiMan.getConnectionInfo();

                String macAddress = wifiInf.getMacAddress();
                Logger.log.debug("Application:defineHardwareInformation macAddress=" + macAddress);

                // The telephony id is used when it is non-null, non-empty and not equal to the
                // fixed string checked here; otherwise the Wi-Fi MAC address is used instead.
                if (deviceId != null && deviceId.length() > 0 && !deviceId.equalsIgnoreCase("000000000000000")) {
                    DeviceIdStore.setDeviceId(deviceId);
                } else {
                    DeviceIdStore.setDeviceId(macAddress);
                }
            } catch (NullPointerException e) {
                DeviceIdStore.setDeviceId(null);
                Logger.log.error("Error trying to get the device IMEI:" + e.getMessage());
                e.printStackTrace();
            }
        }

        if (Constants.isInitialized() == false) {
            Constants.init(appContext);
        }

        // Passes true so the context-dependent managers are rebuilt even if initializeApplication
        // already ran earlier in this process.
        initializeApplication(appContext, true);

        messageManager = new BuddyEvents();
        buddyListManager = new BuddyList();
        callLogManager = dbFactory.createCallManager();
        groupManager = new ServiceManager();
        statusManager = new DebugSettings();
        presenceManager = new ActivityStartListener();
        recordsManager = new RecordsManager();
        settingsManager = new AccountManager2();
        stickerManager = new StickerManager(appContext);
        contactsSyncManager = new DeviceConfigurationManager();
        wallpaperManager = WallpaperImageCache.getInstance();

        // lifecycleComponents sets the start and release order. profileManager is in it, and
        // initializeApplication has created it by this point.
        lifecycleComponents = new ArrayList<ContactsApi>();

        lifecycleComponents.add(messageManager);
        lifecycleComponents.add(buddyListManager);
        lifecycleComponents.add(callLogManager);
        lifecycleComponents.add(groupManager);
        lifecycleComponents.add(statusManager);
        lifecycleComponents.add(presenceManager);
        lifecycleComponents.add(recordsManager);
        lifecycleComponents.add(settingsManager);
        lifecycleComponents.add(profileManager);
        lifecycleComponents.add(contactsSyncManager);

        // Analytics is created only when some categories are set to be reported.
        String categoriesToReport = FeatureFlags.getValue("googleAnalytics_categoriesToReport");
        if (!categoriesToReport.isEmpty()) {
            analyticsTracker = new Analytics();
            lifecycleComponents.add(analyticsTracker);
        }

        com.teltelin.framework.ConfigurationStore.get(com.teltelin.config.ConfigurationType.MAIN_CONFIGURATION).load();

        WifiLockHolder.init(appContext);

        // The connectivity checker is started before ConnectionManager wraps it. Adding this
        // object as an observer is what routes connection states into update().
        commHandler = new ConnectivityChecker(appContext);
        commHandler.start();
        connectionManager = new ConnectionManager(commHandler);
        connectionManager.addObserver(this);
        packagesManager = new PackagesService();

        // Push uses the same connectivity checker as the main connection.
        if (FeatureFlags.isEnabled("use_internal_push_server")) {
            pushConnectionManager = new PushConnectionManager(commHandler);
        }

        backgroundTasks = new SystemMessageHandler();
        if (FeatureFlags.isEnabled("featureShow_advertisements")) {
            adsManager = new AdsManager();
        }
        synchronized (AddressBookImageLoader.lock) {
            // Create the singleton.
            addressBook = new AddressBookImageLoader();
        }
        // CommHandler is registered before the lifecycle components start.
        CommHandler.getInstance().register();

        for (ContactsApi contactsApi : lifecycleComponents) {
            contactsApi.start();
        }
        try {
            // Loading the alien contacts is the first database read. If it throws SQLiteException,
            // the state becomes EXITING_NO_DB, an error event is logged and startApplication
            // returns false. Since the state is no longer NOT_STARTED, a later call returns true
            // at once.
            refreshAlienContactsHash();
        } catch (SQLiteException ex) {
            Logger.log.debug("Application:startApplication failed to open db for updateAlienContactsHash");
            changeAppState(AppState.EXITING_NO_DB);
            String analyticString = EventAction.FAILED_TO_OPEN_DB.toString();
            String actionLabel = ex.toString();
            EventAction action = EventAction.FAILED_TO_OPEN_DB;
            String connectionType = ConnectivityChecker.getConnectionType();
            String appVersion = "Unknown";
            try {
                appVersion = TeltelinApplication.getInstance().appContext.getPackageManager().getPackageInfo(TeltelinApplication.getInstance().appContext.getPackageName(),
                        0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The error label joins the action name, the exception text, the manufacturer, the
            // model, the app version and the connection type into one string.
            analyticString += actionLabel + " brandId - " + DeviceDetector.getManufacturer() + " Device - " + Build.MODEL + " appVersion - " + appVersion
                    + " connectionType - " + connectionType;
            Analytics.log(EventCategory.ERRORS, action, analyticString, 1);
            return false;
        }

        SharedPreferences settings = this.getPreferences();
        username = settings.getString("userName", "");

        EncryptedCache creds = new EncryptedCache(appContext);

        // Reads the password saved under three cache versions, each with up to three retries, plus
        // any cleartext copy in preferences.
        String passwordVersion4 = retrieveDataWithRetries(creds, "fringcache4", "", EncryptionVersion.VERSION_4);
        String passwordVersion3 = retrieveDataWithRetries(creds, "fringcache3", "", EncryptionVersion.VERSION_3);
        String passwordVersion2 = retrieveDataWithRetries(creds, "fringcache24", "", EncryptionVersion.VERSION_2);
        String passwordInClear = settings.getString("password", "");
        boolean hasEncryptedPassword = passwordVersion2.length() != 0 || passwordVersion3.length() != 0 || passwordVersion4.length() != 0;
        String currentPassword;
        // The newest non-empty version wins and older copies are deleted. For example, with
        // version 4 = "x", version 3 = "y" and version 2 empty, the password becomes "x" and
        // fringcache3 is removed. Whenever any encrypted copy exists, the cleartext entry is
        // removed from preferences.
        if (hasEncryptedPassword) {
            if (passwordVersion4.length() != 0) {
                if (passwordVersion3.length() != 0) {
                    creds.remove("fringcache3");
                }
                if (passwordVersion2.length() != 0) {
                    creds.remove("fringcache24");
                }
                currentPassword = passwordVersion4;
            } else if (passwordVersion3.length() != 0) {
                if (passwordVersion2.length() != 0) {
                    creds.remove("fringcache24");
                }
                currentPassword = passwordVersion3;
            } else if (passwordVersion2.length() != 0) {
                currentPassword = passwordVersion2;
            } else {
                currentPassword = "";
            }
            if (passwordInClear.length() != 0) {
                SharedPreferences.Editor editor = settings.edit();
                editor.remove("password");
                editor.commit();
            }
        } else {
            // There is no credentials stored in the keystore. We can use clear text passwords.
            currentPassword = passwordInClear;
        }
        password = currentPassword;
        Logger.log.info("Application::startApplication mUsername=" + username);

        // STARTED is reported only after the username and password are loaded, so runStartup,
        // which checks them, can rely on them.
        changeAppState(AppState.STARTED);

        // The location update is sent only when this flag is on and the user is not yet validated.
        if (FeatureFlags.isEnabled(FeatureFlags.LOCATION_BEFORE_VALIDATION_KEY)) {
            if (TeltelinApplication.getInstance().getPreferences().getBoolean("USER_VALIDATED", false) == false) {
                locationManager.sendLocationUpdate();
            }
        }

        // Receive events from profile manager.
        profileListener = new AppEventListener();
        profileManager.addListener(profileListener);

        // A validated user gets the push connection right away; an unvalidated user gets it from
        // saveUserDataAfterActivation.
        if (settings.getBoolean("USER_VALIDATED", false)) {
            if (FeatureFlags.isEnabled("use_internal_push_server")) {
                pushConnectionManager.startPushConnection();
            }
        }

        // Start the command dispatcher.
        CommandDispatcher.getInstance().start();
        // Packages start at launch only for a validated user; onLoginSuccess starts them again
        // after every login.
        if (settings.getBoolean("USER_VALIDATED", false)) {
            packagesManager.start((PackagesListener) null);

            if (FeatureFlags.isEnabled("featureEnable_packages")) {
                packagesManager.refresh();
            }
        }
        SharedPreferences pref = this.getPreferences();
        // Validation counts as pending while less than registration_ResendCodeDelay milliseconds
        // have passed since it started. For example, with a delay of 60000, a start at 100000 and
        // now at 130000, the difference is 30000, which is below 60000, so the state becomes
        // PENDING_VALIDATION. A start time of -1 is never pending.
        long delay = FeatureFlags.getLong("registration_ResendCodeDelay");
        long now = System.currentTimeMillis();
        boolean validationPending;
        long startTime = pref.getLong("PENDING_VALIDATION_START_TIME", -1);
        if (startTime != -1 && now - startTime < delay) {
            validationPending = true;
        } else {
            validationPending = false;
        }

        if (validationPending) {
            changeAppState(AppState.PENDING_VALIDATION);
        }
        return true;
    }

    public final AddressBookImageLoader getAddressBook() {
        return addressBook;
    }

    /**
     * Runs only with featureEnable_wifiOnly on. If no activity is attached when the task runs, the
     * flag stays false and a later call can queue the task again. Calls made before the task runs
     * each queue their own copy.
     */
    public final void scheduleWifiOnlyMode() {
        if (FeatureFlags.isEnabled("featureEnable_wifiOnly")) {
            if (wifiOnlyRegistered == false) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (recentActivity != null) {
                            // This code MUST be in the UI thread.
                            AccountSettingsActivity.enableWifiOnlyProgrammaticaly();
                            wifiOnlyRegistered = true;
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads one cache entry and, while the cache reports an error, retries up to three times with
     * 300 ms pauses. That is at most four reads and about 900 ms of sleep. The last value read is
     * returned even if the error remains, and the retry count is sent to analytics when it is
     * above zero.
     */
    private static String retrieveDataWithRetries(EncryptedCache creds, String id, String defValue, EncryptionVersion version) {
        int numRetries = 0;
        String pass = creds.getValue(id, defValue, version);
        while (!creds.getLastError().equals(CacheError.NO_ERROR) && numRetries < 3) {
            ++numRetries;
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            pass = creds.getValue(id, defValue, version);
        }
        Logger.log.info("Application:retrieveDataWithRetries name=" + id + ", numRetries=" + numRetries);
        if (numRetries > 0) {
            Analytics analyticsTracker = TeltelinApplication.getInstance().getAnalyticsTracker();
            if (analyticsTracker != null) {
                analyticsTracker.track(EventCategory.ERRORS, EventAction.DECRYPTION_RETRIES, version.name(), numRetries);
            }
        }
        return pass;
    }

    /**
     * From any state other than NOT_STARTED, removes the stored password and registration time and
     * all three encrypted copies, then runs exitApplication. It clears the activity logout and
     * exit flags and opens SplashActivity from the given activity.
     */
    public final void performLogOut(Activity activity) {
        Logger.log.info("Application:performLogOut");
        if (appState != AppState.NOT_STARTED) {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.remove("password");
            editor.remove("registration_time");
            editor.commit();
            EncryptedCache credentials = new EncryptedCache(appContext);
            credentials.remove("fringcache24");
            credentials.remove("fringcache3");
            credentials.remove("fringcache4");

            exitApplication();
            com.tortanor.ui.BaseTeltelinActivity.shouldLogout = false;
            com.tortanor.ui.BaseTeltelinActivity.shouldExitApplication = false;
            Logger.log.info("Application:performLogOut Flags cleaned. Relaunching..");
            Intent i = new Intent(activity, SplashActivity.class);
            activity.startActivity(i);
        }
    }

    /**
     * This function will set the state of the application to disconnected
     */
    public final void disconnectApplication(boolean forceoutsideNetworkError) {
        // profileCache is dropped even when the application never started. Otherwise an offline
        // status is sent, the state moves through EXITING, and the connection manager is stopped.
        Logger.log.info("Application:: disconnectApplication started  forceDisconnect=" + forceoutsideNetworkError);

        profileCache = null;
        if (appState != AppState.NOT_STARTED) {
            CommHandler.getInstance().dispatch(OnlineStatus.EOffLineStatus);
            changeAppState(AppState.EXITING);
            // Any exception from stopping the connection or from GCM is logged, and the final
            // disconnected state is still set.
            try {
                connectionManager.stop();
                if (FeatureFlags.isEnabled("featureEnable_supportGooglePush")) {
                    try {
                        GCMRegistrar.onDestroy(TeltelinApplication.getInstance().appContext);
                    } catch (UnsupportedOperationException e) {
                        Logger.log.debug("GCM - not supported on device!!!");
                    }
                }
            } catch (Exception ex) {
                Logger.log.warning("disconnectApplication:not closed properly" + ex);
            }
            // True ends in DISCONNECTED_FORCE, which resumeConnections later turns into
            // DISCONNECTED; false ends in DISCONNECTED.
            if (forceoutsideNetworkError) {
                this.changeAppState(AppState.DISCONNECTED_FORCE);
            } else {
                this.changeAppState(AppState.DISCONNECTED);
            }
        }
    }

    public final void exitApplication() {
        Logger.log.info("Application:: ExitApplication started");

        // These fields are cleared even when the state is NOT_STARTED; the rest of the teardown
        // runs only after a start.
        addressBook = null;
        profileCache = null;
        appStarted = false;
        if (appState != AppState.NOT_STARTED) {

            this.changeAppState(AppState.EXITING);
            try {
                CommHandler.getInstance().dispatch(OnlineStatus.EOffLineStatus);
            } catch (NullPointerException e) {
                Logger.log.warning("Application:exitApplication failed to send ofline statues " + e);
            }
            if (contactsSyncManager != null) {
                contactsSyncManager.cancelConfigurationRefresh();
            }
            // Quitting the looper ends the background thread and discards any tasks still queued
            // on it.
            if (backgroundThread != null) {
                // kill the handler thread
                backgroundThread.getLooper().quit();
                backgroundThread = null;
                backgroundHandler = null;
            }
            if (resourceManager != null) {
                resourceManager.setListener(null);
            }
            keepAliveEnabled = true;
            wifiOnlyEnabled = true;

            // The session thread is interrupted only while it is still running.
            if (this.sessionThread != null && sessionThread.isAlive()) {
                sessionThread.interrupt();
                sessionThread = null;
            }
            if (sessionManager != null) {
                sessionManager.release();
                sessionManager = null;
            }
            resourceManager = null;

            // releaseResources releases the lifecycle components before CommHandler, the
            // connections and the database are closed below.
            this.releaseResources();
            if (backgroundTasks != null) {
                backgroundTasks.release();
            }

            // CommHandler is unregistered, flushed and destroyed only if it was created; an
            // IllegalArgumentException during this is logged and the exit continues.
            if (CommHandler.isCreated()) {
                Logger.log.info("ExitApplication: Destroying CommHandler");
                try {
                    CommHandler.getInstance().unregister();
                    CommHandler.getInstance().flushQueue();
                    CommHandler.getInstance().destroy();
                } catch (IllegalArgumentException e) {
                    Logger.log.info("ExitApplication: error on closing comm handler " + e);
                }
            }

            Logger.log.info("ExitApplication: Closing the Connection Manager");
            if (commHandler != null) {
                commHandler.stop();
            }
            // Removing the observer first means stopping the connection manager no longer sends
            // states to update().
            if (connectionManager != null) {
                // Delete the observer and stop the connection manager if active.
                connectionManager.deleteObserver(this);
                connectionManager.stop();

                // The preference listener is unregistered only with featureShow_wifiOnlySelect_v2
                // on; an IllegalStateException is logged and ignored.
                if (FeatureFlags.isEnabled("featureShow_wifiOnlySelect_v2")) {
                    try {
                        this.getPreferences().unregisterOnSharedPreferenceChangeListener(connectionManager);
                    } catch (IllegalStateException e) {
                        Logger.log.info("ExitApplication: failed to unregister connection menager shared pref listner");
                    }
                }
            }
            if (pushConnectionManager != null) {
                this.pushConnectionManager.stop();

                if (FeatureFlags.isEnabled("featureShow_wifiOnlySelect_v2")) {
                    try {
                        this.getPreferences().unregisterOnSharedPreferenceChangeListener(pushConnectionManager);
                    } catch (IllegalStateException e) {
                        Logger.log.info("ExitApplication: failed to unregister pushconnectionManager shared pref listner");
                    }
                }

                pushConnectionManager = null;
            }
            commHandler = null;
            connectionManager = null;

            if (clientInfo != null) {
                clientInfo.stopSound();
                clientInfo = null;
            }

            // The database is closed after the components that use it have been released. Setting
            // it to null makes the next start open it again.
            if (database != null) {
                database.close();
                database = null;
            }
            username = "";
            password = "";

            alienContactsByName = null;
            alienContactsById = null;

            Logger.log.info("ExitApplication: Unlocking Wifi");
            WifiLockHolder.releaseWifiLock();
            // Close all the windows
            Logger.log.info("ExitApplication: Closing All windows.");
            com.teltelin.ui.WindowManager.getInstance().closeAll();
            Logger.log.info("ExitApplication: Stopping service");
            Intent callService = new Intent(appContext, CallService.class);
            appContext.stopService(callService);
            Logger.log.info("ExitApplication: Cleaning Objects");
            startupThread = null;

            Logger.log.info("Application:exitApplication Closing the Ad Manager");
            if (adsManager != null) {
                adsManager.release();
                adsManager = null;
            }

            if (FeatureFlags.isEnabled("featureEnable_supportGooglePush")) {
                try {
                    GCMRegistrar.onDestroy(TeltelinApplication.getInstance().appContext);
                } catch (UnsupportedOperationException e) {
                    Logger.log.debug("GCM - not supported on device!!!");
                }
            }

            Logger.log.info("ExitApplication: Finished! (Firing application state)");
            // NOT_STARTED is reported before the profile listener is removed and the command
            // dispatcher stops. profileManager itself keeps its reference for the next run.
            this.changeAppState(AppState.NOT_STARTED);
            profileManager.removeListener(profileListener);
            CommandDispatcher.getInstance().stop();
        }
    }

    public final Observable getNetworkMonitor() {
        return networkMonitor;
    }

    /**
     * Releases each lifecycle component in start order and empties the list. It then nulls the
     * managers listed here; recordsManager, settingsManager and profileManager are not nulled.
     */
    private void releaseResources() {
        if (lifecycleComponents != null) {
            for (int i = 0; i < lifecycleComponents.size(); i++) {
                lifecycleComponents.get(i).release();
            }
            lifecycleComponents.clear();
        }
        messageManager = null;
        buddyListManager = null;
        callLogManager = null;
        groupManager = null;
        statusManager = null;
        presenceManager = null;
        contactsSyncManager = null;
    }

    /**
     * Starts the login thread unless it is already running or the application is already initialized.
     */
    public final void runStartup() {
        // Only one startup thread runs at a time. Beyond that, startup is skipped when the state
        // comes after STARTED in the AppState declaration order, except for DISCONNECTED.
        if (startupThread != null && startupThread.isAlive()) {
            Logger.log.error("Application:runStartup called when startup thread is running");
        } else {
            boolean isDisconnected = getInstance().appState.compareTo(AppState.DISCONNECTED) == 0;
            if (appState.compareTo(AppState.STARTED) > 0 && !isDisconnected) {
                // Service started but application initialized
                Logger.log.warning("Application:runStartup Service started but the application is initialized. ignoring.");
            } else {
                // Service was started but is not yet initialized.
                startupThread = new Thread() {
                    @Override
                    public void run() {
                        // The thread reads the credentials that startApplication loaded. If both
                        // are non-empty it logs in with them; otherwise it sets
                        // WAITING_FOR_CREDENTIALS, or NO_INTERNET_CONNECTION_NO_CREDENTIALS when
                        // no network is available.
                        String message = TeltelinApplication.getInstance().getStringResource(Strings.contacting_server);
                        // Logs in with the credentials startApplication loaded; without them the
                        // state asks for credentials (the splash leads to registration), and
                        // activation connects.
                        TeltelinApplication app = TeltelinApplication.getInstance();
                        if (!TextUtils.isEmpty(app.username) && !TextUtils.isEmpty(app.password)) {
                            Logger.log.info("Application:runStartup " + message);
                            app.reconnect(app.username, app.password);
                        } else {
                            app.changeAppState(ConnectivityChecker.isNetworkAvailable(app.appContext)
                                    ? AppState.WAITING_FOR_CREDENTIALS : AppState.NO_INTERNET_CONNECTION_NO_CREDENTIALS);
                        }
                    }
                };
                startupThread.setName("Application:Startup");
                startupThread.start();
            }
        }
    }

    /**
     * This method is called when the login dialog closes. This will cancel current login attempt and will disconnect the comm handler
     */
    public final void cancelLogin() {
        // Works only in IN_LOGIN. It stops the connection manager, drops the startup thread
        // reference, cancels the login timer and reports LOGIN_CANCELED.
        Logger.log.info("Application:cancelLogin");
        if (appState != AppState.IN_LOGIN) {
            Logger.log.error("Cant cancel login when state is " + appState.toString());
        } else {
            connectionManager.stop();
            startupThread = null;
            cancelLoginTimer();
            changeAppState(AppState.LOGIN_CANCELED);
        }
    }

    public final void onLowMemory() {
        if (analyticsTracker != null) {
            // Tracked only when analytics exists, so the counter counts reported events rather
            // than every low-memory call.
            analyticsTracker.track(EventCategory.EVENTS, EventAction.ON_LOW_MEMORY, DeviceDetector.getDeviceString(), lowMemoryCount++);
        }
    }

    public final Handler getHandler() {
        return mainHandler;
    }

    public final void runOnUiThread(Runnable action) {
        // Without an attached activity the action waits in pendingUiTasks until setUiActivity;
        // with one, it goes straight to that activity's UI thread.
        if (recentActivity == null) {
            Logger.log.debug("Application: runOnUiThread called before recentActivity was set.");
            pendingUiTasks.add(action);
        } else {
            recentActivity.runOnUiThread(action);
        }
    }

    /**
     * Changes the application state and notifies the listeners. The call stack is logged so that the origin of the change
     * can be found if one of the listeners fails.
     */
    private void changeAppState(AppState state) {
        // Setting the current state again does nothing. Otherwise the caller's stack is logged,
        // and the field is updated and listeners are called while holding the stateListeners lock.
        // An exception from one listener is logged, and the listeners after it get no callback for
        // this change.
        if (state != appState) {
            Logger.log.info("New Application Status: " + state.toString());
            StackTraceElement[] callers = Thread.currentThread().getStackTrace();
            for (StackTraceElement elem : callers) {
                Logger.log.info("    " + elem.getClassName() + "::" + elem.getMethodName() + "(" + elem.getFileName() + "," + elem.getLineNumber() + ")");
            }
            synchronized (stateListeners) {
                AppState oldState = appState;
                appState = state;
                try {
                    for (int i = 0; i < stateListeners.size(); ++i) {
                        stateListeners.get(i).onApplicationStateChanged(state);
                    }
                } catch (Exception e) {
                    Logger.log.error("Error calling application state changed (NewState = " + state.toString() + ", OldState = " + oldState + "). " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A forced disconnect is first turned into an ordinary DISCONNECTED, then the main and push
     * connections are resumed and enabled.
     */
    public final void resumeConnections() {
        if (this.appState == AppState.DISCONNECTED_FORCE) {
            this.changeAppState(AppState.DISCONNECTED);
        }
        if (connectionManager != null) {
            connectionManager.resume();
            connectionManager.setEnabled(true);
        }
        if (pushConnectionManager != null) {
            pushConnectionManager.resume();
            pushConnectionManager.setEnabled(true);
        }
    }

    /**
     * Only the main connection is paused and disabled; the push connection keeps its state.
     */
    public final void pauseConnections() {
        if (connectionManager != null) {
            connectionManager.pause();
            connectionManager.setEnabled(false);
        }
    }

    /**
     * Closes all windows, destroys and re-registers CommHandler, and stops the connection. It
     * clears firstTimeLogin, then reports LOGIN_FAILED_WRONG_CREDENTIALS.
     */
    private void onWrongCredentials() {
        com.teltelin.ui.WindowManager.getInstance().closeAll();
        CommHandler.getInstance().destroy();
        CommHandler.getInstance().register();
        connectionManager.stop();
        startupThread = null;
        firstTimeLogin = false;
        this.changeAppState(AppState.LOGIN_FAILED_WRONG_CREDENTIALS);
    }

    /**
     * Goes through changeAppState, so the change is logged and listeners are notified.
     */
    public final void setState(AppState newState) {
        changeAppState(newState);
    }

    /**
     * Sets the field only: no logging and no listener callbacks.
     */
    public final void setStateDirect(AppState newState) {
        appState = newState;
    }

    /**
     * Called from update() on CONNECTED. It builds a new session thread and a new UserProfile2 for
     * the current username, releasing any previous one first.
     */
    private void onLoginSuccess() {
        this.startupThread = null;
        sessionThread = new SessionThread();
        sessionThread.setFirstTimeLogin(firstTimeLogin);
        SharedPreferences.Editor edit = this.getPreferences().edit();
        if (sessionManager != null) {
            sessionManager.release();
        }
        sessionManager = new UserProfile2(new UserId(username, TServiceId.EOFServiceId));
        // On a first-time login, tracks FIRST_TIME_VIEW, sets after_register and clears the flag,
        // so this branch runs once per registration.
        if (firstTimeLogin) {
            if (analyticsTracker != null) {
                analyticsTracker.track(EventCategory.USER_ACTIONS_V1, EventAction.FIRST_TIME_VIEW, null, 0);
            }
            edit.putBoolean("after_register", true);
            firstTimeLogin = false;
        }
        edit.commit();

        // SESSION_CREATED is reported before the session thread starts, so listeners see it first,
        // and isSessionCreated holds from here on.
        this.changeAppState(AppState.SESSION_CREATED);

        // Start the session thread
        sessionThread.start();

        if (TeltelinApplication.getInstance().adsManager != null) {
            TeltelinApplication.getInstance().adsManager.getBanner(com.teltelin.ads.AdType.BUDDY_LIST).load();
            TeltelinApplication.getInstance().adsManager.getBanner(com.teltelin.ads.AdType.CHAT).load();
        }

        // Only with Google push on. If GCM already holds a registration id, that id is sent to the
        // server; the method then calls GCMRegistrar.register. UnsupportedOperationException means
        // GCM is not available on the device.
        if (FeatureFlags.isEnabled("featureEnable_supportGooglePush")) {
            try {
                GCMRegistrar.checkDevice(TeltelinApplication.getInstance().appContext);
                GCMRegistrar.checkManifest(TeltelinApplication.getInstance().appContext);
                Logger.log.debug("GCM - onLoginSuccessfully ConfigParams.getGcmProjectId()=" + FeatureFlags.getString("gcm_project_id")
                        + ",ConfigParams.getGcmApiKey() set=" + !TextUtils.isEmpty(FeatureFlags.getString("gcm_api_key")));
                String regId = GCMRegistrar.getRegistrationId(TeltelinApplication.getInstance().appContext);
                if (!TextUtils.isEmpty(regId)) {
                    Logger.log.debug("GCM - onLoginSuccessfully - Already registered in GCM. Reg ID = " + regId);
                    AndroidPushRegMessage msg = new AndroidPushRegMessage(true, FeatureFlags.getString("gcm_api_key"), regId);
                    try {
                        TeltelinApplication.getInstance().connectionManager.getMessageSender().send(msg);
                    } catch (IOException e) {
                        Logger.log.error("Error while trying to send Android Reg Message " + e.toString());
                        e.printStackTrace();
                    }
                }
                Logger.log.debug("GCM - onLoginSuccessfully - Not registered in GCM. Reg ID Empty.");
                GCMRegistrar.register(TeltelinApplication.getInstance().appContext, FeatureFlags.getString("gcm_project_id"));
            } catch (UnsupportedOperationException e) {
                Logger.log.debug("GCM - not supported on device!!!");
            }
        }

        // Any push parameters that were waiting for a session are sent now.
        sendAlivePushMessage();

        messageManager.onSessionCreated();
        contactsSyncManager.scheduleConfigurationRefresh();
        com.teltelin.framework.ConfigurationStore.get(com.teltelin.config.ConfigurationType.MAIN_CONFIGURATION).load();

        if (FeatureFlags.isEnabled("featureShow_teltelinIn")) {
            Logger.log.debug("Application:sendFrinInInfoRequest");
            TeltelinInInfoRequestMessage msg = new TeltelinInInfoRequestMessage();
            try {
                TeltelinApplication.getInstance().connectionManager.getMessageSender().send(new OutgoingMessage(msg));
            } catch (IOException e) {
                Logger.log.error("teltelinIn - Application:sendTeltelinInInfoRequest while trying to send teltelinIn information request " + e.toString());
                e.printStackTrace();
            }
        }

        // The shared-contacts checksum defaults to 0 when nothing is stored.
        int checksum = TeltelinApplication.getInstance().getPreferences().getInt("external_adressbook_checksum", 0);
        if (FeatureFlags.isEnabled("contacts_showSharedContactsSection")) {
            // The checksum request for shared contacts is always sent to the mini-server, even if there are no
            // shared contacts yet: the first time all shared contacts come back, later only the changed ones.
            UpdateAddressBookChecksumMessage contactsChecksumMsg = new UpdateAddressBookChecksumMessage(checksum);
            try {
                TeltelinApplication.getInstance().connectionManager.getMessageSender().send(contactsChecksumMsg);
            } catch (IOException e) {
                Logger.log.error("Error while trying to send Android Reg Message " + e.toString());
                e.printStackTrace();
            }
        }
        // If we can send locations, start tracking locations.
        if (FeatureFlags.isEnabled("featureEnable_sendLocationtoServer")) {
            locationManager.sendLocationUpdate();
            Logger.log.debug("Application:onLoginSuccessfully try to send location update ...");
        }
        if (FeatureFlags.isEnabled("contacts_showRemoteABSection")) {
            ContactsLoader.load(CallSource.REMOTE_AB);
        }
        if (FeatureFlags.isEnabled("contacts_showMvasContactsSection")) {
            ContactsLoader.load(CallSource.MVAS_CONTACT);
        }

        // send the contacts
        ContactSyncHelper.sync();

        packagesManager.start((PackagesListener) null);
        if (FeatureFlags.isEnabled("featureEnable_packages")) {
            packagesManager.refresh();
        }

        // When profile settings do not go through the mini-server connection, a contacts request
        // is queued with a callback that ignores the response.
        if (!FeatureFlags.isEnabled("should_profile_settings_use_connection_to_miniserver")) {
            ContactsQueue.enqueue(new ContactsRequest(new CommCallback() {
                @Override
                public void onFinishSuccessfully(String response) {
                }
            }));
        }

        // Kandy extract required parameters & notify Kandy
        KandyUser kandyUser = (KandyUser) Kandy.getSession().getKandyUser();
        // The Kandy session is filled from login data. The device id is passed through
        // FrameSizes.convertImei, and the user id joins username and domain, so "u1" with domain
        // "dom" becomes "u1@dom". The access token is built from username, password and domain.
        KandyDomain kandyDomain = (KandyDomain) Kandy.getSession().getKandyDomain();

        String domainName = FeatureFlags.getString("domain_name");
        kandyDomain.setName(domainName);

        String deviceId = DeviceIdStore.getDeviceId();
        deviceId = FrameSizes.convertImei(deviceId);
        kandyUser.setKandyDeviceId(deviceId);
        kandyUser.setUser(username);
        kandyUser.setUserId(username + "@" + domainName);
        kandyUser.setAccessToken(EncryptedCache.buildAccessToken(username, password, domainName));
        String urlPath = FeatureFlags.getString("url_teltelin_services");
        Kandy.getGlobalSettings().setKandyHostURL(urlPath);

        if (FeatureFlags.isEnabled("feature_enable_stickers")) {
            stickerManager.checkForUpdates();
        }

        // When all_fringers_received is set, all fringers are loaded again; the flag is cleared
        // only after that load succeeds.
        if (TeltelinApplication.getInstance().getPreferences().getBoolean("all_fringers_received", false)) {
            FringerLoader.getInstance().loadAll(new CommCallback() {
                @Override
                public void onFinishSuccessfully(String response) {
                    final SharedPreferences.Editor edit = TeltelinApplication.getInstance().getPreferences().edit();
                    edit.putBoolean("all_fringers_received", false);
                    edit.commit();
                }
            });
        }
    }

    /**
     * Synchronized with the other push methods only through this object's monitor. If the send
     * throws IOException, pushWaiting and the parameters stay as they are, so a later call
     * retries.
     */
    public final synchronized void sendAlivePushMessage() {
        Logger.log.debug("GCM - Send alive message after push. ActionType = " + pushActionType + ", CallerID = " + pushCallerId);
        if (pushWaiting) {
            AliveMessage msg = new AliveMessage(pushActionType, pushCallerId, pushExtra, pushAnswerType);
            try {
                TeltelinApplication.getInstance().connectionManager.getMessageSender().send(new OutgoingMessage(msg));
                pushWaiting = false;
                pushActionType = 0;
                pushCallerId = "";
                pushExtra = "";
            } catch (IOException e) {
                Logger.log.error("Application:sendAliveAfterPushMessageError while trying to send Android alive after call message " + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks a push as waiting without changing its stored parameters.
     */
    public final void markPushWaiting() {
        pushWaiting = true;
    }

    /**
     * Returns true if the application state is SESSION_CREATED or later
     */
    private boolean isSessionCreated() {
        // Relies on the declaration order of AppState: states declared at or after SESSION_CREATED
        // count as having a session.
        return appState.compareTo(AppState.SESSION_CREATED) >= 0;
    }

    public final void setPushWaiting(int actionType, String callerId) {
        Logger.log.debug("Application:setPushWaiting  actionType=" + actionType);
        pushWaiting = true;
        pushActionType = actionType;
        pushCallerId = callerId;
    }

    /**
     * Sets every push parameter at once; bWaiting decides whether the next sendAlivePushMessage
     * sends them.
     */
    public final void setPushCallParameters(int actionType, String callerId, String extra, InviteResponse answerType, boolean bWaiting) {
        // General setter for the push message parameters (incoming call, o2o text message or other push types).
        pushWaiting = bWaiting;
        pushActionType = actionType;
        pushCallerId = callerId;
        pushExtra = extra;
        pushAnswerType = answerType;

        String debugText = "AType: " + Integer.toString(actionType) + " CallerID: " + pushCallerId + " answerType=" + answerType;
        Logger.log.debug("GCM set push call parameters: " + debugText);
    }

    /**
     * Receives ConnectionState values from the connection manager and ignores null.
     */
    @Override
    public final void update(Observable observable, Object data) {
        ConnectionState state = (ConnectionState) data;
        Logger.log.debug("TeltelinConnectionManager: update: state = " + state);
        if (state != null) {
            // NO_INTERNET and CONNECTING interrupt a running session thread before the state
            // change is handled.
            if ((state == ConnectionState.NO_INTERNET || state == ConnectionState.CONNECTING) && sessionThread != null && sessionThread.isAlive()) {
                sessionThread.interrupt();
            }
            // The mapping depends on whether a session exists. NO_INTERNET becomes DISCONNECTED
            // after login and NO_INTERNET_CONNECTION_SAVED_CREDENTIALS before it; CONNECTING
            // becomes RECONNECTING or IN_LOGIN. WRONG_CREDENTIALS and CONNECTED cancel the login
            // timer and then run the failure or success path.
            switch (state) {
            case DISCCONECTED:
                this.changeAppState(AppState.DISCONNECTED_FORCE);
                break;
            case NO_INTERNET:
                cancelLoginTimer();
                if (this.isSessionCreated()) {
                    this.changeAppState(AppState.DISCONNECTED);
                } else {
                    this.changeAppState(AppState.NO_INTERNET_CONNECTION_SAVED_CREDENTIALS);
                }
                break;
            case CONNECTING:
                if (this.isSessionCreated()) {
                    this.changeAppState(AppState.RECONNECTING);
                } else {
                    this.changeAppState(AppState.IN_LOGIN);
                }
                break;
            case WRONG_CREDENTIALS:
                cancelLoginTimer();
                appContext.getResources().getString(Strings.wrongCredentials);
                onWrongCredentials();
                break;
            case CONNECTED:
                cancelLoginTimer();
                onLoginSuccess();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Safe to call when no timer is set; a timer is cancelled at most once because the field is
     * cleared afterwards.
     */
    private void cancelLoginTimer() {
        Logger.log.info("Cancelling the login timer.");
        if (loginTimer != null) {
            loginTimer.cancel();
            loginTimer = null;
            Logger.log.info("Login timer cancelled.");
        }
    }

    /**
     * Stores the credentials from the profile cache after the user enters a valid code, then logs
     * in again with them.
     */
    public final void saveUserDataAfterActivation() {
        if (analyticsTracker != null) {
            analyticsTracker.track(EventCategory.USER_ACTIONS_V1, EventAction.SUBMIT_VALID_CODE, null, 0);
        }
        ProfileCache userProfile = getProfileCache();
        final UserProfile credentials = userProfile.getUserProfile();
        SharedPreferences preferences = this.getPreferences();
        SharedPreferences.Editor edit = preferences.edit();

        String currentUsername;
        currentUsername = preferences.getString("userName", null);
        // When a different user was stored before, that user's notification settings and profile
        // details file are removed and the database is reset before the new data is written.
        if (currentUsername != null && !currentUsername.equals(credentials.getUsername())) {
            // The username is different from the last saved one: clear the old user data
            Logger.log.debug("Application:saveUserDataAfterActivation clear old user data");
            if (userProfileStore != null) {
                userProfileStore.removeSettings(edit);
            }

            String userProfileDetailsFile = preferences.getString("user_profile_details_path", null);
            if (userProfileDetailsFile != null) {
                File file = new File(userProfileDetailsFile);
                boolean deleted = file.delete();
                Logger.log.debug("Application:saveUserDataAfterActivation userProfileDetailsFile=" + userProfileDetailsFile + " deleted=" + deleted);
                edit.remove("user_profile_details_path");
            }

            edit.commit();
            database.resetDatabase();

        }

        edit.putString("userName", credentials.getUsername());
        edit.putString("nickname", credentials.getNickname());
        edit.putString("BILLING_USERNAME_KEY", credentials.billingUsername);
        edit.putString("BILLING_PSW_KEY", credentials.billingPassword);
        buddyListManager.releaseNativeWriter();
        // The address book checksum is reset to -1 and the registration time is recorded with the
        // other new-user keys.
        edit.putLong("ADRESS_BOOK_CHECKSUM", -1);
        edit.putLong("registration_time", System.currentTimeMillis());
        if (analyticsTracker != null) {
            Analytics.flush();
        }
        // The password is saved under the version 4 cache key. If that save fails, it is kept in
        // cleartext preferences and a CLEARTEXT_PASSWORD event is logged.
        boolean passwordSavedInKeystore = new EncryptedCache(appContext).save("fringcache4", credentials.getPassword());
        if (!passwordSavedInKeystore) {// save password in clear in SP
            edit.putString("password", credentials.getPassword());
            String actionLabel = DeviceDetector.getDeviceString() + " " + DeviceDetector.getOsRelease();
            Analytics.log(EventCategory.EVENTS, EventAction.CLEARTEXT_PASSWORD, actionLabel, 0);
        }
        edit.putInt("invalid_registration_number_counter", 0);
        edit.commit();
        lastActivationTime = System.currentTimeMillis();
        // The state is set to RECONNECTING before reconnect starts, so the screens show a
        // reconnect instead of the registration flow.
        getInstance().setState(AppState.RECONNECTING);
        // login with the new info
        getInstance().reconnect(credentials.getUsername(), credentials.getPassword());
        if (FeatureFlags.isEnabled("use_internal_push_server")) {
            pushConnectionManager.startPushConnection();
        }
        AnalyticsSession.start(appContext);
    }

    /**
     * Any phone type other than PHONE_TYPE_NONE counts as phone service.
     */
    public final boolean hasPhoneService() {
        final TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        Logger.log.debug("RAM (telephonyManager.getPhoneType()=" + telephonyManager.getPhoneType());
        return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Stores the credentials even when there is no connection manager, so runStartup and Kandy can
     * use them later. Returns the result of connect, or false when the manager is null.
     */
    public final boolean reconnect(String username, String password) {
        this.username = username;
        this.password = password;
        boolean isConnectionBegan = false;
        if (connectionManager != null) {
            isConnectionBegan = connectionManager.connect(username, password);
        } else {
            Logger.log.debug("Application:reconnect not connecting since connection manager is null");
        }
        return isConnectionBegan;
    }

    /**
     * Uses the username and password from startApplication or the last reconnect call.
     */
    public final void reconnectWithStoredCredentials() {
        connectionManager.connect(username, password);
    }

    public final void setPendingIntent(Intent intent) {
        pendingIntent = intent;
    }

    public final Intent getPendingIntent() {
        return pendingIntent;
    }

    public final PowerManager.WakeLock getScreenWakeLock() {
        return screenWakeLock;
    }

    /**
     * A null argument releases the current lock and leaves the field empty.
     */
    public final void setScreenWakeLock(PowerManager.WakeLock wakeLock) {
        if (screenWakeLock != null) {
            screenWakeLock.release();
        }
        screenWakeLock = wakeLock;
        if (wakeLock != null) {
            wakeLock.setReferenceCounted(false);
        }
    }

    public final PowerManager.WakeLock getPartialWakeLock() {
        return partialWakeLock;
    }

    /**
     * Follows the same release-then-replace rule as setScreenWakeLock.
     */
    public final void setPartialWakeLock(PowerManager.WakeLock wakeLock) {
        if (partialWakeLock != null) {
            partialWakeLock.release();
        }
        partialWakeLock = wakeLock;
        if (partialWakeLock != null) {
            partialWakeLock.setReferenceCounted(false);
        }
    }

    public final KeyguardManager.KeyguardLock getKeyguardLock() {
        return keyguardLock;
    }

    /**
     * Only stores the reference; unlike the wake lock setters, it does not release the previous
     * lock.
     */
    public final void setKeyguardLock(KeyguardManager.KeyguardLock keyguardLock) {
        this.keyguardLock = keyguardLock;
    }

    /**
     * Uses Resources.getColor without a theme.
     */
    public final int getColor2(int colorId) {
        return appContext.getResources().getColor(colorId);
    }

    private static Typeface getCachedTypeface(Integer key) {
        return typefaceCache.get(key);
    }

    /**
     * On a cache miss, the string resource gives an asset path, and the Typeface is created from
     * the app assets. A failure is logged and returns null without caching anything. The second
     * lookup keeps a font that another thread cached in the meantime.
     */
    public final Typeface getTypeface(int id) {
        Typeface font = getCachedTypeface(id);
        if (font == null) {
            try {
                String path = appContext.getString(id);
                font = Typeface.createFromAsset(appContext.getAssets(), path);
                if (getCachedTypeface(id) == null) {
                    typefaceCache.put(id, font);
                }
            } catch (Exception e) {
                Logger.log.debug("Application:getFont:  failed to get font resID: " + id);
            }
        }
        return font;
    }

    /**
     * Read from the teltelinAppTypeId feature value.
     */
    public static int getAppTypeId() {
        int result = FeatureFlags.getInt("teltelinAppTypeId");
        return result;
    }

    /**
     * Applies the same FrameSizes.convertImei conversion that onLoginSuccess uses for the Kandy
     * device id.
     */
    public static String getDeviceId2() {
        String deviceId = DeviceIdStore.getDeviceId();
        deviceId = FrameSizes.convertImei(deviceId);
        return deviceId;
    }

    /**
     * Returns the buffer last set through setStatusBuffer, or null if none was set.
     */
    public final StringBuffer getStatusBuffer() {
        return appStatusText;
    }

    public final void setStatusBuffer(StringBuffer sb) {
        appStatusText = sb;
    }

    public final StickerManager getStickerManager() {
        return stickerManager;
    }
}
