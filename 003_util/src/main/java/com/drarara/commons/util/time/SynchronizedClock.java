/*
 * Gives a java.time Clock that reads a base clock shifted by the last measured gap to a remote
 * clock. synchronize snapshots both clocks and builds an offset clock. instant reruns it once the
 * base clock has moved past the interval, unless the interval is zero. The constructor
 * synchronizes, so the remote clock is read at creation.
 */
package com.drarara.commons.util.time;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;

/**
 * A local offset clock relative to the base clock.
 * 
 * Take snapshots of a remote clock at a configured interval and sync the diff
 * with the base clock. This offset is then added to the base clock.
 *
 */
public class SynchronizedClock extends Clock {

	public static final long DEFAULT_SYNC_INTERVAL = 1000 * 60 * 15; /* 15min */
	/**
	 * A zero interval turns off automatic resync in instant, so callers must call synchronize
	 * themselves.
	 */
	private static final long MANUAL_SYNC = 0;

	private final Clock baseClock;
	private final Clock remoteClock;
	private final long syncInterval;
	private long lastSyncMillis;
	private Clock offsetClock;

	private SynchronizedClock(Clock remoteClock, long syncInterval, Clock baseClock) {
		this.baseClock = checkNotNull(baseClock);
		this.remoteClock = checkNotNull(remoteClock);
		checkArgument(syncInterval >= 0L);
		this.syncInterval = syncInterval;
		synchronize();
	}

	public static SynchronizedClock create(Clock remoteClock, long syncInterval, Clock baseClock) {
		return new SynchronizedClock(remoteClock, syncInterval, baseClock);
	}

	public static SynchronizedClock create(Clock remoteClock) {
		return create(remoteClock, DEFAULT_SYNC_INTERVAL, systemUTC());
	}

	public static SynchronizedClock createWithManualSync(Clock remoteClock) {
		return create(remoteClock, MANUAL_SYNC, systemUTC());
	}

	public static SynchronizedClock createWithSyncInterval(Clock remoteClock, long syncInterval) {
		return create(remoteClock, syncInterval, systemUTC());
	}

	public void synchronize() {
		lastSyncMillis = baseClock.millis();
		// Offset is remote minus base: remote 10500 ms and base 10000 ms give +500, so later base
		// reads are shifted forward 500 ms.
		final long offsetmillis = remoteClock.millis() - baseClock.millis();
		this.offsetClock = Clock.offset(baseClock, Duration.ofMillis(offsetmillis));
	}

	@Override
	public ZoneId getZone() {
		return remoteClock.getZone();
	}

	@Override
	public Clock withZone(ZoneId zone) {
		// The new clock runs its own initial synchronize against the zoned remote clock.
		return new SynchronizedClock(remoteClock.withZone(zone), syncInterval, baseClock);
	}

	@Override
	public Instant instant() {
		// The test is strictly greater: with interval 1000, an advance of exactly 1000 ms keeps
		// the old offset.
		if (syncInterval != MANUAL_SYNC && baseClock.millis() - lastSyncMillis > syncInterval) {
			synchronize();
		}
		return offsetClock.instant();
	}

}
