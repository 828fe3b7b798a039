/*
 * Writes one raw value, with its column metadata, into a single spreadsheet cell.
 */
package com.drarara.commons.util.tableexp.excel;

import com.drarara.commons.util.tableexp.ColumnMetaData;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.Cell;

public interface CellValueProvider {

	/**
	 * Uses the older XLS text limit, whatever workbook format is written.
	 */
	int MAX_STR_LENGTH = SpreadsheetVersion.EXCEL97.getMaxTextLength();

	void updateCell(Cell pCell, ColumnMetaData pColumnMetaData, Object pValue);

}
