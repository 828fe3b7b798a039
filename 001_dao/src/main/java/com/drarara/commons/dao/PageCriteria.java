/*
 * Validated page window, made of a start offset and a page size. It has value equality, so it
 * takes part in DAOQuery equality and hashing.
 */
package com.drarara.commons.dao;

public class PageCriteria {
	private long mStartIndex;
	private int mPageSize;

	public PageCriteria(long pStartIndex, int pPageSize) {
		// Zero is allowed; AbstractDAO uses new PageCriteria(0, 1) to take one row from the start.
		if (pStartIndex < 0) {
			throw new IllegalArgumentException("StartIndex cannot be negative");
		}
		// Zero is rejected together with negatives, so every instance asks for at least one row.
		if (pPageSize <= 0) {
			throw new IllegalArgumentException("Page size should be strictly positive");
		}
		mStartIndex = pStartIndex;
		mPageSize = pPageSize;
	}

	public long getStartIndex() {
		return mStartIndex;
	}

	public int getPageSize() {
		return mPageSize;
	}

	@Override
	public String toString() {
		return "From " + this.getStartIndex() + " page size " + this.getPageSize();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + mPageSize;
		// Folds the 64-bit start index into an int by XORing its high and low halves.
		result = prime * result + (int) (mStartIndex ^ (mStartIndex >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		PageCriteria other = (PageCriteria) obj;
		if (mPageSize != other.mPageSize) {
			return false;
		}
		if (mStartIndex != other.mStartIndex) {
			return false;
		}

		return true;
	}

}
