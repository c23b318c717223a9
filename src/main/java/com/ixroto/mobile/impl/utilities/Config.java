/*
 * Holds the SDK's settings as mutable static fields shared across the process, a few with
 * defaults, and derives connection addresses from them. getNotificationUrl builds a websocket or
 * long-polling address from the REST and websocket host, port and channel fields, getUrlPrefix
 * picks the request scheme, and requestTurnCredential scans the ICE server list. The host, port
 * and channel fields must be set before the URL methods are called, because nothing here checks
 * them.
 */
package com.ixroto.mobile.impl.utilities;

import com.ixroto.mobile.api.utilities.CodecSet;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEServers;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.LoggingInterface;
import com.ixroto.mobile.api.utilities.OrientationMode;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.api.utilities.VideoResolution;

import java.security.cert.Certificate;

/**
 * 
 * Global configuration of the SDK.
 * 
 * 
 */
public class Config {
	public static final String TAG = "Config";
	public static final String MOBILE_SDK_VERSION = "3.1.1.9b";
	public static String restServerIp;

	public static int restServerPort;
	public static String notificationChannelID;
	public static int auditFrequence = 60;

	/**
	 * The password of the client application
	 */
	public static String password;
	/**
	 * The username of the client application
	 */
	public static String userName;

	/**
	 * Variable contains the server certificate.
	 */
	public static Certificate serverCertificate;
	/**
	 * IP of the webSocket server
	 */
	public static String webSocketServerIp;

	public static String notificationChannel;

	public static boolean securedWSProtocol;

	// Webrtc information
	public static String defaultICEUsername;

	public static String defaultICEPassword;

	public static String urlExtra;

	public static final int longPollingTime = 30;

	public static int webSocketServerPort;

	public static Constants.LoginType loginType = Constants.LoginType.NORMAL;

	public static Constants.NotificationType notificationType = Constants.NotificationType.WebSocket;

	public static String kandyToken;

	public static boolean DTLS;

	public static int dtmfToneDuration = 600;

	public static SubscriptionParametersInterface subscriptionParameters = new SubscriptionParameters();

	public static ICEServers ICEServers;

	public static VideoResolution videoResoultion;

	public static int defaultCameraMode = 1;

	public static OrientationMode orientationMode;
	
	public static boolean requestHttpProtocol;
	
	public static String fps;
	
	public static boolean isAudit = false;
	
	public static LoggingInterface log;
	
	public static Constants.LogLevel logLevel = Constants.LogLevel.TRACE; 

	public static CodecSet preferredCodecSet = new CodecSet();

	public static Constants.CertificateValues certificateValues;

	public static String nativeLibraryHash = "75dcd29aabf1ff7f567fbf921f0f2f10";
	
	public static String kandyVersion = "none";
	
	public static String getBaseUrl() {
		return restServerIp + ":" + restServerPort;
	}

	public static String getNotificationUrl() {

		String notificationUrl = null;

		if (notificationType.equals(Constants.NotificationType.WebSocket)) {

			String webSocketProtocol = "ws://";

			if (securedWSProtocol) {
				webSocketProtocol = "wss://";
				LogManager.log(Constants.LogLevel.TRACE, TAG, "wss selected");

			}

			// Without a websocket IP the REST server IP is used, and without
			// a websocket port the REST server port + 1 is used.
			if (webSocketServerIp == null && webSocketServerPort == 0) {
				notificationUrl = webSocketProtocol + restServerIp + ":"
						+ (restServerPort + 1) + notificationChannel;
			} else if (webSocketServerIp == null && webSocketServerPort != 0) {
				notificationUrl = webSocketProtocol + restServerIp + ":"
						+ webSocketServerPort + notificationChannel;
			} else if (webSocketServerIp != null && webSocketServerPort == 0) {
				// A websocket host set without a port still takes the REST port plus one.
				notificationUrl = webSocketProtocol + webSocketServerIp + ":"
						+ (restServerPort + 1) + notificationChannel;
			} else {
				notificationUrl = webSocketProtocol + webSocketServerIp + ":"
						+ webSocketServerPort + notificationChannel;
			}

		} else if (notificationType.equals(Constants.NotificationType.LongPolling)) {
			// Long polling always uses plain http and the REST host and port; the websocket fields
			// and requestHttpProtocol play no part here.
			notificationUrl = "http://" + getBaseUrl() + notificationChannel;
		} else {
			// Any other notification type leaves the result null.
			LogManager.log(Constants.LogLevel.ERROR, TAG,
					"Unkonown notification type");
		}
		return notificationUrl;
	}

	public static String getUrlPrefix() {
		if (requestHttpProtocol) {
			return "http://";

		} else {
			return "https://";
		}
	}
	
	/**
     * Method to check if at least one of the turn servers has an empty username
     * and a password
     * 
     * @return true if found at least one turn server with an empty username
     * and password
     */
	public static boolean requestTurnCredential() {
		
		boolean flag = false;
		
		// With no ICE server list configured, the result stays false.
		if(ICEServers != null){
			
			
			for(ICEServers.ICEServer server : ICEServers.getIceServers()){
				// Only turn: and turns: URLs count, and both username and password must equal the
				// empty string; the loop stops at the first match.
				if((server.getUrl().startsWith("turn:") || server.getUrl().startsWith("turns:")) && server.getUsername().equals("") 
						&& server.getPassword().equals("")){
					flag = true;
					break;
				}
			}
			
			
		}
		
		return flag;
	}

}
