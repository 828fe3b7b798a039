package com.drarara.commons.util.time;

public abstract class AbstractOffsetTimeProvider extends AbstractTimeProvider {

	private Long mOffset = null;

	private long mLastSynchronizationLocalTime = 0L;

	private ITimeProvider mBaseTimeProvider = new SystemTimeProvider();

	/** 15 minutes */
	private int mSynchronizeInterval = 15 * 60 * 1000;

	public int getSynchronizeInterval() {
		return mSynchronizeInterval;
	}
	
	public void setBaseTimeProvider(ITimeProvider pBaseTimeProvider){
		mBaseTimeProvider = pBaseTimeProvider;
		// Force a synchronisation at the next get timestamp
		mLastSynchronizationLocalTime = 0L;
	}
	
	public ITimeProvider getBaseTimeProvider(){
		return mBaseTimeProvider;
	}

	/**
	 * Set the time duration in millis between two computations of the offset.
	 * 
	 * @param pSynchronizeInterval
	 *            the interval in milliseconds.
	 */
	public void setSynchronizeInterval(int pSynchronizeInterval) {
		this.mSynchronizeInterval = pSynchronizeInterval;
	}

	/**
	 * Computes the offset if it was never done or if it was done more than
	 * {@link #getSynchronizeInterval()} milliseconds ago. If a later
	 * computation fails, the previous offset is kept.
	 */
	@Override
	public long currentTimeMillis() {
		// Resynchronise on first use, or once more than mSynchronizeInterval ms of local time have
		// passed since the last successful computation.
		if (mOffset == null || baseTimeMillis() - mLastSynchronizationLocalTime > mSynchronizeInterval) {
			try {
				mOffset = computeOffset();
				mLastSynchronizationLocalTime = baseTimeMillis();
			} catch (RuntimeException e) {
				// A failed refresh keeps the previous offset and leaves the sync time unchanged,
				// so the next call retries; only a failure with no offset yet propagates.
				if (mOffset == null) {
					throw e;
				}
			}
		}

		return baseTimeMillis() + mOffset;
	}

	/**
	 * Returns local time: the base time provider's, or the system's when none is set.
	 */
	protected final long baseTimeMillis() {
		return mBaseTimeProvider != null ? mBaseTimeProvider.currentTimeMillis() : System.currentTimeMillis();
	}

	protected abstract long computeOffset();
}
