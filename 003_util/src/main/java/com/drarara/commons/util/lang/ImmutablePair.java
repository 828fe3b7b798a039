/*
 * Holds an immutable left and right value pair; AutoValue generates the implementation, with
 * value-based equals and hashCode, from the abstract getters.
 */
package com.drarara.commons.util.lang;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class ImmutablePair<L, R> {

    public abstract L getLeft();

    public abstract R getRight();

    /**
     * Builds a new pair with the two sides swapped, so flip().flip() equals the original pair.
     */
    public ImmutablePair<R, L> flip() {
        return create(getRight(), getLeft());
    }

    public static <L, R> ImmutablePair<L, R> create(L left, R right) {
        return new AutoValue_ImmutablePair<L, R>(left, right);
    }
}
