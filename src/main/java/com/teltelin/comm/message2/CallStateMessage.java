/*
 * Adds capability flags, decoded from one 4-byte bit field, to a call id message. Subclasses call
 * parseCapabilities from their constructors at the offset where the field sits. Nothing else sets
 * the flags, so they stay false when it is not called.
 */
package com.teltelin.comm.message2;

import com.teltelin.comm.message.Message2;
import com.teltelin.logging.Logger;

public abstract class CallStateMessage extends CallIdMessage {

	private boolean	mFrags;
	private boolean	mStreams;
	private boolean	mLossRpts;			// Report Packet Loss
	private boolean	mNewRes;			// Notify of New Resolution
	private boolean	mKeepAlive;			// KeepAlive
	private boolean	mNewFps;			// Notification of New Frame Rates
	private boolean	mA2V;				// AudioToVideo

	public final boolean getFrags() {
		return mFrags;
	}

	public final boolean getStreams() {
		return mStreams;
	}

	public final boolean getLossRpts() {
		return mLossRpts;
	}

	public final boolean getNewRes() {
		return mNewRes;
	}

	public final boolean getKeepAlive() {
		return mKeepAlive;
	}

	public final boolean getNewFps() {
		return mNewFps;
	}

	public final boolean getA2v() {
		return mA2V;
	}

	@Override
	public String toString() {
		return super.toString() + " [Frags=" + mFrags + ",Streams=" + mStreams + ",LossRpts=" + mLossRpts + ",NewRes=" + mNewRes + ",KeepAlive="
		+ mKeepAlive + ",NewFPS=" + mNewFps + ",A2V=" + mA2V +"]";
	}
	protected final void parseCapabilities(byte[] payload, int index) {
		final int valLength = 4;
		long val = Message2.parseLong(payload, index, valLength);
		Logger.debug("CallStateMessage:parseCapabilities capabilities=0x" + Long.toHexString(val));

		// Each flag tests one bit, and 0x0010, 0x0020 and any bit above 0x0100 are ignored. For
		// example, a value of 0x0143 sets Frags, Streams, KeepAlive and A2V only.
		mFrags = ((val & 0x0001) != 0);
		mStreams = ((val & 0x0002) != 0);
		mLossRpts = ((val & 0x0004) != 0);
		mNewRes = ((val & 0x0008) != 0);
		// 0x0010 is unsupported
		// 0x0020 is unsupported
		mKeepAlive = ((val & 0x0040) != 0);
		mNewFps = ((val & 0x0080) != 0);
		mA2V = ((val & 0x0100) != 0);

	}
}
