/*
 * Maps stream timestamps onto a local timeline in microseconds. The first adjustTime after reset
 * sets offsetUs so that this timestamp lands on the sample time given to reset, and later
 * timestamps keep that offset. toLocalTimeUs first unwraps 90 kHz tick values, and
 * -9223372036854775807L marks unset values throughout.
 */
package unnamed;

public final class MediaClock {
	private final ThreadLocal timeHolder;
	private long lastPtsUs;
	private long lastSampleUs;
	private long offsetUs;

	public MediaClock(long initialPositionUs) {
		this.timeHolder = new ThreadLocal<>();
		this.reset(initialPositionUs);
	}

	public final synchronized long adjustTime(long ptsUs) {
		if (!isInitialized()) {
			long sample = lastSampleUs;
			// For this sample value the start time comes from the calling thread's ThreadLocal; if
			// none is stored, throw null raises a NullPointerException.
			if (sample == 9223372036854775806L) {
				Long tlsVal = (Long) timeHolder.get();
				if (tlsVal == null) {
					throw null;
				}
				sample = tlsVal;
			}
			offsetUs = sample - ptsUs;
			notifyAll();
		}
		this.lastPtsUs = ptsUs;
		return ptsUs + offsetUs;
	}

	public final synchronized long toLocalTimeUs(long time) {
		if (time == -9223372036854775807L) {
			return -9223372036854775807L;
		}
		long base = lastPtsUs;
		if (base != -9223372036854775807L) {
			// Pick the 33-bit 90 kHz wraparound closest to the last timestamp
			long lastPtsTicks = base * 90000L / 1000000L;
			// Example: lastPtsTicks 8589934000 and time 100 give n = 1 and the candidates 100 and
			// 8589934692; the second is only 692 ticks away, so it is kept.
			long n = (4294967296L + lastPtsTicks) / 8589934592L;
			long low = (n - 1L) * 8589934592L + time;
			time += n * 8589934592L;
			if (Math.abs(low - lastPtsTicks) < Math.abs(time - lastPtsTicks)) {
				time = low;
			}
		}
		return adjustTime(time * 1000000L / 90000L);
	}

	public final synchronized long getLastTimeUs() {
		long sample = lastSampleUs;
		if (sample == Long.MAX_VALUE || sample == 9223372036854775806L) {
			return -9223372036854775807L;
		} else {
			return sample;
		}
	}

	public final synchronized long getCurrentTimeUs() {
		long base = lastPtsUs;
		if (base == -9223372036854775807L) {
			return getLastTimeUs();
		}
		return base + offsetUs;
	}

	public final synchronized long getOffset() {
		return offsetUs;
	}

	public final synchronized void reset(long clockTimeUs) {
		lastSampleUs = clockTimeUs;
		// Long.MAX_VALUE fixes the offset at zero; any other value leaves it unset until the next
		// adjustTime.
		offsetUs = (clockTimeUs == Long.MAX_VALUE) ? 0L : -9223372036854775807L;
		lastPtsUs = -9223372036854775807L;
	}

	public final boolean isInitialized() {
		synchronized (this) {
			return offsetUs != -9223372036854775807L;
		}
	}
}
