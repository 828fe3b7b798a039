/*
 * Orders objects by an array of criteria, checking them in turn. The first criterion that tells
 * the two objects apart decides the result, so later criteria only break ties. Each criterion
 * supplies the value to compare and whether its order is reversed.
 */
package com.drarara.commons.util.comparator;

import com.drarara.commons.util.lang.ObjectUtils;

import java.util.Comparator;

public class CriteriaComparator<T>
  implements Comparator<T>
{

  private ComparisonCriteria[] mComparisonCriterion;

  public CriteriaComparator(
    ComparisonCriteria[] pComparisonCriterion)
  {
    mComparisonCriterion = pComparisonCriterion;
  }

  @Override
  public int compare(T pO1, T pO2)
  {
    int currentResult = 0;
    for (int accessorIdx = 0; accessorIdx < mComparisonCriterion.length && currentResult == 0; accessorIdx++)
    {
      final ComparisonCriteria criteria = mComparisonCriterion[accessorIdx];
      final Comparable result1 = criteria.getValue(pO1);
      final Comparable result2 = criteria.getValue(pO2);
      // A descending criterion negates the base comparison. For example, a base result of -1
      // becomes 1 when isAcending is false.
      currentResult = (criteria.isAcending() ? 1 : -1) * ObjectUtils.defaultCompare(result1, result2);

      if (currentResult != 0)
      {
        return currentResult;
      }
    }
    // Only reached when every criterion ties, or the array is empty, so the objects count as
    // equal.
    return currentResult;

  }
}
