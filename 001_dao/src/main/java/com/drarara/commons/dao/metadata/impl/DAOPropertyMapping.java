/*
 * Mutable bean holding one property's mapping: the owning class name, the property name and Java
 * type name, the column, an optional converter class name, and insert and update flags.
 * AnnotationDAOModelFactory fills it through the setters from a field's DAOColMapping annotation,
 * and IDAOPropertyMapping readers use the getters.
 */
package com.drarara.commons.dao.metadata.impl;

import com.drarara.commons.dao.metadata.IDAOPropertyMapping;

/**
 * Property Mapping of a POJO. See {@link DAOModel}
 */
public class DAOPropertyMapping implements IDAOPropertyMapping
{
    private String mClassName;
    private String mColumnName;
    /**
     * Stays null unless a converter is set. AnnotationDAOModelFactory sets it only when the
     * annotation names a class other than IDBConverter itself.
     */
    private String mConverterClassName;
    /**
     * DAOClassMapping indexes its property mappings by this value, and its setPKProps looks up
     * primary-key names by it.
     */
    private String mPropertyName;
    /**
     * On the annotation path this holds Class.getName() output, so an array type is stored in
     * binary form.
     */
    private String mPropertyTypeName;
    /**
     * A bare instance starts with false. The annotation path copies the values from DAOColMapping,
     * whose defaults are true.
     */
    private boolean mInsertable;
    private boolean mUpdatable;

    @Override
    public String getClassName()
    {
        return mClassName;
    }

    @Override
    public String getColumnName()
    {
        return mColumnName;
    }

    @Override
    public String getConverterClassName()
    {
        return mConverterClassName;
    }

    @Override
    public String getPropertyName()
    {
        return mPropertyName;
    }
    
    @Override
    public boolean isInsertable()
    {
        return mInsertable;
    }
    @Override
    public boolean isUpdatable()
    {
        return mUpdatable;
    }

    public void setClassName(String pClassName)
    {
        this.mClassName = pClassName;
    }

    public void setColumnName(String pColumnName)
    {
        this.mColumnName = pColumnName;
    }

    public void setConverterClassName(String pConverterClassName)
    {
        this.mConverterClassName = pConverterClassName;
    }

    public void setPropertyName(String pPropertyName)
    {
        this.mPropertyName = pPropertyName;
    }

    public void setInsertable(boolean insertable)
    {
        mInsertable = insertable;
    }

    public void setUpdatable(boolean updateable)
    {
        mUpdatable = updateable;
    }

    @Override
    public String getPropertyTypeName()
    {
        return mPropertyTypeName;
    }

    public void setPropertyTypeName(String pPropertyTypeName)
    {
        this.mPropertyTypeName = pPropertyTypeName;
    }
}
