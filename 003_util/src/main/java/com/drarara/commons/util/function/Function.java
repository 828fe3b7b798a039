package com.drarara.commons.util.function;

/**
 * Computes a value of type {@code T} from a value of type {@code F}.
 */
public interface Function<F, T> {

    T apply(F pInput);
}
