package com.drarara.commons.util.junit.testslevels;

/**
 * JUnit category marking system tests.
 *
 * Usage: use the @Category annotation in JUnit test class.
 */
public interface SystemTests {

}
