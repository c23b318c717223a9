/*
 * StatsObserver that writes each StatsReport it receives as one INFO log line. It keeps no state.
 */
package com.ixroto.mobile.core.WebRTC.report;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

/**
 * Logs the statistics of a call, one line per report.
 */
public class ReportParser implements StatsObserver {

	private static final String TAG = "WebRTC.ReportParser";

	@Override
	public void onComplete(StatsReport[] reports) {
		for (StatsReport report : reports) {
			// A report of type "ssrc" and id "a1" with bytesSent 100 logs "ssrc a1 :
			// bytesSent=100".
			StringBuilder line = new StringBuilder(report.type).append(' ').append(report.id).append(" :");
			for (StatsReport.Value value : report.values) {
				line.append(' ').append(value.name).append('=').append(value.value);
			}
			LogManager.log(Constants.LogLevel.INFO, TAG, line.toString());
		}
	}
}
