/*
 * Writes a table to an Excel workbook that is built lazily on the first row and emitted by
 * writeFooter. Callers set options, call initMetaData, then writeHeader and writeRow for each row,
 * and finally writeFooter. The footer freezes the first row, applies the auto filter and column
 * sizing, writes the workbook to the stream and drops it. Row 0, usually the header, sets the
 * column span used for filtering and sizing. Format and streaming options must be set before the
 * first row, because sheet() picks the workbook type then.
 */
package com.drarara.commons.util.tableexp.excel;

import com.google.common.base.Preconditions;
import com.drarara.commons.util.tableexp.ITableWriter;
import com.drarara.commons.util.tableexp.TableMetaData;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import javax.annotation.Nullable;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcelTableWriter implements ITableWriter {

	public static enum ExcelVersion {
		XLSX, XLS;
	}

	/**
	 * Width in POI units of 1/256 of a character, about ten characters, used when auto-sizing
	 * leaves a column at width 0.
	 */
	private static final int FALLBACK_WIDTH = 2550;

	protected final Logger logger = LoggerFactory.getLogger(getClass());
	private ExcelVersion excelVersion = ExcelVersion.XLSX;
	private boolean useStreaming;
	private boolean freezeFirstRow = true;
	private boolean autoFilter;
	private boolean autoSize;
	/**
	 * Number of rows after which columns are sized early; 0 turns the early pass off.
	 */
	private int autoSizeWindow = 100;

	private final OutputStream outputStream;

	/**
	 * Null until the first row or the footer creates it, and null again after writeFooter, so the
	 * next write starts a new workbook.
	 */
	@Nullable
	private Workbook _workbook;
	private Sheet _sheet;
	// Row currently processed. Starts at 0 to write first row.
	private int rowCount;

	/**
	 * Cached because a streaming sheet flushes rows that leave its window, and getRow can no
	 * longer return them.
	 */
	private Row _firstRow;
	private int _firstRowNum;

	private TableMetaData metaData;

	private CellValueProvider cellValueProvider = DefaultCellValueProvider.instance();
	/**
	 * Header cells always use the default provider, so a custom cellValueProvider affects only
	 * data rows.
	 */
	private final CellValueProvider headerValueProvider = DefaultCellValueProvider.instance();

	public ExcelTableWriter(OutputStream outputStream) {
		super();
		this.outputStream = outputStream;

	}

	@Override
	public void initMetaData(TableMetaData metaData) {
		this.metaData = metaData;

	}

	public TableMetaData getMetaData() {
		return metaData;
	}

	public void setCellValueProvider(CellValueProvider cellValueProvider) {
		// Null restores the default provider.
		this.cellValueProvider = cellValueProvider == null ? DefaultCellValueProvider.instance() : cellValueProvider;
	}

	private Workbook createWorkBook() {
		if (useStreaming) {
			// Streaming exists only for XLSX, so streaming with XLS throws IllegalStateException.
			Preconditions.checkState(excelVersion == ExcelVersion.XLSX, "Cannot use streaming with XLS Excel format");
		}
		return excelVersion == ExcelVersion.XLS ? new HSSFWorkbook()
				: useStreaming ? new SXSSFWorkbook() : new XSSFWorkbook();
	}


	@Override
	public final void writeRow(Object[] rowValues) {
		internalWriteRow(rowValues, cellValueProvider);
	}

	private void internalWriteRow(Object[] rowValues, CellValueProvider cellValueProvider) {

		// sheet() may create the workbook here and reset rowCount to 0; the argument is read after
		// that reset.
		Row row = sheet().createRow(rowCount);

		// Keep first row
		if (rowCount == 0) {
			_firstRow = row;
			_firstRowNum = sheet().getFirstRowNum();
			// Streaming sheets can only size tracked columns, so all columns are tracked from the
			// first row.
			if (_sheet instanceof SXSSFSheet && autoSize) {
				((SXSSFSheet) _sheet).trackAllColumnsForAutoSizing();
			}

		}
		// When in streaming mode : do not forget to reset before
		// we get out off the 'sliding window'
		if (autoSizeWindow > 0 && rowCount == autoSizeWindow) {

			// With a window of 100, sizing runs while row index 100 is written, measuring the rows
			// before it. It also clears autoSize, so writeFooter does not size again.
			autoSize();

			if (_sheet instanceof SXSSFSheet && autoSize) {
				((SXSSFSheet) _sheet).untrackAllColumnsForAutoSizing();
			}
		}
		// Incremented before the cells are filled, so rowCount equals the number of rows created.
		rowCount++;

		for (int i = 0; i < rowValues.length; i++) {
			Object cellRawValue = rowValues[i];
			Cell cell = row.createCell(i);
			// Requires initMetaData first; array index i is paired with metadata column i.
			cellValueProvider.updateCell(cell, metaData.getColumnMetaData(i), cellRawValue);
		}

	}

	private Row firstRow() {
		// Streaming mode uses the cached row because the sheet may have flushed it.
		return useStreaming ? _firstRow : sheet().getRow(firstRowNum());
	}

	private int firstRowNum() {
		return useStreaming ? _firstRowNum : sheet().getFirstRowNum();
	}

	private Row lastRow() {
		return sheet().getRow(lastRowNum());
	}

	private int lastRowNum() {
		return sheet().getLastRowNum();
	}

	private Sheet sheet() {
		if (_workbook == null) {
			_workbook = createWorkBook();
			_sheet = _workbook.createSheet();
			_workbook.setActiveSheet(0);
			rowCount = 0;
		}
		return _sheet;
	}

	@Override
	public final void writeHeader() {

		// Column names come from the metadata in column order, forming row 0 when written first.
		Object[] colNames = new Object[metaData.getColumnCount()];
		for (int i = 0; i < colNames.length; i++) {
			colNames[i] = metaData.getColumnName(i);

		}
		internalWriteRow(colNames, headerValueProvider);

	}

	@Override
	public final void writeFooter() {

		try {

			Sheet sheet = sheet();
			Workbook workbook = sheet.getWorkbook();

			if (freezeFirstRow) {
				// Splits below row 0, so that row stays visible while scrolling.
				sheet.createFreezePane(0, 1, 0, 1);
			}
			autoFilter();
			// Does nothing if the early pass in internalWriteRow already ran.
			autoSize();

			// Hook for subclasses to adjust the finished sheet before it is written.
			beforeWriteSheet(sheet);

			try {
				workbook.write(outputStream);
			} finally {
				// Closing and disposal run even if the write fails; dispose deletes the temporary
				// files of a streaming workbook.
				workbook.close();
				if (workbook instanceof SXSSFWorkbook) {
					((SXSSFWorkbook) workbook).dispose();
				}
				// The next row or footer builds a fresh workbook.
				_workbook = null;
			}

		} catch (IOException ex) {
			// The IOException is rethrown wrapped in an unchecked exception.
			throw new RuntimeException(ex);
		}
	}

	private void autoSize() {
		if (!autoSize) {
			return;
		}
		// The span comes from the first row only, so cells beyond it in later rows are not sized.
		// getLastCellNum is one past the last cell, e.g. cells 0 to 4 give 0 and 5.
		int firstCol = firstRow().getFirstCellNum();
		int lastCol = firstRow().getLastCellNum();

		Sheet sheet = sheet();
		int failedAutoSize = 0;
		for (int i = firstCol; i < lastCol; i++) {
			sheet.autoSizeColumn(i);
			// A width of 0 after sizing counts as a failure and gets the fallback width.
			if (sheet.getColumnWidth(i) == 0) {
				logger.debug("autoSizeColumn failed using width: {}", FALLBACK_WIDTH);
				failedAutoSize++;
				sheet.setColumnWidth(i, FALLBACK_WIDTH);
			}
		}

		if (failedAutoSize > 0) {
			if (logger.isDebugEnabled()) {
				// Auto-sizing measures text with the fonts the JVM sees, so those are listed.
				GraphicsEnvironment e = GraphicsEnvironment.getLocalGraphicsEnvironment();
				logger.debug("available fonts are : {}", Arrays.toString(e.getAvailableFontFamilyNames()));
			}
		}

		// Sizing runs at most once per writer, even across workbooks, unless setAutoSize(true) is
		// called again.
		autoSize = false;

	}


	private void autoFilter() {
		if (!autoFilter) {
			return;
		}
		int firstCol = firstRow().getFirstCellNum();
		int lastCol = firstRow().getLastCellNum();
		// lastCol - 1 turns the exclusive end into the last column index, e.g. a five-column
		// header at row 0 with ten data rows gives rows 0 to 10 and columns 0 to 4.
		sheet().setAutoFilter(new CellRangeAddress(firstRowNum(), lastRowNum(), firstCol, lastCol - 1));

	}


	protected void beforeWriteSheet(Sheet sheet) {

	}

	public void setExcelVersion(ExcelVersion excelVersion) {
		this.excelVersion = excelVersion;
	}

	public void useStreaming(boolean useStreaming) {
		this.useStreaming = useStreaming;
	}

	public void setFreezeFirstRow(boolean freezeFirstRow) {
		this.freezeFirstRow = freezeFirstRow;
	}

	public void setAutoFilter(boolean autoFilter) {
		this.autoFilter = autoFilter;
	}

	public void setAutoSize(boolean autoSize) {
		this.autoSize = autoSize;
	}

	public void setAutoSizeWindow(int autoSizeWindow) {
		// Zero is allowed and turns off the early sizing pass; negative values throw
		// IllegalStateException.
		Preconditions.checkState(autoSizeWindow >= 0, "autoSizeWindow should be positive (or null)");
		this.autoSizeWindow = autoSizeWindow;
	}

	

}
