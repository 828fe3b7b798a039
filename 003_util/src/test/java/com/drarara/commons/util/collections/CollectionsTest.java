/*
 * Exercises the collection helpers through what they return. IndexedList must keep its key index
 * in step with every way of adding and removing, including list iterators and sub-lists, and must
 * refuse an element whose key is already present. The map builders refuse duplicate keys unless
 * built with false. MapUtil, ListUtil, SetUtil, MapList and CollectionUtil are checked with small
 * worked inputs, and asSortedProperties must give a SortedProperties that stores its keys in
 * order.
 */
package com.drarara.commons.util.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CollectionsTest {

    @Test
    void indexedListKeepsItsIndexInStep() {
        // Each element is keyed by its first character, so apple and avocado share the key 'a'.
        IndexedList<Character, String> list = IndexedList.create(s -> s.charAt(0));
        list.addAll(Arrays.asList("apple", "banana"));
        list.add(1, "cherry");
        assertThrows(DuplicateKeyValue.class, () -> list.add("avocado"));
        // date and dill collide with each other; the next assertion shows nothing from the failed
        // batch was kept.
        assertThrows(DuplicateKeyValue.class, () -> list.addAll(Arrays.asList("date", "dill")));
        assertEquals(List.of("apple", "cherry", "banana"), list);
        assertEquals("cherry", list.getByKey('c'));

        list.remove("cherry");
        // Removal by value and by index must both drop their keys, which frees 'a' for avocado.
        list.remove(0);
        assertNull(list.getByKey('c'));
        assertNull(list.getByKey('a'));
        list.add("avocado");
        var iterator = list.listIterator();
        iterator.next();
        // The iterator removes banana, leaving only avocado and its key 'a'.
        iterator.remove();
        assertEquals(Set.of('a'), list.getKeys());
        assertEquals("avocado", list.removeByKey('a'));
        assertTrue(list.isEmpty());

        list.addAll(Arrays.asList("kiwi", "lime", "mango"));
        // Clearing the first two of kiwi, lime and mango through a sub-list view leaves only mango
        // and must drop the keys 'k' and 'l'.
        list.subList(0, 2).clear();
        assertNull(list.getByKey('k'));
        // A sub-list add is checked against the whole list's keys: melon collides with mango on
        // 'm', while kiwi is accepted and lands after mango.
        assertThrows(DuplicateKeyValue.class, () -> list.subList(0, 1).add("melon"));
        list.subList(0, 1).add("kiwi");
        assertEquals("kiwi", list.getByKey('k'));
        assertEquals(List.of("mango", "kiwi"), list);
    }

    @Test
    void mapBuildersRefuseDuplicates() {
        assertEquals(Map.of("a", 1, "b", 2), MapBuilder.<String, Integer>create().put("a", 1).put("b", 2).build());
        // from with a null value still registers the key, so putting that key again fails.
        assertThrows(IllegalArgumentException.class, () -> MapBuilder.from("a", (Object) null).put("a", 1));
        assertThrows(IllegalArgumentException.class, () -> MapBuilder.from("a", 1).putAll(Map.of("a", 2)));
        // A builder made with false lets a later put overwrite the earlier value.
        assertEquals(Map.of("a", 2), new MapBuilder<String, Integer>(false).put("a", 1).put("a", 2).map());
        assertThrows(UnsupportedOperationException.class, () -> MapBuilder.from("a", 1).buildImmutable().put("b", 2));

        assertEquals(Map.of("k", "v"), new MapBldr<String, String>().put("k", "v").map());
        // MapBldr also refuses a second value for a key, even when the first value was null.
        assertThrows(RuntimeException.class, () -> new MapBldr<String, String>().put("k", null).put("k", "v").map());
    }

    @Test
    void mapAndListHelpers() {
        // reverseMap groups keys by value: a and b both map to 1, so 1 maps to {a, b}.
        assertEquals(Map.of(1, Set.of("a", "b"), 2, Set.of("c")), MapUtil.reverseMap(Map.of("a", 1, "b", 1, "c", 2)));
        assertEquals(Map.of("a", 1, "b", 2), MapUtil.zip(List.of("a", "b"), List.of(1, 2)));
        assertThrows(DuplicateKeyValue.class, () -> MapUtil.zip(List.of("a", "a"), List.of(1, 2)));
        assertThrows(RuntimeException.class, () -> MapUtil.zip(List.of("a", "b"), List.of(1)));

        assertEquals(Map.of(3, List.of("one", "two"), 5, List.of("three")),
                ListUtil.groupBy(List.of("one", "two", "three"), String::length));
        assertEquals(List.of("two", "three"), ListUtil.filter(List.of("one", "two", "three"), s -> s.contains("t")));
        assertEquals(List.of(3, 5), ListUtil.transform(List.of("one", "three"), String::length));
        // Repeats are ignored: [1, 2] matches [2, 1, 2] although the sizes differ, while [1] lacks
        // 2.
        assertTrue(ListUtil.ignoreOrderEquals(List.of(1, 2), List.of(2, 1, 2)));
        assertFalse(ListUtil.ignoreOrderEquals(List.of(1), List.of(2, 1)));

        // added holds what only the second set has, c, and removed holds what only the first has,
        // a.
        SetUtil.SetDiff<String> diff = SetUtil.diff(Set.of("a", "b"), Set.of("b", "c"));
        assertEquals(Set.of("c"), diff.getAdded());
        assertEquals(Set.of("a"), diff.getRemoved());
        assertFalse(SetUtil.diff(Set.of("a"), Set.of("a")).hasDiff());

        MapList<String, Integer> mapList = new MapList<>();
        // put reports false for a key's first value and true once the key holds more, which also
        // ends isAllSingleton.
        assertFalse(mapList.put("k", 1));
        assertTrue(mapList.isAllSingleton());
        assertTrue(mapList.put("k", 2));
        assertEquals(List.of(1, 2), mapList.get("k"));
        assertFalse(mapList.isAllSingleton());

        Hashtable<String, String> copy = new Hashtable<>();
        CollectionUtil.copy(new Hashtable<>(Map.of("x", "y")), copy);
        assertEquals("y", copy.get("x"));
    }

    @Test
    void sortedPropertiesAreWrittenInKeyOrder() throws Exception {
        Properties props = MapUtil.asSortedProperties(new Hashtable<>(Map.of("zeta", "1", "alpha", "2", "mid", "3")));
        StringWriter out = new StringWriter();
        props.store(out, null);
        String text = out.toString();
        // store walks the sorted keys, so alpha is written before mid and mid before zeta,
        // although the source Hashtable keeps no order.
        assertTrue(text.indexOf("alpha=2") < text.indexOf("mid=3") && text.indexOf("mid=3") < text.indexOf("zeta=1"), text);
        assertEquals("alpha", props.keys().nextElement());
        assertSame(SortedProperties.class, props.getClass());
    }
}
