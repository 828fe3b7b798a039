package com.drarara.commons.util.junit.testslevels;

/**
 * JUnit category marking integration tests.
 *
 * Usage: use the @Category annotation in JUnit test class.
 */
public interface IntegrationTests {

}
