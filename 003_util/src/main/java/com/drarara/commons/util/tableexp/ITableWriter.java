package com.drarara.commons.util.tableexp;

/**
 * Interface for any class that can write a table in a some format.
 * <p>
 * This implementation may used {@link ColumnMetaData#setMeta(String, Object)}
 * to set some specific custom properties and customize the behavior of the
 * implementation. 
 * The caller must be aware that the behavior will only be customize if the
 * implementation defines the property that is set.
 * 
 * An implementation should always call its
 * {@link #initMetaData(TableMetaData)} on {@link ITableWriter#initMetaData(TableMetaData)} to retrieve the custom parameters set to the
 * customize the export process.
 * </p>
 */
public interface ITableWriter {

	/**
	 * Initialize the metadata of the table that will be exported. 
	 * @param pTableMetaData the metadata of the table.
	 */
	void initMetaData(final TableMetaData pTableMetaData);
	
	/**
	 * Writes a table header.
	 */
	void writeHeader();

	
	/**
	 * Writes a row.
	 * <p>
	 * Each row must have a size that correspond to column count specified in {@link #initMetaData(TableMetaData)}
	 * </p>
	 * @param pRow the values of the row
	 */
	void writeRow(final Object[] pRow);
	
	
	/**
	 * Write a table footer.
	 */
	void writeFooter();

	
}
