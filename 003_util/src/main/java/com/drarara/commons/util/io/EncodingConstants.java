package com.drarara.commons.util.io;

import java.util.Arrays;
import java.util.List;

public class EncodingConstants {

    /**
     * Constant for ISO-8859-1 encoding.
     */
    public static final String ISO_8859_1 = "ISO-8859-1";

    /**
     * Constant for UTF-16 encoding
     */
    public static final String UTF_16 = "UTF-16";

    /**
     * Constant for UTF-8 encoding.
     */
    public static final String UTF_8 = "UTF-8";

    /**
     * Default encoding
     */
    public static final String DEFAULT_ENCODING = UTF_8;

    /**
     * Returns a new fixed-size list on each call, with UTF-8 first. add and remove throw
     * UnsupportedOperationException.
     */
    public static List<String> getEncodings() {

        return Arrays.asList(
                UTF_8,
                UTF_16,
                ISO_8859_1);
    }
}
