/*
 * Tests conversions between identifiers, upper-case underscore DB names and labels, the avoidance
 * of dialect reserved words and of names already used, and English pluralization.
 */
package com.drarara.commons.util.naming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

class NamingTest {

    @Test
    void convertsBetweenNamesDbNamesAndLabels() {
        // An acronym run ends before its last capital when a lower-case letter follows, so
        // HTTPServer splits as HTTP_SERVER.
        assertEquals("CUSTOMER_ID_HTTP_SERVER", NameUtil.convertValidNameToDBName("customerID_HTTPServer"));
        // Digits stay with the word before them, and a letter after a digit starts a new
        // capitalized word.
        assertEquals("Addr2Line", NameUtil.convertDBNameToName("ADDR2LINE"));
        assertEquals("CustomerId", NameUtil.convertDBNameToName("CUSTOMER_ID"));
        assertNull(NameUtil.convertDBNameToName("lower"));
        assertTrue(NameUtil.isValidDBObjectName("A$1"));
        assertFalse(NameUtil.isValidPhysicalObjectName("1A"));
        assertEquals("ORDER_LINE2_ID", NameUtil.convertAnyNameToDBName("orderLine2Id"));
        assertEquals("HelloWorld", NameUtil.toValidName("h\u00e9llo world!"));
    }

    @Test
    void avoidsReservedAndUsedNames() {
        // Reserved words depend on the dialect: rownum gets a 1 under oracle but stays unchanged
        // under postgresql.
        assertEquals("SELECT1", NameUtil.convertAnyNameToDBName("postgresql", "select"));
        assertEquals("ROWNUM1", NameUtil.convertAnyNameToDBName("oracle", "rownum"));
        assertEquals("ROWNUM", NameUtil.convertAnyNameToDBName("postgresql", "rownum"));
        assertTrue(ReservedNames.isReservedDBName("sqlserver", "identity"));
        assertTrue(ReservedNames.isReservedDBName("snowflake", "qualify"));
        assertEquals("NAME2", NameUtil.convertAnyNameToDBName(null, "name", Set.of("NAME", "NAME1")));

        // A trailing number is incremented; a name without one starts at 2.
        assertEquals("Name4", NameUtil.createUnusedName("Name3", Set.of("Name3"), 30));
        assertEquals("Name2", NameUtil.createUnusedName("Name", Set.of("Name"), 30));
        // Customer2 would be 9 characters, over the limit of 8, so the base is cut to Custome
        // before the 2 is added.
        assertEquals("Custome2", NameUtil.createUnusedName("Customer", Set.of("Customer"), 8));
        // A name not in use comes back unchanged, even when longer than the limit.
        assertEquals("Free", NameUtil.createUnusedName("Free", Set.of(), 2));
        assertThrows(RuntimeException.class, () -> NameUtil.createUnusedName("N", Set.of("N"), 0));
    }

    @Test
    void pluralization() {
        assertEquals("cities", Pluralization.pluralize("city"));
        assertEquals("keys", Pluralization.pluralize("key"));
        assertEquals("Heroes", Pluralization.pluralize("Hero"));
        assertEquals("grandchildren", Pluralization.pluralize("grandchild"));
        assertEquals("city", Pluralization.unpluralize("cities"));
        assertEquals("hero", Pluralization.unpluralize("heroes"));
    }
}
