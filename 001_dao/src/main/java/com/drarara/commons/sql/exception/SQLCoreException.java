package com.drarara.commons.sql.exception;

/**
 * Unchecked exception for database access and value conversion failures.
 */
public class SQLCoreException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SQLCoreException(String pMessage) {
        super(pMessage);
    }

    public SQLCoreException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }

    /**
     * A converter failed on a value.
     */
    public static SQLCoreException conversionError(Throwable pCause, Object pValue, String pValueClassName, String pConverterClassName) {
        return new SQLCoreException("Cannot convert value '" + pValue + "' (" + pValueClassName + ") with converter "
                + pConverterClassName, pCause);
    }
}
