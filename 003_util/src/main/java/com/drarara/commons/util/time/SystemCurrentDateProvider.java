package com.drarara.commons.util.time;

import java.util.Date;

/**
 * A simple date provider that returns the JVM local date.
 */
public class SystemCurrentDateProvider implements CurrentDateProvider {

	/**
	 * The class has no state, so this single shared instance serves every caller.
	 */
	public static final SystemCurrentDateProvider INSTANCE = new SystemCurrentDateProvider();

	/**
	 * Hidden constructor.
	 */
	private SystemCurrentDateProvider() {
		// Private constructor
	}

	/**
	 * @see CurrentDateProvider#getCurrentDate()
	 */
	@Override
	public Date getCurrentDate() {
		return new Date(System.currentTimeMillis());
	}
}
