/*
 * Describes one video stream setting, a codec with width, height and frame rate, and converts it
 * to and from a 9-byte layout: codec code in bytes 0 to 3, width in 4 and 5, height in 6 and 7,
 * frame rate in 8. getPresets builds one shared list of preset settings whose length depends on
 * the quality and CPU index held by VideoUtils.
 */
package com.teltelin.video;

import com.teltelin.VideoCodec;
import com.teltelin.call.CpuBenchmark;
import com.teltelin.call.CpuLevel;
import com.teltelin.comm.message.Message2;
import com.teltelin.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public final class VideoConfiguration {
    private VideoCodec mCodec;

    private int mWidth;

    private int mHeight;

    private int mFPS;

    private static ArrayList<VideoConfiguration> presets = null;

    public VideoConfiguration() {

    }

    /**
     * Reads at offset, offset+4, offset+6 and offset+8 by advancing offset in place; if fewer than
     * 9 bytes remain it only logs, leaving the codec null and the numbers 0.
     */
    public VideoConfiguration(final byte[] buffer, int offset) {
        super();
        if ((buffer.length - offset) < 9) {
            Logger.error("VideoConfiguration:VideoConfiguration buffer is too small - "
                            + (buffer.length - offset));
        } else {
            this.mCodec = VideoCodec.fromCode(Message2.parseInt(buffer, offset, 4));
            this.mWidth = Message2.parseInt(buffer, offset += 4, 2);
            this.mHeight = Message2.parseInt(buffer, offset += 2, 2);
            this.mFPS = Message2.parseInt(buffer, offset += 2, 1);
        }
    }

    /**
     * Used only for presets, so every preset has height 144.
     */
    private VideoConfiguration(final VideoCodec codec, final int width, final int fps) {
        this.mCodec = codec;
        this.mWidth = width;
        this.mHeight = 144;
        this.mFPS = fps;
    }

    /**
     * The buffer must be exactly 9 bytes or nothing is written. Width and height go low byte
     * first: width 320, which is 0x0140, gives byte 4 = 0x40 and byte 5 = 0x01; only the low 16
     * bits of each and the low 8 bits of the frame rate survive.
     */
    public final void serialize(final byte[] buffer) {
        if (buffer.length != 9) {
            Logger.error("VideoConfiguration:serialize incorrect buffer size-" + buffer.length);
            return;
        }
        Message2.writeLong(this.mCodec.getCode(), buffer, 0);
        buffer[4] = (byte) (this.mWidth & 255);
        buffer[5] = (byte) (((this.mWidth & 65280) >> 8) & 255);
        buffer[6] = (byte) (this.mHeight & 255);
        buffer[7] = (byte) (((this.mHeight & 65280) >> 8) & 255);
        buffer[8] = (byte) (this.mFPS & 255);

    }

    public final int getWidth() {
        return mWidth;
    }

    public final int getHeight() {
        return mHeight;
    }

    public final int getFps() {
        return mFPS;
    }

    /**
     * Only exactly 192x144 counts as NEW_VIDEO, so the 176x144 preset maps to OLD_VIDEO.
     */
    public final VideoMode getVideoType() {
        if (mHeight == 144 && mWidth == 192) {
            return VideoMode.NEW_VIDEO;
        }
        return VideoMode.OLD_VIDEO;
    }

    @Override
    public final String toString() {
        return "VideoConfiguration [mCodec=" + mCodec + ", mWidth=" + mWidth + ", mHeight=" + mHeight + ", mFPS="
                        + mFPS + "]";
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mCodec == null) ? 0 : mCodec.hashCode());
        result = prime * result + mFPS;
        result = prime * result + mHeight;
        result = prime * result + mWidth;
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        VideoConfiguration other = (VideoConfiguration) obj;
        if (mCodec != other.mCodec) {
            return false;
        }
        if (mFPS != other.mFPS) {
            return false;
        }
        if (mHeight != other.mHeight) {
            return false;
        }
        if (mWidth != other.mWidth) {
            return false;
        }
        return true;
    }

    /**
     * Like equals but ignores frame rate, so the 192x144 presets at 15 and 10 fps match each
     * other.
     */
    public final boolean matchesCodecAndSize(final VideoConfiguration videoConf) {
        if (this == videoConf) {
            return true;
        }
        if (videoConf == null) {
            return false;
        }
        if (mCodec != videoConf.mCodec) {
            return false;
        }
        if (mHeight != videoConf.mHeight) {
            return false;
        }
        if (mWidth != videoConf.mWidth) {
            return false;
        }
        return true;
    }

    /**
     * Built on the first call and cached, so later calls return the same list whatever VideoUtils
     * holds then; a call before VideoUtils has a quality yields the two-entry list for good. High
     * quality on a HIGH CPU level gives 192@15, 192@10, 176@10, otherwise 192@10, 176@10, all FMP4
     * at height 144.
     */
    public static synchronized List<VideoConfiguration> getPresets() {
        if (presets == null) {
            final CpuLevel qualityTestResults = CpuBenchmark.toCpuLevel(VideoUtils.getCpuIndex());
            // com.teltelin.VideoMode is named in full because this package's own VideoMode is a
            // different type.
            if (VideoUtils.getVideoQuality() == com.teltelin.VideoMode.VIDEO_HIGH_QUALITY
                            && qualityTestResults.equals(CpuLevel.HIGH)) {
                presets = new ArrayList<VideoConfiguration>(3);
                presets.add(new VideoConfiguration(VideoCodec.VC_FMP4, 192, 15));
            } else {
                presets = new ArrayList<VideoConfiguration>(2);
            }
            presets.add(new VideoConfiguration(VideoCodec.VC_FMP4, 192, 10));
            presets.add(new VideoConfiguration(VideoCodec.VC_FMP4, 176, 10));
        }
        return presets;
    }
}
