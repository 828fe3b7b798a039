/*
 * One sort entry: a property name and whether it sorts descending.
 */
package com.drarara.commons.dao;

public interface IOrderByProp {

	String getPropName();

	boolean isDescending();

}
