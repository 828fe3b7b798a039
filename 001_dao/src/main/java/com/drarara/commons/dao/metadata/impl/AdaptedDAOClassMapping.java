/*
 * Wraps a class mapping so that every property mapping it hands out carries the target database
 * type. Getters for the class name, table, view SQL and class indicator pass straight through to
 * the delegate. The property-list, primary-key-list and single-property getters wrap each result
 * from the delegate in an AdaptedDAOPropertyMapping with the same dbType, and that wrapper is
 * where converters and JDBC types get adjusted. AdaptedDAOModel builds these wrappers, and each
 * one holds no state beyond its two final fields.
 */
package com.drarara.commons.dao.metadata.impl;

import com.google.common.base.Preconditions;
import com.drarara.commons.dao.exception.NoSuchPropertyException;
import com.drarara.commons.dao.metadata.IDAOClassMapping;
import com.drarara.commons.dao.metadata.IDAOPropertyMapping;
import com.drarara.commons.sql.meta.DBType;
import com.drarara.commons.util.annotations.ParametersAndReturnValuesAreNonnullByDefault;

import java.util.List;
import java.util.stream.Collectors;

/**
 * {@link IDAOClassMapping} implementation that decorates another one 
 * given at construction time, but adapted to take into account DB-specific logic.
 * <p>
 * When no adaptation is needed, the delegated mapping is used as is.
 */
@ParametersAndReturnValuesAreNonnullByDefault
public class AdaptedDAOClassMapping implements IDAOClassMapping
{
	private final IDAOClassMapping delegate;
	
    private final DBType dbType;
    
    /**
     * Guava checkNotNull makes a null delegate or dbType fail here with NullPointerException
     * rather than later inside a getter.
     */
    AdaptedDAOClassMapping(IDAOClassMapping delegate, DBType dbType)
    {
        this.delegate = Preconditions.checkNotNull(delegate);
        this.dbType = Preconditions.checkNotNull(dbType);
    }
	
	@Override
	public String getClassIndicatorColumnName()
	{
		
		return delegate.getClassIndicatorColumnName();
	}
	
	@Override
	public String getClassIndicatorValue()
	{
		
		return delegate.getClassIndicatorValue();
	}
	
    @Override
    public String getClassName()
    {
        return delegate.getClassName();
    }

    @Override
    public String getTableName()
    {
        return delegate.getTableName();
    }

    @Override
    public String getViewSQL()
    {
        return delegate.getViewSQL();
    }

    @Override
    public List<? extends IDAOPropertyMapping> getPropertyMappings()
    {
        // Each call builds a new list of new wrappers, so two calls never return the same objects,
        // and changes to the returned list do not reach the delegate.
        return delegate.getPropertyMappings()
                    .stream()
                    .map(propertyMapping -> new AdaptedDAOPropertyMapping(propertyMapping, dbType))
                    .collect(Collectors.toList());
    }
    
    @Override
    public IDAOPropertyMapping getPropertyMapping(String pPropertyName) throws NoSuchPropertyException
    {
        // The delegate's lookup runs first, so any NoSuchPropertyException it throws propagates
        // before a wrapper is created.
        return new AdaptedDAOPropertyMapping(delegate.getPropertyMapping(pPropertyName), dbType);
    }   

    @Override
    public List<? extends IDAOPropertyMapping> getPKPropertyMappings()
    {
        // Keeps the delegate's primary-key order and wraps each entry the same way as the full
        // property list.
        return delegate.getPKPropertyMappings()
                .stream()
                .map(propertyMapping -> new AdaptedDAOPropertyMapping(propertyMapping, dbType))
                .collect(Collectors.toList());
    }
}
