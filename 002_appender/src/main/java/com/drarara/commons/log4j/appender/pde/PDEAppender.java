package com.drarara.commons.log4j.appender.pde;

import java.text.MessageFormat;
import java.util.Map;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * A Log4J appender that reports records to the Eclipse platform log of the system bundle.
 * <p>
 * Before sending the message, the appender formats it as: <code>{1} (Message reported by logger {0})</code>
 * </p>
 * <p>
 * The appender uses the following parameters:
 * <ul>
 * <li><b>Level</b>: The level is propagated on the best effort basis. Only the Level.INFO, Level.WARN, Level.ERROR and Level.FATAL levels are
 * supported (FATAL is reported as ERROR). Other levels are reported as INFO.</li>
 * <li><b>bundle.name</b>: This is a Log4J property that can be specified in the log4j.[xml,properties] file. If found, this parameter identifies
 * the plug-in reported in the status. Otherwise, the logger's name is used for that field.</li>
 * </ul>
 * </p>
 * 
 */
public class PDEAppender extends AppenderSkeleton {
	/**
	 * Bundle name property
	 */
	private static final String PROP_BUNDLE_NAME = "bundle.name";

	/**
	 * Message sent to the Eclipse log. <code>MESSAGE = "{1} (Message reported by logger {0})"</code>
	 */
	private static final String MESSAGE = "{1} (Message reported by logger {0})";

	/**
	 * Resolved when the appender is created, so the platform and its system bundle must be
	 * available then.
	 */
	private ILog mEclipseLog = Platform.getLog(Platform.getBundle("system.bundle"));

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void close() {

		this.closed = true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean requiresLayout() {
		// Messages are formatted with MESSAGE, not with a layout.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void append(LoggingEvent event) {

		@SuppressWarnings("unchecked")
		Map<String, String> properties = event.getProperties();
		// Without a bundle.name property, the logger name fills the plug-in field.
		String bundleName = properties.get(PROP_BUNDLE_NAME);
		if (bundleName == null) {
			bundleName = event.getLoggerName();
		}

		// Arguments are not parsed as patterns, so braces in the message stay as written; logger
		// "a.b" and message "x" give "x (Message reported by logger a.b)".
		String message = MessageFormat.format(MESSAGE, event.getLoggerName(), event.getMessage());

		if (event.getThrowableInformation() == null) {
			mEclipseLog.log(new Status(getLevel(event.getLevel().getSyslogEquivalent()), bundleName, message));
		} else {
			mEclipseLog.log(new Status(getLevel(event.getLevel().getSyslogEquivalent()), bundleName, message,
					event.getThrowableInformation().getThrowable()));
		}
	}

	/**
	 * Compares syslog values: ERROR and FATAL become ERROR, and any level other than INFO or WARN,
	 * such as DEBUG, becomes INFO.
	 */
	private int getLevel(int originalLevel) {
		if (originalLevel == Level.INFO.getSyslogEquivalent()) {
			return IStatus.INFO;
		} else if (originalLevel == Level.WARN.getSyslogEquivalent()) {
			return IStatus.WARNING;
		} else if (originalLevel == Level.ERROR.getSyslogEquivalent() || originalLevel == Level.FATAL.getSyslogEquivalent()) {
			return IStatus.ERROR;
		} else {
			return IStatus.INFO;
		}
	}

}
