/*
 * Default cell formatter, shared as a single instance: numbers go through an optional
 * DecimalFormat, other values through toString, and null becomes an empty string.
 */
package com.drarara.commons.util.tableexp.csv;

import com.drarara.commons.util.tableexp.ColumnMetaData;

import java.text.DecimalFormat;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DefaultCSVFormatter implements CSVValueFormatter
{

	private static final DefaultCSVFormatter INSTANCE = new DefaultCSVFormatter();

	@Nullable
	private DecimalFormat decimalFormat;

	public static DefaultCSVFormatter instance()
	{
		return INSTANCE;
	}

	/**
	 * Changes the shared singleton, so every caller of instance() sees the new format; passing
	 * null makes numbers fall back to toString.
	 */
	public void setDecimalFormat(DecimalFormat decimalFormat)
	{
		this.decimalFormat = decimalFormat;
	}

	@Override
	public String format(@Nullable Object value, ColumnMetaData columnMetaData)
	{
		// Example: with a DecimalFormat of "0.00" the value 3 becomes "3.00", and without one it
		// becomes "3".
		if((value instanceof Number) && decimalFormat != null)
		{
			return decimalFormat.format(value);
		}
		return value == null ? "" : value.toString();
	}

}
