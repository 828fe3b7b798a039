package com.drarara.commons.util.tableexp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 Metadata of a column of a table
 */
public class ColumnMetaData {

	private final String columnName;
	/**
	 * A HashMap, so getMetas has no defined iteration order, and a second setMeta with the same
	 * key replaces the earlier value.
	 */
	private Map<String, Object> mCustomMetas = new HashMap<String, Object>();

	/**
	 * Constructor.
	 * 
	 * @param pColumnName
	 *            Column Name
	 */
	ColumnMetaData(final String pColumnName) {
		columnName = pColumnName;
	}

	/**
	 * Returns the column name
	 * 
	 * @return the column Name
	 */
	public String getColumnName() {
		return columnName;
	}

	/**
	 * Add a custom meta data to a column.
	 * <p>
	 * The custom meta data are useful to pass custom properties the that can be
	 * used by the {@link ITableWriter}. Those metadata are used by some
	 * specialized ITableWriter implementation to add special features to column
	 * layout or apply a custom cellProcessor to one cell. <br />
	 * Available Custom metadata keys and corresponding types are specified in
	 * {@link ITableWriter} javadoc by ITableWriter implementations.
	 * 
	 * @param pKey
	 *            Custom meta key
	 * @param pValue
	 *            Custom meta data
	 * @return this ColumnMetaData to allow for chaining
	 */
	public ColumnMetaData setMeta(final String pKey, final Object pValue) {
		mCustomMetas.put(pKey, pValue);
		return this;
	}

	/**
	 * Retrieve a custom meta data from a column.
	 * 
	 * @param pKey
	 *            The requested meta data key
	 * @return The Value of the custom meta data or null if undefined
	 */
	@Nullable
	public Object getMeta(final String pKey) {
		return mCustomMetas.get(pKey);
	}

	/**
	 * Return all custom meta data defined on this column as an unmodifiable map
	 * 
	 * @return All the custom meta defined.
	 */
	public Map<String, Object> getMetas() {
		// This is a read-only view of the live map, so values set later with setMeta also show
		// through it.
		return Collections.unmodifiableMap(mCustomMetas);
	}

}
