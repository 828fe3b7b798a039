package com.drarara.commons.util.i18n;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ExceptionUtil {

	/**
	 * Format a friendly message from an exception. If an exception cause is cyclic, the trace stops at the cycle reference to avoid loop.
	 * The message is displayed in an ascending way (from the top caught exception to the root cause).
	 * @param pThrowable the {@link Throwable} to flatten. Must be not <code>null</code>.
	 * @param pLocale the {@link Locale} to use to localize the message.
	 * @return the formated friendly message.
	 */
	public static String getFriendlyMessage(Throwable pThrowable, Locale pLocale) {
		// Throwables are tracked by equals and hashCode; the loop ends at the first cause already
		// printed, so cyclic chains terminate.
		Set<Throwable> alreadySeen = new HashSet<Throwable>();
		Throwable currentEx = pThrowable;
		StringBuffer friendlyMessage = new StringBuffer();
		int depth = 0;
		do {
			// Each level is indented by depth spaces, then "+- "; e.g. the third line starts with
			// two spaces, then "+- ".
			for (int i = 0; i < depth; i++) {
				friendlyMessage.append(" ");
			}
			if(depth > 0) {
				friendlyMessage.append("+- ");
			}
			String msg = null;
			// Fallback order is localized text, then getMessage(), then the simple class name, so
			// every line carries some text.
			if (currentEx instanceof ILocalizedException) {
				msg = ((ILocalizedException) currentEx).getMessage(pLocale);
			}
			if (msg == null) {
				msg = currentEx.getMessage();
			}
			if (msg == null) {
				msg = currentEx.getClass().getSimpleName();
			}
			friendlyMessage.append(msg).append("\n");
			depth++;
			alreadySeen.add(currentEx);
			currentEx = currentEx.getCause();
		} while (currentEx != null && !alreadySeen.contains(currentEx));

		return friendlyMessage.toString();
	}
}
