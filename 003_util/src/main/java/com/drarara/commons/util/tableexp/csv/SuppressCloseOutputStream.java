/*
 * Wraps an output stream so that writes and flushes pass through to it but close does nothing,
 * which leaves the wrapped stream open for its owner.
 */
package com.drarara.commons.util.tableexp.csv;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Class in charge of blocking close operation on an underlying {@link OutputStream}
 * 
 */
final class SuppressCloseOutputStream extends OutputStream
{
	private final OutputStream mOutputStream;

	SuppressCloseOutputStream(OutputStream pOutputStream)
	{
		mOutputStream = pOutputStream;
	}

	/**
	 * Closing a Writer stacked on this wrapper leaves the wrapped stream open and does not flush
	 * it.
	 */
	@Override
	public void close() throws IOException
	{
		// Block close operation
	}

	@Override
	public void write(int pB) throws IOException
	{
		mOutputStream.write(pB);
	}

	@Override
	public void write(byte[] pB) throws IOException
	{
		// OutputStream's own write(byte[]) calls write(byte[], int, int) below, so a whole array
		// still reaches the wrapped stream in one call.
		super.write(pB);
	}

	@Override
	public void write(byte[] pB, int pOff, int pLen) throws IOException
	{
		mOutputStream.write(pB, pOff, pLen);
	}

	@Override
	public void flush() throws IOException
	{
		mOutputStream.flush();
	}
}
