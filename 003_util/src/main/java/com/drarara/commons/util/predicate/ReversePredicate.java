/*
 * Negates the wrapped predicate's result for each value; apply dereferences the wrapped predicate,
 * so it must be non-null.
 */
package com.drarara.commons.util.predicate;

public class ReversePredicate<T>
      implements Predicate<T> {

   private Predicate<T> mPredicate;

   public ReversePredicate(final Predicate<T> pPredicate) {
      super();
      mPredicate = pPredicate;
   }

   @Override
   public boolean apply(final T pObject) {
      return !mPredicate.apply(pObject);
   }
}
