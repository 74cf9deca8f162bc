package com.gartetec.tuner.ui;

import tuner2.AudioReader;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Defaults to mono recording.
 */
public class AudioRecorder implements AudioReader.AudioSource {

	private final AudioRecord audioRecord;
	private boolean closed = false;

	/**
	 * Mono 16-bit PCM with a 16 KiB buffer. Throws if the recorder cannot be initialised or
	 * recording does not start, after releasing it.
	 */
	AudioRecorder(int sampleRate) throws RecorderException {

		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				16 * 1024);

		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			audioRecord.release();
			throw new RecorderException();
		}

		audioRecord.startRecording();

		if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			audioRecord.release();
			throw new RecorderException();
		}
	}

	@Override
	public void close() {
		// Repeated calls are ignored, so stop and release happen at most once.
		if (closed) {
			return;
		}

		closed = true;

		audioRecord.stop();
		audioRecord.release();
	}

	@Override
	public int read(byte[] audioData, int offsetInBytes, int sizeInBytes) {

		// After close, reads report an error instead of touching the released recorder.
		if (closed) {
			return AudioRecord.ERROR;
		}

		return audioRecord.read(audioData, offsetInBytes, sizeInBytes);
	}

	public static class RecorderException extends Exception {
	}
}
