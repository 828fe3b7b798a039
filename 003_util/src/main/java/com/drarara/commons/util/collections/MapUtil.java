package com.drarara.commons.util.collections;

import com.drarara.commons.util.function.Function;
import com.drarara.commons.util.lang.Assert;

import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public final class MapUtil {

	private MapUtil() {
		// no op
	}

	/**
	 * Builds a new {@link HashMap} containing all the given {@code pElements}, with their key produced
	 * by the given {@code pKeyProvider}.
	 * <br>
	 * Null are not supported in element, and the method will fail on key collision
	 * @param pElements
	 *            the elements to index by the key
	 * @param pKeyProvider
	 *            the key producer
	 * @return built map with all input elements mapped on their key
	 * @throws DuplicateKeyValue
	 *             if for the given key, another value is already presents
	 */
	public static <KEY, VALUE> Map<KEY, VALUE> buildHashMap(
			Iterable<VALUE> pElements, Function<VALUE, KEY> pKeyProvider) {
		Map<KEY, VALUE> map = new HashMap<>();

		for (VALUE value : pElements) {
			if (value == null) {
				throw new NullPointerException(
						"Null elements are not supported");
			}
			KEY key = pKeyProvider.apply(value);
			// A second null key also counts as a duplicate, since HashMap accepts one null key.
			if (map.containsKey(key)) {
				throw new DuplicateKeyValue(key);
			}
			map.put(key, value);
		}
		return map;
	}

	/**
	 * Builds a map linking each key in {@code keys} to the corresponding value in {@code values}.
	 * The number of elements in each collection must be the same
	 */
	public static <KEY, VALUE> Map<KEY, VALUE> zip(Iterable<KEY> keys, Iterable<VALUE> values) {
		Assert.assertArgumentNotNull(keys, "keys");
		Assert.assertArgumentNotNull(values, "values");

		Map<KEY, VALUE> map = new HashMap<>();
		Iterator<KEY> keyIterator = keys.iterator();
		Iterator<VALUE> valueIterator = values.iterator();
		// A key is checked for duplicates before its value is consumed. Pairs are taken in step,
		// so keys [a, b] and values [1] fail only after a=1 is stored.
		while (keyIterator.hasNext() && valueIterator.hasNext()) {
			KEY key = keyIterator.next();
			if (map.containsKey(key)) {
				throw new DuplicateKeyValue(key);
			}
			map.put(key, valueIterator.next());
		}
		// Reached only after one side runs out. Any element still left on either side means the
		// lengths differ.
		if (keyIterator.hasNext() || valueIterator.hasNext()) {
			throw new RuntimeException("Keys and values must contain the same number of elements");
		}
		return map;
	}

	/**
	 * Creates a new map , with {@link String} representation of each key and
	 * value
	 *
	 * @param pOrigMap
	 *            the original map with any object key and value
	 * @return the newly created map
	 */
	public static Map<String, String> persistableMap(Map<?, ?> pOrigMap) {
		Map<String, String> converted = new HashMap<>();
		for (Object key : pOrigMap.keySet()) {
			// Two keys with the same string form collide and the later one wins, in HashMap
			// iteration order. A null key or value throws NullPointerException.
			converted.put(key.toString(), pOrigMap.get(key).toString());
		}
		return converted;
	}

	/**
	 * Creates a new map, with each value of the original map mapped to the {@link Set}
	 * of the keys it was associated with.
	 * @return the reversed map
	 */
	public static <K,V> Map<V, Set<K>> reverseMap(Map<K, V> pOrigMap) {
		// Sized for the worst case, where every value is distinct.
		Map<V, Set<K>> reversedMap = new HashMap<>(pOrigMap.size());
		for ( Map.Entry<K, V> entry : pOrigMap.entrySet()) {
		    Set<K> set = reversedMap.get(entry.getValue());
		    if (set == null) {
		        set = new HashSet<>();
		        reversedMap.put(entry.getValue(), set);
		    }
		    set.add(entry.getKey());
		}
		return reversedMap;
	}

	/**
	 * Creates a new map from given dictionary
	 * @param pDictionary the dictionary to convert
	 * @return a map whose key/values are those from the given dictionary
	 */
	public static <K, V> Map<K, V> asMap(Dictionary<K, V> pDictionary) {
		if (pDictionary == null) {
			// Null input yields null, not an empty map.
			return null;
		}
		Map<K, V> props = new HashMap<>();
		Enumeration<K> keys = pDictionary.keys();
		while (keys.hasMoreElements()) {
			K key = keys.nextElement();
			props.put(key, pDictionary.get(key));
		}
		return props;
	}
	
	/**
	 * Creates a {@link SortedProperties} from the given dictionary. String representation of keys and values is used.
	 */
	public static Properties asSortedProperties(Dictionary<?, ?> pDictionary) {
		SortedProperties props = new SortedProperties();
		Enumeration<?> keys = pDictionary.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			props.setProperty(key.toString(), pDictionary.get(key).toString());
		}
		return props;
	}

	public static final SortedMap EMPTY_SORTED_MAP = Collections.unmodifiableSortedMap(new TreeMap());

	public static <K, V> Map<K, V> toMap(K k1, V v1) {
	    // The one-pair form returns an immutable singleton map. The other forms return a mutable
	    // HashMap and throw IllegalArgumentException on repeated keys, because MapBuilder rejects
	    // collisions by default.
	    return Collections.singletonMap(k1, v1);
	}

	public static <K, V> Map<K, V> toMap(K k1, V v1, K k2, V v2) {
	    return MapBuilder.from(k1, v1)
	            .put(k2, v2).build();
	}

	public static <K, V> Map<K, V> toMap(K k1, V v1, K k2, V v2, K k3,
			V v3) {
	    return MapBuilder.from(k1, v1)
	            .put(k2, v2)
	            .put(k3, v3).build();
	}

	public static <K, V> Map<K, V> toMap(K k1, V v1, K k2, V v2, K k3,
			V v3, K k4, V v4) {
	    return MapBuilder.from(k1, v1)
	            .put(k2, v2)
	            .put(k3, v3)
	            .put(k4, v4).build();
	}

	public static <K, V> Map<K, V> immutableCopy(Map<K, V> map) {
	    Assert.assertArgumentNotNull(map);
	    // Must come before the empty check so a SortedMap, even an empty one, keeps its comparator
	    // through the TreeMap copy.
	    if (map instanceof SortedMap) {
	        return immutableCopy((SortedMap<K, V>) map);
	    }
	    if (map.isEmpty()) {
	        return Collections.emptyMap();
	    }
	    return Collections.unmodifiableMap(new HashMap<>(map));
	}

	public static <K, V> SortedMap<K, V> immutableCopy(SortedMap<K, V> map) {
	    Assert.assertArgumentNotNull(map);
	    return Collections.unmodifiableSortedMap(new TreeMap<K, V>(map));
	}

	public static <K,V> SortedMap<K, V> emptySortedMap() {
		// The unchecked cast holds because the shared map is empty and cannot be modified.
		return (SortedMap<K, V>) EMPTY_SORTED_MAP;
	}


}
