package com.drarara.commons.util.junit.testtypes;

/**
 * JUnit category marking performance tests.
 *
 * Usage: use the @Category annotation in JUnit test class.
 */
public interface PerformanceTests {

}
