/*
 * Supplies a comparison value by calling a method reflectively on each object. It carries a fixed
 * ascending or descending flag for a criteria-based comparator.
 */
package com.drarara.commons.util.comparator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodComparisonCriteria
  implements ComparisonCriteria
{

  private Method mMethod;

  private boolean mAscending;

  public MethodComparisonCriteria(
    Method pMethod,
    boolean pAscending)
  {
    mMethod = pMethod;
    mAscending = pAscending;
  }

  @Override
  public Comparable<?> getValue(Object pObject)
  {
    try
    {
      // No arguments are passed, so only no-argument methods fit.
      final Object res = mMethod.invoke(pObject);
      if (res == null)
      {
        return null;
      }
      if (res instanceof Comparable<?>)
      {
        return (Comparable<?>) res;
      }
      // A result that is not Comparable is compared by its toString text, so any return type can
      // be ordered.
      return res.toString();
    }
    catch (InvocationTargetException e)
    {
      // The method's own exception is unwrapped from the reflection wrapper and rethrown
      // unchecked.
      throw new RuntimeException(e.getCause());
    }
    catch (IllegalArgumentException e)
    {
      throw new RuntimeException(e);
    }
    catch (IllegalAccessException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Override
  public boolean isAcending()
  {
    return mAscending;
  }

}
