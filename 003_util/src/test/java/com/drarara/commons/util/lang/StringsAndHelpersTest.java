/*
 * Covers joining with limits, appenders and mapping functions, wildcard and glob matching, and
 * small conversions. It also covers ellipsis and indentation, argument assertions, typed system
 * property reads and an immutable pair. Only the system property test touches global state, and it
 * removes its keys in a finally block.
 */
package com.drarara.commons.util.lang;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class StringsAndHelpersTest {

    @Test
    void joinsWithConfigsAppendersAndFunctions() {
        List<String> items = Arrays.asList("a", "b", "c");
        assertEquals("a, b, c", StringUtils.join(items, ", "));
        // The limit of 2 keeps a and b, and the suffix follows directly with no separator before
        // it.
        assertEquals("a, b...", StringUtils.join(items, ", ", new JoinConfig(2, "...")));
        assertEquals("[a]|[b]|[c]", StringUtils.join(items, "|", Appenders.wrap("[", "]")));
        // The cast selects the overload taking the library's own Function type.
        assertEquals("A-B-C", StringUtils.join(items, "-", (com.drarara.commons.util.function.Function<String, String>) String::toUpperCase));
        assertEquals("<a>", StringFunctions.wrap("<", ">").apply("a"));
    }

    @Test
    void matchingAndSmallConversions() {
        assertTrue(StringUtils.matches("report.txt", "rep*.txt"));
        // The dot is literal and only * is a wildcard, so "X" cannot stand in for it.
        assertFalse(StringUtils.matches("reportXtxt", "rep*.txt"));
        assertTrue(StringUtils.matchesWildcards("a1c", "a?c"));
        // ** spans any number of folders; a single * does not cross a slash, as the next line
        // shows.
        assertTrue(GlobPattern.fromString("src/**/*.java").matches("src/a/b/C.java"));
        assertFalse(GlobPattern.fromString("src/*.java").matches("src/a/C.java"));
        assertEquals("A", StringUtils.convertToLettersId(0));
        // Counting from zero, 27 lies past the 26 single letters and yields two letters, AB.
        assertEquals("AB", StringUtils.convertToLettersId(27));
        assertEquals(2, StringUtils.countOccurences("abcabc", "bc"));
        assertEquals("Ecole", StringUtils.removeDiacritics("\u00c9cole"));
        assertEquals("0  a\n1  b", StringUtils.prefixWithLineNumbers("a\nb"));
        // Whitespace-only lines count as blank; the final newline stays.
        assertEquals("a\nb\n", StringUtils.removeBlankLines("a\n  \n\nb\n"));
        // "Line1\r\nLine2\r\nLine3": a two-character delimiter moves each start past both characters.
        assertArrayEquals(new int[] {7, 14}, StringUtils.getLinesStartIndexes("Line1\r\nLine2\r\nLine3", "\r\n", 0, 19, false));
        // Scanning from offset 9, inside the second line, with the flag set still reports 7, where
        // that line starts.
        assertArrayEquals(new int[] {7, 14}, StringUtils.getLinesStartIndexes("Line1\r\nLine2\r\nLine3", "\r\n", 9, 19, true));

        assertEquals("abc\u2026", EllipsisUtil.ellipsisEnd("abcdef", 4));
        // Both forms keep the result at the given length of 4, ellipsis included.
        assertEquals("ab\u2026f", EllipsisUtil.ellipsisMiddle("abcdef", 4));
        // One increment is four spaces, applied to every line.
        assertEquals("    x\n    y", Indenter.defaultIncrement().next().indent("x\ny"));
        assertEquals(UUIDUtil.nameUUIDFromString("x"), UUIDUtil.nameUUIDFromString("x"));
    }

    @Test
    void assertionsAndSystemProperties() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> Assert.assertArgumentNotNull(null, "name"));
        assertEquals("name is a mandatory parameter and must not be null.", e.getMessage());
        assertThrows(IllegalArgumentException.class, () -> Assert.assertArgumentStrictlyPositive(0, "count"));
        assertThrows(IllegalArgumentException.class, () -> Assert.assertArgumentHasText(" ", "text"));

        System.setProperty("test.int", "42");
        System.setProperty("test.enum", "SECONDS");
        System.setProperty("test.badEnum", "seconds");
        System.setProperty("test.bool", "1");
        try {
            assertEquals(42, SystemProperties.intProp("test.int", 1));
            assertEquals(7L, SystemProperties.longProp("test.missing", 7L));
            assertEquals(TimeUnit.SECONDS, SystemProperties.enumProp("test.enum", TimeUnit.class, TimeUnit.DAYS));
            // Enum names match case-sensitively, so "seconds" falls back to the default.
            assertEquals(TimeUnit.DAYS, SystemProperties.enumProp("test.badEnum", TimeUnit.class, TimeUnit.DAYS));
            assertTrue(SystemProperties.booleanProp("test.bool", false));
            assertTrue(SystemProperties.isAtLeastJavaVersion(11));
        } finally {
            for (String name : List.of("test.int", "test.enum", "test.badEnum", "test.bool")) {
                System.clearProperty(name);
            }
        }
    }

    @Test
    void immutablePairFlips() {
        ImmutablePair<String, Integer> pair = ImmutablePair.create("a", 1);
        assertEquals(ImmutablePair.create(1, "a"), pair.flip());
        // Null components are rejected with NullPointerException.
        assertThrows(NullPointerException.class, () -> ImmutablePair.create(null, 1));
    }
}
