package com.drarara.commons.util.lang;

import com.drarara.commons.util.invocation.InvocationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Compares two objects by comparing their properties.<br/>
 * The properties to compare are listed by comma-separated list in the expression<br/>
 * Each segment may be preceded by a minus sign which reverses the order.<br/>
 * For example :
 * <code>prop1,-prop2,prop3</code><br/>
 * If two properties are equal, then the following property will be compared
 * until the last property of the sort expression. <br/>
 * Every properties are sorted using the {@link ObjectUtils#defaultCompare(Object, Object)} method
 *
 *
 */
public class PropertyComparator
    implements Comparator<Object>,
               Serializable {

  /**
   * Segments are also trimmed, so "a, -b" reads as "a" then "-b".
   */
  private static final String PROP_SEP = ",";

  /**
   * List order is precedence order: later properties only break ties left by earlier ones.
   */
  private List<SortProp> mSortProps = new ArrayList<>();

  /**
   * Creates a property comparator without properties.
   */
  public PropertyComparator() {
    super();
  }

  /**
   * Creates a property comparator from a sort expression
   * @param pSortExpression a sort expression
   */
  public PropertyComparator(String pSortExpression) {
    setSortExpression(pSortExpression);
  }

  /**
   * Creates a property comparator from raw sort property expressions
   * @param pSortProperties raw sort property expressions
   */
  PropertyComparator(String[] pSortProperties) {
    super();
    // Unlike setSortExpression, this path does not clear first, which works only because the list
    // starts empty.
    setSortProps(pSortProperties);
  }

  /**
   * Creates a property comparator for specified but prepared entries
   * @param pSortProps a list of prepared entries
   */
  public PropertyComparator(List<SortProp> pSortProps) {
    super();
    setSortProps(pSortProps);
  }


  /**
   * Gets the sort properties if afterwards you need use the property.
   * @return an immutable list of properties to be sorted
   */
  public List<SortProp> getSortProps() {
    // This is a read-only view, so it reflects later setSortProps or setSortExpression calls.
    return Collections.unmodifiableList(mSortProps);
  }

  /**
   * Replaces the sort properties with the given list.
   * @param pSortProps a list of sort properties
   */
  public void setSortProps(List<SortProp> pSortProps) {
    // pSortProps must not be this comparator's own getSortProps view, since clearing first would
    // empty it before the copy.
    mSortProps.clear();
    mSortProps.addAll(pSortProps);
  }

  /**
   * Prepares the sort expression and provide a list of properties to be sorted.
   * @param pSortExpression a sort expression in form 'name,-otherName'
   */
  public void setSortExpression(String pSortExpression) {
    // Clearing happens before the text check, so a blank or null expression leaves no properties.
    mSortProps.clear();
    if (StringUtils.hasText(pSortExpression)) {
      String[] rawSortProps = pSortExpression.split(PROP_SEP);
      setSortProps(rawSortProps);
    }
  }

  /**
   * Sets the raw specified list of properties to be sorted
   * @param rawSortProps the raw list
   */
  protected void setSortProps(String[] rawSortProps) {
    // This appends to the current properties. Blank segments, as in "a,,b", are skipped, and a
    // null element fails on trim.
    for (String rawSortProp : rawSortProps) {
      rawSortProp = rawSortProp.trim();
      if (StringUtils.hasText(rawSortProp)) {
        mSortProps.add(new SortProp(rawSortProp));
      }
    }

  }

  /**
   * Determines if there's no sort property
   * @return <code>true</code> if no sort properties
   */
  public boolean isEmpty() {
    return mSortProps.isEmpty();
  }

  /**
   * Creates a comparator from the prepared sort fields
   * @return a new comparator for purpose of {@link java.util.Arrays#sort(Object[], Comparator)}
   * or {@link Collections#sort(java.util.List, Comparator)}
   */
  public Comparator<Object> createComparator() {
    // The new comparator rebuilds its properties from the expressions, so later changes to this
    // one do not affect it.
    String[] propNames = new String[mSortProps.size()];
    for (int i = 0; i < propNames.length; i++) {
      propNames[i] = mSortProps.get(i).getPropSortExpr();
    }
    return ObjectUtils.propertyComparator(propNames);
  }

  /**
   * Determines if the property is among the property to sort
   * @param pPropertyName a property name
   * @return <code>true</code> if this property will be sorted
   */
  public boolean isSortProperty(String pPropertyName) {
    for (SortProp prop : mSortProps) {
      if (prop.getPropName().equals(pPropertyName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * @return all sort property names without sorting directive, may be empty
   */
  public Set<String> getPropertyNames() {
    // Duplicate names collapse and order is lost; "a,-a" yields the single name "a".
    Set<String> propNames = new HashSet<>();
    for (SortProp sortProp : mSortProps) {
      propNames.add(sortProp.getPropName());
    }
    return propNames;
  }

  /**
   * @return the sort expression of this comparator
   */
  public String getSortExpression() {
    return StringUtils.join(mSortProps, PROP_SEP);
  }

  /**
   * Shows the expression of the comparator.
   */
  @Override
  public String toString() {
    return getSortExpression();
  }

  /**
   * Method that will compare argument objects by comparing properties in the specified order
   * @param pO1 first object
   * @param pO2 second object
   * @return an int stating that pO1 is less than, equal to, or greater than pO2.
   */
  public int compare(Object pO1, Object pO2) {
    // Compares identities
    if (pO1==pO2) {
      // Null objects sort first whatever the direction, because this check runs before any
      // descending negation.
      return 0;
    }
    if (pO1==null) {
      return -1;
    }
    if (pO2==null) {
      return +1;
    }

    // Compares explicit properties
    for (SortProp sortProp : mSortProps) {
      boolean desc = sortProp.isDescending();
      String propName = sortProp.getPropName();
      Object propVal1 = InvocationUtils.getNestedProperty(pO1, propName);
      Object propVal2 = InvocationUtils.getNestedProperty(pO2, propName);
      // A property that is undefined on an object is compared as null. It sorts first when
      // ascending and last when descending.
      if (propVal1==InvocationUtils.UNDEFINED_VALUE) {
        propVal1 = null;
      }
      if (propVal2==InvocationUtils.UNDEFINED_VALUE) {
        propVal2 = null;
      }
      int compareResult = ObjectUtils.defaultCompare(propVal1, propVal2);
      if (compareResult!=0) {
        // Negation applies only to this property's result; the remaining properties are not
        // consulted once one differs.
        return desc
          ? -compareResult
          : compareResult;
      }
    }
    // With no properties, or with all properties equal, the result is 0, so a stable sort keeps
    // the input order.
    return 0;

  }

}
