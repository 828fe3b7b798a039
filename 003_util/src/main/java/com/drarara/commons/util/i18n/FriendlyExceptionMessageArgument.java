/*
 * Wraps a throwable as a message argument whose text is its cause chain rendered by ExceptionUtil,
 * computed anew for each requested locale.
 */
package com.drarara.commons.util.i18n;

import java.util.Locale;

public class FriendlyExceptionMessageArgument implements ILocalizedArgument {

	private Throwable mThrowable;
	
	public FriendlyExceptionMessageArgument(Throwable pThrowable) {
		mThrowable = pThrowable;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getArgument(Locale pLocale) {
		return ExceptionUtil.getFriendlyMessage(mThrowable, pLocale);
	}

}
