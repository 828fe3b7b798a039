package com.drarara.commons.dao.metadata.annot;

import com.drarara.commons.sql.conversion.IDBConverter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a class property maps to a table column.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface DAOColMapping
{
    /**
     * The target table column
     * @return
     */
    String colName();

    /**
     * Optional converter class to use.
     * @return
     */
    Class<? extends IDBConverter> converterClass()
        default IDBConverter.class;

    /**
     * Marks this property as part of the primary key.
     * @return
     */
    boolean pk()
        default false;

    /**
     * Marks this property/column as insertable or not.
     * @return
     */
    boolean insertable()
        default true;

    /**
     * Marks this property/column as updatable or not.
     * @return
     */
    boolean updatable()
        default true;
}
