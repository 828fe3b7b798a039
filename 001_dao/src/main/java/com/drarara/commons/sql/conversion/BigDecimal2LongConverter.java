package com.drarara.commons.sql.conversion;

import java.math.BigDecimal;

/**
 * A NUMBER column (read as BigDecimal) to a Long property.
 */
public class BigDecimal2LongConverter implements IDBConverter {

    @Override
    public Object convertFromDB(Object pValue, Class<?> pTargetClass) {
        return pValue == null ? null : ((Number) pValue).longValue();
    }

    @Override
    public Object convertToDB(Object pValue) {
        return pValue == null ? null : BigDecimal.valueOf(((Number) pValue).longValue());
    }
}
