package com.drarara.commons.util.collections;

import com.drarara.commons.util.function.Function;
import com.drarara.commons.util.lang.Assert;
import com.drarara.commons.util.predicate.InstanceOfPredicate;
import com.drarara.commons.util.predicate.Predicate;
import com.drarara.commons.util.predicate.Predicates;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utilities for dealing with lists.
 *
 * @see java.util.Collections
 */
public class ListUtil  {

	/**
	 * Transform each element of a list into a new list using the passed function.
	 */
	@Deprecated
	public static <F,T> List<T> transform( Iterable<F> pFromList, Function<? super F, ? extends T> pFunction ) {

		final ArrayList<T> result = new ArrayList<T>();
		for ( F f : pFromList ) {
			result.add( pFunction.apply(f) );
		}
		return result;
	}

	/**
	 * Filter elements of a list according to predicate
	 */
	public static <T> List<T> filter( Iterable<? extends T> pFromList, Predicate<? super T> pPredicate ) {
		List<T> result = null;
		if ( pFromList instanceof Collection ) {
			// Presized only when the source size is known. Other iterables grow as needed.
			result = new ArrayList<T>(((Collection<?>)pFromList).size());
		} else {
			result = new ArrayList<T>();
		}

		for ( T f : pFromList ) {
			if ( pPredicate.apply(f) ) {
				result.add( f );
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Deprecated
	public static <TC> List<TC> filterInstanceOf(  Collection<?> pFromList, Class<TC> pTargetClass ) {
		return (List<TC>) filter( pFromList, new InstanceOfPredicate( pTargetClass ) );
	}

	/**
	 * Filter elements of a list according to predicate
	 * 
	 * @see #filter(Iterable,Predicate)
	 */
	public static <T> List<T> filter( T[] pFromList, Predicate<? super T> pPredicate ) {
		// Presized to the array length, which is the largest possible result.
		ArrayList<T> result = new ArrayList<T>(pFromList.length);
		for ( T f : pFromList ) {
			if ( pPredicate.apply(f) ) {
				result.add( f );
			}
		}
		return result;
	}

	/**
	 * Finds the first element in a list that satisfies a condition.
	 * 
	 * Return null if none is found
	 */
	@Deprecated
	public static <T> T findFirst(  Iterable<? extends T> pFromList, Predicate<? super T> pPredicate ) {

		for ( T f : pFromList ) {
			if ( pPredicate.apply(f) ) {
				return f;
			}
		}
		// A matching null element also yields null, so the result cannot tell "found null" from
		// "none found".
		return null;
	}


	/**
	 * Returns true if two collections containes the same elements, ignoring order.
	 * 
	 * Try to cast collections to be a set (trying the minimum copy) or copy them.
	 *
	 */
	public static boolean ignoreOrderEquals( Collection<?> pCollection1, Collection<?> pCollection2 ) {
		// The same reference, including both being null, counts as equal.
		if ( pCollection1 == pCollection2 ) {
			return true;
		}
		if ( pCollection1 == null || pCollection2 == null ) {
			return false; // if both null, previous test succeeded
		} else {
			// Comparing as sets ignores duplicate counts: [a, a, b] equals [a, b].
			return asSet( pCollection1 ).equals( asSet( pCollection2 ) );
		}
	}

	private static <T> Set<? extends T> asSet(Collection<? extends T> pCollection) {
		// Sets are compared as they are. Other collections are copied into a HashSet, so elements
		// need consistent equals and hashCode.
		return pCollection instanceof Set<?> ? (Set<? extends T>) pCollection : new HashSet<T>( pCollection );
	}

	/**
	 * Count the number of elements matching a filter
	 * 
	 */
	public static <T> int countMatching(Iterable<? extends T> pFromList, Predicate<? super T> pPredicate) {
		int count = 0;
		for ( T f : pFromList ) {
			if ( pPredicate.apply(f) ) {
				count++;
			}
		}
		return count;
	}

	public static <T> List<T> nullToEmpty( List<T> pMaybeNullList ) {
		// The empty list returned for null cannot be modified.
		return pMaybeNullList == null ? Collections.emptyList() : pMaybeNullList;
	}
	
	public static <T> List<T> filterOutNullElements( Iterable<T> maybeNullElements ) {
		return filter( maybeNullElements, Predicates.nonNullPredicate() );
	}

	public static int[] integerListToArray( List<Integer> pIntegerList ) {
		int[] array = new int[pIntegerList.size()];
		for ( int i = 0 ; i < pIntegerList.size() ; ++i) {
			final Integer integ = pIntegerList.get(i);
			if ( integ == null ) {
				// Fails on the first null with an explicit message instead of an unboxing
				// NullPointerException.
				throw new NullPointerException("Cannot convert null Integer to int");
			} else {
				array[i] = integ;
			}
		}
		return array;
	}

	/**
	 * Return passed collection that it is a list or a new list if it is not a list.
	 */
	@Deprecated
	public static <T> List<T> asList( Collection<T> pCol ) {
		// A List argument is returned itself, so changes through the result affect it. Other
		// collections are copied.
		return  pCol instanceof List<?> ? (List<T>)pCol : new ArrayList<T>(pCol);
	}

	/**
	 * Return a copy of the passed collection, sorted according to cmp
	 */
	public static <T> List<T> sortedCopy( Collection<? extends T> pCollection, Comparator<? super T> pComparator ) {
		Assert.assertArgumentNotNull(pComparator, "comparator");
		if ( pCollection.isEmpty() ) {
			// An empty input gives the shared immutable empty list. Non-empty inputs give a
			// mutable copy, so callers cannot rely on mutating the result.
			return Collections.emptyList();
		} else {
			List<T> list = new ArrayList<T>(pCollection);
			Collections.sort(list, pComparator );
			return list;
		}
	}

	/**
	 * Return a copy of the passed collection, sorted according to natural T order.
	 */
	public static <T extends Comparable<T>> List<T> sortedCopy( Collection<? extends T> pCollection ) {
		if ( pCollection.isEmpty() ) {
			// An empty input gives the shared immutable empty list. Non-empty inputs give a
			// mutable copy.
			return Collections.emptyList();
		} else {
			List<T> list = new ArrayList<T>(pCollection);
			Collections.sort(list);
			return list;
		}
	}
	
	 /**
     * Split each list element according to a classifier function and return a map of key -> group of item
     * corresponding to that key.
     * 
     * <p>The value associated with the key group contains all values mapped to this key.
     * 
     * @param pElements is an iterable object of elements to distribute according to the classifier function
     * @param elementToGroupKey is the classifier function which returns, for a element passed to it, the key associated for the group.
     * @return a map of each non-null group key to the elements of that group
     */
    public static <ELEMENT,KEY> Map<KEY, List<ELEMENT>> groupBy(Iterable<? extends ELEMENT> pElements, Function<? super ELEMENT,? extends KEY> elementToGroupKey ) {
        final Map<KEY,List<ELEMENT>> groupedByMap = new HashMap<KEY,List<ELEMENT>>();
        for ( final ELEMENT element : pElements ) {
            final KEY key = elementToGroupKey.apply(element);
            // Elements whose key is null are left out of the result.
            if ( key != null ) {
                List<ELEMENT> group = groupedByMap.get(key);
                if ( group == null ) {
                    group = new ArrayList<ELEMENT>();
                    groupedByMap.put(key, group);
                }
                // Each group keeps the elements in encounter order.
                group.add(element);
            }
        }
        return groupedByMap;
    }

    public static <T> List<T> castedCopy(Class<T> targetValueClass, List<?> original) {
        final List<T> casted = new ArrayList<T>();
        for (final Iterator<?> i = original.iterator(); i.hasNext(); ) {
            // Throws ClassCastException at the first element of another type. Nulls pass, since
            // Class.cast accepts null.
            casted .add(targetValueClass.cast(i.next()));
        }
        return casted;
    }    

    /**
     * Cast a list for an instance of another type if all elements are ok. 
     * It is more optimal than castedCopy by avoiding to copy the list avoiding duplicating data in memory if the list is big.
     * Since the resulting list is back the original one, any modification done to one will be reflected in the second one, since the changes are done on the shared list data. 
     * 
     * @param targetValueClass
     * @param original
     * @return The original list back but type cast to list of 'T'
     * @throws ClassCastException if the list can't be case 
     */
    public static <T> List<T> cast(Class<T> targetValueClass, List<?> original) {
        for (final Iterator<?> i = original.iterator(); i.hasNext(); ) {
            // Elements are checked only at this point. The same list object is returned, so
            // elements added later are never checked.
            targetValueClass.cast(i.next());
        }
        return (List<T>)original;
    }    
    
    
	/**
	 * Return a immutable copy of the collection as a list.
	 */
	@Deprecated
	public static <T> List<T> immutableCopy( Collection<T> collection ) {
		// The collection is copied first, so later changes to it do not show in the result.
		return Collections.unmodifiableList( new ArrayList<T>(collection) );
	}
	
	/** 
	 * Return an immutable as a list.
	 */
	@Deprecated
	@SafeVarargs
	public static <T> List<T> immutableCopy( T ... items ) {
		Assert.assertArgumentNotNull(items);
		if ( items.length == 0 ) {
			return Collections.emptyList();
		} else {
			return immutableCopy( Arrays.asList(items) );
		}
	}

	/**
	 * Return an immutable list concatenating two collections
	 * 
	 * @param collection1
	 * @param collection2
	 * @return An immutable list containing all elements of collection1 and collection2 in this order
	 */
	public static <T> List<T> concat( Collection<T> collection1, Collection<T> collection2 ) {
		return internalConcat( collection1, collection2 );
	}

	/**
	 * Return an immutable list concatenating three collections
	 * 
	 * @param collection1
	 * @param collection2
	 * @param collection3
	 * @return An immutable list containing all elements of collection1, collection2 and collection3 in this order
	 */
	public static <T> List<T> concat( Collection<T> collection1, Collection<T> collection2, Collection<T> collection3 ) {
		return internalConcat( collection1, collection2, collection3 );
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> internalConcat( Collection<T> ... collections ) {
		int totalSize = 0;
		for ( Collection<T> collection : collections ) {
			totalSize += collection.size();
		}
		// An empty total returns the shared immutable empty list without allocating.
		if ( totalSize == 0 ) {
			return Collections.emptyList();
		} else {
			List<T> concatenated = new ArrayList<T>( totalSize ); //Prevent additional allocation
			for ( Collection<T> collectionToAdd : collections ) {
				concatenated.addAll(collectionToAdd);
			}
			// The result is always unmodifiable, whatever the inputs were.
			return Collections.unmodifiableList(concatenated);
		}
	}
	
}
