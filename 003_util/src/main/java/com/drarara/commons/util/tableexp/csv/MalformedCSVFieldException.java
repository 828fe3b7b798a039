/*
 * Marks a malformed CSV field and passes the position and message unchanged to the parent.
 */
package com.drarara.commons.util.tableexp.csv;

public class MalformedCSVFieldException extends MalformedCSVException
{
	public MalformedCSVFieldException(CSVPosition pPosition, String pMessage)
	{
		super(pPosition, pMessage);
	}
}
