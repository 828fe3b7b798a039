package com.drarara.commons.dao;

/**
 * 
 * Filter that has a constant value
 *
 */
public class BooleanCondition implements IFilterDefinition {

	/** Condition which will always be True */
	public static final BooleanCondition TRUE = new BooleanCondition(true);
	/** Condition which will always be False */
	public static final BooleanCondition FALSE = new BooleanCondition(false);

	private boolean mCondition;

	/**
	 * Private so TRUE and FALSE are the only instances, which lets the inherited identity equals
	 * serve as value equality.
	 */
	private BooleanCondition(boolean pCondition) {
		mCondition = pCondition;
	}

	public boolean getCondition() {
		return mCondition;
	}
}
