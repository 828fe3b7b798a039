/*
 * A mutable pair of a left and a right value, either of which may be null; equals and hashCode
 * combine both values, and toString renders them as "(left, right)".
 */
package com.drarara.commons.util.lang;

public class Entry<L,R> {

	private L mLeft;
	private R mRight;

	public Entry() {

	}

	public Entry(L pLeft, R pRight) {
		mLeft = pLeft;
		mRight = pRight;
	}

	public L getLeft() {
		return mLeft;
	}
	public R getRight() {
		return mRight;
	}

	public void setLeft(L pLeft) {
		this.mLeft = pLeft;
	}
	public void setRight(R pRight) {
		this.mRight = pRight;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Null-safe hash: with both values null, the result is 31*(31*1+0)+0 = 961.
		result = prime * result + ((mLeft == null) ? 0 : mLeft.hashCode());
		result = prime * result + ((mRight == null) ? 0 : mRight.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Classes must match exactly, so an instance of a subclass never equals a plain Entry,
		// even when both hold the same values.
		if (getClass() != obj.getClass())
			return false;
		Entry<?, ?> other = (Entry<?, ?>) obj;
		if (mLeft == null) {
			if (other.mLeft != null)
				return false;
		} else if (!mLeft.equals(other.mLeft))
			return false;
		if (mRight == null) {
			if (other.mRight != null)
				return false;
		} else if (!mRight.equals(other.mRight))
			return false;
		return true;
	}


	@Override
    public String toString() {
        return new StringBuilder().
                append("(").append(String.valueOf(mLeft)).
                append(", ").append(String.valueOf(mRight)).
                append(")").toString();
    }
}
