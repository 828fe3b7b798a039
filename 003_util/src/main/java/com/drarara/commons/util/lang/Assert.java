package com.drarara.commons.util.lang;

import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.Iterator;

/**
 *
 * Assertion utility class that assists in validating arguments.
 * <p>
 * Useful for identifying programmer errors early and clearly at runtime.
 * <p>
 * For example, if the contract of a public method states it does not allow
 * {@code null} arguments, {@code Assert} can be used to validate that contract.
 * Doing this clearly indicates a contract violation when it occurs and protects
 * the class's invariants.
 * <p>
 * The argument assertions throw a {@code java.lang.IllegalArgumentException}
 * if the arguments don't meet the validation criteria.
 */
public final class Assert {

    /** Disabled Constructor */
    private Assert() {

    }

    /**
     * Assert that the supplied parameter is not {@code null}.
     * <p>
     * <pre class="code"> Assert.assertArgumentNotNull(clazz, "clazz");
     * </pre>
     *
     * @param param
     *        the object to check
     * @param parameterName
     *        the name of the parameter to assert
     * @return the param
     * @throws IllegalArgumentException
     *         if the parameter is {@code null}.
     * @see IllegalArgumentException
     * @deprecated Use {@link Preconditions#checkNotNull(Object)} instead.
     */
    @Deprecated
    public static <T> T assertArgumentNotNull(final T param, final String parameterName) throws IllegalArgumentException {
        // Only null is rejected; empty strings and empty collections pass.
        if (param == null) {
            throw new IllegalArgumentException(parameterName + " is a mandatory parameter and must not be null.");
        }
        return param;
    }

    /**
     * Assert that the supplied parameter is not {@code null}.
     * <p>
     * <pre class="code"> Assert.assertArgumentNotNull(clazz);
     * </pre>
     *
     * @param param
     *        the object to check
     * @return the param.
     * @throws IllegalArgumentException
     *         if the parameter is {@code null}.
     * @see IllegalArgumentException
     * @deprecated Use {@link Preconditions#checkNotNull(Object)} instead.
     */
    @Deprecated
    public static <T> T assertArgumentNotNull(final T param) throws IllegalArgumentException {
        if (param == null) {
            throw new IllegalArgumentException("Parameter is mandatory and must not be null.");
        }
        return param;
    }

    /**
     * Asserts that a value is within the range [minValue, maxValue].
     *
     * @param param
     *        value to check
     * @param parameterName
     *        the name of the parameter to assert
     * @param minValue
     *        the lower bound (inclusive)
     * @param maxValue
     *        the upper bound (inclusive)
     * @return the value.
     * @throws IllegalArgumentException
     *         if the value is not within the range.
     */
    public static long assertArgumentRange(final long param, final String parameterName, final long minValue, final long maxValue) {

        // Both bounds are inclusive, so min == max accepts exactly one value. If min > max, every
        // value is rejected.
        if ((param < minValue) || (param > maxValue)) {
            throw new IllegalArgumentException(parameterName + " must be in range [" + minValue + ", " + maxValue + "]. Actual value:" + param);
        }
        return param;
    }

    /**
     * Asserts that a value is greater than or equal to zero.
     * @param paramValue
     *        value to check
     * @param parameterName
     *        the name of the parameter to assert
     * @return the value.
     * @throws IllegalArgumentException
     *         if the value is < 0.
     */
    public static long assertArgumentPositive(final long paramValue, final String parameterName) {
        // Zero is accepted despite the method name; only negatives fail.
        if (paramValue < 0) {
            throw new IllegalArgumentException(parameterName + " must be a positive integer (>=0). Actual value: " + paramValue);
        }
        return paramValue;
    }

    /**
     * Asserts that a value is greater than or equal to zero.
     *
     * @param param
     *        value to check
     * @return the value
     * @throws IllegalArgumentException
     *         if the value is < 0.
     */
    public static long assertArgumentPositive(final long param) {
        // Uses "argument" as the name in the error message.
        return assertArgumentPositive(param, "argument");
    }

    /**
     * Asserts that a value is strictly greater to zero.
     * @param param
     *        value to check
     * @param parameterName
     *        the name of the parameter to assert
     * @return the value.
     * @throws IllegalArgumentException
     *         if the value is <= 0.
     */
    public static long assertArgumentStrictlyPositive(final long param, final String parameterName) {
        // Unlike assertArgumentPositive, zero is rejected here.
        if (param <= 0) {
            throw new IllegalArgumentException(parameterName + " must be a strictly positive integer (>0). Actual value: " + param);
        }
        return param;
    }

    /**
     * Asserts that a value is strictly greater to zero.
     *
     * @param param
     *        value to check
     * @return the value
     * @throws IllegalArgumentException
     *         if the value is <= 0.
     */
    public static long assertArgumentStrictlyPositive(final long param) {
        return assertArgumentStrictlyPositive(param, "argument");
    }

    /**
     * Assert that the provided object is an instance of the provided class.
     * <p>
     * <pre class="code"> Assert.assertArgumentInstanceOf(foo, "foo", Foo.class);
     * </pre>
     *
     * @param param
     *        the object to check
     * @param parameterName
     *        the name of the parameter to assert
     * @param expectedClass
     *        the expected class
     * @return the object.
     * @throws IllegalArgumentException
     *         if the object is not an instance of expectedClass.
     * @see Class#isInstance
     */
    public static <T> T assertArgumentInstanceOf(final Object param, final String parameterName, final Class<T> expectedClass) {
        // isInstance is false for null, so a null param always fails, whatever the expected class.
        if (!expectedClass.isInstance(param)) {
            throw new IllegalArgumentException(parameterName + " must be instance of " + expectedClass.getSimpleName());
        }
        // The cast cannot fail after the check above, and it gives the caller the expected type.
        return expectedClass.cast(param);
    }

    /**
     * Assert that the provided object equals the expected value (both may be {@code null}).
     * @param paramValue the object to check
     * @param paramName the name of the parameter to assert
     * @param expectedValue the expected value
     * @throws IllegalArgumentException if the object is not equal to the expected value.
     * @see Object#equals
     */
    public static void assertArgumentEquals(final Object paramValue, final String paramName, final Object expectedValue) {
        // Two nulls count as equal.
        if (paramValue == null && expectedValue == null) {
            return;
        }
        // If only one side is null, it falls through to the exception. Otherwise the param's
        // equals decides, so an asymmetric equals depends on the argument order.
        if (paramValue != null && expectedValue != null && paramValue.equals(expectedValue)) {
            return;
        }
        // The message shows only the expected value, not the actual one.
        throw new IllegalArgumentException(paramName + " must be equals to " + expectedValue);

    }

    /**
     * Assert that the given string has valid text content; that is: it must not
     * be {@code null} and must have at least one character.
     * <p>
     * <pre class="code">Assert.assertArgumentHasLength(name, "name");
     * </pre>
     *
     * @param paramValue
     *        the char sequence to check (may be {@code null})
     * @param paramName
     *        a description of the parameter to assert
     * @return the paramValue
     * @throws IllegalArgumentException
     *         if the char sequence is {@code null} or {@code ""}.
     */
    public static <T extends CharSequence> T assertArgumentHasLength(final T paramValue, final String paramName) throws IllegalArgumentException {
        // Whitespace-only text passes here; use assertArgumentHasText to reject it.
        if (!StringUtils.hasLength(paramValue)) {
            throw new IllegalArgumentException(paramName + " must not be null or empty.");
        }
        return paramValue;
    }

    /**
     * Assert that the given text does not contain only whitespaces.
     * <p>
     * <pre class="code">Assert.assertArgumentHasText(name, "name");
     * </pre>
     *
     * @param paramValue
     *        the char sequence to check (may be {@code null})
     * @param paramName
     *        a description of the parameter to assert
     * @return the paramValue
     * @throws IllegalArgumentException
     *         if the char sequence contains only whitespace.
     */
    public static <T extends CharSequence> T assertArgumentHasText(final T paramValue, final String paramName) throws IllegalArgumentException {
        // The message mentions whitespace, but a null or empty value fails here too.
        if (!StringUtils.hasText(paramValue)) {
            throw new IllegalArgumentException(paramName + " should not contain only whitespace.");
        }
        return paramValue;
    }

    /**
     * Assert that the given text does not contain only whitespaces.
     * <p>
     * <pre class="code">Assert.assertArgumentHasText(name);
     * </pre>
     *
     * @param paramValue
     *        the char sequence to check (may be {@code null})
     * @return the paramValue
     * @throws IllegalArgumentException
     *         if the char sequence contains only whitespace.
     */
    public static <T extends CharSequence> T assertArgumentHasText(final T paramValue) throws IllegalArgumentException {
        return assertArgumentHasText(paramValue, "parameter");
    }

    /**
     *
     * @param paramCondition the condition to check
     * @param message the message describing the condition
     * @deprecated Use {@link Preconditions#checkArgument(boolean, String, Object...)} instead.
     */
    @Deprecated
    public static void assertArgumentCondition(final boolean paramCondition, final String message) throws IllegalArgumentException {
        // The message gets a fixed prefix and the parameter name is not added.
        if (!paramCondition) {
            throw new IllegalArgumentException("Failed argument condition:" + message);
        }
    }

    /**
     * @param paramCondition the condition to check
     * @param paramName the name of the parameter to assert
     * @param message the message describing the condition
     * @deprecated Use {@link Preconditions#checkArgument(boolean, String, Object...)} instead.
     */
    @Deprecated
    public static void assertArgumentCondition(final boolean paramCondition, final String paramName, final String message) throws IllegalArgumentException {
        // Guava fills the %s placeholders only when the check fails, so a passing call builds no
        // message.
        Preconditions.checkArgument(paramCondition, "Illegal %s: %s", paramName, message);
    }

    /**
     *
     * @param paramCondition the condition to check
     * @deprecated Use {@link Preconditions#checkArgument(boolean)} instead.
     */
    @Deprecated
    public static void assertArgumentCondition(final boolean paramCondition) throws IllegalArgumentException {
        // Fails with an IllegalArgumentException that has no message.
        Preconditions.checkArgument(paramCondition);
    }

    /**
     * Assert that a state is valid
     *
     * @param validState
     *        is the state is valid
     */
    public static void assertState(final boolean validState) {
        // Unlike the argument checks, this throws IllegalStateException, not
        // IllegalArgumentException.
        Preconditions.checkState(validState);
    }

    /**
     * Assert that a state is valid
     *
     * @param validState
     *        is the state is valid
     * @param message
     *        the message to describe the assertion
     * @deprecated Use {@link Preconditions#checkState(boolean, Object)} instead.
     */
    @Deprecated
    public static void assertState(final boolean validState, final String message) {
        // Throws IllegalStateException with the message as given.
        Preconditions.checkState(validState, message);
    }

    /**
     * Assert that the provided collection is not empty.
     * <p>
     * <pre class="code">Assert.assertArgumentNotEmpty(collection, "collection");
     * </pre>
     *
     * @param collection
     *        the collection to check
     * @param paramName
     *        the name of the parameter to assert (used in exception message)
     * @throws IllegalArgumentException
     *         if the object collection is empty
     */
    public static void assertArgumentNotEmpty(final Collection<?> collection, final String paramName) {
        // A null collection throws NullPointerException, not IllegalArgumentException.
        if (collection.isEmpty()) {
            throw new IllegalArgumentException(paramName + " must not be empty.");
        }
    }

    /**
     * Assert that the provided collection is not empty.
     * <p>
     * <pre class="code">Assert.assertArgumentNotEmpty(collection);
     * </pre>
     *
     * @param collection
     *        the collection to check
     * @throws IllegalArgumentException
     *         if the object collection is empty
     */
    public static void assertArgumentNotEmpty(final Collection<?> collection) {
        assertArgumentNotEmpty(collection, "collection");
    }

    /**
     * Assert that the provided collection only contains non null elements.
     * <p>
     * <pre class="code"> Assert.assertArgumentElementsNotNull(collection, "collection");
     * </pre>
     *
     * @param collection
     *        the iterable to check
     * @param paramName
     *        the name of the parameter to assert (used in exception message)
     * @throws IllegalArgumentException
     *         if the collection contains an element which is {@code null}.
     */
    public static void assertArgumentElementsNotNull(final Iterable<?> collection, final String paramName) {
        // Stops at the first null element; an empty iterable passes. A null iterable throws
        // NullPointerException.
        final Iterator<?> iterator = collection.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == null) {
                throw new IllegalArgumentException(paramName + " must not contain null elements.");
            }
        }
    }

    /**
     * Assert that the provided collection only contains non null elements.
     * <p>
     * <pre class="code"> Assert.assertArgumentElementsNotNull(collection);
     * </pre>
     *
     * @param collection
     *        the iterable to check
     * @throws IllegalArgumentException
     *         if the iterable contains an element which is {@code null}.
     */
    public static void assertArgumentElementsNotNull(final Iterable<?> collection) {
        assertArgumentElementsNotNull(collection, "iterable");
    }
}
