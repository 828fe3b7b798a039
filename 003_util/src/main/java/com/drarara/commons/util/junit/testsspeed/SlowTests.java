package com.drarara.commons.util.junit.testsspeed;

/**
 * JUnit category marking slow tests.
 *
 * Usage: use the @Category annotation in JUnit test class.
 */
public interface SlowTests {

}
