package com.drarara.commons.util.tableexp.csv;

import com.google.common.base.Preconditions;
import com.drarara.commons.util.lang.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.CharBuffer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * This class provides an easy and performance-oriented way of reading a CSV and parse its values into a String[] row.
 * This class always need a physical reader and optionally a CSV configuration.
 * Once initialized, the caller can :
 * <ul>
 * <li>Call {@link #readRow()} to read the next row</li>
 * <li>Call {@link #hasNext()} to know if there's a next row available</li>
 * <li>Call {@link #asIterator()} to read the rows using a java.util.Iterator structure</li>
 * <li>And other...</li>
 * </ul>
 * <p>
 * This class is not thread safe-
 * </p>
 */
public class CSVReader {

  /**
   * Every field value, escaped or not, goes through decode before it is returned.
   */
  private final FormulaInjectionCellProcessor formulaInjectionCellProcessor = FormulaInjectionCellProcessor.create();
  private final CSVConfig csvConfig;
  /**
   * The escape sequence of the csv reader that is double it self
   */
  private final String doubledEscapingString;
  //
  // Buffering System - The ReadAheadBuffer that is used to
  // remove the i/o from performance and read ahead the text to parse, store the
  // read char (only if there's an unescaped char)
  //
  private final Reader reader;
  private final ReadAheadBuffer readAheadBuffer;
  private StringBuilder fieldValueBuilder;
  private String latestRecordSep;
  /**
   * All counters start at -1 so that the first readRow raises them to 0.
   */
  private long currentRowIndex = -1;
  private int currentFieldIndex = -1;
  private long currentFieldAbsoluteStartPos = -1;
  // The character Related
  private long physicalLineIndex = -1;
  private long physicalLineStartPos = -1;

  /**
   * Null until the first row is read. After that it fixes the width every later row must have.
   */
  private Integer columnCount;

  /**
   * Constructor with default {@link CSVConfig#DEFAULT} and the specified {@link Reader}.
   *
   * @param pReader The reader to read
   */
  public CSVReader(Reader pReader) {
    this(pReader, CSVConfig.DEFAULT);
  }

  /**
   * Constructor with the specified {@link CSVConfig} and the specified {@link Reader}.
   *
   * @param reader   The reader to read
   * @param csvConfig The csv config to use for reading
   */
  public CSVReader(Reader reader, CSVConfig csvConfig) {
    Preconditions.checkNotNull(reader, "reader");
    Preconditions.checkNotNull(csvConfig, "csvConfig");
    this.csvConfig = csvConfig;

    if (this.csvConfig.getValueEscapingString() == null) {
      doubledEscapingString = null;
    } else {
      // Computed once. With the escape string `"` this is `""`, which inside an escaped field
      // stands for one literal `"`.
      doubledEscapingString = this.csvConfig.getValueEscapingString() + this.csvConfig.getValueEscapingString();
    }
    this.reader = reader;
    readAheadBuffer = new ReadAheadBuffer(1024) {
      @Override
      protected int abstractReadFromSource(CharBuffer pBuffer) throws IOException {
        return CSVReader.this.reader.read(pBuffer);
      }
    };
    fieldValueBuilder = new StringBuilder();
  }

  /**
   * Constructor with the specified {@link InputStream} and the default {@link CSVConfig}.
   *
   * @param inputStream The InputStream to read
   * @param encoding    The Encoding
   */
  public CSVReader(InputStream inputStream, String encoding) {
    this(createReader(inputStream, encoding));
  }

  /**
   * Constructor with the specified {@link InputStream} and {@link CSVConfig}.
   *
   * @param inputStream The InputStream to read
   * @param encoding    The Encoding
   * @param csvConfig    The csv config to use for reading
   */
  public CSVReader(InputStream inputStream, String encoding, CSVConfig csvConfig) {
    this(createReader(inputStream, encoding), csvConfig);
  }

  private static Reader createReader(InputStream inputStream, String encoding) {
    Preconditions.checkNotNull(inputStream, "inputStream");
    Preconditions.checkNotNull(encoding, "encoding");
    try {
      return new InputStreamReader(inputStream, encoding);
    } catch (UnsupportedEncodingException e) {
      // An unknown charset name surfaces as an unchecked exception wrapping the
      // UnsupportedEncodingException.
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns the CSVConfig used in the reading process.
   *
   * @return the CSVConfig used for reading
   */
  public CSVConfig getCSVConfig() {
    return csvConfig;
  }

  /**
   * Returns the list of record separator registered
   *
   * @return the list of registered recordSeparators
   */
  private List<String> recordSeparators() {
    return csvConfig.getRecordSeparators();
  }

  /**
   * Returns the field separator
   *
   * @return the fieldSeparator
   */
  private String fieldSeparator() {
    return csvConfig.getFieldSeparator();
  }

  /**
   * Returns the escaping String used
   *
   * @return the escapingString
   */
  private String escapingString() {
    return csvConfig.getValueEscapingString();
  }

  /**
   * Reads the next row in the CSV File
   *
   * @return A new Array Containing all the Row Elements
   * @throws MalformedCSVException in case of a format that cannot be parsed (mismatches the {@link CSVConfig} definition)
   */
  public String[] readRow() throws MalformedCSVException {
    return internalReadRow();
  }

  /**
   * Reads the next row; the column count is fixed by the first row read.
   *
   * @return the values of the row
   */
  private String[] internalReadRow() {
    currentRowIndex++;
    physicalLineIndex++;
    physicalLineStartPos = readAheadBuffer.getAbsolutePosition();
    List<String> listRes = null;
    String[] res = null;
    // The first row goes into a growable list because its width is not yet known.
    if (columnCount == null) {
      listRes = new ArrayList<String>(20);
    } else {
      res = new String[columnCount];
    }

    currentFieldIndex = 0;
    // With a known width, the loop stops after exactly columnCount fields. Extra fields are then
    // caught by the record separator check below.
    while (columnCount == null || currentFieldIndex < columnCount) {
      String strValue = readFieldValue();
      if (res != null) {
        res[currentFieldIndex] = strValue;
      } else {
        listRes.add(strValue);
      }
      if (columnCount == null) {
        // No metadata -> Read the next used token or exit if this is the last
        if (consumeFieldSeparator()) {
          currentFieldIndex++;
        } else {
          break;
        }
      } else if (currentFieldIndex == columnCount - 1) {
        // We are at the end of a column definition
        currentFieldIndex++;
      } else {
        if (consumeFieldSeparator()) {
          currentFieldIndex++;
        } else {
          // prepare(1) false means end of stream. For example, with 3 columns the row "a;b\n"
          // reports "Expected 3 fields but found 2".
          if (readAheadBuffer.prepare(1) && !isEndOfRecord()) {
            // Not end of file and the field separator is not here
            throw new MalformedCSVRowException(getPosition(),
                                               MessageFormat.format("Row {0} is malformed : Expected field separator \"{1}\" but found \"{2}\"",
                                                                    currentRowIndex,
                                                                    fieldSeparator(),
                                                                    readAheadBuffer.charAt(0)));
          } else {
            // The end of the record or of the stream is reached
            throw new MalformedCSVRowException(getPosition(),
                                               MessageFormat.format("Row {0} is incomplete: Expected {1} fields but found {2}",
                                                                    currentRowIndex,
                                                                    columnCount,
                                                                    currentFieldIndex + 1));
          }
        }
      }
    }
    // End of row => Expecting a record separator
    if (!consumeEndOfRecord()) {
      // Reaching end of stream without a record separator is accepted, so the last row need not
      // end with one. A row wider than the first (e.g. "a;b;c" for 2 columns) fails here on ';'.
      if (readAheadBuffer.prepare(1)) {
        throw new MalformedCSVRowException(getPosition(),
                                           MessageFormat.format("Row {0} is not ended correctly: Expected record separator ({1}) or end of stream but found \"{2}\"",
                                                                currentRowIndex,
                                                                StringUtils.join(recordSeparators(), ","),
                                                                readAheadBuffer.charAt(0)));
      }
    }

    if (res == null) {
      // First row read - so fix the column count
      res = listRes.toArray(new String[listRes.size()]);
      // Set only after the row passed all checks. If the first row throws, the width stays
      // unknown.
      columnCount = listRes.size();
    }
    return res;
  }

  /**
   * Returns the column count of the table that is being read.
   * If the metadata was not read this method will directly return null before the first call of {@link #readRow()}.
   *
   * @return the number of columns of the CSV
   */
  public Integer getColumnCount() {
    return columnCount;
  }

  /**
   * @return the current reading position
   */
  public CSVPosition getPosition() {
    return new CSVPosition(physicalLineIndex,
                           physicalLineStartPos,
                           readAheadBuffer.getAbsolutePosition(),
                           currentRowIndex,
                           currentFieldIndex,
                           currentFieldAbsoluteStartPos);
  }

  /**
   * Returns the number of the remaining rows in CSV reader
   *
   * @return the row count
   */
  public long computeNbRows() throws MalformedCSVException {
    long basicRowCount = 0;
    // Consumes the reader: the counted rows can no longer be read with readRow. A malformed row
    // stops the count by throwing.
    while (hasNext()) {
      readRow();
      basicRowCount++;
    }
    return basicRowCount;
  }

  /**
   * Returns a flag indicating if the next characters correspond to an end of record
   *
   * @return true if the next (@link {@link #recordSeparators()} matches the content of the string or false
   */
  private boolean isEndOfRecord() {
    // Separators are tried in configured order and the first match wins.
    for (String recordSep : recordSeparators()) {
      if (readAheadBuffer.startsWith(recordSep)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Consume the first matching record separator (if there's one available)
   *
   * @return True if a record separator has been consumed
   */
  private boolean consumeEndOfRecord() {
    // The default order tests "\r\n" before "\r", so a CRLF is consumed as one separator. If "\r"
    // came first, the "\n" would be left over and start an extra empty row.
    for (String recordSep : recordSeparators()) {
      if (readAheadBuffer.startsWith(recordSep)) {
        readAheadBuffer.consume(recordSep.length());
        latestRecordSep = recordSep;
        return true;
      }
    }
    return false;
  }

  /**
   * Read the next field from this stream and return the value without the field separator
   *
   * @return The next field
   */
  private String readFieldValue() {
    // Only a field whose very first chars are the escape string is parsed as escaped. A leading
    // space before a quote makes it unescaped, and the quote then throws below.
    if ((escapingString() != null) && readAheadBuffer.startsWith(escapingString())) {
      // Escaped String
      return formulaInjectionCellProcessor.decode(readEscapedValue());
    } else {
      // Not Escaped String
      return formulaInjectionCellProcessor.decode(readNoEscapeValue());
    }
  }

  /**
   * from the current position read all the data until a field separator, a record separator or the end of stream
   *
   * @return the value
   */
  private String readNoEscapeValue() {
    currentFieldAbsoluteStartPos = readAheadBuffer.getAbsolutePosition();
    fieldValueBuilder.setLength(0);
    // Stops before the separator without consuming it, because the caller consumes it. An empty
    // field yields "".
    while (!isFieldSeparator() && !isEndOfRecord() && readAheadBuffer.prepare(1)) {
      // An escape string anywhere inside an unescaped field is an error, e.g. ab"c.
      if (escapingString() != null && //
          readAheadBuffer.startsWith(escapingString())) {
        // The value starts and is not escape
        throw new MalformedCSVFieldException(getPosition(),
                                             MessageFormat.format("Unexpected character ''{0}'' at character {1} . ''{0}'' should not appear in a field value that is not escaped",
                                                                  escapingString(),
                                                                  readAheadBuffer.getAbsolutePosition()));
      }
      fieldValueBuilder.append(readAheadBuffer.charAt(0));
      readAheadBuffer.consume(1);
    }
    return fieldValueBuilder.toString();
  }

  /**
   * Returns a flag indicating if the next characters correspond to the field separator
   *
   * @return true if the next field starts are start of field separator
   */
  private boolean isFieldSeparator() {
    return readAheadBuffer.startsWith(fieldSeparator());
  }

  @SuppressWarnings("javadoc")
  private boolean consumeFieldSeparator() {
    if (isFieldSeparator()) {
      readAheadBuffer.consume(fieldSeparator().length());
      return true;
    }
    return false;
  }

  /**
   * Return the current field Value of an escaped field
   *
   * @return The current field value capturing all data
   */
  private String readEscapedValue() {
    fieldValueBuilder.setLength(0);
    // Escaping string
    readAheadBuffer.consume(escapingString().length());
    currentFieldAbsoluteStartPos = readAheadBuffer.getAbsolutePosition();
    int toRead;
    // lets found next escaping String
    while (true) {
      // The doubled form must be tested first, or `""` would end the field and leave a stray `"`.
      if (readAheadBuffer.startsWith(doubledEscapingString())) {
        // As doubledQuote is longer than a single quote, we check first for doubledQuote;
        fieldValueBuilder.append(escapingString()); // One not escaped string
        readAheadBuffer.consume(doubledEscapingString().length());
      } else if (readAheadBuffer.startsWith(escapingString())) {
        // An escaping String has just been read : Value ends
        readAheadBuffer.consume(escapingString().length());
        // After the closing escape, the caller must find a field or record separator; anything
        // else, e.g. `"a"b`, is reported as malformed.
        return fieldValueBuilder.toString();
      } else if (!readAheadBuffer.prepare(1)) {
        // If the end of stream is reached - it is an error as the end of field is missing
        throw new MalformedCSVFieldException(getPosition(),
                                             MessageFormat.format("End of stream reached while expecting \"{0}\"", escapingString()));
      } else {
        // Not End Of Field scanning
        //   lets Append this character (and read ahead it)
        // 1. prepare
        toRead = 1;
        // Line breaks inside an escaped field are kept verbatim in the value. Only "\n" and "\r\n"
        // advance the physical line; a lone "\r" does not. A "\r\n" is taken as one 2-char step.
        if (readAheadBuffer.startsWith("\n")) {
          physicalLineIndex++;
          physicalLineStartPos = readAheadBuffer.getAbsolutePosition() + toRead;
        } else if (readAheadBuffer.startsWith("\r\n")) {
          toRead = 2;
          physicalLineIndex++;
          physicalLineStartPos = readAheadBuffer.getAbsolutePosition() + toRead;
        }
        fieldValueBuilder.append(readAheadBuffer.subSequence(0, toRead));
        readAheadBuffer.consume(toRead);
      }
    }
  }

  /**
   * @return the escaping string doubled, or null if values are not escaped
   */
  private String doubledEscapingString() {
    return doubledEscapingString;
  }

  /**
   * Returns a flag indicating if there's a next row available in the stream or not.
   * This method checks whether at least one more character can be read.
   *
   * @return true if there's a next element otherwise if the EOS Stream is reached, false
   */
  public boolean hasNext() {
    // True even when only a trailing blank line remains. The next readRow then reads one empty
    // field and throws "incomplete" if the width is above 1.
    return readAheadBuffer.prepare(1);
  }

  /**
   * Returns the latest Record Separator read.
   *
   * @return the latestRecordSep.
   */
  public String getLatestRecordSep() {
    // Null until a record separator has been consumed. A last row ending at end of stream leaves
    // the previous value.
    return latestRecordSep;
  }

  /**
   * Open a table cursor that will iterate over the rows read in the {@link CSVReader}.
   *
   * @return the Iterator of String[]
   */
  public Iterator<String[]> asIterator() {
    return new Iterator<String[]>() {

      @Override
      public boolean hasNext() {
        return CSVReader.this.hasNext();
      }

      @Override
      public String[] next() {
        // Any MalformedCSVException from readRow passes through next unchanged.
        if (!hasNext()) {
          throw new NoSuchElementException();
        }
        return readRow();
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }

    };
  }
}
