package com.drarara.commons.util.comparator;

/**
 * Supplies one sort key per object. CriteriaComparator negates the comparison when isAcending is
 * false, which reverses only that key.
 */
public interface ComparisonCriteria
{

  /**
   * @param pObject
   *          the object to get the value.
   * @return the value for the object
   */
  Comparable getValue(Object pObject);

  /**
   * For basic ascending order, the result shall be alphabetical, and coming from a to z. A criteria acending indicates
   * that the result of the comparison shall be laid out this way. A false result shall reverse the order.
   * 
   * @return true if the result is natural order, false if reverse order required.
   */
  boolean isAcending();

}
