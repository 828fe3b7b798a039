/*
 * A single-method test that maps a value to true or false.
 */
package com.drarara.commons.util.predicate;

public interface Predicate<T> {
   boolean apply(T pObject);
}
