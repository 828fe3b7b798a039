/*
 * Exercises reflective bean access, comparators built from property paths or getter methods,
 * ordering by a reference list, and predicates over a mixed list. The Emp beans are linked through
 * boss and items, and the tests rename and link them. That is harmless because JUnit builds a new
 * test instance, and so new beans, for each test method.
 */
package com.drarara.commons.util.invocation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarara.commons.util.collections.ListUtil;
import com.drarara.commons.util.comparator.ComparisonCriteria;
import com.drarara.commons.util.comparator.CriteriaComparator;
import com.drarara.commons.util.comparator.MethodComparisonCriteria;
import com.drarara.commons.util.comparator.PropertyComparisonCriteria;
import com.drarara.commons.util.function.DynPropFunction;
import com.drarara.commons.util.lang.ListOrderComparator;
import com.drarara.commons.util.lang.ObjectUtils;
import com.drarara.commons.util.predicate.InstanceOfPredicate;
import com.drarara.commons.util.predicate.Predicates;
import com.drarara.commons.util.predicate.ReversePredicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ReflectionAndOrderingTest {

    /**
     * Only name has a setter; the nested paths below reach boss and items through getters alone.
     */
    public static class Emp {
        private String name;
        private Integer age;
        private Emp boss;
        private List<Emp> items = new ArrayList<>();

        public Emp(String name, Integer age, Emp boss) {
            this.name = name;
            this.age = age;
            this.boss = boss;
        }

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public Integer getAge() { return age; }
        public Emp getBoss() { return boss; }
        public List<Emp> getItems() { return items; }
    }

    private static List<String> names(List<Emp> emps) {
        return emps.stream().map(Emp::getName).collect(Collectors.toList());
    }

    private final Emp chief = new Emp("chief", 60, null);
    private final Emp ann = new Emp("ann", 30, chief);
    private final Emp bob = new Emp("bob", 30, new Emp("boss2", 40, null));

    @Test
    void propertiesAreReadAndWritten() {
        assertEquals("chief", InvocationUtils.getNestedProperty(ann, "boss.name"));
        // chief has no boss, so the path breaks and yields the UNDEFINED_VALUE sentinel, checked
        // by identity, instead of null.
        assertSame(InvocationUtils.UNDEFINED_VALUE, InvocationUtils.getNestedProperty(chief, "boss.name"));
        InvocationUtils.setSimpleProperty(ann, "name", "anna");
        assertEquals("anna", InvocationUtils.getSimpleProperty(ann, "name"));
        chief.getItems().addAll(List.of(ann, bob));
        // The star maps the rest of the path over each list element; "anna" appears because of the
        // rename above.
        assertEquals(List.of("anna", "bob"), InvocationUtils.getPropertyUsingGetters(chief, "items*.name"));
        assertEquals("bob", new DynPropFunction<Emp, String>("name").apply(bob));
        assertThrows(RuntimeException.class, () -> InvocationUtils.getSimpleProperty(ann, "nope"));
    }

    @Test
    void comparatorsOrderBeans() throws Exception {
        List<Emp> emps = new ArrayList<>(List.of(chief, bob, ann));
        // Ages are 60, 30 and 30, so ascending age puts chief last, and the leading minus orders
        // the tied pair by name descending, bob before ann.
        emps.sort(ObjectUtils.propertyComparator("age", "-name"));
        assertEquals(List.of("bob", "ann", "chief"), names(emps));

        // chief has no boss: the null step in boss.age sorts first.
        emps.sort(new CriteriaComparator<>(new ComparisonCriteria[] {new PropertyComparisonCriteria("boss.age", true)}));
        // boss.age is null, 40 and 60 for chief, bob and ann.
        assertEquals(List.of("chief", "bob", "ann"), names(emps));
        // With false the getter sorts descending, chief at 60 first; the tie at 30 falls to name
        // ascending, ann before bob.
        emps.sort(new CriteriaComparator<>(new ComparisonCriteria[] {
                new MethodComparisonCriteria(Emp.class.getMethod("getAge"), false),
                new PropertyComparisonCriteria("name", true)}));
        assertEquals(List.of("chief", "ann", "bob"), names(emps));

        List<String> letters = new ArrayList<>(List.of("x", "b", "a"));
        // Elements follow their position in the reference list, and "x", absent from it, goes
        // last; the true flag moves absent elements to the front.
        letters.sort(new ListOrderComparator<>(List.of("a", "b")));
        assertEquals(List.of("a", "b", "x"), letters);
        letters.sort(new ListOrderComparator<>(List.of("a", "b"), true));
        assertEquals(List.of("x", "a", "b"), letters);
    }

    @Test
    void predicates() {
        // Arrays.asList is used because List.of rejects a null element.
        List<Object> mixed = Arrays.asList("a", 1, null, "b");
        assertEquals(List.of("a", "b"), ListUtil.filter(mixed, new InstanceOfPredicate(String.class)));
        assertEquals(3, ListUtil.countMatching(mixed, Predicates.nonNullPredicate()));
        // ReversePredicate negates, so null now passes and "x" fails.
        assertTrue(new ReversePredicate<Object>(Predicates.nonNullPredicate()).apply(null));
        assertFalse(new ReversePredicate<Object>(Predicates.nonNullPredicate()).apply("x"));
    }
}
