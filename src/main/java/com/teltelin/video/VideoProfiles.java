/*
 * Chooses a built-in VideoProfile once, in the static initializer, from the detected device id,
 * checking the OS release for two ids and otherwise falling back on API level and manufacturer id.
 * getVideoProfile then prefers a profile supplied by the contacts sync manager and returns the
 * built-in one only when that is null.
 */
package com.teltelin.video;

import com.teltelin.DeviceDetector;
import com.teltelin.TeltelinApplication;
import com.teltelin.logging.Logger;

public final class VideoProfiles {
    /**
     * Every branch of the switch below assigns this, so it is non-null once the class is
     * initialized.
     */
    private static VideoProfile profile = null;
    static {
        // DeviceDetector is read only once, on first use of this class; later changes to its
        // values do not change the built-in choice.
        switch (DeviceDetector.getDeviceId()) {

            case 8:
                Logger.debug("VideoProfile:newVideoProfile new ToshibaAC100VideoProfile");
                profile = new ToshibaAC100VideoProfile();
                break;
            // Stacked case labels share one profile; here ids 10 and 18 get the same one.
            case 10:
            case 18:
                Logger.debug("VideoProfile:newVideoProfile  new GalaxySVideoProfile");
                profile = new GalaxySVideoProfile();
                break;
            case 11:
            case 14:
                Logger.debug("VideoProfile:newVideoProfile new SamsungTabVideoProfile");
                profile = new SamsungTabVideoProfile();
                break;
            case 12:
                // The release must equal "2.3.4" exactly; any other string, such as "2.3.5", takes
                // the else branch.
                if (DeviceDetector.getOsRelease().equals("2.3.4")) {
                    Logger.debug("VideoProfile:newVideoProfile new SamsungGingerbreadVideoProfile");
                    profile = new SamsungGingerbreadVideoProfile();
                } else {
                    Logger.debug("VideoProfile:newVideoProfile new GalaxySGingerbreadVideoProfile");
                    profile = new GalaxySGingerbreadVideoProfile();
                }
                break;
            case 34:
                Logger.debug("VideoProfile:newVideoProfile new IncredibleSGingerbreadVideoProfile");
                profile = new IncredibleSGingerbreadVideoProfile();
                break;
            case 35:
                Logger.debug("VideoProfile:newVideoProfile new GalaxyEpicFroyoVideoProfile");
                profile = new GalaxyEpicFroyoVideoProfile();
                break;
            case 36:
            case 44:
                Logger.debug("VideoProfile:newVideoProfile new MotorolaXoomVideoProfile");
                profile = new MotorolaXoomVideoProfile();
                break;
            case 37:
                Logger.debug("VideoProfile:newVideoProfile new GalaxySIIVideoProfile");
                profile = new GalaxySIIVideoProfile();
                break;
            case 38:
                Logger.debug("VideoProfile:newVideoProfile new RockShipC2700VideoProfile");
                profile = new RockShipC2700VideoProfile();
                break;
            case 42:
            case 43:
                Logger.debug("VideoProfile:newVideoProfile new HtcVideoProfileNew");
                profile = new HtcVideoProfileNew();
                break;
            // Same release test as for id 12, but here "2.3.4" selects the profile that rotates
            // camera 1 separately, while other releases get its parent.
            case 45:
                if (DeviceDetector.getOsRelease().equals("2.3.4")) {
                    Logger.debug("VideoProfile:newVideoProfile new HtcVideoProfileNew");
                    profile = new HtcVideoProfileNew();
                } else {
                    Logger.debug("VideoProfile:newVideoProfile new HtcVideoProfile");
                    profile = new HtcVideoProfile();
                }
                break;
            case 46:
                Logger.debug("VideoProfile:newVideoProfile new LGOptimus3DVideoProfile");
                profile = new LGOptimus3DVideoProfile();
                break;
            case 47:
                Logger.debug("VideoProfile:newVideoProfile new MotorolaVideoProfile");
                profile = new MotorolaVideoProfile();
                break;
            // Ids not listed above fall back by API level: 9 or higher picks a profile by
            // manufacturer id, with a generic per-camera rotation profile for any other id, and
            // anything lower gets the baseline profile.
            default:
                if (DeviceDetector.getApiLevel() >= 9) {
                    switch (DeviceDetector.getManufacturerId()) {
                        case 101:
                            Logger.debug("VideoProfile:newVideoProfile new SamsungGingerbreadVideoProfile");
                            profile = new SamsungGingerbreadVideoProfile();
                            break;
                        case 102:
                            Logger.debug("VideoProfile:newVideoProfile new HtcVideoProfile");
                            profile = new HtcVideoProfile();
                            break;
                        case 103:
                            Logger.debug("VideoProfile:newVideoProfile new MotorolaVideoProfile");
                            profile = new MotorolaVideoProfile();
                            break;
                        default:
                            Logger.debug("VideoProfile:newVideoProfile new GingerbreadVideoProfile");
                            profile = new GingerbreadVideoProfile();
                            break;
                    }
                } else {
                    Logger.debug("VideoProfile:newVideoProfile new DefaultVideoProfile");
                    profile = new DefaultVideoProfile();
                }
                break;
        }
    }

    /**
     * Queried on every call and not cached, so a profile that later appears in the sync manager
     * takes effect at once; the built-in profile is used only when the lookup returns null.
     */
    public static VideoProfile getVideoProfile() {
        final VideoProfile cloudProfile = TeltelinApplication.getInstance().getContactsSyncManager().getDefaultVideoProfile();
        return (cloudProfile == null) ? profile : cloudProfile;
    }
}
