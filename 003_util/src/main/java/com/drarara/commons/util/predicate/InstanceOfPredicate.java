/*
 * Tests whether an object is an instance of the class given at construction; null never matches.
 */
package com.drarara.commons.util.predicate;

public class InstanceOfPredicate
      implements Predicate<Object> {

   private Class<?> mClass;

   public InstanceOfPredicate(final Class<?> pClass) {
      mClass = pClass;
   }

   @Override
   public boolean apply(final Object pObject) {
      if (pObject == null) {
         return false;
      }
      return mClass.isInstance(pObject);
   }

}
