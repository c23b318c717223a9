package com.ixroto.mobile.api.utilities;

/**
 * This class is holding the supported codecs by the kandy SDK.
 */
public class CodecSet {
    /**
     * Array order is the fallback order, with the first entry preferred. This default order
     * differs from the enum's declaration order, so ordinals say nothing about preference.
     */
    public AudioCodecType[] audioCodecs = { AudioCodecType.AC_OPUS, AudioCodecType.AC_G722, AudioCodecType.AC_PCMA,
                                            AudioCodecType.AC_PCMU, AudioCodecType.AC_ISAC, AudioCodecType.AC_ILBC };
    public VideoCodecType[] videoCodecs = { VideoCodecType.VC_VP8 };

    /**
     * Empty constructor that sets the default codecs setting (VP8 for video and OPUS, G722, PCMA, PCMU, ISAC and ILBC
     * for audio, in that order).
     */
    public CodecSet() {

    }

    /**
     * Available Video codec
     */
    public static enum VideoCodecType {
        VC_VP8
    }

    /**
     * Available Audio codec
     */
    public static enum AudioCodecType {
        AC_PCMA, AC_PCMU, AC_OPUS, AC_ISAC, AC_G722, AC_ILBC
    }

    /**
     * @param audioCodecs order of audio codecs fall back, that will be used by the SDK.
     * @param videoCodecs order of video codecs fall back, that will be used by the SDK.
     */
    public CodecSet(AudioCodecType[] audioCodecs, VideoCodecType[] videoCodecs) {
        // Both arrays are stored as passed, not copied, so later changes to the caller's array
        // show here. Neither argument is checked for null or empty.
        this.audioCodecs = audioCodecs;
        this.videoCodecs = videoCodecs;
    }

    /**
     *
     * Set the list of audio codecs to be used by SDK during calls.
     *
     * @param audioCodecs
     * 				order of audio codecs fall back, that will be used by the
     *            SDK.
     */
    public void setAudioCodecs(AudioCodecType[] audioCodecs) {
        // The array is stored as passed, and a null replaces the default list.
        this.audioCodecs = audioCodecs;
    }

    /**
     *
     * Set the video codec to be used by the SDK.
     *
     * @param videoCodecs
     * 			order of video codecs fall back, that will be used by the
     *            SDK.
     */
    public void setVideoCodecs(VideoCodecType[] videoCodecs) {
        this.videoCodecs = videoCodecs;
    }
}
