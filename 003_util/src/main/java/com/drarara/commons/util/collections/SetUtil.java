package com.drarara.commons.util.collections;

import com.drarara.commons.util.function.Function;
import com.drarara.commons.util.predicate.Predicate;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class SetUtil {

	public static final class SetDiff<T> {
		private final Set<T> mAdded, mRemoved;

		public SetDiff(Collection<T> set1, Collection<T> set2) {
			// Added is set2 minus set1 and removed is set1 minus set2. For example set1={a, b} and
			// set2={b, c} give added={c} and removed={a}. Elements present in both sides are in
			// neither result.
			Set<T> added = minus(set2,set1);
			Set<T> removed = SetUtil.minus(set1,set2);
			mAdded = Collections.unmodifiableSet(added);
			mRemoved = Collections.unmodifiableSet(removed);
		}

		@Override
		public String toString() {
			return new StringBuilder()
					.append("Added=")
					.append(mAdded)
					.append(", Removed=")
					.append(mRemoved).toString();
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + (mAdded == null ? 0 : mAdded.hashCode());
			result = prime * result + (mRemoved == null ? 0 : mRemoved.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			SetDiff other = (SetDiff) obj;
			if (mAdded == null) {
				if (other.mAdded != null) {
					return false;
				}
			} else if (!mAdded.equals(other.mAdded)) {
				return false;
			}
			if (mRemoved == null) {
				if (other.mRemoved != null) {
					return false;
				}
			} else if (!mRemoved.equals(other.mRemoved)) {
				return false;
			}
			return true;
		}

		public Set<T> getAdded() {
			return mAdded;
		}

		public Set<T> getRemoved() {
			return mRemoved;
		}

		/**
		 * True when either side is non-empty, so two collections holding the same elements have no
		 * diff, whatever their order or repeats.
		 */
		public boolean hasDiff() {
			if (mAdded.isEmpty() && mRemoved.isEmpty()) {
				return false;
			}
			return true;
		}
	}

	private SetUtil() {
		// no op
	}

	public static <T> Set<T> asSet(T... pObjs) {
		// A null array gives the immutable empty set, while other input gives a new mutable
		// HashSet. Duplicates collapse, e.g. (1, 1, 2) gives {1, 2}.
		if (pObjs == null) {
			return Collections.emptySet();
		}
		Set<T> set = new HashSet<>();
		for (T t : pObjs) {
			set.add(t);
		}
		return set;
	}

	public static <F, T> Set<T> transform(Iterable<F> pFromList, Function<? super F, ? extends T> pFunction) {
		Set<T> result = new HashSet<>();
		for (F f : pFromList) {
			result.add(pFunction.apply(f));
		}
		return result;
	}

	public static <T> Set<T> minus(Collection<T> set1, Collection<T> set2) {
		Set<T> remaining = new HashSet<T>(set1);
		remaining.removeAll(set2);
		return Collections.unmodifiableSet(remaining);
	}
	
	
    /**
     * <p>Computes the union of two sets in a new {@code Set}.</p>
     * <p/>
     * <pre>
     * SetUtil.union([], [])         = []
     * SetUtil.union([12], [])       = [12]
     * SetUtil.union([1, 2], [3])    = [1, 2, 3]
     * </pre>
     *
     * @param collection1 the first collection whose elements are added to the new set.
     * @param collection2 the second collection whose elements are added to the new set.
     * @return The union of the two collections. The returned set is immutable.
     */
    public static <T> Set<T> union(Collection<T> collection1, Collection<T> collection2) {
        return internalUnion(collection1, collection2);
    }


    /**
     * <p>Computes the union of three sets in a new {@code Set}.</p>
     * <p/>
     * <pre>
     * SetUtil.union([], [], [])                      = []
     * SetUtil.union([1], [], [])                     = [1]
     * SetUtil.union([1, 2], [], [])                  = [1, 2]
     * SetUtil.union([1, 2], [3], [])                 = [1, 2, 3]
     * SetUtil.union([1, 2], [3], [4])                = [1, 2, 3, 4]
     * </pre>
     *
     * @param collection1 the first collection whose elements are added to the new set.
     * @param collection2 the second collection whose elements are added to the new set.
     * @param collection3 the third collection whose elements are added to the new set.
     * @return The union of the three collections. The returned set is immutable.
     */
	public static <T> Set<T> union(Collection<T> collection1, Collection<T> collection2, Collection<T> collection3) {
		return internalUnion(collection1, collection2, collection3);
	}

	@SafeVarargs
	private static <T> Set<T> internalUnion(Collection<T>... collections) {
		if (collections.length==0) {
			return Collections.emptySet();
		}
		// The first collection seeds the set and the others are added to it. Elements are compared
		// with equals, so order and repeats are lost.
		Set<T> union = new HashSet<>(collections[0]);
		for (int i=1; i<collections.length; ++i) {
			union.addAll(collections[i]);
		}
		return Collections.unmodifiableSet(union);
	}

	/**
	 * Unlike minus and union, the result is a mutable HashSet. MapBuilder.putAll only reads it to
	 * report duplicate keys.
	 */
	public static <T> Set<T> interset(Collection<T> set1, Collection<T> set2) {
		Set<T> interset = new HashSet<T>(set1);
		interset.retainAll(set2);
		return interset;
	}

	public static <T> SetDiff<T> diff(Collection<T> set1, Collection<T> set2) {
		return new SetDiff<T>(set1, set2);
	}

	public static <T> Set<T> filter(Iterable<? extends T> from, Predicate<? super T> predicate) {
		Set<T> result = null;
		if (from instanceof Collection) {
			// Presized to the source size, and the result is unmodifiable.
			result = new HashSet<>(((Collection<?>) from).size());
		} else {
			result = new HashSet<>();
		}
		for (T f : from) {
			if (predicate.apply(f)) {
				result.add(f);
			}
		}
		return Collections.unmodifiableSet(result);
	}

    public static <T> Set<T> immutableCopy(Collection<T> set) {
        // An empty input gives the shared empty set, while other input gives an unmodifiable copy.
        if (set.isEmpty()) {
            return Collections.emptySet();
        }
        return Collections.unmodifiableSet(new HashSet<>(set));
    }

    /**
     * Checks whether there is no common items between the two given collections (i.e. their intersection is empty).
     * @param set1 the first set to compare
     * @param set2 the second set to compare
     * @return <tt>true</tt> if the intersection between the two given is empty
     */
    public static <T> boolean areDisjoint(Collection<T> set1, Collection<T> set2) {
        // Cost depends on set2.contains, so passing a hash-based collection as set2 keeps this
        // linear in the size of set1.
        for (T t : set1) {
            if (set2.contains(t)) {
                return false;
            }
        }
        return true;
    }


    /**
     * A null element passes Class.cast and is kept, and any element of another type throws
     * ClassCastException.
     */
    public static <T> Set<T> castedCopy(Class<T> targetValueClass, Set<?> original) {
        Set<T> casted = new HashSet<>();
        for (Iterator<?> i=original.iterator(); i.hasNext();) {
            casted.add(targetValueClass.cast(i.next()));
        }
        return casted;
    }

    /**
     * Returns the same set instance after checking each element. Elements added to the original
     * later are not checked.
     */
    public static <T> Set<T> cast(Class<T> targetValueClass, Set<?> original) {
        for (Iterator<?> i=original.iterator(); i.hasNext();) {
            targetValueClass.cast(i.next());
        }
        return (Set<T>) original;
    }


}
