package com.drarara.commons.util.tableexp.csv;

import com.drarara.commons.util.lang.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This class define the strategy to use to read and parse CSV files. An Instance is immutable
 * and can be created by using a builder
 */
public final class CSVConfig {
  /**
   * Tab Separated Values : fields separated by TAB (ASCII Code 0x09), escaped by \"
   */
  public static final CSVConfig TSV = new Builder().fieldSeparator("\u0009").build();

  /**
   * Comma Separated Values : fields separated by comma, fields can be escape with \"
   */
  public static final CSVConfig CSV = new Builder().fieldSeparator(",").build();

  /**
   * Semicolon Separated Values : fields separated by semicolon, escaped by \"
   */
  public static final CSVConfig SEMICOLON_SV = new Builder().fieldSeparator(";").build();

  /**
   * The default CSV format.
   */
  public static final CSVConfig DEFAULT = SEMICOLON_SV;

  /**
   * Builder object to construct a CSV Reading configuration. Once Build , the CSV Config are
   * immutable
   */
  public static final class Builder {
    private String mValueEscapingString = "\""; // Default
    /**
     * The list of all the possible Row Separator that can be used
     */
    public static final List<String> DEFAULT_RECORD_SEPARATORS = Collections.unmodifiableList(
        Arrays.asList("\n", "\r\n", "\r"));
    private final List<String> mRecordSeparators = new ArrayList<String>(DEFAULT_RECORD_SEPARATORS);
    private String mFieldSeparator = ";"; // Default
    /**
     * Default escaping string
     */
    public static final String DEFAULT_ESCAPING_STRING = "\"";

    public static Builder fromConfig(CSVConfig config) {
      Builder builder = new Builder();
      builder.fieldSeparator(config.getFieldSeparator());
      builder.recordSeparators(config.getRecordSeparators());
      builder.valueEscapingString(config.getValueEscapingString());
      return builder;
    }

    /**
     * Define the escaping string to use with one String ( default is ")
     *
     * @param pValueEscapingString to use to escape string, or null if value are never escaped
     * @return current instance to allow for expression chaining
     */
    public Builder valueEscapingString(String pValueEscapingString) {
      mValueEscapingString = pValueEscapingString;
      return this;
    }

    /**
     * Returns the escaping string that will be applied.
     *
     * @return the mValueEscapingString
     */
    public String getValueEscapingString() {
      return mValueEscapingString;
    }

    /**
     * Returns the field Separator that will be used
     *
     * @return The Field Separator
     */
    public String getFieldSeparator() {
      return mFieldSeparator;
    }

    /**
     * Returns the list of all the registered record separators
     *
     * @return The list of currently define record separators
     */
    public List<String> getRecordSeparators() {
      return mRecordSeparators;
    }

    /**
     * Add a record Separator that will be considered by the CSV reader.
     * <p>
     * As default only \r, \r\n and \n are registered.
     * </p>
     *
     * @param recordSeparator The non null/empty String that matches the record Separator
     * @return The instance to allow for call chaining.
     */
    public Builder addRecordSerapartor(String recordSeparator) {
      Assert.assertArgumentHasText(recordSeparator, "recordSeparator");
      mRecordSeparators.add(recordSeparator);
      return this;
    }

    /**
     * Change the list of record separators of the CSV files.
     * <p>
     * As default only \r, \r\n and \n are registered.
     * </p>
     *
     * @param recordSeparators The non null/empty non empty list of separators
     * @return The Builder instance
     */
    public Builder recordSeparators(List<String> recordSeparators) {
      Assert.assertArgumentNotEmpty(recordSeparators, "recordSeparators");
      for (String separator : recordSeparators) {
        Assert.assertArgumentHasLength(separator, "recordSeparator");
      }
      mRecordSeparators.clear();
      mRecordSeparators.addAll(recordSeparators);
      return this;
    }

    /**
     * Change the list of record separators of the CSV files. As default only \r, \r\n and \n are
     * registered
     *
     * @param recordSeparators The non null/empty non empty list of separators
     * @return The Builder instance
     */
    public Builder recordSeparators(String... recordSeparators) {
      recordSeparators(Arrays.asList(recordSeparators));
      return this;
    }

    /**
     * Define the Field Separator of a CSV file.
     * <p>
     * This is used to changes the column separator of a CSV File
     * </p>
     *
     * @param pFieldSeparator The Field Separator (not-empty/non-null)
     * @return The CSV config being build to chain method calls
     */
    public Builder fieldSeparator(String pFieldSeparator) {
      Assert.assertArgumentHasLength(pFieldSeparator, "fieldSeparator");
      mFieldSeparator = pFieldSeparator;
      return this;
    }

    /**
     * Build the CSV Configuration by creating an immutable version.
     * <p>
     * If the Configuration is invalid an IllegalStateException will be thrown.
     * </p>
     *
     * @return The immutable CSVConfiguration instance
     * @throws IllegalStateException if the builder is in an invalid state.
     */
    public CSVConfig build() throws IllegalStateException {
      // The following check are mainly for developer's mistake
      // Check Semantically that the config is not in inconsistant state
      if (mRecordSeparators.contains(mFieldSeparator)) {
        throw new IllegalStateException(mFieldSeparator + " Cannot be defined as both field separator and record separator");
      }
      if (mValueEscapingString != null) {
        if (mRecordSeparators.contains(mValueEscapingString)) {
          throw new IllegalStateException(mValueEscapingString + " Cannot be defined as both string escaping and record separator");
        }
        if (mFieldSeparator.equals(mValueEscapingString)) {
          throw new IllegalStateException(mValueEscapingString + " Cannot be defined as both string escaping and field separator");
        }
      }
      // Create new Instance
      return new CSVConfig(mRecordSeparators, mFieldSeparator, mValueEscapingString);
    }

  }

  private final List<String> mRecordSeparators;
  private final String mFieldSeparator;
  private final String mValueEscapingString;

  private CSVConfig(List<String> pRecordSeparators, String pFieldSeparator, String pValueEscapingString) {
    mRecordSeparators = Collections.unmodifiableList(new ArrayList<String>(pRecordSeparators));
    mFieldSeparator = pFieldSeparator;
    mValueEscapingString = pValueEscapingString;
  }

  /**
   * Returns the list of registered record separators.
   *
   * @return the registered record separator
   */
  public List<String> getRecordSeparators() {
    return mRecordSeparators;
  }

  /**
   * Returns the Field Separator
   *
   * @return the Field Separator
   */
  public String getFieldSeparator() {
    return mFieldSeparator;
  }

  /**
   * Returns the value escaping String.
   *
   * @return the escaping String or null if not escaped
   */
  public String getValueEscapingString() {
    return mValueEscapingString;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((mFieldSeparator == null) ? 0 : mFieldSeparator.hashCode());
    result = prime * result + ((mRecordSeparators == null) ? 0 : mRecordSeparators.hashCode());
    result = prime * result + ((mValueEscapingString == null) ? 0 : mValueEscapingString.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    CSVConfig other = (CSVConfig) obj;
    if (mFieldSeparator == null) {
      if (other.mFieldSeparator != null) {
        return false;
      }
    } else if (!mFieldSeparator.equals(other.mFieldSeparator)) {
      return false;
    }
    if (mRecordSeparators == null) {
      if (other.mRecordSeparators != null) {
        return false;
      }
    } else if (!mRecordSeparators.equals(other.mRecordSeparators)) {
      return false;
    }
    if (mValueEscapingString == null) {
      if (other.mValueEscapingString != null) {
        return false;
      }
    } else if (!mValueEscapingString.equals(other.mValueEscapingString)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return "CSVConfig [mRecordSeparators=" + mRecordSeparators + ", mFieldSeparator=" + mFieldSeparator + ", mValueEscapingString=" +
           mValueEscapingString + "]";
  }

}
