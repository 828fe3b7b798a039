package com.drarara.commons.util.junit.buildphase;

/**
 * JUnit category marking tests to be excluded from the continuous integration.
 *
 * Usage: use the @Category annotation in JUnit test class.
 *
 * <pre>
 * public class AHeavyTest {
 *
 *   @Category(ExcludeFromCI.class)
 * 	public void aHeavyTestMethod() {
 * 		// ...
 *   }
 *
 *  @Test
 *  public void aNormalTestMethod() {
 *  	// the execution of this method will NOT be excluded
 *  }
 * }
 * </pre>
 *
 */
public interface ExcludeFromCI {

}
