package com.drarara.commons.util.lang;

/**
 * A mutable value.
 */
public class MutableValue<T> {
	// PRIVATE ATTRIBUTES
	// -----------------------------------------------------------------------

	private T mValue;

	// CONSTRUCTORS
	// ----------------------------------------------------------------------------

	/**
	 * Creates a new mutable value initialized to NULL.
	 */
	public MutableValue() {
		mValue = null;
	}

	/**
	 * Creates a new mutable value initialized to a given value.
	 */
	public MutableValue(final T pValue) {
		mValue = pValue;
	}

	// METHODS
	// -----------------------------------------------------------------------------------

	public void setValue(T pValue) {
		// The field is neither volatile nor guarded by a lock, so sharing one instance across
		// threads needs outside synchronization.
		mValue = pValue;
	}

	public T getValue() {
		return mValue;
	}
}
