package com.drarara.commons.util.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarara.commons.util.time.AggregatingCurrentDateProvider.AggregationStrategy;
import com.drarara.commons.util.time.FailOverCurrentDateProvider.AllDateProvidersFailedException;

import java.text.DateFormat;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

class TimeTest {

    /** A clock that a test moves by hand. */
    private static final class ManualTime extends AbstractTimeProvider {
        /**
         * Atomic so the test can move the clock in place while providers hold a reference to it.
         */
        final AtomicLong millis;

        ManualTime(long start) {
            millis = new AtomicLong(start);
        }

        @Override
        public long currentTimeMillis() {
            return millis.get();
        }

        /**
         * The returned provider reads the same counter, so moving millis moves both the
         * millisecond and the Date view.
         */
        CurrentDateProvider dates() {
            return () -> new Date(millis.get());
        }
    }

    /**
     * Builds a provider that throws on every call, so the tests can check how aggregating and
     * fail-over providers treat a broken source.
     */
    private static CurrentDateProvider failing(String message) {
        return () -> {
            throw new IllegalStateException(message);
        };
    }

    @Test
    void offsetProvidersFollowTheirBaseAndRemoteClocks() {
        ManualTime base = new ManualTime(10_000);
        ManualTime remote = new ManualTime(10_500);
        // The base starts at 10000 and the remote at 10500, so the first sync sees an offset of
        // +500.
        RemoteOffSetTimeProvider offset = new RemoteOffSetTimeProvider(remote);
        offset.setBaseTimeProvider(base);
        offset.setSynchronizeInterval(1_000);
        assertEquals(10_500, offset.currentTimeMillis());
        base.millis.addAndGet(400);
        remote.millis.addAndGet(100_000);
        // The base is now 10400 and the remote has jumped to 110500, but only 400 ms have passed
        // since the sync. The cached +500 offset still applies, giving 10900.
        assertEquals(10_900, offset.currentTimeMillis());
        base.millis.addAndGet(1_000);
        // The base has moved 1400 ms since the sync, which is past the 1000 ms interval, so the
        // provider resyncs and returns the remote time.
        assertEquals(remote.millis.get(), offset.currentTimeMillis());

        OffSetTimeProvider plain = new OffSetTimeProvider(remote);
        plain.setBaseTimeProvider(base);
        assertEquals(remote.millis.get(), plain.getCurrentDate().getTimeInMillis());

        OffsetCurrentDateProvider dates = new OffsetCurrentDateProvider(base.dates(), remote.dates(), 1_000);
        assertEquals(remote.millis.get(), dates.getCurrentDate().getTime());
        remote.millis.addAndGet(5);
        // The base has not moved, so only a forced sync lets the next call see the remote's extra
        // 5 ms.
        dates.forceSyncOnNextCall();
        assertEquals(remote.millis.get(), dates.getCurrentDate().getTime());
        assertTrue(Math.abs(SystemCurrentDateProvider.INSTANCE.getCurrentDate().getTime() - System.currentTimeMillis()) < 1_000);
    }

    @Test
    void aggregatingAndFailOverProviders() {
        CurrentDateProvider early = new ManualTime(1_000).dates();
        CurrentDateProvider late = new ManualTime(1_003).dates();
        // The default aggregation averages the sources: (1000 + 1003) / 2 = 1001.5, and the result
        // is 1001, so the fraction is dropped.
        assertEquals(1_001, new AggregatingCurrentDateProvider(early, late).getCurrentDate().getTime());
        // The throwing source in the middle is passed over, and the most-ahead value of 1003 is
        // still returned.
        assertEquals(1_003, new AggregatingCurrentDateProvider(AggregationStrategy.MOST_AHEAD, early, failing("x"), late).getCurrentDate().getTime());
        assertEquals(1_000, new AggregatingCurrentDateProvider(AggregationStrategy.MOST_BEHIND, early, late).getCurrentDate().getTime());
        // With the boolean set to true, the failing source's IllegalStateException reaches the
        // caller.
        assertThrows(IllegalStateException.class, () -> new AggregatingCurrentDateProvider(AggregationStrategy.AVERAGE, true,
                java.util.List.of(early, failing("x"))).getCurrentDate());
        assertThrows(RuntimeException.class, () -> new AggregatingCurrentDateProvider(failing("a")).getCurrentDate());

        // Sources are tried in order, so the first working one (1003) wins over the later 1000.
        assertEquals(1_003, new FailOverCurrentDateProvider(failing("a"), late, early).getCurrentDate().getTime());
        AllDateProvidersFailedException e = assertThrows(AllDateProvidersFailedException.class,
                () -> new FailOverCurrentDateProvider(failing("first down"), failing("second down")).getCurrentDate());
        // One exception is kept for each provider, and the message names the count and quotes each
        // cause.
        assertEquals(2, e.getProvidersExceptions().size());
        assertTrue(e.getMessage().startsWith("All the 2 providers returned exceptions:"), e.getMessage());
        assertTrue(e.getMessage().contains("first down") && e.getMessage().contains("second down"), e.getMessage());

        // Averages the two clocks: (1001 + 1003) / 2 = 1002.
        assertEquals(1_002, new MultiTimeProvider(new ManualTime(1_001), new ManualTime(1_003)).currentTimeMillis());
    }

    @Test
    void synchronizedClockSyncsByHand() {
        Clock base = Clock.fixed(Instant.ofEpochMilli(4_200), ZoneOffset.UTC);
        AtomicLong remoteMillis = new AtomicLong(5_000);
        Clock remote = new Clock() {
            @Override
            public ZoneOffset getZone() {
                return ZoneOffset.UTC;
            }

            @Override
            public Clock withZone(java.time.ZoneId zone) {
                return this;
            }

            @Override
            public Instant instant() {
                return Instant.ofEpochMilli(remoteMillis.get());
            }
        };
        // The base is fixed at 4200, so the clock can only change through a sync with the remote.
        SynchronizedClock clock = SynchronizedClock.create(remote, 0, base);
        assertEquals(5_000, clock.millis());
        remoteMillis.set(6_000);
        // The remote moved to 6000, but no synchronize has happened yet, so the clock still gives
        // 5000.
        assertEquals(5_000, clock.millis());
        clock.synchronize();
        assertEquals(6_000, clock.millis());
    }

    @Test
    void datesAndDurations() throws Exception {
        DateFormat iso = DateUtils.getISO8601DateFormat();
        // 01:00 at +01:00 is the epoch, so the parser honours the offset in the text.
        assertEquals(new Date(0), iso.parse("1970-01-01T01:00:00+01:00"));
        TimeZone zone = TimeZone.getDefault();
        // Formatting uses the default zone, so UTC is set here for a Z suffix and restored
        // afterwards to keep other tests unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("1970-01-01T00:00:01Z", iso.format(new Date(1_000)));
        } finally {
            TimeZone.setDefault(zone);
        }
        // Month 2 is February here, and the leap day checks that 2024-02-29 is accepted.
        assertEquals(Date.from(Instant.parse("2024-02-29T10:00:00Z")), DateUtils.utcCalendar(2024, 2, 29, 10, 0, 0).getTime());

        // 90_061_001 ms = 86_400_000 (1 day) + 3_600_000 (1 h) + 60_000 (1 min) + 1_000 (1 s) + 1
        // ms.
        Duration duration = Duration.fromMilliseconds(90_061_001);
        assertEquals(1, duration.getDays());
        assertEquals(1, duration.getHours());
        assertEquals(1, duration.getSeconds());
        // This format writes the fraction as six digits, so 1 ms shows as .001000.
        assertEquals("1 01:01:01.001000", duration.format(Duration.FORMAT_DAY_TO_SEC_WITH_FRAC));
        assertEquals("1 01:01:01 001", duration.format(Duration.FORMAT_DAY_TO_MILLIS));
        // -1500 ms splits into -1 s and -500 ms, so the sign stays on the millisecond part.
        assertEquals(-500, Duration.fromMilliseconds(-1_500).getMilliseconds());
    }
}
