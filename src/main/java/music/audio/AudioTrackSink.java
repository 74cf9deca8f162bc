/*
 * Plays float PCM through an Android AudioTrack in streaming mode and drives an EventScheduler
 * whose clock is the estimated play position in frames. The constructor primes the track with one
 * buffer of silence and sets a notification marker at its end. The marker callback records a
 * position base and a timestamp, and later writes move the marker onward. markEvent stamps each
 * event with the frame count written so far, so the scheduler fires it when playback reaches that
 * frame. Two monitors are used: lock guards the track and the playing flag, and the instance
 * monitor guards the marker base and time.
 */
package music.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioTrackSink extends BufferedAudioSink {
	protected Boolean playing;
	private final int sampleRate;

	private long startTimeMs;
	private long lastMarkerNanos;
	private int positionBase;
	private long pendingFrames = 0;
	private final double framesPerNano;
	private final int bufferFrames;
	private final AudioTrack track;
	private final Object lock = new Object();
	private final EventScheduler scheduler;
	private long playbackHead;

	private final int markerFrames;
	private final int framesPerPeriod;
	private boolean markerPending;

	private AudioTrackSink(int sampleRate, EventHandler handler,
			boolean stereo) {
		this.sampleRate = sampleRate;
		int channelConfig = stereo ? AudioFormat.CHANNEL_OUT_STEREO
				: AudioFormat.CHANNEL_OUT_MONO;
		// The size in bytes is the larger of 8000 and the platform minimum for mono or stereo
		// float output.
		int bufSize = Math.max(
				8000,
				AudioTrack.getMinBufferSize(sampleRate, channelConfig,
						AudioFormat.ENCODING_PCM_FLOAT));
		this.track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
				channelConfig, AudioFormat.ENCODING_PCM_FLOAT, bufSize,
				AudioTrack.MODE_STREAM);
		// An uninitialised track is released before the failure is raised, so no native track
		// stays open.
		if (track.getState() == AudioTrack.STATE_UNINITIALIZED) {
			track.release();
			throw new RuntimeException("Failed to initialise audio");
		}
		// Frame capacity of the byte size requested (at least 8000 bytes), 4 bytes a float sample.
		this.bufferFrames = bufSize / (stereo ? 8 : 4);

		track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {

			@Override
			public void onPeriodicNotification(AudioTrack track) {
				// unused
			}

			@Override
			public void onMarkerReached(AudioTrack track) {
				// The first marker sets the base to the primed silence length; each later marker
				// adds one period. The time and the base change together for getPlaybackPosition.
				synchronized (AudioTrackSink.this) {
					lastMarkerNanos = System.nanoTime();
					if (positionBase == -1) {
						positionBase = markerFrames;
					} else {
						positionBase += framesPerPeriod;
					}
				}
				markerPending = true;
			}
		});

		// The event clock starts at the track's head position, and markEvent then adds the frames
		// written.
		playbackHead = track.getPlaybackHeadPosition();
		playing = true;
		track.play();

		// The primed silence is one full buffer long; getPlaybackPosition subtracts it so that the
		// first real frame counts as position 0.
		markerFrames = bufferFrames;
		setNotificationMarker(markerFrames);
		track.write(new float[markerFrames], 0, markerFrames,
				AudioTrack.WRITE_NON_BLOCKING);
		// 5000000000 / 1000000000 gives five seconds of frames, for example 220500 at 44100 Hz,
		// which is the distance between later markers.
		framesPerPeriod = (int) (sampleRate * 5000000000L / 1000000000);
		framesPerNano = getSampleRate() / 1E09;

		positionBase = -1;
		lastMarkerNanos = -1;
		markerPending = false;
		scheduler = new EventScheduler(handler, new EventScheduler.Clock() {
			@Override
			public long now() {
				return getPlaybackPosition();
			}
		}, sampleRate);
		scheduler.start();
	}

	/**
	 * True while the last marker is no more than ten seconds old.
	 */
	private boolean isPositionFresh() {
		long now = System.nanoTime();
		return now - lastMarkerNanos <= 10000000000L;
	}

	private void setNotificationMarker(final int pos) {
		synchronized (lock) {
			if (playing)
				track.setNotificationMarkerPosition(pos);
		}
	}

	@Override
	public void markEvent(final Object payload) {
		// Frames written since the previous event are folded in here, so the event time equals the
		// number of frames queued ahead of it.
		playbackHead += pendingFrames;
		pendingFrames = 0;
		enqueueEvent(playbackHead, payload);
	}

	@Override
	public long getSampleRate() {
		return sampleRate;
	}

	@Override
	public void stop(boolean flush) {
		// The scheduler stops first. Then playing turns false under lock, so later writes and
		// marker moves return without touching the released track.
		scheduler.stop();
		synchronized (lock) {
			playing = false;
			if (flush) {
				track.pause();
				track.flush();
			}
			track.stop();
			track.release();
		}
	}

	/**
	 * Writes the wave buffer to this sink using the specified offset and
	 * length.
	 */
	@Override
	public void writeSamples(AudioBuffer buffer, int offset, int length) {
		// If a marker was reached since the last write, the next marker is set one period beyond
		// the current base.
		if (markerPending) {
			setNotificationMarker(positionBase + framesPerPeriod);
			markerPending = false;
		}
		synchronized (lock) {
			if (!playing)
				return;
			int channels = buffer.getChannels();
			// Offset and length are in frames, and multiplying by channels gives float indices.
			// WRITE_BLOCKING waits until the track has taken all of the data.
			track.write(buffer.getSamples(), offset * channels, length
					* channels, AudioTrack.WRITE_BLOCKING);
			pendingFrames += length;
		}
	}

	public static AudioTrackSink create(int sampleRate, EventHandler handler) {
		return new AudioTrackSink(sampleRate, handler, false);
	}

	/**
	 * Returns the capacity of the queued buffer size in frames. One frame is one
	 * sample per channel.
	 */
	@Override
	public long getBufferFrames() {
		return bufferFrames;
	}

	public void enqueueEvent(long eventPos, Object request) {
		scheduler.schedule(eventPos, request);
	}

	/**
	 * Estimates the play position from the last marker while it is recent,
	 * otherwise falls back to the playback head position.
	 */
	public synchronized long getPlaybackPosition() {
		// Returns Long.MIN_VALUE when stopped or when the track throws, and -1 before the first
		// marker, which the scheduler's clock treats as a signal to keep waiting.
		if (!playing)
			return Long.MIN_VALUE;
		if (positionBase == -1)
			return -1;
		try {
			if (isPositionFresh()) {
				// Between markers the position advances by elapsed nanoseconds times frames per
				// nanosecond, so half a second after a marker at 44100 Hz adds 22050 frames.
				return positionBase
						+ (long) ((System.nanoTime() - startTimeMs
								* 1E06 - lastMarkerNanos) * framesPerNano * 1)
						- markerFrames;
			} else {
				System.out.println("!!Using getPlaybackHeadPosition!!");
				return track.getPlaybackHeadPosition() - markerFrames;
			}
		} catch (IllegalStateException ise) {
			return Long.MIN_VALUE;
		}
	}

}
