package com.drarara.commons.sql.conversion;

/**
 * Converts a property value to its database form and back. As the default of
 * {@code DAOColMapping.converterClass} it means "no converter".
 */
public interface IDBConverter {

    /**
     * @param pValue the value read from the database, may be null
     * @param pTargetClass the property's type
     */
    Object convertFromDB(Object pValue, Class<?> pTargetClass);

    /**
     * @param pValue the property value, may be null
     */
    Object convertToDB(Object pValue);
}
