package com.drarara.commons.util.tableexp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Build a TableMetaData by specifying the list of column names, or by specifying the constructor list of column names
 */
public class TableMetaData {
	/**
	 * The list order is the column index order used by getColumnMetaData and getColumnName.
	 */
	private List<ColumnMetaData> mColumns = new ArrayList<ColumnMetaData>();

	/**
	 * Constructor that construct a table metadata with the supplied columns with a simple column header without other column properties.
	 * 
	 * @param pColumns
	 *            The columns name of the table
	 */
	public TableMetaData(final String... pColumns) {
		// No names gives a table with zero columns. Duplicate names are kept as separate columns.
		for (String colName : pColumns) {
			addColumn(colName);
		}
	}

	/**
	 * Add a column to the table header
	 * 
	 * @param pColumnName
	 *            Columns Name
	 * @return Return the ColumnMetaData affected to the new column
	 */
	public ColumnMetaData addColumn(final String pColumnName) {
		final ColumnMetaData col = internalCreateColumn(pColumnName);
		mColumns.add(col);
		return col;
	}

	/**
	 * Internal method used to create columnMetaData.
	 * 
	 * @param pColumnName
	 *            Columns Name
	 * @return the new column metadata
	 */
	protected ColumnMetaData internalCreateColumn(final String pColumnName) {
		// Subclasses may override this to supply their own column type. The constructor reaches it
		// through addColumn, so an override runs before the subclass's own fields are initialized.
		return new ColumnMetaData(pColumnName);
	}

	/**
	 * Returns the column count.
	 * 
	 * @return the column count
	 */
	public int getColumnCount() {
		return mColumns.size();
	}

	/**
	 * Returns a {@link ColumnMetaData} that describe a column at a table. The
	 * column number is 0 based -counting.
	 * 
	 * @param pIdx
	 *            The columns Index (0 based)
	 * @return corresponding detailed column type.
	 */
	public ColumnMetaData getColumnMetaData(final int pIdx) {
		// An index outside 0..getColumnCount()-1 throws IndexOutOfBoundsException from the list.
		return mColumns.get(pIdx);
	}

	/**
	 * Returns the name of a column. The column number is 0 based -counting.
	 * 
	 * @param pIdx
	 *            The columns Index (0 based)
	 * @return corresponding column Name.
	 */
	public String getColumnName(final int pIdx) {
		return mColumns.get(pIdx).getColumnName();
	}

	/**
	 * Returns all the {@link ColumnMetaData} of the table.
	 * 
	 * @return all the column metadata defined in this structure in the definition order.
	 */
	public List<ColumnMetaData> getColumnMetaDatas() {
		// A read-only view, so columns added later with addColumn also appear in it.
		return Collections.unmodifiableList(mColumns);
	}
}
