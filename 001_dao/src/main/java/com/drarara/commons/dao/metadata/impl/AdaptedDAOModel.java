package com.drarara.commons.dao.metadata.impl;

import com.google.common.base.Preconditions;
import com.drarara.commons.dao.exception.NoSuchClassException;
import com.drarara.commons.dao.metadata.IDAOClassMapping;
import com.drarara.commons.dao.metadata.IDAOModel;
import com.drarara.commons.sql.meta.DBType;
import com.drarara.commons.util.annotations.ParametersAndReturnValuesAreNonnullByDefault;

import java.util.List;
import java.util.stream.Collectors;

/**
 * {@link IDAOModel} implementation that decorates another one 
 * given at construction time, but adapted to take into account DB-specific logic.
 * <p>
 * When no adaptation is needed, the delegated model is used as is.
 */
@ParametersAndReturnValuesAreNonnullByDefault
public class AdaptedDAOModel implements IDAOModel
{
    private final IDAOModel delegate;

    private final DBType dbType;

    /**
     * Constructs the Adapted DAO Model.
     * 
     * @param delegate
     *            The provided {@link IDAOModel} to decorate
     * @param dbType
     *            The {@link DBType} targeted. This type will determine how to
     *            adapt the provided {@link IDAOModel}
     */
    public AdaptedDAOModel(IDAOModel delegate, DBType dbType)
    {
        // Null arguments fail here rather than on first use.
        this.delegate = Preconditions.checkNotNull(delegate);
        this.dbType = Preconditions.checkNotNull(dbType);
    }

    @Override
    public List<? extends IDAOClassMapping> getClassMappings()
    {
        // A new list of new wrappers is built on every call, so changes to it never reach the
        // delegate.
        return delegate.getClassMappings()
                .stream()
                .map(classMapping -> new AdaptedDAOClassMapping(classMapping, dbType))
                .collect(Collectors.toList());
    }

    @Override
    public IDAOClassMapping getClassMapping(String className) throws NoSuchClassException
    {
        // A NoSuchClassException from the delegate propagates; no wrapper is created for a missing
        // class.
        return new AdaptedDAOClassMapping(delegate.getClassMapping(className), dbType);
    }
}
