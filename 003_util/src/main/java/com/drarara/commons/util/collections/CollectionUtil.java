/*
 * Copies every entry of one Dictionary into another, overwriting values for keys the target
 * already holds.
 */
package com.drarara.commons.util.collections;

import java.util.Dictionary;
import java.util.Enumeration;

/**
 * Utilities for dealing with collections.
 *
 * @see java.util.Collections
 */
public class CollectionUtil  {

  public static <K,V> void copy( Dictionary<K,V> pOrigin, Dictionary<K,V>  pCopyTo ) {
    // Does nothing, without throwing, when either dictionary is null.
    if ( pOrigin == null || pCopyTo == null ) {
      return;
    }
    final Enumeration<K> keys = pOrigin.keys();
    while( keys.hasMoreElements() ) {
      final K key = keys.nextElement();
      pCopyTo.put( key, pOrigin.get( key ) );
    }
  }

}
