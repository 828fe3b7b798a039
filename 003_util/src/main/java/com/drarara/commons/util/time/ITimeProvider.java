/*
 * Contract for a time source, read as a Calendar or as epoch milliseconds.
 */
package com.drarara.commons.util.time;

import java.util.Calendar;

public interface ITimeProvider {

	public Calendar getCurrentDate();

	public long currentTimeMillis();

}
