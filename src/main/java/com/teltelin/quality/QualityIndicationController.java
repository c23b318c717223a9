package com.teltelin.quality;

import com.teltelin.call.CallStatsListener;

/**
 * Turns the packet loss of the call's statistics into a quality level: below 2 % best, below
 * 5 %, below 10 %, else worst; NONE until the first statistics arrive
 */
public final class QualityIndicationController implements CallStatsListener {

	private volatile QualityIndication indication = QualityIndication.NONE;

	@Override
	public void onStatsUpdated(int packetLossPercent, int jitterMs) {
		if (packetLossPercent < 2) {
			indication = QualityIndication.LEVEL_4;
		} else if (packetLossPercent < 5) {
			indication = QualityIndication.LEVEL_3;
		} else if (packetLossPercent < 10) {
			indication = QualityIndication.LEVEL_2;
		} else {
			indication = QualityIndication.LEVEL_1;
		}
	}

	public QualityIndication getIndication() {
		return indication;
	}
}
