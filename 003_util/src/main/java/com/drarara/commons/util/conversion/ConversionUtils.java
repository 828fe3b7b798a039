package com.drarara.commons.util.conversion;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Conversions between value types.
 */
public final class ConversionUtils {

    private ConversionUtils() {
    }

    /**
     * The UUID whose 16 bytes, most significant first, are given.
     */
    public static UUID byteArray2UUID(byte[] pBytes) {
        if (pBytes.length != 16) {
            throw new IllegalArgumentException("A UUID needs 16 bytes, not " + pBytes.length);
        }
        ByteBuffer buffer = ByteBuffer.wrap(pBytes);
        return new UUID(buffer.getLong(), buffer.getLong());
    }
}
