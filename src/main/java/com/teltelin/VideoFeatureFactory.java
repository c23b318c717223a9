package com.teltelin;

import com.teltelin.call.VideoFeature;
import com.teltelin.call.VideoHandler;

/**
 * Makes the video feature of a call.
 */
public final class VideoFeatureFactory {

    private VideoFeatureFactory() {
    }

    public static Object create(VideoHandler handler, LooperThread thread) {
        return new VideoFeature(handler, thread);
    }
}
