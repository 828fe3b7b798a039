/*
 * Adjusts one property mapping for a target database. Converter names are rewritten through a
 * fixed table keyed by converter class name and DBType. On SQL Server, byte-array properties are
 * reported with VARBINARY as their JDBC type. Every other getter forwards to the delegate
 * unchanged. AdaptedDAOClassMapping creates these wrappers and passes its own dbType to each one.
 */
package com.drarara.commons.dao.metadata.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Table;
import com.drarara.commons.dao.metadata.IDAOPropertyMapping;
import com.drarara.commons.sql.conversion.BigDecimal2LongConverter;
import com.drarara.commons.sql.conversion.Blob2ByteArrayConverter;
import com.drarara.commons.sql.conversion.ByteArray2UUIDConverter;
import com.drarara.commons.sql.conversion.Clob2StringConverter;
import com.drarara.commons.sql.conversion.String2UUIDConverter;
import com.drarara.commons.sql.conversion.Varchar2BooleanConverter;
import com.drarara.commons.sql.meta.DBType;
import com.drarara.commons.util.annotations.ParametersAndReturnValuesAreNonnullByDefault;

import java.sql.Types;
import java.util.Optional;

/**
 * {@link IDAOPropertyMapping} implementation that decorates another one given at construction time,
 * but adapted to take into account DB-specific logic. 
 * <p>
 * When no adaptation is needed, the delegated mapping is used as is.
 */
@ParametersAndReturnValuesAreNonnullByDefault
public class AdaptedDAOPropertyMapping implements IDAOPropertyMapping {

    /**
     * Rows are converter class names and columns are database types. Optional.empty() means the
     * converter is dropped for that database, so the getter returns null. Optional.of(x) means
     * converter x is used instead. A pair not listed keeps its original converter. For example,
     * ByteArray2UUIDConverter becomes String2UUIDConverter on SQLSERVER and SNOWFLAKE but is
     * removed on POSTGRESQL, while BigDecimal2LongConverter is removed only on SNOWFLAKE. Values
     * are wrapped in Optional because Guava's ImmutableTable does not accept null values.
     */
    private static final Table<String, DBType, Optional<String>> CONVERTERS_TO_TRANSLATE =
			ImmutableTable.<String, DBType, Optional<String>>builder()
					.put(Clob2StringConverter.class.getName(), DBType.POSTGRESQL, Optional.empty())
					.put(ByteArray2UUIDConverter.class.getName(), DBType.POSTGRESQL,
							Optional.empty())
					.put(Varchar2BooleanConverter.class.getName(), DBType.POSTGRESQL,
							Optional.empty())
					.put(Blob2ByteArrayConverter.class.getName(), DBType.POSTGRESQL,
							Optional.empty())
					.put(Clob2StringConverter.class.getName(), DBType.SQLSERVER, Optional.empty())
					.put(ByteArray2UUIDConverter.class.getName(), DBType.SQLSERVER,
							Optional.of(String2UUIDConverter.class.getName()))
					.put(Varchar2BooleanConverter.class.getName(), DBType.SQLSERVER,
							Optional.empty())
					.put(Blob2ByteArrayConverter.class.getName(), DBType.SQLSERVER,
							Optional.empty())
					.put(ByteArray2UUIDConverter.class.getName(), DBType.SNOWFLAKE,
							Optional.of(String2UUIDConverter.class.getName()))
					.put(Varchar2BooleanConverter.class.getName(), DBType.SNOWFLAKE,
							Optional.empty())
					.put(BigDecimal2LongConverter.class.getName(), DBType.SNOWFLAKE,
							Optional.empty())
					.put(Clob2StringConverter.class.getName(), DBType.SNOWFLAKE, Optional.empty())
					.put(Blob2ByteArrayConverter.class.getName(), DBType.SNOWFLAKE,
							Optional.empty())
					.build();

    private final IDAOPropertyMapping delegate;

    private final DBType dbType;

    /**
     * Constructs the Adapted DAO Property Mapping.
     * 
     * @param delegate
     *            The delegate {@link IDAOPropertyMapping}
     * @param dbType
     *            The targeted {@link DBType}
     */
    AdaptedDAOPropertyMapping(IDAOPropertyMapping delegate, DBType dbType) {
        // A null delegate or dbType fails immediately with NullPointerException.
        this.delegate = Preconditions.checkNotNull(delegate);
        this.dbType = Preconditions.checkNotNull(dbType);
    }

    @Override
    public String getClassName() {
        return delegate.getClassName();
    }

    @Override
    public String getPropertyName() {
        return delegate.getPropertyName();
    }

    @Override
    public String getPropertyTypeName() {
        return delegate.getPropertyTypeName();
    }

    @Override
    public String getColumnName() {
        return delegate.getColumnName();
    }

    @Override
    public String getConverterClassName() {
        // The delegate returns null when the mapping has no converter.
        String converterClassName = delegate.getConverterClassName();
        // The contains check is needed because Table.get returns null for an absent pair, and
        // calling orElse on that would throw. With the check, null converters and unlisted pairs
        // are returned unchanged.
        if (converterClassName != null
                && CONVERTERS_TO_TRANSLATE.contains(converterClassName, dbType)) {
            converterClassName = CONVERTERS_TO_TRANSLATE.get(converterClassName, dbType)
                    .orElse(null);
        }
        return converterClassName;
    }

    @Override
    public boolean isInsertable() {
        return delegate.isInsertable();
    }

    @Override
    public boolean isUpdatable() {
        return delegate.isUpdatable();
    }

    @Override
    public int getJdbcPropertyType() {
        // Only SQLSERVER can change the result. SNOWFLAKE, POSTGRESQL and any other DBType fall
        // through to the interface's default implementation.
        switch (dbType) {
        case SQLSERVER:
            // On SQL Server, byte[] properties are bound as VARBINARY.
            switch (getPropertyTypeName()) {
            // Matched as an exact string ("byte[]" from an XML mapping, "[B" from an annotated
            // field); any other type name falls back to the default.
            case "byte[]":
            case "[B":
                return Types.VARBINARY;
            default:
                // On SQL Server, a type other than a byte array gets the same default as on every
                // other database.
                return IDAOPropertyMapping.super.getJdbcPropertyType();
            }
        case SNOWFLAKE:
        case POSTGRESQL:
        default:
            return IDAOPropertyMapping.super.getJdbcPropertyType();
        }
    }
}
