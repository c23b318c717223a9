/*
 * Holds the device's video quality mode and CPU benchmark index in static fields and mirrors them
 * in SharedPreferences under "video_quality" and "video_cpu_index". performVideoCPUTest reloads
 * both keys or, when either is missing, benchmarks the CPU once, picks a mode, and stores both
 * values and a resampler flag. Before anything sets them, the getters return null and 0, which
 * VideoConfiguration.getPresets reads. VideoMode here is com.teltelin.VideoMode, since a
 * single-type import hides the same-named type in this package.
 */
package com.teltelin.video;

import android.content.SharedPreferences;
import android.os.Build;

import com.teltelin.DeviceDetector;
import com.teltelin.TeltelinApplication;
import com.teltelin.VideoMode;
import com.teltelin.analytics.Analytics;
import com.teltelin.analytics.EventAction;
import com.teltelin.analytics.EventCategory;
import com.teltelin.call.CpuBenchmark;
import com.teltelin.call.CpuLevel;
import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;

public final class VideoUtils {
    private static VideoMode videoQuality;

    private static int cpuIndex;

    public static VideoMode getVideoQuality() {
        return videoQuality;
    }

    public static int getCpuIndex() {
        return cpuIndex;
    }

    /**
     * Updates memory first, then persists; commit writes the preference synchronously before
     * returning.
     */
    private static void setVideoQuality(final VideoMode videoQuality) {
        Logger.info("VideoUtils:setVideoSessionQuality " + videoQuality);
        VideoUtils.videoQuality = videoQuality;
        final SharedPreferences.Editor edit = TeltelinApplication.getInstance().getPreferences().edit();
        edit.putString("video_quality", videoQuality.name());
        edit.commit();
    }

    /**
     * True only when the feature flag is on and quality is not high; before any test videoQuality
     * is null, so an enabled flag shows the popup.
     */
    public static boolean shouldShowQualityPopup() {
        return FeatureFlags.isEnabled("featureShow_video_quality_popup")
                        && !VideoMode.VIDEO_HIGH_QUALITY.equals(videoQuality);
    }

    /**
     * Changes only the quality; "video_quality" then exists while the CPU index may not, and since
     * both keys are needed to skip the benchmark, a later performVideoCPUTest still runs it and
     * overwrites this choice.
     */
    public static void setHighVideoQuality() {
        setVideoQuality(VideoMode.VIDEO_HIGH_QUALITY);
    }

    public static void performVideoCPUTest() {
        final SharedPreferences preferences = TeltelinApplication.getInstance().getPreferences();
        final boolean videoQualityExists = preferences.contains("video_quality");
        final boolean videoCPUIndexExists = preferences.contains("video_cpu_index");
        if (videoQualityExists && videoCPUIndexExists) {
            // valueOf throws IllegalArgumentException if the stored name matches no VideoMode
            // constant.
            videoQuality = VideoMode.valueOf(preferences.getString("video_quality",
                            VideoMode.VIDEO_HIGH_QUALITY.name()));
            cpuIndex = preferences.getInt("video_cpu_index", 0);
            Logger.info("VideoUtils:performVideoCPUTest loaded: " + videoQuality + " CPUIndex=" + cpuIndex);
        } else {
            Logger.info("Performing video CPU test for the first time...");
            VideoMode videoMode;
            int result = 0;
            try {
                result = CpuBenchmark.measureCpuIndex(TeltelinApplication.getInstance().getAppContext());
                // An index of 12 or more always means high quality; below that, only the listed
                // device ids get high quality and every other id gets DISABLE_VIDEO, e.g. index 8
                // on id 10 is high, on id 50 disabled.
                if (result >= 12) {
                    videoMode = VideoMode.VIDEO_HIGH_QUALITY;
                } else {
                    switch (DeviceDetector.getDeviceId()) {
                        case 1:
                        case 2:
                        case 3:
                        case 6:
                        case 7:
                        case 8:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 18:
                        case 19:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                        case 26:
                        case 29:
                        case 30:
                        case 31:
                        case 32:
                        case 33:
                        case 34:
                        case 35:
                        case 36:
                        case 37:
                        case 39:
                        case 40:
                        case 41:
                        case 42:
                        case 43:
                        case 44:
                        case 45:
                            videoMode = VideoMode.VIDEO_HIGH_QUALITY;
                            break;

                        default:
                            videoMode = VideoMode.DISABLE_VIDEO;
                            break;
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
                Logger.error("VideoUtils: perfromVideoCPUTest: error perfroming video CPU test!");
                videoMode = VideoMode.DISABLE_VIDEO;
                // send event when CPU test fails
                final String label = DeviceDetector.getManufacturer() + "/" + Build.MODEL + " : " + e.toString();
                Analytics.sendEvent(EventCategory.ERRORS, EventAction.CPU_TEST_FAILED, label, 0);
            }
            Logger.info("Video CPU test result is " + videoMode + " " + result + ", putting in settings");

            // The index is saved before the quality; once setVideoQuality commits, both keys exist
            // and the next call takes the load branch.
            cpuIndex = result;
            final SharedPreferences.Editor edit = TeltelinApplication.getInstance().getPreferences().edit();
            edit.putInt("video_cpu_index", result);
            edit.commit();
            setVideoQuality(videoMode);

            boolean useResampler = false;
            // Enum compareTo follows declaration order, so any CPU level declared at or after
            // ABOVE_AVERAGE turns the resampler on.
            if (CpuBenchmark.toCpuLevel(result).compareTo(CpuLevel.ABOVE_AVERAGE) >= 0) {
                useResampler = true;
            }
            // Written only on this benchmark path; the load branch leaves any stored resampler
            // flag untouched.
            final SharedPreferences.Editor preferencesEditor = preferences.edit();
            preferencesEditor.putBoolean("enable_resampler_for_video_call", useResampler);
            preferencesEditor.commit();
        }
    }

}
