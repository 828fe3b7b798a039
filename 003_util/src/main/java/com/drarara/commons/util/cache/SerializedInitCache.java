package com.drarara.commons.util.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * This class is useful when you want to control the way to initialize a value. It's useful in a concurrent context
 * where you don't want to init a value more than once and put it in a Map. You just have to give a
 * {@link ValueInitializer} when you get a value that will be used to initialized the value in case of cache miss.
 */
@Deprecated
public class SerializedInitCache<K, V> implements Map<K, V>, Serializable {

	private Map<K, V> mInternalMap = new ConcurrentHashMap<K, V>();

	private Map<K, CountDownLatch> mInitializingKeys = new ConcurrentHashMap<K, CountDownLatch>();

	private static class SerializableObject implements Serializable {
		// a single instance is enough.
	}

	private SerializableObject mWriteLock = new SerializableObject();

	public SerializedInitCache() {
		mInternalMap = new ConcurrentHashMap<K, V>();
	}

	@Override
	public int size() {
		return mInternalMap.size();
	}

	@Override
	public boolean isEmpty() {
		return mInternalMap.isEmpty();
	}

	@Override
	public boolean containsKey(Object pKey) {
		return mInternalMap.containsKey(pKey);
	}

	@Override
	public boolean containsValue(Object pValue) {
		return mInternalMap.containsValue(pValue);
	}

	@Override
	public V get(Object pKey) {
		return mInternalMap.get(pKey);
	}

	/**
	 * Returns the cached value for the key and calls the initializer at most once per key at a
	 * time. Other callers for the same key wait on a latch instead of running the initializer
	 * again.
	 */
	public V get(K pKey, ValueInitializer<K, V> pInitializer) {
		V v = mInternalMap.get(pKey);
		if (v != null) {
			return v;
		}
		CountDownLatch initLatch = null;
		boolean shouldInitialize = false;
		// The second lookup under the lock catches a value stored between the unlocked read and
		// taking the lock.
		synchronized (mWriteLock) {
			v = mInternalMap.get(pKey);
			if (v != null) {
				return v;
			}
			initLatch = mInitializingKeys.get(pKey);
			if (initLatch != null) { // key is currently initializing by other thread
				shouldInitialize = false;
			} else { // we should initialize the value
				initLatch = new CountDownLatch(1);
				mInitializingKeys.put(pKey, initLatch);
				shouldInitialize = true;
			}
		}
		if (shouldInitialize) {
			V value = null;
			try {
				value = pInitializer.init(pKey);
				if (value == null) {
					throw new RuntimeException("ValueInitializer should never returned null");
				}
			} finally {
				// Runs even when the initializer throws or returns null, so the latch is released
				// and the key leaves the initializing map. Waiters then retry, and one of them
				// runs the initializer itself.
				synchronized (mWriteLock) {
					if (value != null) {
						mInternalMap.put(pKey, value);
					}
					mInitializingKeys.remove(pKey);
					initLatch.countDown();
				}
			}
			return value;
		} else { // this key is being initialized by another thread, lets wait a little and try again.
			try {
				initLatch.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// After the wait the value is normally present. If the other thread failed, this call
			// starts a new attempt.
			return get(pKey, pInitializer); // recursive call.
		}
	}

	@Override
	public V put(K pKey, V pValue) {
		// Values enter only through get(K, ValueInitializer), so each stored value comes from an
		// initializer.
		throw new UnsupportedOperationException("put is not uspported use init instead");
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> pM) {
		throw new UnsupportedOperationException("putAll is not uspported use get(K, initializer) instead");
	}

	@Override
	public void clear() {
		// Taking the lock keeps the clear from interleaving with the store in get's finally block.
		synchronized (mWriteLock) {
			mInternalMap.clear();
			mInitializingKeys.clear();
		}
	}

	@Override
	public V remove(Object pKey) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Set<K> keySet() {
		return mInternalMap.keySet();
	}

	@Override
	public Collection<V> values() {
		return mInternalMap.values();
	}

	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet() {
		return mInternalMap.entrySet();
	}

	@Override
	public boolean equals(Object pO) {
		return mInternalMap.equals(pO);
	}

	@Override
	public int hashCode() {
		return mInternalMap.hashCode();
	}

}
