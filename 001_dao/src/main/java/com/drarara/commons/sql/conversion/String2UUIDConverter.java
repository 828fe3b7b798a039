package com.drarara.commons.sql.conversion;

import java.util.UUID;

/**
 * A character column holding a UUID's text to a UUID property.
 */
public class String2UUIDConverter implements IDBConverter {

    @Override
    public Object convertFromDB(Object pValue, Class<?> pTargetClass) {
        return pValue == null ? null : UUID.fromString(pValue.toString());
    }

    @Override
    public Object convertToDB(Object pValue) {
        return pValue == null ? null : pValue.toString();
    }
}
