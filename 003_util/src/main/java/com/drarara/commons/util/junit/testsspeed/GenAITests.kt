package com.drarara.commons.util.junit.testsspeed

/**
 * Tag a test that connects to GenAI models which can throw rate limits, and are also particularly slow.
 */
object GenAITests {
    /**
     * It is const so it can be used in annotation arguments, which need compile-time constants.
     */
    const val TAG = "com.drarara.commons.util.junit.testsspeed.GenAITests"
}
