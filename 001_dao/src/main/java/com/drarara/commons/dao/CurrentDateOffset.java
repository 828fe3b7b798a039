package com.drarara.commons.dao;

/**
 * A filter value meaning "now plus an offset": the date is taken when the filter is applied.
 */
public class CurrentDateOffset {

    private final long mTimeOffset;

    /**
     * @param pTimeOffset the offset from now in milliseconds, negative for the past
     */
    public CurrentDateOffset(long pTimeOffset) {
        mTimeOffset = pTimeOffset;
    }

    public long getTimeOffset() {
        return mTimeOffset;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mTimeOffset);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CurrentDateOffset && ((CurrentDateOffset) obj).mTimeOffset == mTimeOffset;
    }

    @Override
    public String toString() {
        return "now + " + mTimeOffset + " ms";
    }
}
