/*
 * Call participant for this engine that adds only construction from a KandyRecord to
 * KandyCallParticipant, plus an orientation hook that logs the requested screen orientation and
 * does nothing else.
 */
package com.ixroto.kandy.providers.spider.services.call;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.call.model.KandyCallParticipant;

public class SpidrCallParticipant extends KandyCallParticipant {

	private static final String TAG = SpidrCallParticipant.class.getSimpleName();

	public SpidrCallParticipant(KandyRecord participantRecord) {
		super(participantRecord);
	}

	@Override
	public void getLocationForScreenOrientation(KandyVideoCallImageOrientation screenOrientation) {
		KandyLog.d(TAG, "getLocationForScreenOrientation: currentScreenOrientation: " + screenOrientation);

	}

}
