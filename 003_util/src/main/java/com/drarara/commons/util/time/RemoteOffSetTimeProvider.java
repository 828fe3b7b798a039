package com.drarara.commons.util.time;

public class RemoteOffSetTimeProvider extends AbstractOffsetTimeProvider {

	private ITimeProvider mRemoteTimeProvider;

	public RemoteOffSetTimeProvider(final ITimeProvider pRemoteTimeProvider) {
		mRemoteTimeProvider = pRemoteTimeProvider;
	}

	/**
	 * Computes the offset between the remote time provider and the local time.
	 */
	@Override
	protected long computeOffset() {
		// Positive when the remote clock is ahead, e.g. remote 10500 and local 10000 give 500.
		return mRemoteTimeProvider.currentTimeMillis() - baseTimeMillis();
	}

}
