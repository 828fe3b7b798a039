package com.drarara.commons.sql.conversion;

import com.drarara.commons.sql.exception.SQLCoreException;

import java.sql.Blob;
import java.sql.SQLException;

/**
 * A BLOB column to a byte[] property. A byte[] is written as it is.
 */
public class Blob2ByteArrayConverter implements IDBConverter {

    @Override
    public Object convertFromDB(Object pValue, Class<?> pTargetClass) {
        if (!(pValue instanceof Blob)) {
            return pValue;
        }
        Blob blob = (Blob) pValue;
        try {
            return blob.getBytes(1, (int) blob.length());
        } catch (SQLException e) {
            throw new SQLCoreException("Cannot read BLOB", e);
        }
    }

    @Override
    public Object convertToDB(Object pValue) {
        return pValue;
    }
}
