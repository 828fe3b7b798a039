/*
 * Unchecked error for bad CSV input that keeps the position where the problem was found, readable
 * through getPosition.
 */
package com.drarara.commons.util.tableexp.csv;

public class MalformedCSVException extends RuntimeException
{
	private CSVPosition mPosition;

	public MalformedCSVException(CSVPosition pPosition, String pMessage)
	{
		super(pMessage);
		mPosition = pPosition;
	}

	public CSVPosition getPosition()
	{
		return mPosition;
	}
}
