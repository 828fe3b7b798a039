package com.drarara.commons.util.time;

public class OffSetTimeProvider extends AbstractOffsetTimeProvider {

	private ITimeProvider mRemoteTimeProvider;

	public OffSetTimeProvider(ITimeProvider remoteTimeProvider) {
		this.mRemoteTimeProvider = remoteTimeProvider;
	}

	/*
	 * Difference between the remote provider's time and the base time.
	 */
	@Override
	protected long computeOffset() {
		// Positive when the remote clock is ahead: remote 1000 and base 900 give 100.
		return mRemoteTimeProvider.currentTimeMillis() - baseTimeMillis();
	}
}
