/*
 * Collects key/value pairs in call order and builds a new HashMap from them on each map() call;
 * put returns the builder so calls can be chained.
 */
package com.drarara.commons.util.collections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapBldr<KEY,VALUE> {

	private static class Entry<KEY,VALUE> {
		KEY mKey;
		VALUE mValue;

		protected KEY getKey() {
			return mKey;
		}

		protected VALUE getValue() {
			return mValue;
		}

		protected Entry(KEY pKey, VALUE pValue) {
			mKey = pKey;
			mValue = pValue;
		}

	}

	private List<Entry<KEY,VALUE>> mEntryList = new ArrayList<>();


	public MapBldr<KEY,VALUE> put(KEY pKey, VALUE pValue) {
		mEntryList.add(new Entry<>(pKey, pValue));
		return this;
	}

	public Map<KEY,VALUE> map() {
		HashMap<KEY,VALUE> map = new HashMap<KEY,VALUE>(mEntryList.size());

		for (Entry<KEY, VALUE> entr :mEntryList) {
			// containsKey is checked, so a second put of the same key throws even when the first
			// value was null, instead of overwriting it.
			if (map.containsKey(entr.getKey())) {
				throw new RuntimeException("Duplicate Key");
			}
			map.put(entr.getKey(), entr.getValue());
		}

		return map;
	}
}
