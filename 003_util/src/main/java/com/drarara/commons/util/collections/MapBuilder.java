package com.drarara.commons.util.collections;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * This builder allow to construct a map conveniently by chaining add of key value.  
 *
 */
public class MapBuilder<KEY, VALUE> {

	public static <K,V> MapBuilder<K,V> create() {
		return new MapBuilder<K, V>();
	}
	
	public static MapBuilder<String,Object> stringObject() {
		return new MapBuilder<String,Object>();
	}
	
	public static <K,V> MapBuilder<K,V> from(K key,@Nullable V value) {
		return new MapBuilder<K, V>().put(key, value);
	}
	
	public static <K,V> MapBuilder<K,V> from(Map<K,V> map) {
		return new MapBuilder<K, V>().putAll(map);
	}
	
	/**
	 * When true, a IllegalArgumentException will be thrown if a key already exists in the Map.
	 */
	private final boolean preventCollision;
	
	private final HashMap<KEY, VALUE> tempMap = new HashMap<KEY, VALUE>();

	public MapBuilder(boolean preventCollision) {
		this.preventCollision = preventCollision;
	}

	/**
	 * By default a repeated key is rejected.
	 */
	public MapBuilder() {
		this.preventCollision = true;
	}
	
	public boolean isPreventCollision() {
		return preventCollision;
	}
	
	public MapBuilder<KEY, VALUE> put( KEY key, @Nullable VALUE value ) {
		// containsKey is used, so a key already mapped to null also counts as a duplicate.
		if ( preventCollision && tempMap.containsKey(key) ) {
			throw new IllegalArgumentException("Duplicate values for key "+key);
		}
		tempMap.put(key, value);
		return this;
	}


	public MapBuilder<KEY, VALUE> putAll( Map<KEY, VALUE> map) {
		if ( preventCollision  ) {
			final Set<KEY> duplicateKeys = SetUtil.interset( map.keySet(), tempMap.keySet() );
			// Throws before putAll, so a collision leaves the builder unchanged.
			if ( !duplicateKeys.isEmpty() ) {
				throw new IllegalArgumentException("Duplicate values for keys "+duplicateKeys);
			}
		}
		tempMap.putAll( map );
		return this;
	}
	
	/** Return a copy of the constructed map. */
	public Map<KEY, VALUE> map() {
		// Each call returns a new independent HashMap, so the builder can keep being used after
		// building.
		return new HashMap<KEY, VALUE>(tempMap);
	}

	/** Return a copy of the constructed map. */
	public Map<KEY, VALUE> build() {
		return new HashMap<KEY, VALUE>(tempMap);
	}
	
	/** Return an immutable copy of the map. */
	public Map<KEY, VALUE> buildImmutable() {
		return MapUtil.immutableCopy(tempMap);
	}

}
