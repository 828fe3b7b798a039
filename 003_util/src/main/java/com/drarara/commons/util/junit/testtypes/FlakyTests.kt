package com.drarara.commons.util.junit.testtypes

/**
 * Marks a category of tests as Flaky.
 */
object FlakyTests {
    /**
     * This lives in testtypes, unlike the testsspeed tags, and its value follows that package.
     */
    const val TAG = "com.drarara.commons.util.junit.testtypes.FlakyTests"
}
