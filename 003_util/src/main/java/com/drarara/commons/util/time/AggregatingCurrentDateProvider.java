package com.drarara.commons.util.time;

import com.drarara.commons.util.collections.ListUtil;
import com.drarara.commons.util.lang.Assert;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * Compute the current time by aggregating different {@link CurrentDateProvider}.<br/>
 * @see AggregationStrategy
 */
public class AggregatingCurrentDateProvider implements CurrentDateProvider {
    
    /**
     * Aggregation strategy used ({@link AggregationStrategy#AVERAGE} by default).
     */
    public static enum AggregationStrategy {
        /**
         * Each call returns a new, empty aggregator.
         */
        MOST_AHEAD() {
            @Override
            TimeAggregator createAggregator() { return new MostAheadAggregator(); }
        },
        AVERAGE() {
            @Override
            TimeAggregator createAggregator() { return new Average(); }
        },
        MOST_BEHIND {
            @Override
            TimeAggregator createAggregator() { return new MostBehindAggregator(); }
        };
        
        private AggregationStrategy() { }
        
        abstract TimeAggregator createAggregator();
    }
    
    /** Default strategy. */
    public static final AggregationStrategy DEFAULT_STRATEGY = AggregationStrategy.AVERAGE;
    
    private final List<CurrentDateProvider> providers;
    private final AggregationStrategy strategy;
    private final boolean requiresAllProviders;

    /**
     * Single-use accumulator: addValue must be called at least once before computeResult.
     */
    private interface TimeAggregator {
        void addValue(long value);
        long computeResult();
    }
    
    private static final class MostAheadAggregator implements TimeAggregator {
        
        private long currentMax = 0;
        private int valueCount = 0;
        
        @Override
        public long computeResult() {
            // Fails rather than returning the unused seed 0 when no value was added.
            Assert.assertState(valueCount > 0);
            return currentMax;
        }

        @Override
        public void addValue(long value) {
            // The first value seeds the maximum, so a time before 1970 (negative millis) still
            // wins over the initial 0.
            if(valueCount == 0)
                currentMax = value;
            else
                currentMax = Math.max(currentMax, value);
            ++valueCount;
        }
    }

    private static final class MostBehindAggregator implements TimeAggregator {
        
        private long currentMin = 0;
        private int valueCount = 0;
        
        @Override
        public long computeResult() {
            Assert.assertState(valueCount > 0);
            return currentMin;
        }

        @Override
        public void addValue(long value) {
            // The first value seeds the minimum; without this the initial 0 would beat every time
            // after 1970.
            if(valueCount == 0)
                currentMin = value;
            else
                currentMin = Math.min(currentMin, value);
            ++valueCount;
        }
    }
    
    private static final class Average implements TimeAggregator {

        private int valueCount = 0;
        private long valueSum = 0;
        
        @Override
        public long computeResult() {
            Assert.assertState(valueCount > 0);
            // Integer division truncates, e.g. 1000 and 1003 average to 1001.
            return valueSum / valueCount;
        }

        @Override
        public void addValue(long value) {
            valueSum += value;
            ++valueCount;
        }
    }

    /**
     * Create a provider aggregating the given providers with default strategy and failure mode (failing providers are skipped).
     * @param providers providers to aggregate.
     * @see #DEFAULT_STRATEGY
     */
    public AggregatingCurrentDateProvider(final CurrentDateProvider... providers) {
        this(DEFAULT_STRATEGY, providers);
    }
    
    /**
     * Create a provider aggregating the given providers with given strategy and default failure mode (failing providers are skipped).
     * @param strategy aggregation strategy.
     * @param providers providers to aggregate.
     */
    public AggregatingCurrentDateProvider(final AggregationStrategy strategy, final CurrentDateProvider... providers) {
        this(strategy, false, providers);
    }
    
    /**
     * Create a provider aggregating the given providers with given strategy and failure mode.
     * @param strategy aggregation strategy.
     * @param requireAllProviders if true, the failure of a provider will be propagated as an exception, when false, provider failures are ignored.
     * @param providers providers to aggregate.
     */
    public AggregatingCurrentDateProvider(
            final AggregationStrategy strategy,
            final boolean requireAllProviders,
            final CurrentDateProvider... providers) {
        this(strategy, requireAllProviders, Arrays.asList(providers));
    }
    
    /**
     * Create a provider aggregating the given providers with default strategy and failure mode (failing providers are skipped).
     * @param providers providers to aggregate.
     * @see #DEFAULT_STRATEGY
     */
    public AggregatingCurrentDateProvider(Collection<CurrentDateProvider> providers) {
        this(DEFAULT_STRATEGY, providers);
    }

    /**
     * Create a provider aggregating the given providers with given strategy and default failure mode (failing providers are skipped).
     * @param strategy aggregation strategy.
     * @param providers providers to aggregate.
     */
    public AggregatingCurrentDateProvider(AggregationStrategy strategy, Collection<CurrentDateProvider> providers) {
        this(strategy, false, providers);
    }

    /**
     * Create a provider aggregating the given providers with given strategy and failure mode.
     * @param strategy aggregation strategy.
     * @param requireAllProviders if true, the failure of a provider will be propagated as an exception, when false, provider failures are ignored.
     * @param providers providers to aggregate.
     */
    public AggregatingCurrentDateProvider(final AggregationStrategy strategy,
            final boolean requireAllProviders,
            final Collection<CurrentDateProvider> providers) {
        this.requiresAllProviders = requireAllProviders;
        // Only the strategy is checked for null here.
        this.strategy = Assert.assertArgumentNotNull(strategy);
        this.providers = ListUtil.immutableCopy(providers);
    }

    /**
     * True when aggregation requires all providers results, when false some can fail without stopping the aggregation.
     */
    public boolean isRequiresAllProviders() {
        return requiresAllProviders;
    }    
    
    private long currentTimeMillis() {
        // A fresh aggregator per call, since aggregators keep a count and running totals that must
        // not carry over from one call to the next.
        final TimeAggregator aggregator = strategy.createAggregator();
        boolean atLeastOneTimeRetrieved = false;
        for(final CurrentDateProvider provider : providers) {
            try {
                // A provider returning null fails here with a NullPointerException, which is
                // handled like any other provider failure.
                aggregator.addValue(provider.getCurrentDate().getTime());
                atLeastOneTimeRetrieved = true;
            } catch(final RuntimeException e) {
                if(requiresAllProviders) {
                    // In strict mode the first failure stops the loop, so later providers are not
                    // queried.
                    throw e;
                }
                LoggerFactory.getLogger(AggregatingCurrentDateProvider.class)
                    .warn("Error computing time for provider " + provider.toString() + ": Skipping provider.", e);
            }
        }
        
        // Guards computeResult, which asserts that at least one value was added; an empty provider
        // list also ends here, with a message reading "All 0".
        if(atLeastOneTimeRetrieved) {
            return aggregator.computeResult();
        } else {
            throw new RuntimeException("All " + providers.size() + " CurretnDateProvider failed to provide time!!!");
        }
    }
    
    @Override
    public Date getCurrentDate() {
        return new Date(currentTimeMillis());
    }
}
