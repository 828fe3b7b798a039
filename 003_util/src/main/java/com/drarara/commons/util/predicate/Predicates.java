/*
 * Holds one shared predicate that is true for any non-null object; nonNullPredicate returns that
 * same instance on every call.
 */
package com.drarara.commons.util.predicate;

public final class Predicates {

   private Predicates() {
   }

   private static final Predicate<Object> nonNullPredicate = new Predicate<Object>() {

      @Override
      public boolean apply(final Object object) {
         if (object != null) {
            return true;
         } else {
            return false;
         }
      }
   };

   public static Predicate<Object> nonNullPredicate() {
      return nonNullPredicate;
   }

}
