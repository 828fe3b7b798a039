/*
 * Subclasses supply only currentTimeMillis; getCurrentDate is derived from it and cannot be
 * overridden.
 */
package com.drarara.commons.util.time;

import java.util.Calendar;

public abstract class AbstractTimeProvider implements ITimeProvider {

	@Override
	public final Calendar getCurrentDate() {
		// A fresh instance on each call, in the default time zone.
		final Calendar currentDate = Calendar.getInstance();
		currentDate.setTimeInMillis(currentTimeMillis());
		return currentDate;
	}

	@Override
	public abstract long currentTimeMillis();

}
