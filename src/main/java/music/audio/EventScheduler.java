package music.audio;

/**
 * Calls an event handler at the right time
 *
 */
public class EventScheduler {

	private final SchedulerThread thread;

	public EventScheduler(EventHandler handler, Clock clock, int sampleRate) {
		thread = new SchedulerThread(handler, clock, sampleRate);
	}

	public void schedule(long timestamp, Object payload) {
		thread.enqueue(timestamp, payload);
	}

	public void stop() {
		thread.requestStop();
	}

	public void start() {
		thread.start();
	}

	private static class SchedulerThread extends Thread {
		private final Object lock = new Object();
		/**
		 * Ring of 10 slots, doubled when full; readIndex == writeIndex means the queue is empty.
		 * The ring and its indices are read and written under lock.
		 */
		private long[] times = new long[10];
		private Object[] payloads = new Object[10];
		private int readIndex = 0;
		private int writeIndex = 0;
		private boolean stopped = false;

		private final EventHandler handler;
		private final Clock clock;
		private final int lookahead;
		private final int sampleRate;

		SchedulerThread(EventHandler handler, Clock clock, int sampleRate) {
			this.handler = handler;
			this.clock = clock;
			this.sampleRate = sampleRate;
			// Ten milliseconds in samples, e.g. 441 at 44100 Hz. An event fires once the clock
			// passes its timestamp minus this.
			this.lookahead = sampleRate / 100;
		}

		void enqueue(long timestamp, Object payload) {
			synchronized (lock) {
				if ((writeIndex + 1) % times.length == readIndex) {
					// Full: the pending events move in order to the start of a ring twice as long.
					long[] newTimes = new long[times.length * 2];
					Object[] newPayloads = new Object[times.length * 2];
					for (int i = 0; i < times.length - 1; i++) {
						newTimes[i] = times[(readIndex + i) % times.length];
						newPayloads[i] = payloads[(readIndex + i) % times.length];
					}
					readIndex = 0;
					writeIndex = times.length - 1;
					times = newTimes;
					payloads = newPayloads;
				}
				times[writeIndex] = timestamp;
				payloads[writeIndex] = payload;
				writeIndex = (writeIndex + 1) % times.length;
				lock.notify();
			}
		}

		/**
		 * The interrupt breaks any wait so the loop rechecks stopped.
		 */
		void requestStop() {
			stopped = true;
			this.interrupt();
		}

		@Override
		public void run() {
			while (!stopped) {
				synchronized (lock) {
					if (readIndex == writeIndex) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							// do nothing
						}
					}
				}
				long now = clock.now();
				// -1 means the clock has no position yet, so poll again after 5 ms.
				if (now == -1) {
					try {
						synchronized (lock) {
							lock.wait(5);
						}
					} catch (InterruptedException e) {
						// do nothing
					}
				} else synchronized (lock) {
					long nextTime = times[readIndex];
					if (readIndex != writeIndex) {
						if (now > nextTime - lookahead) {
							// The handler receives the clock's current time, not the queued
							// timestamp.
							handler.handle(now, payloads[readIndex]);
							readIndex = (readIndex + 1) % times.length;
						} else {
							// Wait time is capped at 500 ms, and the thread wakes 10 ms early.
							// Gaps of 30 ms or less loop without waiting. Example: 4410 samples at
							// 44100 Hz is 100 ms, so it waits 90 ms.
							double diff = Math.min(500,
									(nextTime - now) * 1000.0
											/ sampleRate);
							if (diff > 30) {
								try {
									synchronized (lock) {
										lock.wait((long) diff - 10);
									}
								} catch (InterruptedException e) {
									// do nothing
								}
							}
						}
					}
				}
			}
		}
	}

	public static abstract class Clock {
		/**
		 * Return current time in samples, or -1
		 * 
		 * @return the current time in samples, or -1 to continue waiting.
		 */
		public abstract long now();
	}
}
