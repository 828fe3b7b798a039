/*
 * Converts between UUID properties and 16-byte arrays; reading delegates to ConversionUtils,
 * writing builds the array here.
 */
package com.drarara.commons.sql.conversion;

import com.drarara.commons.util.conversion.ConversionUtils;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A 16-byte binary column (big-endian) to a UUID property.
 */
public class ByteArray2UUIDConverter implements IDBConverter {

    @Override
    public Object convertFromDB(Object pValue, Class<?> pTargetClass) {
        return pValue == null ? null : ConversionUtils.byteArray2UUID((byte[]) pValue);
    }

    @Override
    public Object convertToDB(Object pValue) {
        if (pValue == null) {
            return null;
        }
        UUID uuid = (UUID) pValue;
        // ByteBuffer writes big-endian, so bytes 0 to 7 hold the most significant half and bytes 8
        // to 15 the least significant half.
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
    }
}
