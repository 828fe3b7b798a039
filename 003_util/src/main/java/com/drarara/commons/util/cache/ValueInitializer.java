/*
 * Declares a callback that computes the value for a given key.
 */
package com.drarara.commons.util.cache;

public interface ValueInitializer<K,V> {

	V init( K key );
	
}
