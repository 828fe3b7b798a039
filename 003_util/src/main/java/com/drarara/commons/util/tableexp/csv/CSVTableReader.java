/*
 * Parses delimited text row by row into arrays of String fields, pulling characters through a
 * read-ahead buffer that lets it peek at separators longer than one character before consuming
 * them. Fields wrapped in the escaping character may contain separators, line breaks and doubled
 * escapes, while unwrapped fields must not contain that character. The first row read fixes the
 * column count, and each later row must have exactly that many fields or a
 * MalformedCSVRowException is thrown. Row, field and physical-line counters are updated during
 * reading so that getPosition can report where a failure happened.
 */
package com.drarara.commons.util.tableexp.csv;

import com.drarara.commons.util.tableexp.ITableReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.CharBuffer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CSVTableReader implements ITableReader {

	public static final String ESCAPING_CHARACTER = "\"";

	private Reader mReader;
	/**
	 * "\r\n" is listed before "\r", so a CRLF pair is consumed as one separator rather than
	 * leaving a stray "\n" that would end an empty row.
	 */
	private String[] mRecordSeparators = {"\n","\r\n","\r"};
	private String mFieldSeparator = ";"; //$NON-NLS-1$

	private String mFieldWrappingCharacter;

	private ReadAheadBuffer mReadAheadBuffer;


	private CharSequence mDoubleFieldWrappingCharacter;

	private StringBuilder mFieldValueBuilder;
	private String mLatestRecordSep;
	/**
	 * These counters start at -1 and are incremented as each read begins, so the first row has
	 * index 0.
	 */
	private long mCurrentRowIndex = -1;
	private int mCurrentFieldIndex = -1;
	private long mCurrentFieldAbsoluteStartPos=-1;
	private long mPhysicalLineIndex = -1;
	private long mPhysicalLineStartPos = -1;
	/**
	 * Null until the first row has been read completely; from then on it is fixed to that row's
	 * field count.
	 */
	private Integer mColumnCount;





	public CSVTableReader(Reader pReader) {
		mReader = pReader;
		// Refills read straight from the wrapped Reader into the buffer's CharBuffer.
		mReadAheadBuffer = new ReadAheadBuffer(1024) {
			@Override
			protected int abstractReadFromSource(CharBuffer pBuffer) throws IOException {
				return mReader.read(pBuffer);
			}
		};

		mFieldValueBuilder = new StringBuilder();
		setValueEscapingCharacter(ESCAPING_CHARACTER);
	}

	public String[] getRecordSeparators() {
		return mRecordSeparators;
	}

	public void setRecordSeparators(String[] pRecordSeparators) {
		this.mRecordSeparators = pRecordSeparators;
	}

	public String getFieldSeparator() {
		return mFieldSeparator;
	}

	public void setFieldSeparator(String pFieldSeparator) {
		this.mFieldSeparator = pFieldSeparator;
	}
	public void setValueEscapingCharacter(String pFieldWrapping) {
		mFieldWrappingCharacter = pFieldWrapping;

		if (pFieldWrapping == null) {
			mDoubleFieldWrappingCharacter = null;
		} else {
			// A doubled escape stands for one literal escape character inside a wrapped field, so
			// "" inside a quoted field yields ".
			mDoubleFieldWrappingCharacter = new StringBuilder(pFieldWrapping).append(pFieldWrapping).
					toString();
		}
	}

	public String getFieldEscapingCharacter() {
		return mFieldWrappingCharacter;
	}

	public CSVTableReader(InputStream pInputStream, String pEncoding) {
		this(createReader(pInputStream, pEncoding));
	}

	private static Reader createReader(InputStream pInputStream, String pEncoding) {
		try {
			return new InputStreamReader(pInputStream, pEncoding);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Object[] readRow() throws MalformedCSVException{
			return internalReadRow();
	}

	private Object[] internalReadRow() {
		mCurrentRowIndex++;
		mPhysicalLineIndex++;
		mPhysicalLineStartPos = mReadAheadBuffer.getAbsolutePosition();
		List<Object> listRes = null;
		Object[] res = null;
		// The first row collects its fields into a growable list; later rows use a fixed array
		// sized by the known column count.
		if (mColumnCount == null) {
			listRes = new ArrayList<>(20);
		} else {
			res = new Object[mColumnCount];
		}

		mCurrentFieldIndex = 0;
		while (mColumnCount == null || mCurrentFieldIndex < mColumnCount) {

			String strValue = readFieldValue();

			if (res != null) {
				res[mCurrentFieldIndex] = strValue;
			} else {
				listRes.add(strValue);
			}

			if (mColumnCount == null) {
				if (!consumeFieldSeparator()) {
					break;
				}
			} else {
				//Column count is already defined : lets check if there is a field separator
				if (mCurrentFieldIndex != mColumnCount-1) {
					if (!consumeFieldSeparator()) {
						// Tells a row that ended early (end of stream or a record separator) apart
						// from one with an unexpected character where a field separator should be.
						if (!mReadAheadBuffer.prepare(1) || isEndOfRecord()) {
							throw new MalformedCSVRowException(getPosition(), MessageFormat.format(
									"Row {0} is incomplete: Expected {1} fields but found {2}",
									mCurrentRowIndex, mColumnCount, mCurrentFieldIndex +1));
						}

						throw new MalformedCSVRowException(getPosition(), MessageFormat.format(
								"Row {0} is malformed : Expected field separator \"{1}\" but found \"{2}\"",
								mCurrentRowIndex, mFieldSeparator, mReadAheadBuffer.charAt(0)));
					}
				}
			}

			mCurrentFieldIndex++;
		}

		// A missing record separator is accepted only at the end of the stream, so the last row
		// need not end with a line break.
		if(!consumeEndOfRecord()) {
			// if there is something to read and it's not the end of the record
			if (mReadAheadBuffer.prepare(1)) {
				throw new MalformedCSVRowException(getPosition(),
					MessageFormat.format("Row {0} is not ended correctly: Expected record separator ({1}) or end of stream but found \"{2}\"",
					mCurrentRowIndex, Arrays.toString(mRecordSeparators), mReadAheadBuffer.charAt(0)));
			}
		}


		if (res == null) {
			res = listRes.toArray(new Object[listRes.size()]);
			// The column count is set only here, so if the first row throws, the count stays
			// unset.
			mColumnCount = listRes.size();
		}

		return res;
	}

	public Integer getColumnCount() {
		return mColumnCount;
	}

	public CSVPosition getPosition() {
		return new CSVPosition(mPhysicalLineIndex,
				mPhysicalLineStartPos,
				mReadAheadBuffer.getAbsolutePosition(),
				mCurrentRowIndex,
				mCurrentFieldIndex,
				mCurrentFieldAbsoluteStartPos);
	}


	/**
	 * Reads all remaining rows, so the reader is at the end of the stream afterwards; rows already
	 * read are not counted.
	 */
	public long computeNbRows() throws MalformedCSVException {
		long basicRowCount = 0;
		while(hasNext()) {
			readRow();
			++basicRowCount;
		}
		return basicRowCount;
	}

	private boolean isEndOfRecord() {
		for (String recordSep : mRecordSeparators) {
			if (mReadAheadBuffer.startsWith(recordSep)) {
				return true;
			}
		}
		return false;
	}

	private boolean consumeEndOfRecord() {
		for (String recordSep : mRecordSeparators) {
			if (mReadAheadBuffer.startsWith(recordSep)) {
				// store last record separator  read
				mReadAheadBuffer.consume(recordSep.length());
				mLatestRecordSep = recordSep;
				return true;
			}
		}

		return false;
	}

	private String readFieldValue() {

		if (mFieldWrappingCharacter == null) {
			return readNoEscapeValue();

		} else {
			if (mReadAheadBuffer.startsWith(mFieldWrappingCharacter)) {
				return readEscapedValue();
			} else {
				return readNoEscapeValue();
			}
		}

	}

	private String readNoEscapeValue() {
		mCurrentFieldAbsoluteStartPos = mReadAheadBuffer.getAbsolutePosition();
		mFieldValueBuilder.setLength(0);
		// Stops at a field separator, a record separator or the end of the stream without
		// consuming it; the caller deals with what follows.
		while (!isFieldSeparator() && !isEndOfRecord() && mReadAheadBuffer.prepare(1)) {
			if (mFieldWrappingCharacter != null) {
				if (mReadAheadBuffer.startsWith(mFieldWrappingCharacter)) {
					throw new MalformedCSVFieldException(getPosition(), MessageFormat.format(
							"Unexpected character \'\'{0}\'\' at character {1} . \'\'{0}\'\' should not " +
							"appear in a field value that is not escaped",
							mFieldWrappingCharacter, mReadAheadBuffer.getAbsolutePosition())
							);
				}
			}

			mFieldValueBuilder.append(mReadAheadBuffer.charAt(0));
			mReadAheadBuffer.consume(1);
		}
		return mFieldValueBuilder.toString();
	}

	private boolean isFieldSeparator() {
		return mReadAheadBuffer.startsWith(mFieldSeparator);
	}

	private boolean consumeFieldSeparator() {
		if (isFieldSeparator()) {
			mReadAheadBuffer.consume(mFieldSeparator.length());
			return true;
		} else {
			return false;
		}
	}

	private String readEscapedValue() {
		mFieldValueBuilder.setLength(0);

		// The opening escape is skipped before the start position is recorded, so positions point
		// at the value's first character.
		mReadAheadBuffer.consume(mFieldWrappingCharacter.length());

		mCurrentFieldAbsoluteStartPos = mReadAheadBuffer.getAbsolutePosition();

		while (true) {
			// The doubled case must be checked first, or the first character of the pair would
			// close the field; for example "a""b" yields a"b.
			if (mReadAheadBuffer.startsWith(mDoubleFieldWrappingCharacter)) {
				mFieldValueBuilder.append(mFieldWrappingCharacter);
				mReadAheadBuffer.consume(mDoubleFieldWrappingCharacter.length());
			} else if (mReadAheadBuffer.startsWith(mFieldWrappingCharacter)) {
				mReadAheadBuffer.consume(mFieldWrappingCharacter.length());
				return mFieldValueBuilder.toString();
			} else {
				if (!mReadAheadBuffer.prepare(1)) {
					throw new MalformedCSVFieldException(getPosition(), MessageFormat.format(
							"End of stream reached while expecting \"{0}\"", mFieldWrappingCharacter));
				}
				int length = 1;
				// Only \n and \r\n advance the physical line counter; a lone \r is kept in the
				// value without counting a new line.
				if (mReadAheadBuffer.startsWith("\n")) {
					mPhysicalLineIndex++;
					mPhysicalLineStartPos = mReadAheadBuffer.getAbsolutePosition() + length;
				} else if (mReadAheadBuffer.startsWith("\r\n")) {
					length = 2;
					mPhysicalLineIndex++;
					mPhysicalLineStartPos = mReadAheadBuffer.getAbsolutePosition() + length;
				}

				mFieldValueBuilder.append(mReadAheadBuffer.subSequence(0, length));
				mReadAheadBuffer.consume(length);
			}
		}
	}

	@Override
	public boolean hasNext() {
		// True while any character remains; once the last row has consumed its trailing separator,
		// this turns false.
		return mReadAheadBuffer.prepare(1);
	}

	public String getLatestRecordSep() {
		return mLatestRecordSep;
	}

}
