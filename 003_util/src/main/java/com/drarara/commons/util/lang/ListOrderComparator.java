package com.drarara.commons.util.lang;

import com.drarara.commons.util.collections.ListUtil;

import java.util.Comparator;
import java.util.List;

/**
 * Creates a comparator sorting objects in the order defined in a immutable
 * copy of the provided list. Objects missing from the list are sorted last,
 * or first if {@code unknownObjectsFirst} is set.
 */
public class ListOrderComparator<T> implements Comparator<T> {

	private final List<? extends T> referenceList;
	private final boolean unknownObjectsFirst;

	public ListOrderComparator(List<? extends T> referenceList) {
		this(referenceList, false);
	}

	public ListOrderComparator(List<? extends T> referenceList,
			boolean unknownObjectsFirst) {
		// The copy keeps the order fixed even if the caller later changes its list.
		this.referenceList = ListUtil.immutableCopy(referenceList);
		this.unknownObjectsFirst = unknownObjectsFirst;
	}

	@Override
	public int compare(T obj0, T obj1) {
		// indexOf is linear and uses equals. With duplicates, the first position wins.
		int obj0Idx = referenceList.indexOf(obj0);
		// With unknownObjectsFirst, -1 is kept, so unknown objects sort before index 0. Example:
		// for [a, b] and unknown x, the order is x, a, b; without the flag it is a, b, x.
		if (obj0Idx == -1 && unknownObjectsFirst == false) {
			obj0Idx = Integer.MAX_VALUE;
		}

		int obj1Idx = referenceList.indexOf(obj1);
		if (obj1Idx == -1 && unknownObjectsFirst == false) {
			obj1Idx = Integer.MAX_VALUE;
		}

		// Two unknown objects always compare equal, so a stable sort keeps their input order.
		if (obj0Idx == obj1Idx) {
			return 0;
		} else {
			return obj0Idx < obj1Idx ? -1 : 1;
		}
	}

}
