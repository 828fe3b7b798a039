package com.drarara.commons.util.time;

import org.slf4j.LoggerFactory;

/**
 * Combines the times of several providers into one value according to mStrategy.
 */
public class MultiTimeProvider extends AbstractTimeProvider {

	/**
	 * {@link ITimeProvider} instances that will be used to get the time.
	 */
	private final ITimeProvider[] mProviders;

	/**
	 * Strategy to use in order to retrieve the time. See
	 * {@link AggregationStrategy} for details.
	 */
	private AggregationStrategy mStrategy = AggregationStrategy.AVERAGE;

	/**
	 * If set to <code>true</code>, processing fails if
	 * <code>currentTimeMillis</code> fails for any provider. Otherwise, the
	 * failing provider is skipped.
	 */
	private boolean mRequiresAllProviders = false;

	/**
	 * Construct a new instance with an {@link AggregationStrategy#AVERAGE}
	 * strategy.
	 * 
	 * @param pProviders
	 *            providers to build the time from.
	 */
	public MultiTimeProvider(final ITimeProvider... pProviders) {
		// The varargs array is kept as given; with no providers every call throws, since no time
		// can be retrieved.
		mProviders = pProviders;
	}

	/**
	 * Construct a new instance with a given {@link AggregationStrategy}
	 * 
	 * @param pStrategy
	 *            the aggregation strategy to use.
	 * @param pProviders
	 *            providers to build the time from.
	 */
	public MultiTimeProvider(final AggregationStrategy pStrategy, final ITimeProvider... pProviders) {
		mStrategy = pStrategy;
		mProviders = pProviders;
	}

	/**
	 * If set to <code>true</code>, then an exception thrown by any provider
	 * while trying to retrieve the time is rethrown. If set to
	 * <code>false</code>, then {@link ITimeProvider}s which fail to retrieve
	 * the time are skipped.
	 * 
	 * @param pRequiresAllProviders
	 *            whether all providers are required.
	 */
	public void setRequiresAllProviders(final boolean pRequiresAllProviders) {
		mRequiresAllProviders = pRequiresAllProviders;
	}

	/**
	 * @return whether all providers are required.
	 */
	public boolean isRequiresAllProviders() {
		return mRequiresAllProviders;
	}

	/**
	 * @see com.drarara.commons.util.time.AbstractTimeProvider#currentTimeMillis()
	 */
	@Override
	public long currentTimeMillis() {
		// A fresh aggregator per call, so no values carry over between calls.
		Aggregator func = null;
		switch (mStrategy) {
		case MOST_AHEAD:
			func = new Max();
			break;
		case AVERAGE:
			func = new Average();
			break;
		case MOST_BEHIND:
			func = new Min();
			break;
		}
		boolean atLeastOneTimeRetrieved = false;
		// Providers are queried in order; when all are required, the first failure aborts and
		// later providers are not queried.
		for (final ITimeProvider provider : mProviders) {
			try {
				final long time = provider.currentTimeMillis();
				func.processValue(time);
				atLeastOneTimeRetrieved = true;
			} catch (final RuntimeException e) {
				if (mRequiresAllProviders) {
					throw e;
				} else {
					LoggerFactory.getLogger(MultiTimeProvider.class)
							.warn("Error computing time for provider " + provider.toString() + ": Skipping provider.",
									e);
				}
			}
		}
		// Guards computeResult: with no values, Average would divide by zero and Max or Min would
		// return their seed.
		if (atLeastOneTimeRetrieved) {
			return func.computeResult();
		} else {
			throw new RuntimeException(
					"All " + mProviders.length + " ITimeProviders failed to provide time!!!");
		}

	}

	/**
	 * Aggregator strategy for {@link ITimeProvider} instances.
	 */
	public enum AggregationStrategy {
		/** Most ahead. */
		MOST_AHEAD,
		/** Average. */
		AVERAGE,
		/** Most behind. */
		MOST_BEHIND;
	}

	/**
	 * Strategy to aggregate the collected times into a computed value.
	 */
	interface Aggregator {

		/**
		 * @param pValue
		 *            a time retrieved from a provider.
		 */
		void processValue(long pValue);

		/**
		 * @return the aggregated time.
		 */
		long computeResult();
	}

	/**
	 * {@link AggregationStrategy#AVERAGE} strategy implementation.
	 */
	private static final class Average implements Aggregator {
		private int valueCount = 0;
		private long valueSum = 0;

		/**
		 * @see com.drarara.commons.util.time.MultiTimeProvider.Aggregator#computeResult()
		 */
		@Override
		public long computeResult() {
			// Integer division truncates, e.g. 1000 and 1003 give 1001.
			return valueSum / valueCount;
		}

		/**
		 * @see com.drarara.commons.util.time.MultiTimeProvider.Aggregator#processValue(long)
		 */
		@Override
		public void processValue(final long pValue) {
			valueSum += pValue;
			valueCount++;
		}
	}

	/**
	 * {@link AggregationStrategy#MOST_AHEAD} strategy implementation.
	 */
	private static final class Max implements Aggregator {
		/**
		 * Seeded with the smallest long so the first value always replaces it.
		 */
		private long currentMax = Long.MIN_VALUE;

		/**
		 * @see com.drarara.commons.util.time.MultiTimeProvider.Aggregator#computeResult()
		 */
		@Override
		public long computeResult() {
			return currentMax;
		}

		/**
		 * @see com.drarara.commons.util.time.MultiTimeProvider.Aggregator#processValue(long)
		 */
		@Override
		public void processValue(final long pValue) {
			currentMax = Math.max(currentMax, pValue);
		}
	}

	/**
	 * {@link AggregationStrategy#MOST_BEHIND} strategy implementation.
	 */
	private static final class Min implements Aggregator {
		/**
		 * Seeded with the largest long so the first value always replaces it.
		 */
		private long currentMin = Long.MAX_VALUE;

		/**
		 * @see com.drarara.commons.util.time.MultiTimeProvider.Aggregator#computeResult()
		 */
		@Override
		public long computeResult() {
			return currentMin;
		}

		/**
		 * @see com.drarara.commons.util.time.MultiTimeProvider.Aggregator#processValue(long)
		 */
		@Override
		public void processValue(final long pValue) {
			currentMin = Math.min(currentMin, pValue);
		}
	}
}
