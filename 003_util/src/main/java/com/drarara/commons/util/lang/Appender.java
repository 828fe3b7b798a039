package com.drarara.commons.util.lang;

import java.io.IOException;

/**
 * 
 * An {@code Appender} is used to append a representation of an object to an
 * {@code Appendable}. It's similar to a {@code Function<T,String>} but
 * implemented with an {@code Appendable}.
 *
 * @param <T> the type of the appended objects
 */
public interface Appender<T> {
    /**
     * Writes a representation of the object; any IOException from the Appendable is passed to the
     * caller.
     */
    public void append(Appendable appendable, T object) throws IOException;
}
