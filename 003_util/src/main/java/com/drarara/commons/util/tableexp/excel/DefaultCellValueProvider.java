/*
 * Maps Java values to cell contents by their runtime type. Strings are truncated, dates get a
 * shared date or date-time style, numbers become doubles and booleans stay booleans. Any other
 * value is written as its truncated toString. One shared instance is exposed, and subclasses can
 * change the two format patterns.
 */
package com.drarara.commons.util.tableexp.excel;

import com.drarara.commons.util.lang.EllipsisUtil;
import com.drarara.commons.util.tableexp.ColumnMetaData;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.poi.ss.usermodel.Cell;

public class DefaultCellValueProvider implements CellValueProvider {

	private static final DefaultCellValueProvider sInstance = new DefaultCellValueProvider();

	public static DefaultCellValueProvider instance() {
		return sInstance;
	}

	@Override
	public void updateCell(Cell pExcelCell, ColumnMetaData pColumnMetaData, Object pValue) {
		if (pValue == null) {
			// The cast picks the String overload of setCellValue for a null value.
			pExcelCell.setCellValue((String) null);
		} else if (pValue instanceof String) {
			pExcelCell.setCellValue(truncateString((String) pValue));
		} else if (pValue instanceof Date) {
			// The style is looked up by format string before one is created, so all Date cells
			// share one style instead of adding one per cell.
			pExcelCell.setCellStyle(
					POIUtil.findOrCreateCellStyle(pExcelCell.getRow().getSheet().getWorkbook(), getDateTimeFormatString()));
			pExcelCell.setCellValue((Date) pValue);
		} else if (pValue instanceof Number) {
			pExcelCell.setCellValue(((Number) pValue).doubleValue());
		} else if (pValue instanceof Boolean) {
			pExcelCell.setCellValue(((Boolean) pValue).booleanValue());
		} else if (pValue instanceof LocalDate) {
			pExcelCell.setCellStyle(
					POIUtil.findOrCreateCellStyle(pExcelCell.getRow().getSheet().getWorkbook(), getDateFormatString()));
			// A LocalDate becomes midnight in the JVM's default zone and is shown with the
			// date-only pattern.
			pExcelCell.setCellValue(GregorianCalendar.from(((LocalDate) pValue).atStartOfDay(ZoneId.systemDefault())));
		} else {
			// Fall back to .toString
			pExcelCell.setCellValue(truncateString(pValue.toString()));
		}
	}

	protected String getDateTimeFormatString() {
		return "dd/mm/yyyy hh:mm";
	}

	protected String getDateFormatString() {
		return "dd/mm/yyyy";
	}

	/**
	 * Values longer than MAX_STR_LENGTH are cut at the end by EllipsisUtil to stay within the cell
	 * text limit.
	 */
	public static String truncateString(String pValue) {
		return EllipsisUtil.ellipsisEnd(pValue, MAX_STR_LENGTH);

	}

}
