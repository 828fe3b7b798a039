/*
 * Turns one cell value, which may be null, into the text a CSV writer emits, given that cell's
 * column metadata.
 */
package com.drarara.commons.util.tableexp.csv;

import com.drarara.commons.util.tableexp.ColumnMetaData;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface CSVValueFormatter
{
	/**
	 * A null result is written by CSVTableWriter as an empty cell.
	 */
	String format(@Nullable Object value, ColumnMetaData columnMetaData);
}
