package com.drarara.commons.dao.metadata;

/**
 * Describes the mapping between a persistent property and a database column
 * 
 */

public interface IDAOPropertyMapping
{
	public String getClassName();

	public String getPropertyName();

	public String getPropertyTypeName();

	public String getColumnName();

	public String getConverterClassName();
	
	public boolean isInsertable();

	public boolean isUpdatable();
	
	/**
	 * Implementations that do not override this report 0.
	 */
	public default int getJdbcPropertyType() 
	{
		return 0;
	}
	
}
