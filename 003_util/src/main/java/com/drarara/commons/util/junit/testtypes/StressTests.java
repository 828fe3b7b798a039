package com.drarara.commons.util.junit.testtypes;

/**
 * JUnit category marking stress tests.
 *
 * Usage: use the @Category annotation in JUnit test class.
 */
public interface StressTests {

}
