package com.ixroto.mobile.api.utilities;

import java.util.Collection;
import java.util.HashMap;

/**
 * Utility class to be used for ICE servers configuration via Configuration class.
 */

public class ICEServers {
	/**
	 * Keyed by URL, so adding the same URL again replaces the earlier credentials rather than
	 * adding a second entry.
	 */
	private HashMap<String, ICEServer> iceServerHashMap = new HashMap<String, ICEServer>();

	public void addICEServer(String URL) throws IllegalArgumentException {
		// Passes empty strings, which satisfy the null check, so a URL-only server is stored with
		// empty credentials.
		addICEServer(URL, "", "");
	}

	/**
	 * Add ICE server to list of servers that will be used by the SDK. Invalid
	 * values are logged and ignored.
	 *
	 * @param url URL of the ICE server, must not be null or empty.
	 * @param user username used when creating the ICE server, must not be null.
	 * @param password password used when creating the ICE server, must not be null.
	 */
	public void addICEServer(String url, String user, String password) {
		if (url != null && url.length() != 0) {
			if (user != null && password != null) {
				ICEServer iceServer = new ICEServer(url, user, password);
				iceServerHashMap.put(url, iceServer);
			} else {
				LogManager.log(Constants.LogLevel.ERROR, "ICEServers", "Username and password cannot be null, use empty string instead");
			}
		} else {
			LogManager.log(Constants.LogLevel.ERROR, "ICEServers", "URL value cannot be null or empty");
		}
	}

	public Collection<ICEServer> getIceServers() {
		// HashMap.values() is a live view in no set order. Servers added later appear in it.
		return iceServerHashMap.values();
	}

	public class ICEServer {
		private String URL = "";
		private String Username = "";
		private String Password = "";

		protected ICEServer(String URL, String Username, String Password) {
			this.URL = URL;
			this.Username = Username;
			this.Password = Password;
		}

		public String getPassword() {
			return Password;
		}

		public String getUrl() {
			return URL;
		}

		public String getUsername() {
			return Username;
		}
	}
}
