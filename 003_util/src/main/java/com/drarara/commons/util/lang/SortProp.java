package com.drarara.commons.util.lang;

import java.io.Serializable;

/**
 * An immutable field sort property<br>
 * A property sort is defined by its sorted field and its direction.
 *
 *
 */
public final class SortProp implements Serializable {

  /**
   * Only one leading hyphen is removed: "--a" gives the name "-a", sorted descending.
   */
  private static final String DESC_PREFIX = "-";

  private final String mPropName;
  private final boolean mDescending;
  /**
   * The expression is kept exactly as given and is what toString and getPropSortExpr return.
   */
  private final String mPropSortExpr;

  /**
   * Creates a sort property based upon field name and whether the sort is descending (or ascending otherwise)
   * @param pPropertyName a property name (cannot be <code>null</code> or empty)
   * @param pDescending a boolean stating the sorting direction, <code>true</code> will
   * result in a field name prefixed with a hyphen.
   */
  public SortProp(String pPropertyName, boolean pDescending) {
    // An ascending name that starts with a hyphen is still parsed as descending. Example: ("-a",
    // false) gives name "a", descending.
    this(pDescending ? DESC_PREFIX + pPropertyName : pPropertyName);
  }

  /**
   * Returns a sort property based upon its simple expression `(-)propName`
   * @param pPropSortExpr a property expression to sort, maybe prefixed with a hyphen<br>
   * for descending purpose
   */
  public SortProp(String pPropSortExpr) {
    super();
    mPropSortExpr = pPropSortExpr;
    // pPropSortExpr must not be null. An empty expression gives an empty name, sorted ascending.
    if (pPropSortExpr.startsWith(DESC_PREFIX)) {
      mPropName = pPropSortExpr.substring(1);
      mDescending = true;
    } else {
      mPropName = pPropSortExpr;
      mDescending = false;
    }

  }

  public String getPropName() {
    return mPropName;
  }

  public boolean isDescending() {
    return mDescending;
  }

  @Override
  public String toString() {
    return mPropSortExpr;
  }

  public String getPropSortExpr() {
    return mPropSortExpr;
  }

  /**
   * Creates an ascending property sort
   *
   * @param pPropertyName
   * @return a new sort property
   */
  public SortProp asc(String pPropertyName) {
    // The result does not depend on this instance.
    return new SortProp(pPropertyName, false);
  }

  /**
   * Creates a descending property sort
   *
   * @param pPropertyName
   * @return a new sort property
   */
  public SortProp desc(String pPropertyName) {
    return new SortProp(pPropertyName, true);
  }
}
