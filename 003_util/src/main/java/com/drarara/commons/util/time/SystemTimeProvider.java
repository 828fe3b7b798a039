/*
 * Time source that reads the host's system clock directly, with no offset applied.
 */
package com.drarara.commons.util.time;

public class SystemTimeProvider extends AbstractTimeProvider {

	@Override
	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}

}
