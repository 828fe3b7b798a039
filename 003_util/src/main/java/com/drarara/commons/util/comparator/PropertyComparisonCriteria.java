package com.drarara.commons.util.comparator;

import com.drarara.commons.util.invocation.InvocationUtils;

public class PropertyComparisonCriteria
  implements ComparisonCriteria
{
  
  private String mPropertyName;
  
  private boolean mAscending;

  public PropertyComparisonCriteria(
    String pPropertyName,
    boolean pAscending)
  {
    mPropertyName = pPropertyName;
    mAscending = pAscending;
  }


  @Override
  public Comparable getValue(Object pObject)
  {
    // Reads a possibly nested property. A non-Comparable value is compared by its toString text,
    // so any property type can be ordered, and null, or a null step in the path, gives null.
    final Object propertyValue = InvocationUtils.getNestedProperty(pObject, mPropertyName);
    if (propertyValue == null || propertyValue == InvocationUtils.UNDEFINED_VALUE)
    {
      return null;
    }
    else if (propertyValue instanceof Comparable<?>)
    {
      return (Comparable<?>) propertyValue;
    }
    return propertyValue.toString();
  }

  @Override
  public boolean isAcending()
  {
    return mAscending;
  }

}
