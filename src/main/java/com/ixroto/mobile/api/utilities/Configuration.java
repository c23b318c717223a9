package com.ixroto.mobile.api.utilities;

import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.DefaultLogUtility;

import java.io.File;
import java.security.cert.Certificate;

/**
 * Front for the static fields of Config. Every getter and setter reads or writes Config directly,
 * so all callers, and any code touching Config, see the same values.
 */
public class Configuration {
	private static Configuration instance;

	private Configuration() {
		// Initialize logging
		new DefaultLogUtility();
	}

	/**
	 * The instance is created lazily on the first call. That first call is also what runs the
	 * logging setup in the constructor.
	 */
	public static Configuration getInstance() {
		if (instance == null) {
			instance = new Configuration();
		}
		return instance;
	}

	/**
	 * Returns the audit frequency timer duration.
	 * 
	 * @return the audit frequency
	 */
	public int getAuditFrequence() {
		return Config.auditFrequence;
	}

	/**
	 * Returns the configured default camera mode.
	 * 
	 * @return the configured default camera mode.
	 */
	public int getDefaultCameraMode() {
		return Config.defaultCameraMode;
	}

	/**
	 * Gets the default ICE password from config.
	 * 
	 * @return the password
	 */
	public String getDefaultICEPassword() {
		return Config.defaultICEPassword;
	}

	/**
	 * Gets the default ICE user name from config.
	 * 
	 * @return the user name
	 */
	public String getDefaultICEUsername() {
		return Config.defaultICEUsername;
	}

	/**
	 * Returns the duration of the DTMF tones.
	 * 
	 * @return the duration of the DTMF tones.
	 */
	public int getDtmfToneDuration() {
		return Config.dtmfToneDuration;
	}

	/**
	 * Returns the fps set in configuration.
	 * 
	 * @return the fps set in configuration
	 */
	public String getFps() {
		return Config.fps;
	}

	/**
	 * Returns the ICE servers instance that was used by the SDK.
	 * 
	 * @return the iceServers
	 */
	public ICEServers getICEServers() {
		// Returns the same ICEServers object held in Config, so servers added to it afterwards
		// take effect without calling setICEServers again.
		return Config.ICEServers;
	}

	/**
	 * Method get the kandy token from configuration.
	 * 
	 * @return kandyToken from config
	 */
	public String getKandyToken() {
		return Config.kandyToken;
	}

	/**
	 * Returns the kandy application version.
	 * 
	 * @return the version
	 */
	public String getKandyVersion() {
		return Config.kandyVersion;
	}

	/**
	 * Gets the log level from configuration.
	 * 
	 * @return the log level, enum .
	 */
	public Constants.LogLevel getLogLevel() {
		return Config.logLevel;
	}

	/**
	 * Gets the logger that is being used by the SDK
	 * 
	 * @return the logger
	 */
	public LoggingInterface getLogger() {
		return Config.log;
	}

	/**
	 * Method to get the notification type from the configuration.
	 * 
	 * @return notification type, enum
	 */
	public Constants.NotificationType getNotificationType() {
		return Config.notificationType;
	}

	/**
	 * Gets the orientation mode that is set for the application.
	 * 
	 * @return the orientation mode in the configuration
	 */
	public OrientationMode getOrientationMode() {
		return Config.orientationMode;
	}

	/**
	 * Returns the password that was used in configuration.
	 * 
	 * @return the password
	 */
	public String getPassword() {
		return Config.password;
	}

	/**
	 *
	 * @return preferred codec set
	 */
	public CodecSet getPreferredCodecSet() {
		// Returns the object held in Config, so setter calls on it change the configured codecs.
		return Config.preferredCodecSet;
	}
	
	/**
	 * Retrieve the configured protocol type
	 * @return true if uses only HTTP protocol; false otherwise
	 */
	public boolean getRequestHttpProtocol() {
		return Config.requestHttpProtocol;
	}

	/**
	 * Returns the rest server ip that was used in configuration.
	 * 
	 * @return the restServerIp
	 */
	public String getRestServerIp() {
		return Config.restServerIp;
	}

	/**
	 * Returns the rest server port that was used in configuration.
	 * 
	 * @return the rest server port
	 */
	public int getRestServerPort() {
		return Config.restServerPort;
	}

	/**
	 * Returns the flag exactly as stored by setSecuredWSProtocol; nothing is derived here.
	 */
	public boolean getSecuredWSProtocol(){
		return Config.securedWSProtocol;
	}
	
	/**
	 * Returns the configured readable certificate.
	 * 
	 * @return the certificate
	 */
	public Certificate getServerCertificate() {
		return Config.serverCertificate;
	}

	/**
	 * Returns the subscription expire time configured by the
	 * developer.
	 * 
	 * @return the subscription expire time
	 */
	public int getSubscriptionExpireTime() {
		// Reads the expire time from the subscription parameters object held in Config, not from a
		// field of its own. It follows whatever parameters object Config holds at the time.
		return Config.subscriptionParameters.getExpireTime();
	}

	/**
	 * Returns the user name that is used in configuration.
	 * 
	 * @return the username used in config
	 */
	public String getUsername() {
		return Config.userName;
	}

	/**
	 * Returns the video resolution set in configuration.
	 * 
	 * @return the video resolution set in configuration
	 */
	public VideoResolution getVideoResolution() {
		return Config.videoResoultion;
	}

	/**
	 * Returns the web socket server IP, or the rest server IP if none is set.
	 * 
	 * @return the webSocketServerIp
	 */
	public String getWebSocketServerIp() {
		// Only null counts as unset, so an empty string is returned as is. For example, with
		// restServerIp "host-a" and no web socket IP set, this returns "host-a". Once a web socket
		// IP is set, restServerIp is no longer consulted.
		return Config.webSocketServerIp != null ? Config.webSocketServerIp : Config.restServerIp;
	}

	/**
	 * Returns the web socket server port.
	 * 
	 * @return the webSocketServerPort
	 */
	public int getWebSocketServerPort() {
		// Unlike the IP, the port has no fallback to the rest server port.
		return Config.webSocketServerPort;
	}

	/**
	 * Returns if the audit is enabled or not.
	 * 
	 * @return the isAudit
	 */
	public boolean isAuditEnabled() {
		return Config.isAudit;
	}

	/**
	 * Returns if the Datagram Transport Layer Security is enabled.
	 * 
	 * @return the DTLS
	 */
	public boolean isDTLS() {
		return Config.DTLS;
	}

	/**
	 * Sets the audit enabled
	 * 
	 * @param isAudit
	 *            the isAudit to set
	 */
	public void setAuditEnabled(boolean isAudit) {
		Config.isAudit = isAudit;
	}

	/**
	 * Sets the frequency of the SDK to send a request for audit.
	 * 
	 * @param auditFrequency
	 *            the audit frequency in seconds
	 */
	public void setAuditFrequence(int auditFrequency) {
		// Stored as given, in seconds, with no range check; zero or negative values pass through.
		Config.auditFrequence = auditFrequency;
	}

    /**
     * Sets certificate details
     *
     * @param storeType
     * @param storePassword
     * @param keyStoreFile
     * @param keyPassword
     */
    public void setCertificateDetails(String storeType, String storePassword, File keyStoreFile, String keyPassword) {
        // Replaces the whole CertificateValues object, so each call sets all four values together.
        // Nothing is kept from an earlier call, even when an argument is null.
        Config.certificateValues = new Constants.CertificateValues();
        Config.certificateValues.STORE_TYPE = storeType;
        Config.certificateValues.STORE_PASSWORD = storePassword;
        Config.certificateValues.KEY_STORE_FILE = keyStoreFile;
        Config.certificateValues.KEY_PASSWORD = keyPassword;
    }

	/**
	 * Method set the Datagram Transport Layer Security transport.
	 * 
	 * @param dtls
	 *            true to enable DTLS, false otherwise.
	 */
	public void setDTLS(boolean dtls) {
		Config.DTLS = dtls;
	}

	/**
	 * Set the default camera mode.
	 * 
	 * @param defaultCameraMode
	 */
	public void setDefaultCameraMode(int defaultCameraMode) {
		Config.defaultCameraMode = defaultCameraMode;
	}

	/**
	 * Sets the duration that will be used to fire DTMF tones.
	 * 
	 * @param dtmfToneDuration
	 *            the duration of the tone
	 */
	public void setDtmfToneDuration(int dtmfToneDuration) {
		Config.dtmfToneDuration = dtmfToneDuration;
	}

	/**
	 * This attribute define the frame per second (FPS) that would be set to the video profile during a call.
	 *
	 * @param fps to set value.
	 */
	public void setFps(String fps) {
		Config.fps = fps;
	}

	/**
	 * @param ICEServers
	 *            one or more ICE servers to add to the list of servers that the
	 *            SDK will use.
	 */
	public void setICEServers(ICEServers ICEServers) {
		Config.ICEServers = ICEServers;
	}

	/**
	 * Method used to set the kandy token to configuration.
	 * 
	 * @param kandyToken
	 *            to set
	 */
	public void setKandyToken(String kandyToken) {
		Config.kandyToken = kandyToken;
	}

	/**
	 * Set the application version
	 * 
	 * @param kandyVersion
	 *            string value representing the application's version.
	 */
	public void setKandyVersion(String kandyVersion) {
		Config.kandyVersion = kandyVersion;
	}

	/**
	 * Sets the log level.
	 * 
	 * @param logLevel
	 *            the log level
	 */
	public void setLogLevel(Constants.LogLevel logLevel) {
		Config.logLevel = logLevel;
	}

	/**
	 * Sets the log interface the developer would like to implement.
	 * 
	 * @param logger
	 *            the logger to set
	 */
	public void setLogger(LoggingInterface logger) {
		// Replaces the logger that getLogger returns.
		Config.log = logger;
	}

	/**
	 * Method to set the notification type to the configuration.
	 * 
	 * @param notificationType
	 *            to be set.
	 */
	public void setNotificationType(Constants.NotificationType notificationType) {
		Config.notificationType = notificationType;
	}

	/**
	 * Set the orientation mode to be used on the local video canvas.
	 * 
	 * @param orientationMode
	 *            the orientation mode to use
	 */
	public void setOrientationMode(OrientationMode orientationMode) {
		Config.orientationMode = orientationMode;
	}

	/**
	 * Sets the password that will be used to connect.
	 * 
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		Config.password = password;
	}

	/**
	 *
	 * @param codecSet
	 */
	public void setPreferredCodecSet(CodecSet codecSet) {
		// Stored by reference, and a null here replaces any codec set configured before.
		Config.preferredCodecSet = codecSet;
	}

	/**
	 * Configure the protocol type used by the SDK
	 * @param requestProtocolHttp to configure driver to use only HTTP protocol
	 */
	public void setRequestHttpProtocol(boolean requestProtocolHttp) {
		Config.requestHttpProtocol = requestProtocolHttp;
	}
	/**
	 * Sets the rest server IP that will be used to connect.
	 * 
	 * @param restServerIp
	 *            the restServerIp to set
	 */
	public void setRestServerIp(String restServerIp) {
		Config.restServerIp = restServerIp;
	}

	/**
	 * Sets the rest server port that will be used to connect.
	 * 
	 * @param restServerPort
	 */
	public void setRestServerPort(int restServerPort) {

		// No range check; any int is stored and returned by getRestServerPort.
		Config.restServerPort = restServerPort;
	}

	public void setSecuredWSProtocol(boolean protocol){
		Config.securedWSProtocol = protocol;
	}

	/**
	 * Sets the server certificate to be used on a secured TLS channel.
	 * 
	 * @param serverCertificate
	 *            the certificate to set.
	 */
	public void setServerCertificate(Certificate serverCertificate) {
		Config.serverCertificate = serverCertificate;
	}

	/**
	 * Sets the user name that will be used to connect.
	 * 
	 * @param username
	 *            the username to set
	 */
	public void setUsername(String username) {
		Config.userName = username;
	}

	/**
	 * Changes the resolution configuration to set the video with the desired
	 * resolution.
	 * 
	 * @param videoResolution
	 *            the resolution
	 */
	public void setVideoResolution(VideoResolution videoResolution) {
		Config.videoResoultion = videoResolution;
	}

	/**
	 * Sets the ip of the web sockets server.
	 * 
	 * @param webSocketServerIp
	 *            the webSocketServerIp to set
	 */
	public void setWebSocketServerIp(String webSocketServerIp) {
		Config.webSocketServerIp = webSocketServerIp;
	}

	/**
	 * Sets the port of the web socket server.
	 * 
	 * @param webSocketServerPort
	 *            the webSocketServerPort to set
	 */
	public void setWebSocketServerPort(int webSocketServerPort) {
		Config.webSocketServerPort = webSocketServerPort;
	}
}
