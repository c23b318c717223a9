/*
 * Plays the source video in a VideoView and lets two seek bars pick the start and end in
 * milliseconds. Done copies the compressed samples into an MP4 in the cache directory on a worker
 * thread, without re-encoding. It then sets the activity result and finishes the activity on the
 * UI thread.
 */
package com.teltelin.ui.frag;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Cuts the video given as the screen's data to the part between two marks and answers with the
 * new file's Uri
 */
public class VideoTrimmingFragment extends Fragment {

	private Uri source;
	private int durationMs;
	private SeekBar start;
	private SeekBar end;

	public static VideoTrimmingFragment newInstance() {
		return new VideoTrimmingFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(LayoutIds.video_trimming_page, container, false);
		source = getActivity().getIntent().getData();
		final VideoView video = (VideoView) root.findViewById(ViewIds.video_trimming_view);
		final TextView range = (TextView) root.findViewById(ViewIds.video_trimming_range);
		start = (SeekBar) root.findViewById(ViewIds.video_trimming_start);
		end = (SeekBar) root.findViewById(ViewIds.video_trimming_end);
		video.setVideoURI(source);
		video.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer player) {
				// The player's duration in milliseconds becomes the max of both bars, and the end
				// bar starts at that max, so untouched bars select the whole video.
				durationMs = player.getDuration();
				start.setMax(durationMs);
				end.setMax(durationMs);
				end.setProgress(durationMs);
			}
		});
		SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Both ends are shown in seconds, e.g. progress 12500 shows 12.5. Only user drags
				// seek the preview, so the setProgress call in onPrepared does not move it.
				range.setText(getString(Strings.video_trimming_range, start.getProgress() / 1000f, end.getProgress() / 1000f));
				if (fromUser) {
					video.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		};
		start.setOnSeekBarChangeListener(listener);
		end.setOnSeekBarChangeListener(listener);
		root.findViewById(ViewIds.video_trimming_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return root;
	}

	/** Trims off the main thread, so a long video doesn't freeze the screen, then closes it with the result */
	final void finish() {
		final Activity activity = getActivity();
		final File out = new File(activity.getCacheDir(), "trimmed_" + System.currentTimeMillis() + ".mp4");
		// Converts milliseconds to microseconds as a long, e.g. 12500 becomes 12500000. Both
		// values are read here on the UI thread, before the worker starts.
		final long startUs = start.getProgress() * 1000L;
		final long endUs = end.getProgress() * 1000L;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					trim(out, startUs, endUs);
					activity.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
				} catch (IOException e) {
					Logger.error("VideoTrimmingFragment: trimming failed " + e);
					// On failure the caller gets RESULT_CANCELED with no data Uri.
					activity.setResult(Activity.RESULT_CANCELED);
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// finish has to run on the UI thread, so the worker posts it after the
						// result is set.
						activity.finish();
					}
				});
			}
		}, "video-trimming").start();
	}

	/** Copies the samples between the two times (microseconds) of every track */
	private void trim(File out, long startUs, long endUs) throws IOException {
		MediaExtractor extractor = new MediaExtractor();
		extractor.setDataSource(getActivity(), source, null);
		MediaMuxer muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		int[] tracks = new int[extractor.getTrackCount()];
		// Starts at 1 MiB and grows to the largest max input size any track declares, so one
		// buffer can hold a sample from any selected track.
		int bufferSize = 1 << 20;
		for (int i = 0; i < tracks.length; i++) {
			MediaFormat format = extractor.getTrackFormat(i);
			extractor.selectTrack(i);
			tracks[i] = muxer.addTrack(format);
			if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
				bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
			}
		}
		ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		// Seeks to the sync sample at or before the start, so the first copied frame can be
		// decoded; samples that come before startUs get their times clamped to 0.
		extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
		muxer.start();
		try {
			while (true) {
				info.size = extractor.readSampleData(buffer, 0);
				// Stops at end of stream, which gives a negative size, or at the first sample past
				// endUs with all tracks interleaved; a sample exactly at endUs is still written.
				if (info.size < 0 || extractor.getSampleTime() > endUs) {
					break;
				}
				info.offset = 0;
				info.presentationTimeUs = Math.max(0, extractor.getSampleTime() - startUs);
				info.flags = extractor.getSampleFlags();
				// The extractor's track index maps to the muxer's through tracks, which was filled
				// in track order above.
				muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
				extractor.advance();
			}
		} finally {
			// Stopping the muxer finishes the MP4, and the finally block releases both objects
			// even when a write throws.
			muxer.stop();
			muxer.release();
			extractor.release();
		}
	}
}
