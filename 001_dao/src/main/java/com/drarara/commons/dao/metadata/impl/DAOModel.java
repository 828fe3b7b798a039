package com.drarara.commons.dao.metadata.impl;

import com.drarara.commons.dao.exception.NoSuchClassException;
import com.drarara.commons.dao.metadata.IDAOClassMapping;
import com.drarara.commons.dao.metadata.IDAOModel;
import com.drarara.commons.util.collections.IndexedList;

import java.util.List;

/**
 * Meta model of all POJOs mapped to tables or views. Can be constructed using
 * the {@link AnnotationDAOModelFactory} or manually.
 */
public class DAOModel implements IDAOModel {

    /** List of class mappings */
    private IndexedList<String, DAOClassMapping> mClassMappings = IndexedList
            .create(DAOClassMapping::getClassName);

    /**
     * Sugar method to add a Table-based mapping.
     * 
     * @param pClassName
     * @param pTableName
     * @return
     */
    public DAOClassMapping addTableClassMapping(String pClassName, String pTableName) {
        // All add methods go through addClassMapping, and each sets either a table name or view
        // SQL, never both.
        return addClassMapping(pClassName, pTableName, null, null, null);
    }

    /**
     * Adds a Table-based mapping for single table inheritance based on one table and one
     * classIndicator column.
     * @param pClassName
     * @param pTableName
     * @param classIndicatorColumn
     * @param classIndicatorValue
     * @return
     */
    public DAOClassMapping addTableClassMapping(String pClassName, String pTableName, String classIndicatorColumn, String classIndicatorValue) {
        // Null indicator arguments give a plain table mapping, as with the two-argument overload.
        return addClassMapping(pClassName, pTableName, null, classIndicatorColumn, classIndicatorValue);
    }

    /**
     * Adds a View-based mapping.
     * @param className
     * @param viewSQL
     * @return
     */
    public DAOClassMapping addViewClassMapping(String className, String viewSQL) {
        // A view mapping has a null table name and no class indicator.
        return addClassMapping(className, null, viewSQL, null, null);
    }

    @Override
    public IDAOClassMapping getClassMapping(String pClassName) throws NoSuchClassException {
        // A missing class throws an exception with no message instead of returning null.
        if (mClassMappings.getByKey(pClassName) == null) {
            throw new NoSuchClassException();
        }
        return mClassMappings.getByKey(pClassName);
    }

    @Override
    public List<? extends IDAOClassMapping> getClassMappings() {
        // Returns the internal list itself, not a copy.
        return mClassMappings;
    }
    
    /**
     * Returns the new mapping so the caller can add property and PK mappings to it afterwards, as
     * AnnotationDAOModelFactory does.
     */
    private DAOClassMapping addClassMapping(String pClassName, String pTableName, String pViewSQL, String classIndicatorColumnName, String classIndicatorValue) {
        DAOClassMapping cm = new DAOClassMapping(pClassName, pTableName, pViewSQL, classIndicatorColumnName, classIndicatorValue);
        mClassMappings.add(cm);
        return cm;
    }
}
