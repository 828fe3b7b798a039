package com.drarara.commons.util.lang;

import com.google.common.base.Function;

import java.io.IOException;

/**
 * This class provides various helper methods to manipulate {@code Appender}
 * implementations.
 */
public class Appenders {

    /**
     * Throwing here also stops instantiation through reflection, which a private constructor alone
     * cannot.
     */
    private Appenders() {
        throw new AssertionError("No Instatiate");
    }

    /** implementation to produce {@code Object.toString} appenders. */
    static final Appender<Object> TO_STRING = new Appender<Object>() {
        // A null object appends nothing, not the text "null".
        @Override
        public void append(Appendable appendable, Object object) throws IOException {
            if (object != null) {
                appendable.append(object.toString());
            }
        }
    };

    /** implementation to produce prefixed appenders. */
    private static class PrefixAppender implements Appender<Object> {
        private final String prefix;
        private final String suffix;
        /**
         * Raw type so that an appender of any element type can be given any Object value.
         */
        private final Appender appender;

        /** Produces an appender prefix & suffix the <code>valueAppender</code> */
        PrefixAppender(final String prefix, final Appender<?> valueAppender, final String suffix) {
            // The delegate is mandatory; prefix and suffix may each be null.
            Assert.assertArgumentNotNull(valueAppender, "appender");
            this.prefix = prefix;
            this.appender = valueAppender;
            this.suffix = suffix;
        }

        @Override
        public void append(final Appendable pAppendable, final Object value) throws IOException {
            // Order is fixed: prefix, then the value, then the suffix. A null prefix or suffix is
            // skipped.
            if (prefix != null) {
                pAppendable.append(prefix);
            }
            appender.append(pAppendable, value);
            if (suffix != null) {
                pAppendable.append(suffix);
            }
        }
    }

    /** @return a Appender instance appending objects toString() value */
    public static Appender<Object> toStringAppender() {
        return TO_STRING;
    }

    /**
     * @return an Appender instance (based on {@code toStringAppender}
     *         implementation): appending objects toString() value that begin with
     *         the prefix param.
     */
    public static Appender<Object> prefix(final String prefix) {
        // With the toString delegate, a null value yields only the prefix.
        return prefix(prefix, toStringAppender());
    }

    /** produces a prefixed version of the delegate Appender */
    public static Appender<Object> prefix(final String prefix, final Appender<?> valueAppender) {
        return new PrefixAppender(prefix, valueAppender, null);
    }

    /**
     * @return an Appender instance (based on {@code toStringAppender}
     *         implementation): appending objects toString() value that ends with
     *         the <code>suffix</code> param.
     */
    public static Appender<Object> suffix(final String suffix) {
        return suffix(suffix, toStringAppender());
    }

    /** produces a suffixed version of the delegate Appender */
    public static Appender<Object> suffix(final String suffix, final Appender<?> valueAppender) {
        return new PrefixAppender(null, valueAppender, suffix);
    }

    /**
     * @return an Appender instance (based on {@code toStringAppender}
     *         implementation): appending objects toString() value that is prefixed with
     *         the <code>prefix</code> param and suffixed with the <code>suffix</code> param.
     */
    public static Appender<Object> wrap(final String prefix, final String suffix) {
        return wrap(prefix, suffix, toStringAppender());
    }

    public static Appender<Object> wrap(final String prefix, final String suffix, final Appender<?> valueAppender) {
        return new PrefixAppender(prefix, valueAppender, suffix);
    }

    /**
     * Produces an Appender implementation based on the given
     * {@code toStringFunction}.
     * 
     * @see Function
     */
    public static <T> Appender<T> fromFunction(final Function<? super T, String> toStringFunction) {
        return new Appender<T>() {
            @Override
            public void append(Appendable appendable, T value) throws IOException {
                // If the function returns null, Appendable.append writes the four characters
                // "null".
                appendable.append(toStringFunction.apply(value));
            }
        };
    }

    /**
     * Delegates run in array order on the same Appendable; an empty array appends nothing.
     */
    public static <T> Appender<T> combinedAppenders(final Appender<? super T>... appenders) {
        return new Appender<T>() {
            @Override
            public void append(Appendable appendable, T value) throws IOException {
                // An IOException from one delegate stops the loop, so later delegates write
                // nothing.
                for (Appender<? super T> appender : appenders) {
                    appender.append(appendable, value);
                }
            }
        };
    }
}
