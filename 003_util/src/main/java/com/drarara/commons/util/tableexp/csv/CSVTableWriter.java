package com.drarara.commons.util.tableexp.csv;

import com.google.common.collect.ImmutableList;
import com.drarara.commons.util.io.ByteOrderMarker;
import com.drarara.commons.util.tableexp.ColumnMetaData;
import com.drarara.commons.util.tableexp.ITableWriter;
import com.drarara.commons.util.tableexp.TableMetaData;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Collection;

/**
 * CSV Writer. <br>
 * 
 */
public class CSVTableWriter implements ITableWriter
{
	/**
	 * Line breaks always force quoting, even when the record separator is changed, so an embedded
	 * newline stays inside a single field.
	 */
	private static final ImmutableList<String> DEFAULT_ADDITIONAL_STRINGS_REQUIRING_QUOTES = ImmutableList
			.<String> builder()//
			.add("\n")//
			.add("\r")//
			.add("\r\n")//
			.build();

	/**
	 * Each cell, including header names, passes through this before the quoting check, so quoting
	 * is decided on the encoded text.
	 */
	private final FormulaInjectionCellProcessor formulaInjectionCellProcessor = FormulaInjectionCellProcessor.create();

	private final Writer writer;

	private TableMetaData metaData;

	// Simple \n
	private String recordSeparator = "\n";

	// Default field separator, can be changed (e.g. to ',')
	private String fieldSeparator = ";";

	// whenever these chars are encountered, the field will always
	// be quoted
	private ImmutableList<String> additionalStringsRequiringQuotes = DEFAULT_ADDITIONAL_STRINGS_REQUIRING_QUOTES;

	// the field content quoting char (set up by the constructor)
	private String fieldQuotingCharacter;

	// internal constant to speed up processing (contains a concatenated set of fieldQuotingChar)
	private String doubleFieldQuotingCharacter;

	private CSVValueFormatter csvValueFormatter = DefaultCSVFormatter.instance();

	/**
	 * Construct a new instance
	 * 
	 * @param writer
	 *            The writer which will be written to.
	 */
	public CSVTableWriter(Writer writer)
	{
		this.writer = writer;
		// Both quoting strings must be set before any write. Left null, String.contains in
		// containsAnyCsvSeparator would throw a NullPointerException.
		this.setFieldQuotingCharacter('\"');
	}

	/**
	 * Construct a new instance
	 * 
	 * @param pOutputStream
	 *            stream used to write.
	 * @param pCharsetName
	 *            Charset name used to serialize text.
	 */
	public CSVTableWriter(OutputStream pOutputStream, String pCharsetName)
	{
		this(pOutputStream, pCharsetName, true);
	}

	public CSVTableWriter(OutputStream pOutputStream, Charset charset)
	{
		this(pOutputStream, charset.name(), true);
	}

	public CSVTableWriter(OutputStream pOutputStream, String pCharsetName, boolean pWriteBOM)
	{
		// The BOM, if any, reaches the stream before the writer exists, so it always comes before
		// the first character.
		this(createWriter(pOutputStream,pCharsetName,pWriteBOM));
	}

	private static Writer createWriter(OutputStream pOutputStream, String pCharsetName, boolean pWriteBOM)
	{
		try
		{
			if (pWriteBOM)
			{
				ByteOrderMarker bom = ByteOrderMarker.fromCharset(pCharsetName);
				if (bom != null)
				{
					bom.writeBOMBytes(pOutputStream);
					pOutputStream.flush(); // ensure the BOM is written before any data
				}
			}
			// avoid closing the output stream (delegated to the caller)
			OutputStream os = new SuppressCloseOutputStream(pOutputStream);
			try
			{
				return new OutputStreamWriter(os, pCharsetName);
			}
			catch (UnsupportedEncodingException e)
			{
				throw new RuntimeException(e);
			}

		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}

	}

	/**
	 * @return the recordSeparator
	 */
	public String getRecordSeparator()
	{
		return this.recordSeparator;
	}

	/**
	 * @param recordSeparator
	 *            the recordSeparator to set
	 */
	public void setRecordSeparator(String recordSeparator)
	{
		this.recordSeparator = recordSeparator;
	}

	/**
	 * @return the fieldSeparator
	 */
	public String getFieldSeparator()
	{
		return this.fieldSeparator;
	}

	/**
	 * @param fieldSeparator
	 *            the fieldSeparator to set
	 */
	public void setFieldSeparator(String fieldSeparator)
	{
		this.fieldSeparator = fieldSeparator;
	}

	/**
	 * Write a row of values
	 * 
	 * @param rowValues
	 *            The row value. The number of values must match the column count from meta data
	 */
	@Override
	public void writeRow(Object[] rowValues)
	{
		// initMetaData must be called first, or this dereferences a null metaData. A row with a
		// different number of values is rejected before anything is written.
		if (rowValues.length != metaData.getColumnCount())
		{
			throw new RuntimeException("Row Values size should match Column Count from Meta Data");
		}

		for (int i = 0; i < metaData.getColumnCount(); i++)
		{
			if (i != 0)
			{
				this.writeFieldSeparator();
			}
			Object objValue = rowValues[i];
			String strValue = this.convertToString(objValue, metaData.getColumnMetaData(i));
			writeCellValue(strValue);
		}
		this.endOfRecord();
	}

	/**
	 * Convert a object value to String. The {@link #csvValueFormatter} is used for formatting the String value.
	 * 
	 * @param objValue
	 *            Object value
	 * @param pColumnMetaData
	 *            Column metadata where the value comes from
	 * @return The converted value.
	 */
	private String convertToString(Object objValue, ColumnMetaData pColumnMetaData)
	{
		String strValue = this.csvValueFormatter.format(objValue,pColumnMetaData);
		// A null from a custom formatter is written as an empty cell, never as "null".
		return strValue == null ? "" : strValue;
	}

	/**
	 * The {@link #csvValueFormatter} is used for formatting the String value. A <code>null</code> formatter restores
	 * the default one.
	 * 
	 * @param pCSVValueFormatter
	 *            the formatter to set
	 */
	public void setCSVValueFormatter(CSVValueFormatter pCSVValueFormatter)
	{
		if (pCSVValueFormatter == null)
		{
			// A null formatter restores the shared default instance, so its decimal format setting
			// applies here too.
			this.csvValueFormatter = DefaultCSVFormatter.instance();
		}
		else
		{
			this.csvValueFormatter = pCSVValueFormatter;
		}
	}

	public CSVValueFormatter getCSVValueFormatter()
	{
		return csvValueFormatter;
	}

	@Override
	public void initMetaData(TableMetaData pMetaData)
	{
		this.metaData = pMetaData;
	}

	/**
	 * Writes the header by writing columns names. The header must be written before any row.
	 */
	@Override
	public void writeHeader()
	{
		for (int i = 0; i < metaData.getColumnCount(); i++)
		{
			if (i != 0)
			{
				this.writeFieldSeparator();
			}
			this.writeCellValue(metaData.getColumnName(i));
		}
		this.endOfRecord();
	}

	/**
	 * Write field separators
	 */
	private void writeFieldSeparator()
	{
		this.write(fieldSeparator);
	}

	/**
	 * Write record separators
	 */
	private void endOfRecord()
	{
		this.write(recordSeparator);
	}

	/**
	 * Write a string
	 * 
	 * @param pText
	 *            The string to write
	 */
	private void write(String pText)
	{
		try
		{
			this.writer.write(pText);
		}
		catch (IOException ex)
		{
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Append a cell to the output Stream
	 * 
	 * @param fieldValue
	 *            The string value to write
	 */
	private void writeCellValue(String fieldValue)
	{
		fieldValue = formulaInjectionCellProcessor.encode(fieldValue);

		if (requiresQuoting(fieldValue))
		{
			this.write(this.fieldQuotingCharacter);
			// Quotes inside the value are doubled. With the default quote, a"b is written as
			// "a""b".
			this.write(fieldValue.replace(this.fieldQuotingCharacter, this.doubleFieldQuotingCharacter));
			this.write(this.fieldQuotingCharacter);
		}
		else
		{
			this.write(fieldValue);
		}
	}

	private boolean requiresQuoting(String fieldValue)
	{
		return containsAnyCsvSeparator(fieldValue) || containsAny(fieldValue, additionalStringsRequiringQuotes);
	}

	private boolean containsAnyCsvSeparator(String fieldValue)
	{
		// An empty separator string is contained in every value, so every field would then be
		// quoted.
		return fieldValue.contains(fieldSeparator) || fieldValue.contains(recordSeparator) || fieldValue.contains(fieldQuotingCharacter);
	}

	private static boolean containsAny(String fieldValue, Collection<String> searched)
	{
		return searched.stream().anyMatch(fieldValue::contains);
	}

	/**
	 * Changes the field quoting character
	 * 
	 * @param fieldQuotingCharacter
	 *            The new quoting character.
	 */
	public void setFieldQuotingCharacter(char fieldQuotingCharacter)
	{
		this.fieldQuotingCharacter = new String(new char[]
		{ fieldQuotingCharacter });
		// The doubled form is the escape sequence used for quotes inside a quoted field.
		this.doubleFieldQuotingCharacter = this.fieldQuotingCharacter + this.fieldQuotingCharacter;
	}

	/**
	 * Flushes the underlying writer
	 */
	@Override
	public void writeFooter()
	{
		try
		{
			// Only flushes. Closing is left to the caller, and when this writer built its own
			// writer the stream's close is suppressed anyway.
			this.writer.flush();
		}
		catch (IOException ex)
		{
			throw new RuntimeException(ex);
		}
	}

}
