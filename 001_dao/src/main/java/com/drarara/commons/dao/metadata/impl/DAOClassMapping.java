package com.drarara.commons.dao.metadata.impl;

import com.drarara.commons.dao.exception.NoSuchPropertyException;
import com.drarara.commons.dao.metadata.IDAOClassMapping;
import com.drarara.commons.dao.metadata.IDAOPropertyMapping;
import com.drarara.commons.util.collections.IndexedList;

import java.util.List;

/**
 * Meta mapping of a POJO class, including a list of {@link DAOPropertyMapping}.
 */
public class DAOClassMapping implements IDAOClassMapping {

    /** Class mapped to this POJO */
    private String mClassName;

    /** Table mapped */
    private String mTableName;

    /** Property mappings */
    private IndexedList<String, DAOPropertyMapping> mPropMappings = IndexedList
            .create(DAOPropertyMapping::getPropertyName);

    /** PK property mappings */
    private IndexedList<String, DAOPropertyMapping> mPKPropMappings = IndexedList
            .create(DAOPropertyMapping::getPropertyName);

    /** View SQL mapped. Mutually exclusive with {@link #mTableName} */
    private String mViewSQL;
    
    /**
     * Null when the mapping does not use single table inheritance, as with the other indicator
     * field.
     */
    private String classIndicatorColumnName;
    
    private String classIndicatorValue;

    /**
     * Full constructor
     * 
     * @param pClassName
     * @param pTableName
     * @param pViewSQL
     */
    DAOClassMapping(String pClassName, String pTableName, String pViewSQL, String classIndicatorColumnName, String classIndicatorValue) {
        // The constructor does not check that only one of table name and view SQL is set; the
        // DAOModel add methods pass null for the other.
        mClassName = pClassName;
        mTableName = pTableName;
        mViewSQL = pViewSQL;
        this.classIndicatorColumnName = classIndicatorColumnName;
        this.classIndicatorValue = classIndicatorValue;
    }

    /**
     * Sets the property mappings for this POJO.
     * 
     * @param pPropMappings
     */
    public void setPropMappings(List<DAOPropertyMapping> pPropMappings) {
        // Appends to any mappings already present rather than replacing them.
        mPropMappings.addAll(pPropMappings);
    }

    /**
     * Sets the list of property names that are part of the primary key.
     * 
     * @param pPKProps
     */
    public void setPKProps(List<String> pPKProps) {
        // Names are looked up among the property mappings already set, so setPropMappings must run
        // first. PK order follows the given list.
        for (String pname : pPKProps) {
            mPKPropMappings.add(mPropMappings.getByKey(pname));
        }
    }

    @Override
    public String getClassName() {
        return mClassName;
    }

    @Override
    public List<? extends IDAOPropertyMapping> getPKPropertyMappings() {
        // Returns the internal list itself, not a copy.
        return mPKPropMappings;
    }

    @Override
    public IDAOPropertyMapping getPropertyMapping(String pPropertyName) throws NoSuchPropertyException {
        // A missing property throws instead of returning null.
        if (mPropMappings.getByKey(pPropertyName) == null) {
            throw new NoSuchPropertyException(pPropertyName);
        }
        return mPropMappings.getByKey(pPropertyName);
    }

    @Override
    public List<? extends IDAOPropertyMapping> getPropertyMappings() {
        // The internal list itself, so it reflects later setPropMappings calls.
        return mPropMappings;
    }

    @Override
    public String getTableName() {
        return mTableName;
    }

    @Override
    public String getViewSQL() {
        return mViewSQL;
    }

    @Override
    public String getClassIndicatorColumnName() {
        return classIndicatorColumnName;
    }

    @Override
    public String getClassIndicatorValue() {
        return classIndicatorValue;
    }
}
