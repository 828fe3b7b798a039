package com.drarara.commons.util.junit.testsspeed

/** Combination of [DBTests] and [FlakyTests] */
object FlakyDBTests {
    /**
     * This is its own tag string and does not reuse the values of DBTests.TAG or FlakyTests.TAG.
     */
    const val TAG = "com.drarara.commons.util.junit.testsspeed.FlakyDBTests"
}
