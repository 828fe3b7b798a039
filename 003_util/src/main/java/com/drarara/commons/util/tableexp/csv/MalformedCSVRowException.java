/*
 * Marks a malformed CSV row, carrying the same position and message.
 */
package com.drarara.commons.util.tableexp.csv;

public class MalformedCSVRowException extends MalformedCSVException
{
	public MalformedCSVRowException(CSVPosition pPosition, String pMessage)
	{
		super(pPosition, pMessage);
	}
}
