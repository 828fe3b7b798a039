package com.drarara.commons.util.time;

import java.util.Date;

/**
 * A custom current time date provider that synchronizes its local time against a
 * remote time provider to return the server "expected" time.
 */
public final class OffsetCurrentDateProvider implements CurrentDateProvider {

	/**
	 * 1000 * 60 * 15 = 900,000 ms between resynchronizations.
	 */
	public static final long DEFAULT_SYNC_INTERVAL = 1000 * 60 * 15; /* 15min */

	private final CurrentDateProvider remoteTimeProvider;
	private final CurrentDateProvider baseTimeProvider;
	private final long synchronizeInterval;

	private Long currentOffset = null;
	private long lastSynchronizationLocalTime = 0;

	public OffsetCurrentDateProvider(CurrentDateProvider remoteTimeProvider) {
		this(SystemCurrentDateProvider.INSTANCE, remoteTimeProvider, DEFAULT_SYNC_INTERVAL);
	}

	public OffsetCurrentDateProvider(CurrentDateProvider baseTimeProvider, CurrentDateProvider remoteTimeProvider,
			long synchronizeInterval) {
		this.baseTimeProvider = baseTimeProvider;
		this.remoteTimeProvider = remoteTimeProvider;
		this.synchronizeInterval = synchronizeInterval;
	}

	/**
	 * Computes the offset between the local time and the remote time.
	 * 
	 * @return the runtime time offset with the remote clock.
	 */
	protected long computeOffset() {
		// Positive when the remote clock is ahead. For example, remote 10,000 and local 9,400
		// gives +600, which is then added to every later local reading.
		return remoteTimeProvider.getCurrentDate().getTime() - baseTimeMillis();
	}

	public long getSynchronizeInterval() {
		return synchronizeInterval;
	}

	public CurrentDateProvider getBaseTimeProvider() {
		return baseTimeProvider;
	}

	public CurrentDateProvider getRemoteTimeProvider() {
		return remoteTimeProvider;
	}

	/**
	 * Clearing the offset also means a remote failure on the next call is thrown again, because no
	 * previous offset is left to fall back on.
	 */
	public void forceSyncOnNextCall() {
		currentOffset = null;
	}

	public Long getCurrentOffset() {
		return currentOffset;
	}

	private long currentTimeMillis() {
		// Resync when there is no offset yet, or when strictly more than synchronizeInterval ms of
		// base time has passed since the last success.
		if (currentOffset == null || (baseTimeMillis() - lastSynchronizationLocalTime) > synchronizeInterval) {
			try {
				currentOffset = computeOffset();
				lastSynchronizationLocalTime = baseTimeMillis();
			} catch (RuntimeException e) {
				// A failed remote read keeps the previous offset, so callers still get an adjusted
				// time. Only a failure with no offset yet reaches the caller.
				if (currentOffset == null) {
					throw e;
				}
			}
		}
		return baseTimeMillis() + currentOffset;
	}

	private final long baseTimeMillis() {
		return baseTimeProvider.getCurrentDate().getTime();
	}

	@Override
	public Date getCurrentDate() {
		return new Date(currentTimeMillis());
	}

}
