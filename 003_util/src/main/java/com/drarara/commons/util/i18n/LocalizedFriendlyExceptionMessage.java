package com.drarara.commons.util.i18n;

import java.util.Locale;

/**
 * Implementation of the {@link ILocalizedMessage} where the message is the result of {@link ExceptionUtil#getFriendlyMessage(Throwable, Locale)} method.
 * The message is displayed in an ascending way (from the top caught exception to the root cause).
 */
public class LocalizedFriendlyExceptionMessage extends AbstractLocalizedMessage {

	private Throwable mThrowable;
	
	public LocalizedFriendlyExceptionMessage(Throwable pThrowable) {
		super();
		mThrowable = pThrowable;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMessage(Locale pLocale) {
		// The whole cause chain is rendered again in the requested locale on every call.
		return ExceptionUtil.getFriendlyMessage(mThrowable, pLocale);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMessageId() {
		// The ID is the throwable's raw message and may be null.
		return mThrowable.getMessage();
	}
	

}
