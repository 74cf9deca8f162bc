/*
 * Reads bytes from an AudioSource step by step and decodes them with PcmCodec. The new samples
 * slide into a history window that run() hands to the BufferListener, until the source returns no
 * bytes or stop() is called. The flags are volatile so setPaused and stop can come from another
 * thread. Pausing only skips delivery, and reading goes on.
 */
package tuner2;

import music.audio.PcmCodec;

import java.util.Arrays;

public class AudioReader {

	private final AudioSource source;
	private final BufferListener listener;
	private final byte[] byteBuffer;
	private final double[] newSamples;
	private final double[] history;
	private volatile boolean paused = false;
	private volatile boolean finished = false;

	/**
	 * @param bufferSize Size of the analyzed buffer in bytes.
	 * @param overlap Fraction of the buffer that is overlapping.
	 */
	public AudioReader(BufferListener listener, AudioSource source, int bufferSize, double overlap) {
		this.source = source;
		this.listener = listener;
		// Example: bufferSize 4096 and overlap 0.75 give a 1024-byte step, 512 new samples and a
		// 2048-sample history. An odd step is rounded up so the bytes split evenly into
		// newSamples, which holds half as many values.
		int step = (int) (bufferSize * (1 - overlap));
		if (step % 2 > 0) {
			step++;
		}
		byteBuffer = new byte[step];
		newSamples = new double[byteBuffer.length / 2];
		history = new double[bufferSize / 2];
	}

	private void fillBuffer() {
		int index = 0;
		while (!finished && index < byteBuffer.length) {
			int bytesRead = source.read(byteBuffer, index, byteBuffer.length - index);
			if (bytesRead <= 0) {
				finished = true;
				Arrays.fill(byteBuffer, 0, byteBuffer.length, (byte) 0);
				return;
			}
			index += bytesRead;
		}
		if (newSamples.length < history.length) {
			PcmCodec.decodeInto(newSamples, byteBuffer, byteBuffer.length);
			System.arraycopy(history, newSamples.length, history, 0, history.length - newSamples.length);
			System.arraycopy(newSamples, 0, history, history.length - newSamples.length, newSamples.length);
		} else {
			PcmCodec.decodeInto(history, byteBuffer, byteBuffer.length);
		}
	}
	
	public boolean isRunning() {
		return !finished;
	}
	
	public void run() {
		try {
			while (!finished) {
				fillBuffer();
				// A final step cut short by the end of the source is never delivered.
				if (finished) return;
				if(!paused) listener.onBuffer(history);
			}
		} finally {
			source.close();
			finished = true;
		}
	}

	public void setPaused(boolean p) {
		paused = p;
	}
	
	public void stop() {
		finished = true;
	}

	public interface AudioSource {
		int read(byte[] buffer, int offset, int length);
		void close();
	}

	public static interface BufferListener {
		void onBuffer(double[] buffer);
	}
}
