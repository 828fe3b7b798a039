/*
 * Writes typed rows with ExcelTableWriter for XLSX, XLS and streaming XLSX, reads them back with
 * POI and checks cell values, date formats and the frozen header row. A separate test checks that
 * streaming needs XLSX, and the last one calls POIUtil's drop-down, version and style helpers on
 * fresh workbooks.
 */
package com.drarara.commons.util.tableexp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarara.commons.util.tableexp.excel.ExcelTableWriter;
import com.drarara.commons.util.tableexp.excel.ExcelTableWriter.ExcelVersion;
import com.drarara.commons.util.tableexp.excel.POIUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.Test;

class ExcelTest {

    @ParameterizedTest
    @CsvSource({"XLSX,false", "XLS,false", "XLSX,true"})
    void writesTypedCells(ExcelVersion version, boolean streaming) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ExcelTableWriter writer = new ExcelTableWriter(out);
        writer.setExcelVersion(version);
        writer.useStreaming(streaming);
        writer.setAutoFilter(true);
        writer.initMetaData(new TableMetaData("text", "number", "flag", "when", "day"));
        writer.writeHeader();
        Date when = new Date(1_700_000_000_000L);
        // 40,000 characters exceed the cell text limit, so the writer has to shorten the cell; the
        // java.util.Date and LocalDate cells get different formats.
        writer.writeRow(new Object[] {"x".repeat(40_000), 42, true, when, LocalDate.of(2024, 2, 29)});
        writer.writeRow(new Object[] {null, 1.5, false, null, null});
        writer.writeFooter();

        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(out.toByteArray()))) {
            Sheet sheet = workbook.getSheetAt(0);
            assertEquals("number", sheet.getRow(0).getCell(1).getStringCellValue());
            assertTrue(sheet.getRow(1).getCell(0).getStringCellValue().length() <= SpreadsheetVersion.EXCEL97.getMaxTextLength());
            assertEquals(42.0, sheet.getRow(1).getCell(1).getNumericCellValue());
            assertEquals(true, sheet.getRow(1).getCell(2).getBooleanCellValue());
            assertEquals(when, sheet.getRow(1).getCell(3).getDateCellValue());
            // A Date keeps its time in a date-time format, while a LocalDate gets a date-only one.
            assertEquals("dd/mm/yyyy hh:mm", sheet.getRow(1).getCell(3).getCellStyle().getDataFormatString());
            assertEquals("dd/mm/yyyy", sheet.getRow(1).getCell(4).getCellStyle().getDataFormatString());
            // One header row is frozen.
            assertEquals(1, sheet.getPaneInformation().getHorizontalSplitPosition());
            // Row indexes count from 0: header at 0, two data rows at 1 and 2, and the footer adds
            // no row.
            assertEquals(2, sheet.getLastRowNum());
        }
    }

    @Test
    void streamingNeedsXlsx() {
        ExcelTableWriter writer = new ExcelTableWriter(new ByteArrayOutputStream());
        writer.setExcelVersion(ExcelVersion.XLS);
        writer.useStreaming(true);
        writer.initMetaData(new TableMetaData("a"));
        // The refusal comes only when the header is written, not when the options are set.
        assertThrows(IllegalStateException.class, writer::writeHeader);
    }

    @Test
    void dropDownsAndStyles() throws Exception {
        try (Workbook xlsx = new XSSFWorkbook(); Workbook xls = new HSSFWorkbook()) {
            Sheet sheet = xlsx.createSheet();
            sheet.createRow(0);
            sheet.createRow(3);
            // Only rows 0 and 3 exist; the validation's range ends at row 3, the sheet's last row.
            DataValidation validation = POIUtil.createDropDownExplicitList(sheet, new String[] {"a", "b"},
                    POIUtil.getColumnRange(sheet, 2, 1));
            assertEquals(1, sheet.getDataValidations().size());
            assertEquals(3, validation.getRegions().getCellRangeAddress(0).getLastRow());
            assertNotNull(validation.getValidationConstraint().getExplicitListValues());
            // XSSF workbooks map to EXCEL2007 and HSSF ones to EXCEL97.
            assertEquals(SpreadsheetVersion.EXCEL2007, POIUtil.getSpreadsheetVersion(xlsx));
            assertEquals(SpreadsheetVersion.EXCEL97, POIUtil.getSpreadsheetVersion(xls));
            // Asking twice for format 0.00 yields the same style index, so a style is reused, not
            // duplicated.
            assertEquals(POIUtil.findOrCreateCellStyle(xlsx, "0.00").getIndex(),
                    POIUtil.findOrCreateCellStyle(xlsx, "0.00").getIndex());
        }
    }
}
