/*
 * Reads the XML device configuration with a pull parser into per-profile video settings and finds
 * the profile for this device model. parse builds fresh lists and copies them into the fields only
 * once the stream parsed without error and held a revision.
 */
package com.teltelin;

import android.os.Build;
import android.util.Xml;

import com.teltelin.logging.Logger;
import com.teltelin.video.DeviceVideoProfile;
import com.teltelin.video.Rotation;
import com.teltelin.video.VideoMode;
import com.teltelin.video.VideoProfile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Parses the XML device configuration:
 * <pre>
 * &lt;deviceConfiguration revision="N"&gt;
 *   &lt;profile name="Default" models="MODEL1,MODEL2"&gt;
 *     &lt;mode type="OLD_VIDEO|NEW_VIDEO" width="W" height="H"&gt;&lt;camera id="0|1" rotation="-1|0|1|2"/&gt;&lt;/mode&gt;
 *     &lt;orientation camera="0|1" degrees="D"/&gt;
 *   &lt;/profile&gt;
 * &lt;/deviceConfiguration&gt;
 * </pre>
 * The profile for this device is the one listing Build.MODEL, else the default one.
 */
public final class ConfigurationParser {

	private int revision = 0;
	private final ArrayList<DeviceVideoProfile> profiles = new ArrayList<DeviceVideoProfile>();
	private final ArrayList<String> profileNames = new ArrayList<String>();
	/**
	 * The profile whose models attribute lists Build.MODEL; null when none does.
	 */
	private DeviceVideoProfile deviceProfile;

	/** Replaces the parsed content with the stream's; false (content unchanged) when it is not valid. */
	public boolean parse(InputStream in) {
		// Parsed into locals so a failure part way leaves the fields as they were.
		ArrayList<DeviceVideoProfile> newProfiles = new ArrayList<DeviceVideoProfile>();
		ArrayList<String> newNames = new ArrayList<String>();
		DeviceVideoProfile newDeviceProfile = null;
		// -1 marks that no deviceConfiguration element was seen; the check after the loop rejects
		// the document then.
		int newRevision = -1;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			DeviceVideoProfile current = null;
			VideoMode mode = null;
			// Only start tags are acted on; a tag with an unknown name is skipped along with its
			// attributes.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = parser.getName();
				if ("deviceConfiguration".equals(tag)) {
					// A missing or non-numeric revision makes parseInt throw, which fails the
					// whole parse.
					newRevision = Integer.parseInt(parser.getAttributeValue(null, "revision"));
				} else if ("profile".equals(tag)) {
					current = new DeviceVideoProfile();
					String name = parser.getAttributeValue(null, "name");
					current.setName(name);
					current.updateDefault();
					newProfiles.add(current);
					newNames.add(name);
					String models = parser.getAttributeValue(null, "models");
					if (models != null) {
						for (String model : models.split(",")) {
							// Models are compared trimmed and case-insensitively, so models="A1,
							// b2" matches a Build.MODEL of "B2"; when several profiles list the
							// model, the last one wins.
							if (model.trim().equalsIgnoreCase(Build.MODEL)) {
								newDeviceProfile = current;
							}
						}
					}
				} else if ("mode".equals(tag) && current != null) {
					// An unknown type makes valueOf throw and rejects the file; later camera tags
					// apply to this mode.
					mode = VideoMode.valueOf(parser.getAttributeValue(null, "type"));
					current.setWidth(mode, Integer.parseInt(parser.getAttributeValue(null, "width")));
					current.setHeight(mode, Integer.parseInt(parser.getAttributeValue(null, "height")));
				} else if ("camera".equals(tag) && current != null && mode != null) {
					current.setVideoRotation(mode, Integer.parseInt(parser.getAttributeValue(null, "id")),
							Rotation.fromDegrees(Integer.parseInt(parser.getAttributeValue(null, "rotation"))));
				} else if ("orientation".equals(tag) && current != null) {
					int camera = Integer.parseInt(parser.getAttributeValue(null, "camera"));
					// Custom orientation is enabled for the camera before its degrees are set.
					current.enableCustomDisplayOrientation(camera);
					current.setCustomDisplayOrientation(camera, Integer.parseInt(parser.getAttributeValue(null, "degrees")));
				}
			}
		} catch (XmlPullParserException | IOException | RuntimeException e) {
			Logger.error("ConfigurationParser:parse invalid configuration " + e);
			return false;
		}
		if (newRevision < 0) {
			Logger.error("ConfigurationParser:parse no deviceConfiguration element");
			return false;
		}
		revision = newRevision;
		profiles.clear();
		profiles.addAll(newProfiles);
		profileNames.clear();
		profileNames.addAll(newNames);
		deviceProfile = newDeviceProfile;
		return true;
	}

	public int getRevision() {
		return revision;
	}

	/** The profile of this device model, else the default profile; null when there is neither. */
	public VideoProfile getDefaultProfile() {
		if (deviceProfile != null) {
			return deviceProfile;
		}
		// Without a model match, the first profile flagged as default in document order is used.
		for (DeviceVideoProfile profile : profiles) {
			if (profile.isDefault()) {
				return profile;
			}
		}
		return null;
	}

	public ArrayList<String> getVideoProfiles() {
		// A copy, so callers cannot change the stored names.
		return new ArrayList<String>(profileNames);
	}
}
