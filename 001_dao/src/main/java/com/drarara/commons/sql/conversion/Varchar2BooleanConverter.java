package com.drarara.commons.sql.conversion;

/**
 * A character column to a Boolean property: "Y" is written for true and "N" for false; "Y", "1"
 * and "true" (any case) read as true, any other text as false.
 */
public class Varchar2BooleanConverter implements IDBConverter {

    @Override
    public Object convertFromDB(Object pValue, Class<?> pTargetClass) {
        if (pValue == null) {
            return null;
        }
        String text = pValue.toString().trim();
        return text.equalsIgnoreCase("Y") || text.equals("1") || text.equalsIgnoreCase("true");
    }

    @Override
    public Object convertToDB(Object pValue) {
        return pValue == null ? null : ((Boolean) pValue ? "Y" : "N");
    }
}
