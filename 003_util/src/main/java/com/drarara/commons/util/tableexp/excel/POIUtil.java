/*
 * Static helpers for Apache POI sheets. They cover list validations (drop-downs) built from
 * explicit values or a named range, and a single-column range ending at the sheet's last row. They
 * also map a workbook class to its spreadsheet version and reuse cell styles by data format
 * string, so repeated formats add no new styles.
 */
package com.drarara.commons.util.tableexp.excel;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFDataValidation;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class POIUtil {

	public static DataValidation createDropDownExplicitList(Sheet sheet, String[] values,
			CellRangeAddressList cellRange) {
		DataValidationHelper dvHelper = sheet.getDataValidationHelper();
		DataValidationConstraint dvConstraint = dvHelper.createExplicitListConstraint(values);
		return applyListConstraintToRange(sheet, cellRange, dvConstraint);
		
	}

	public static DataValidation createDropDownFormulaList(Sheet sheet, String namedRange,
			CellRangeAddressList cellRange) {
		DataValidationHelper dvHelper = sheet.getDataValidationHelper();
		// The given text is used as the list formula.
		DataValidationConstraint dvConstraint = dvHelper.createFormulaListConstraint(namedRange);
		return applyListConstraintToRange(sheet, cellRange, dvConstraint);

	}

	private static DataValidation applyListConstraintToRange(Sheet sheet, CellRangeAddressList cellRange,
			DataValidationConstraint dvConstraint) {
		DataValidation validation = sheet.getDataValidationHelper().createValidation(dvConstraint, cellRange);

		// POI treats the arrow flag oppositely in XSSF and HSSF, so true for XSSF and false
		// otherwise both show the drop-down arrow. The error box is enabled only for XSSF.
		if (validation instanceof XSSFDataValidation) {
			validation.setSuppressDropDownArrow(true);
			validation.setShowErrorBox(true);
		} else {
			validation.setSuppressDropDownArrow(false);
		}

		sheet.addValidationData(validation);
		return validation;
	}

	public static CellRangeAddressList getColumnRange(Sheet pSheet, int pColIndex, int pFirstRow) {
		// Covers only rows existing now, from pFirstRow to the current last row; rows added later
		// fall outside the range.
		int maxRow = pSheet.getLastRowNum();
		return new CellRangeAddressList(pFirstRow, maxRow, pColIndex, pColIndex);
	}

	public static SpreadsheetVersion getSpreadsheetVersion(Workbook pWorkbook) {
		// XSSFWorkbook and its streaming SXSSFWorkbook map to EXCEL2007; any other Workbook gets
		// EXCEL97.
		if (pWorkbook instanceof XSSFWorkbook || pWorkbook instanceof SXSSFWorkbook) {
			return SpreadsheetVersion.EXCEL2007;
		}
		return SpreadsheetVersion.EXCEL97;
	}

	public static CellStyle findOrCreateCellStyle(Workbook pWorkBook, String pDataFormatString) {
		// Linear scan; the first style whose format string matches wins, whatever its font or
		// borders.
		final int cellStyleCount = pWorkBook.getNumCellStyles();
		for (int i = 0; i < cellStyleCount; i++) {

			final CellStyle cellStyle = pWorkBook.getCellStyleAt(i);
			if (cellStyle.getDataFormatString().equals(pDataFormatString)) {
				return cellStyle;
			}
		}
		final CreationHelper createHelper = pWorkBook.getCreationHelper();

		// Only the data format is set; all other attributes keep the workbook defaults.
		final CellStyle cellStyle = pWorkBook.createCellStyle();
		// getFormat returns the index of an existing format, adding a custom one when none
		// matches.
		cellStyle.setDataFormat(createHelper.createDataFormat().getFormat(pDataFormatString));
		return cellStyle;
	}
}
