/*
 * Represents a signed span of time as whole milliseconds plus a sub-millisecond nanosecond
 * remainder. It can be built from a millisecond count, from a nanosecond count or from the gap
 * between two dates. The constructor splits both parts into seven unit fields, from nanoseconds up
 * to days, which the getters read and format renders through String.format. Ordering, equality and
 * hashing use the combined nanosecond total rather than the fields, so instances whose fields
 * differ in sign can still be equal.
 */
package com.drarara.commons.util.time;

import java.sql.Timestamp;
import java.util.Date;

public class Duration implements Comparable<Duration> {
  private static final int NANOS_PER_MILLISECOND = 1000000;

  /**
   * Each %x$ or %x_f$ token names a unit field and is rewritten by format into a positional index.
   * The conversion after the $ stays a normal Formatter conversion: integer for plain tokens,
   * floating point for _f tokens.
   */
  public static final String FORMAT_DAY_TO_NANO = "%d$d %h$02d:%m$02d:%s$02d %ms$03d:%\u00b5s$03d:%ns$03d";
  public static final String FORMAT_DAY_TO_NANO_VERBOSE = "%d$d Days %h$02d Hours %m$02d Minutes %s$02d Seconds %ms$03d Milliseconds %\u00b5s$03d Microseconds %ns$03d Nanoseconds";
  public static final String FORMAT_DAY_TO_MILLIS = "%d$d %h$02d:%m$02d:%s$02d %ms$03d";
  public static final String FORMAT_DAY_TO_SEC = "%d$d %h$02d:%m$02d:%s$02d";
  /**
   * %s_f$09.6f prints seconds with six decimals padded to nine characters, so 1 s 250 ms 500 µs
   * gives 01.250500.
   */
  public static final String FORMAT_DAY_TO_SEC_WITH_FRAC = "%d$d %h$02d:%m$02d:%s_f$09.6f";
  public static final String FORMAT_DAY_TO_MILLIS_WITH_FRAC = "%d$d %h$02d:%m$02d:%s$02d %ms_f$f";

  /**
   * Indices into mFieldValues, smallest unit first; FIELDS_CONVERSION depends on this order.
   */
  public static final int NANO_SECONDS = 0;
  public static final int MICRO_SECONDS = NANO_SECONDS + 1;
  public static final int MILLI_SECONDS = MICRO_SECONDS + 1;
  public static final int SECONDS = MILLI_SECONDS + 1;
  public static final int MINUTES = SECONDS + 1;
  public static final int HOURS = MINUTES + 1;
  public static final int DAYS = HOURS + 1;

  /**
   * Entry i is how many units of field i make one unit of field i+1. Days have no entry, so they
   * take whatever remains.
   */
  private static final int[] FIELDS_CONVERSION = { 1000, 1000, 1000, 60, 60, 24 };

  private int[] mFieldValues = new int[7];

  private long mMilliseconds;

  private int mAdditionalNanoSeconds;

  public static Duration fromMilliseconds( long pDuration ) {
    return new Duration( pDuration, 0 );
  }

  public static Duration betweenDates( Date pStartDate, Date pEndDate ) {
    final long millis = pEndDate.getTime() - pStartDate.getTime();
    int nanos = 0;

    // The nanosecond part is used only when both arguments are Timestamps. The difference lies
    // between -999999 and 999999, so it can have the opposite sign to millis, e.g. millis 1 and
    // nanos -500000 for half a millisecond.
    if( pStartDate instanceof Timestamp && pEndDate instanceof Timestamp ) {
      // getTime() already includes the whole milliseconds, keep only the sub-millisecond part
      nanos = ( (Timestamp)pEndDate ).getNanos() % NANOS_PER_MILLISECOND - ( (Timestamp)pStartDate ).getNanos() % NANOS_PER_MILLISECOND;
    }

    return new Duration( millis, nanos );
  }

  public static Duration betweenDatesNoNegative( Date pStartDate, Date pEndDate ) {
    final long millis = pEndDate.getTime() - pStartDate.getTime();
    int nanos = 0;

    if( pStartDate instanceof Timestamp && pEndDate instanceof Timestamp ) {
      // getTime() already includes the whole milliseconds, keep only the sub-millisecond part
      nanos = ( (Timestamp)pEndDate ).getNanos() % NANOS_PER_MILLISECOND - ( (Timestamp)pStartDate ).getNanos() % NANOS_PER_MILLISECOND;
    }

    // Clamps to zero only when the combined total is negative. Millis 0 with negative nanos is the
    // one case where millis alone does not show the sign.
    if( ( millis < 0 ) || ( ( millis == 0 ) && ( nanos < 0 ) ) ) {
      return new Duration( 0, 0 );
    } else {
      return new Duration( millis, nanos );
    }
  }

  public static Duration fromNanoseconds( long pDuration ) {
    // Division and remainder both truncate toward zero, so 1234567890 ns gives 1234 ms and 567890
    // ns, and a negative input gives two negative parts.
    final long millis = pDuration / NANOS_PER_MILLISECOND;
    final int additionalNanos = (int)( pDuration % NANOS_PER_MILLISECOND );
    return new Duration( millis, additionalNanos );
  }

  public Duration( long pMilliseconds, int pAdditionalNanoSeconds ) {
    // Only the upper bound is checked here; values of -1000000 or less leave a remainder in
    // initFields, which then throws.
    if( pAdditionalNanoSeconds >= NANOS_PER_MILLISECOND ) {
      throw new IllegalArgumentException( "AdditionalNanoseconds should be < " + NANOS_PER_MILLISECOND );
    }

    mAdditionalNanoSeconds = pAdditionalNanoSeconds;
    // For example, 90061001 ms fills the fields as 1 day, 1 hour, 1 minute, 1 second and 1 ms.
    // Negative inputs give negative fields because % keeps the sign of the dividend.
    initFields( NANO_SECONDS, MICRO_SECONDS, mAdditionalNanoSeconds );

    mMilliseconds = pMilliseconds;
    initFields( MILLI_SECONDS, DAYS, mMilliseconds );
  }

  // Splits a total value expressed in the unit of pFromField into the fields pFromField..pToField
  private void initFields( int pFromField, int pToField, long pTotalValueInFromUnit ) {
    long remainingValue = pTotalValueInFromUnit;

    // The days field has no conversion entry, so it takes the whole remainder and returns before
    // the leftover check.
    for( int i = pFromField; i <= pToField; ++i ) {
      if( i >= FIELDS_CONVERSION.length ) {
        mFieldValues[i] = (int)remainingValue;
        return;
      }

      final int nextConversionFactor = FIELDS_CONVERSION[i];
      final int fieldValue = (int)( remainingValue % nextConversionFactor );
      mFieldValues[i] = fieldValue;
      remainingValue = remainingValue / nextConversionFactor;
    }

    // Reached only for the nanosecond pass, where anything left over means the input did not fit
    // in the microsecond field.
    if( remainingValue != 0 ) {
      throw new RuntimeException( "???" );
    }
  }

  @Override
  public String toString() {
    // %ms_f$f prints milliseconds with their sub-millisecond fraction at six decimals, so 1 ms 500
    // µs ends in 1.500000; the decimal separator follows the default locale.
    return format( FORMAT_DAY_TO_MILLIS_WITH_FRAC );
  }

  /**
   * Plain tokens become arguments 1 to 7, which are the int fields, and _f tokens become 8 to 14,
   * which are the fractional doubles. For example, FORMAT_DAY_TO_SEC becomes %1$d
   * %2$02d:%3$02d:%4$02d and gives 1 01:01:01 for 90061001 ms. No token is a substring of another,
   * so the order of replacement does not matter.
   */
  public String format( String pFormat ) {
    String replacedFormat = pFormat;
    replacedFormat = replacedFormat.replace( "%d$", "%1$" );
    replacedFormat = replacedFormat.replace( "%h$", "%2$" );
    replacedFormat = replacedFormat.replace( "%m$", "%3$" );
    replacedFormat = replacedFormat.replace( "%s$", "%4$" );
    replacedFormat = replacedFormat.replace( "%ms$", "%5$" );
    replacedFormat = replacedFormat.replace( "%\u00b5s$", "%6$" );
    replacedFormat = replacedFormat.replace( "%ns$", "%7$" );
    replacedFormat = replacedFormat.replace( "%d_f$", "%8$" );
    replacedFormat = replacedFormat.replace( "%h_f$", "%9$" );
    replacedFormat = replacedFormat.replace( "%m_f$", "%10$" );
    replacedFormat = replacedFormat.replace( "%s_f$", "%11$" );
    replacedFormat = replacedFormat.replace( "%ms_f$", "%12$" );
    replacedFormat = replacedFormat.replace( "%\u00b5s_f$", "%13$" );
    replacedFormat = replacedFormat.replace( "%ns_f$", "%14$" );
    return String.format( replacedFormat, getDays(), getHours(), getMinutes(), getSeconds(), getMilliseconds(), getMicroseconds(), getNanoseconds(), getFieldValueWithFraction( DAYS ), getFieldValueWithFraction( HOURS ), getFieldValueWithFraction( MINUTES ), getFieldValueWithFraction( SECONDS ), getFieldValueWithFraction( MILLI_SECONDS ), getFieldValueWithFraction( MICRO_SECONDS ), getFieldValueWithFraction( NANO_SECONDS ) );
  }

  public int getDays() {
    return mFieldValues[DAYS];
  }

  public int getHours() {
    return mFieldValues[HOURS];
  }

  public int getMinutes() {
    return mFieldValues[MINUTES];
  }

  public int getSeconds() {
    return mFieldValues[SECONDS];
  }

  public int getMilliseconds() {
    return mFieldValues[MILLI_SECONDS];
  }

  public int getMicroseconds() {
    return mFieldValues[MICRO_SECONDS];
  }

  public int getNanoseconds() {
    return mFieldValues[NANO_SECONDS];
  }

  /**
   * pField must be one of the unit constants 0 to 6; any other index throws
   * ArrayIndexOutOfBoundsException.
   */
  public int getFieldValue( int pField ) {
    return mFieldValues[pField];
  }

  /**
   * Adds each smaller field divided by its running factor. For SECONDS with 1 s 250 ms 500 µs this
   * gives 1 + 250/1000 + 500/1000000 = 1.2505, and larger fields are ignored.
   */
  public double getFieldValueWithFraction( int pField ) {
    double value = mFieldValues[pField];

    long currentFactor = 1;
    for( int i = pField - 1; i >= 0; --i ) {
      currentFactor *= FIELDS_CONVERSION[i];
      value = value + (double)mFieldValues[i] / currentFactor;
    }

    return value;
  }

  /**
   * Rebuilds the total from the two stored parts; the unit fields are derived from these and are
   * not read here.
   */
  public long toNanoseconds() {
    return mMilliseconds * NANOS_PER_MILLISECOND + mAdditionalNanoSeconds;
  }

  @Override
  public int compareTo( Duration pO ) {
    // Orders by the total in nanoseconds, as equals and hashCode do, so 1 ms and -500000 ns
    // equals 0 ms and 500000 ns.
    return Long.compare( toNanoseconds(), pO.toNanoseconds() );
  }

  /**
   * Hashes the same total that equals compares, which keeps the two consistent.
   */
  @Override
  public int hashCode() {
    return Long.hashCode( toNanoseconds() );
  }

  @Override
  public boolean equals( Object obj ) {
    if( this == obj ) return true;
    if( obj == null ) return false;
    if( getClass() != obj.getClass() ) return false;
    Duration other = (Duration)obj;
    return toNanoseconds() == other.toNanoseconds();
  }

}
