package com.drarara.commons.util.time;

import com.drarara.commons.util.collections.ListUtil;
import com.drarara.commons.util.i18n.ExceptionUtil;
import com.drarara.commons.util.lang.Appender;
import com.drarara.commons.util.lang.Assert;
import com.drarara.commons.util.lang.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Will try to have current date from a failover list of {@link CurrentDateProvider}.<br/>
 * All {@link CurrentDateProvider} will be called in order, until any providers returns a valid date.
 * When all the providers have thrown, a {@link AllDateProvidersFailedException} will be thrown wrapping all the thrown exceptions.
 */
public final class FailOverCurrentDateProvider implements CurrentDateProvider {

    /**
     * {@link RuntimeException} thrown when all {@link CurrentDateProvider} have failed to provide current date.<br/>
     * Thrown exceptions by providers can be retrieved using {@link #getProvidersExceptions()}
     */
    @SuppressWarnings("serial")
    public static final class AllDateProvidersFailedException extends RuntimeException {

        private final List<RuntimeException> providersExceptions;

        AllDateProvidersFailedException(final List<RuntimeException> providersExceptions) {
            // The first provider failure becomes the cause; get(0) needs a non-empty list, which
            // holds because constructors reject an empty provider list and every provider adds one
            // exception before this is thrown.
            super(buildMessage(providersExceptions), providersExceptions.get(0));
            this.providersExceptions = Collections.unmodifiableList(providersExceptions);
        }

        /**
         * @return all the exceptions thrown by {@link CurrentDateProvider}
         */
        public List<RuntimeException> getProvidersExceptions() {
            return providersExceptions;
        }

        private static String buildMessage(final List<RuntimeException> exceptions) {
            final String messageDetail = StringUtils.join(exceptions, "\n----------\n", new Appender<Exception>() {
                @Override
                public void append(final Appendable appendable, final Exception value) throws IOException {
                    appendable.append(ExceptionUtil.getFriendlyMessage(value, Locale.getDefault()));
                }
            });
            // E.g. two failures give "All the 2 providers returned exceptions:" followed by both
            // messages separated by a dashed line.
            return "All the " + exceptions.size() + " providers returned exceptions:\n" + messageDetail;
        }
    }

    private final List<CurrentDateProvider> providers;


    /**
     * Constructor using a list of {@link CurrentDateProvider} to try in order.
     * @param providers providers to delegate current time to.
     */
    public FailOverCurrentDateProvider(final Collection<CurrentDateProvider> providers) {
        Assert.assertArgumentNotEmpty(providers);
        this.providers = ListUtil.immutableCopy(providers);
    }

    /**
     * Constructor using an array of {@link CurrentDateProvider} to try in order.
     * @param providers providers to delegate current time to.
     */
    public FailOverCurrentDateProvider(final CurrentDateProvider...providers) {
        Assert.assertArgumentNotNull(providers);
        this.providers = ListUtil.immutableCopy(providers);
        // Emptiness is checked on the copied list, after the array itself is checked for null.
        Assert.assertArgumentNotEmpty(this.providers);
    }

    @Override
    public Date getCurrentDate() {
        final List<RuntimeException> exceptions = new ArrayList<RuntimeException>();
        for (CurrentDateProvider currentDateProvider : providers) {
            try {
                // The first provider that returns wins and later ones are never called; a null
                // date is returned as is, not treated as a failure.
                return currentDateProvider.getCurrentDate();
            } catch (RuntimeException e) {
                exceptions.add(e);
            }
        }

        throw new AllDateProvidersFailedException(exceptions);
    }



}
