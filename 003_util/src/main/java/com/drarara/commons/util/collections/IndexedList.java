/*
 * Keeps an ArrayList and a ConcurrentHashMap side by side: the list holds the elements in order,
 * and the map indexes each element under the key keyFunction computes from it, so getByKey is a
 * hash lookup. Positional, search and equality calls delegate to the list. Each add or set path
 * checks the new keys against the map before touching either structure and throws
 * DuplicateKeyValue on a clash. Each remove path recomputes the removed element's key and drops it
 * from the map. The iterator proxy and the subList view route their changes through the same
 * bookkeeping.
 */
package com.drarara.commons.util.collections;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * A {@link List} with an index for faster lookups. The index is automatically kept updated when items are
 * added/removed from the list (through normal or iterator access). The objects to index are defined by a {@link Function} which
 * return either the object itself or anything the function computed from it.
 * 
 * Neither duplicates objects nor 2 objects returning the same 'key' from the mapping function are supported.
 * 
 * In case of duplication, a {@link DuplicateKeyValue} exception is thrown. 
 * 
 */
@Deprecated
public class IndexedList<KEY,T> implements List<T>, Serializable {

	/** Return a new indexed list based on the passed key function */
	public static <KEY,T> IndexedList<KEY,T> create( Function<? super T,KEY> keyFunction ) {
		// The constructor is private, so this factory is the only way to build one; both
		// structures start empty.
		return new  IndexedList<KEY,T>(keyFunction);
	}

	/**
	 * Wraps the list's own iterator and tracks its position in cursor and lastRet, so remove and
	 * set can read the element last returned from the list and update its map entry too.
	 */
	public class ListIteratorProxy implements ListIterator<T>  {

		private final ListIterator<T> listIterator;
		/**
		 * cursor is the index the next call to next returns; lastRet is the index of the element
		 * last returned by next or previous, or -1 when nothing may be removed or replaced.
		 */
		int cursor = 0;
		int lastRet = -1;
		ListIteratorProxy( int index, ListIterator<T> listIterator ) {
			this.cursor = index;
			this.listIterator = listIterator;
		}

		@Override
		public boolean hasNext() {
			return listIterator.hasNext();
		}

		@Override
		public T next() {
			final T next = listIterator.next();
			// Example: starting at index 2, next returns element 2, sets lastRet to 2 and moves
			// cursor to 3.
			lastRet = cursor++;
			return next;
		}

		@Override
		public int nextIndex() {
			return listIterator.nextIndex();
		}

		@Override
		public boolean hasPrevious() {
			return listIterator.hasPrevious();
		}

		@Override
		public T previous() {
			final T previous = listIterator.previous();
			// Moving back, the returned element sits at the new cursor, so both end equal: from
			// cursor 3, previous returns element 2 and sets lastRet and cursor to 2.
			lastRet = --cursor;
			return previous;
		}

		@Override
		public int previousIndex() {
			return listIterator.previousIndex();
		}

		@Override
		public void remove() {
			if ( lastRet < 0 ) {
				throw new IllegalStateException();
			}
			// The element is read before listIterator.remove shifts later elements down, because
			// its key is needed to clear the map entry.
			final T toRemove = list.get( lastRet );
			listIterator.remove();
			final KEY keyToRemove = keyForElement( toRemove );
			map.remove( keyToRemove ); 
			// After next, lastRet is cursor minus one, so cursor steps back to keep pointing at
			// the same following element; after previous the two are equal and cursor stays.
			if ( lastRet < cursor ) {
				cursor--;
			}
			// A second remove or set without another next or previous now throws
			// IllegalStateException.
			lastRet = -1;
		}

		@Override
		public void set(T element) {
			if ( lastRet < 0 ) {
				throw new IllegalStateException();
			}
			final T replacedElement = list.get( lastRet );
			final KEY keyToRemove = keyForElement( replacedElement );
			final KEY newKey = keyForElement( element );
			// A replacement with the same key skips the collision check, since that key's map
			// entry is the one being replaced.
			if ( !Objects.equals( keyToRemove, newKey ) ) {
				checkNewItemForKeyCollision( element );
			}
			listIterator.set( element );
			// Removing before putting means that, when both keys are equal, the map ends up
			// holding the new element.
			map.remove( keyToRemove );
			map.put( newKey, element );
		}

		@Override
		public void add(T element) {
			// The check runs before any change, so a collision leaves both the list and the map as
			// they were.
			checkNewItemForKeyCollision( element );
			final int i = cursor;
			listIterator.add(element);
			map.put( keyForElement( element ), element);
			// The new element goes in before the implicit cursor and is not returned by next;
			// remove or set needs another move first.
			lastRet = -1;
			cursor = i + 1;
		}

	}

	private final List<T> list;
	/**
	 * Maps each element's key to the element; read by getByKey, getKeys and both collision checks.
	 */
	private final ConcurrentHashMap<KEY, T> map;
	/**
	 * Applied again on every set and remove, so it should give the same key for an element each
	 * time, or the old map entry would not be found.
	 */
	private final Function<? super T,KEY> keyFunction;

	private IndexedList(Function<? super T, KEY> keyFunction ) {
		this.list = new ArrayList<T>();
		this.map = new ConcurrentHashMap<KEY, T>();
		this.keyFunction = keyFunction;
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public boolean isEmpty() {
		return list.isEmpty();
	}

	@Override
	public boolean contains(Object pO) {
		return list.contains( pO );
	}

	@Override
	public Iterator<T> iterator() {
		return listIterator();
	}

	@Override
	public Object[] toArray() {
		return list.toArray();
	}

	@Override
	public <T> T[] toArray(T[] pA) {
		return list.toArray( pA );
	}

	@Override
	public boolean containsAll(Collection<?> pC) {
		return list.containsAll(pC);
	}

	@Override
	public void add(int pIndex, T pElement) throws DuplicateKeyValue {
		checkNewItemForKeyCollision( pElement );
		map.put(keyForElement(pElement), pElement);
		list.add(pIndex, pElement);
	}

	@Override
	public boolean add(T pElement) throws DuplicateKeyValue {
		checkNewItemForKeyCollision( pElement );
		map.put( keyForElement( pElement ), pElement );
		return list.add( pElement );
	}

	@Override
	public boolean addAll(Collection<? extends T> elements) throws DuplicateKeyValue {
		// The check rejects keys repeated inside elements as well as keys already mapped, so
		// Maps.uniqueIndex, which throws on repeated keys, never meets one here.
		checkNewItemsForKeyCollision(elements);
		map.putAll( Maps.uniqueIndex(elements, keyFunction::apply) );
		return list.addAll( elements );
	}

	@Override
	public boolean addAll(int pIndex, Collection<? extends T> elements) throws DuplicateKeyValue {
		checkNewItemsForKeyCollision(elements);
		map.putAll( Maps.uniqueIndex(elements, keyFunction::apply) );
		return list.addAll(pIndex, elements);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean remove(Object item) {
		// Only when the list held an equal element is a key computed from the argument and removed
		// from the map.
		final boolean removed = list.remove(item);
		if ( removed ) {
			final KEY key = keyForElement( (T)item );
			map.remove( key );
		}
		return removed;
	}

	@Override
	public T remove(int itemIndex) {
		// An index out of range makes list.remove throw before the map is touched.
		final T item = list.remove(itemIndex);
		final KEY key = keyForElement( item);
		map.remove( key );
		return item;
	}

	@Override
	public boolean removeAll(Collection<?> elements) {
		final boolean touched = list.removeAll(elements);
		if ( touched ) {
			// Keys come from the argument collection, so keyFunction runs on each of its elements,
			// including ones this list never held.
			final Set<KEY> keysToRemove = elements.stream().map( i -> keyForElement((T)i) ).collect( Collectors.toSet() );
			keysToRemove.forEach( map::remove );
		}
		return touched;
	}

	@Override
	public boolean retainAll(Collection<?> elements) {
		final boolean touched = list.retainAll(elements);
		if ( touched ) {
			final Set<KEY> retainedKeys = elements.stream().map( i -> keyForElement((T)i)).collect( Collectors.toSet() );
			// Sets.difference is a live view over map.keySet, and ConcurrentHashMap's key-set
			// iterator tolerates removal during iteration. Example: map keys {a,b,c} with retained
			// keys {a} removes b and c.
			final Set<KEY> keysToRemove = Sets.difference( map.keySet(), retainedKeys );
			keysToRemove.forEach( map::remove );	
		}
		return touched;
	}

	@Override
	public T set(int index, T element) {
		final T itemToReplace = list.get( index );
		final KEY keyToRemove = keyForElement( itemToReplace );
		final KEY newKey = keyForElement( element );
		// Example: replacing an element keyed 5 with another keyed 5 skips the check; replacing it
		// with one keyed 7 throws if 7 is already mapped.
		if ( !Objects.equals( keyToRemove, newKey ) ) {
			checkNewItemForKeyCollision( element );
		}
		T replacedElement = list.set( index, element );
		map.remove( keyToRemove );
		map.put( newKey, element );
		return replacedElement;
	}

	@Override
	public void clear() {
		list.clear();
		map.clear();
	}

	@Override
	public boolean equals(Object pO) {
		// Equality and hash come from the list alone, so this equals any List with the same
		// elements in the same order, whatever the key function.
		return list.equals( pO );
	}

	@Override
	public int hashCode() {
		return list.hashCode();
	}

	@Override
	public T get(int pIndex) {
		return list.get(pIndex);
	}

	@Override
	public int indexOf(Object pO) {
		return list.indexOf( pO );
	}

	@Override
	public int lastIndexOf(Object pO) {
		return list.lastIndexOf(pO);
	}

	@Override
	public ListIterator<T> listIterator() {
		return listIterator(0);
	}

	@Override
	public ListIterator<T> listIterator(int index) {
		// The proxy cursor starts at the same index as the wrapped list iterator.
		return new ListIteratorProxy(index, list.listIterator(index));
	}

	/**
	 * Builds an AbstractList over the whole list and takes its subList, so the returned range
	 * offsets indexes by fromIndex and calls this class's get, set, add and remove.
	 */
	@Override
	public List<T> subList(int fromIndex, int toIndex) {
		// The view changes this list through its own methods, so the index stays in step.
		return new AbstractList<T>() {
			@Override
			public T get(int index) {
				return IndexedList.this.get( index );
			}

			@Override
			public int size() {
				return IndexedList.this.size();
			}

			@Override
			public T set(int index, T element) {
				return IndexedList.this.set( index, element );
			}

			@Override
			public void add(int index, T element) {
				IndexedList.this.add( index, element );
			}

			@Override
			public T remove(int index) {
				return IndexedList.this.remove( index );
			}
		}.subList( fromIndex, toIndex );
	}

	/**
	 * Returns null when no element has that key.
	 */
	public T getByKey( KEY key ) {
		return map.get(key);
	}

	public T removeByKey( KEY key ) {
		// When no element has the key, null is passed on to remove and null is returned.
		T itemToRemove = map.get(key);
		remove( itemToRemove );
		return itemToRemove;
	}
	
	public Set<KEY> getKeys() {
		// The map's live key set, so it reflects later changes to this list.
		return map.keySet();
	}

	@Override
	public String toString() {
		return list.toString();
	}
	private void checkNewItemsForKeyCollision(Collection<? extends T> newElements) {
		// Collects the key of each new element, then checks the keys in two passes.
		final ImmutableList<KEY> newKeys = newElements.stream()
				.map( newItem -> { return keyForElement(newItem); })
				.collect( GuavaCollectors.toImmutableList() );

		// First pass: a key that occurs more than once among the new elements throws; keys [1,2,1]
		// throw for 1.
		ImmutableMultiset.copyOf(newKeys).entrySet().stream()
		.filter( entry -> entry.getCount() > 1)
		.forEach( entry -> {throw new DuplicateKeyValue( entry.getElement() ); } );

		// Second pass: a new key already in the map throws; both passes finish before the caller
		// changes either structure.
		newKeys.stream()
		.filter( map::containsKey )
		.forEach( key -> { throw new DuplicateKeyValue(key); } );    
	};


	private void checkNewItemForKeyCollision(T newItem) {
		final KEY key = keyForElement( newItem );
		if (map.containsKey( key ) ) {
			throw new DuplicateKeyValue(key);
		}
	}
	
	/**
	 * All key lookups go through here, so the map and both collision checks see the same
	 * keyFunction result.
	 */
	private KEY keyForElement( T element ) {
		return keyFunction.apply(element);
	}


}
