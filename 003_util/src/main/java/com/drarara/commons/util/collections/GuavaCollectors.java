/*
 * Offers a stream collector that gathers elements into a Guava ImmutableList by delegating to
 * Guava's own collector.
 */
package com.drarara.commons.util.collections;

import com.google.common.collect.ImmutableList;

import java.util.stream.Collector;

/**
 * Stream collectors into Guava's immutable collections.
 */
public final class GuavaCollectors {

    private GuavaCollectors() {
    }

    public static <T> Collector<T, ?, ImmutableList<T>> toImmutableList() {
        return ImmutableList.toImmutableList();
    }
}
