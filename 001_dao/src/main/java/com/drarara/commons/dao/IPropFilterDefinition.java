package com.drarara.commons.dao;

/**
 *
 * Filter definition for a ? op value
 */

public interface IPropFilterDefinition extends IFilterDefinition {

	/**
	 * Comparison applied between the named property and getValue().
	 */
	enum Operator {
		EQUALS, NOT_EQUALS, GT, LT, GTE, LTE, LIKE, IN;
	}

	String getPropName();

	Operator getOperator();

	Object getValue();

}
