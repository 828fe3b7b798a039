package com.drarara.commons.util.junit.testsspeed

/**
 * Tag a test to be a DB test (= connects to a DB and does some things).
 */
object DBTests {
    /**
     * The tag is the object's own fully qualified name, so it cannot clash with other tags.
     */
    const val TAG = "com.drarara.commons.util.junit.testsspeed.DBTests"
}
