/*
 * Declares a cache contract that drops the entry held for one key.
 */
package com.drarara.commons.util.cache;

public interface InvalidatableCache<Key> {

  void invalidate(Key pId);

}
