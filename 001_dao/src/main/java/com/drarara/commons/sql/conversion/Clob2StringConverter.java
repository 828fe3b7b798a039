/*
 * Reads the whole text of a CLOB into a String and writes values through unchanged.
 */
package com.drarara.commons.sql.conversion;

import com.drarara.commons.sql.exception.SQLCoreException;

import java.sql.Clob;
import java.sql.SQLException;

/**
 * A CLOB column to a String property. A String is written as it is.
 */
public class Clob2StringConverter implements IDBConverter {

    @Override
    public Object convertFromDB(Object pValue, Class<?> pTargetClass) {
        // Values that are not a Clob, including null or an already-read String, pass through.
        if (!(pValue instanceof Clob)) {
            return pValue;
        }
        Clob clob = (Clob) pValue;
        try {
            // Clob positions start at 1, so (1, length) covers the whole text.
            return clob.getSubString(1, (int) clob.length());
        } catch (SQLException e) {
            throw new SQLCoreException("Cannot read CLOB", e);
        }
    }

    @Override
    public Object convertToDB(Object pValue) {
        return pValue;
    }
}
