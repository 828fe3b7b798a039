/*
 * Converts between Java values (dates, booleans, integers, decimals, byte arrays) and XML Schema
 * lexical strings, mostly by delegating to the JAXB DatatypeConverter, and builds
 * XMLGregorianCalendar values from Date and LocalDate through one DatatypeFactory that is created
 * on first use and then shared. LocalDate values are turned into calendars at midnight in the JVM
 * default time zone, and parsed dates are read back in that zone.
 */
package com.drarara.commons.util.conversion;

import jakarta.xml.bind.DatatypeConverter;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * This class provides number of utility methods for handling XML Schema
 * Datatypes
 */
public abstract class XMLConversionUtils {



    public static String convertToXSDDateTime(Date pDate) {
        // The calendar takes the JVM default zone, so the printed dateTime carries that zone's
        // offset for the given instant.
        GregorianCalendar cal = (GregorianCalendar) GregorianCalendar
                .getInstance();
        cal.setTime(pDate);
        return DatatypeConverter.printDateTime(cal);
    }

    public static Date convertFromXSDDateTime(String pXMLRepresentation) {
        // The offset in the string, if any, is applied by the parser, and getTime returns the
        // resulting instant.
        return DatatypeConverter.parseDateTime(pXMLRepresentation).getTime();
    }

    public static String convertToXSDBoolean(boolean pValue) {
        return DatatypeConverter.printBoolean(pValue);
    }

    public static boolean convertFromXSDBoolean(String pXMLRepresentation) {
        return DatatypeConverter.parseBoolean(pXMLRepresentation);
    }

    public static String convertToXSDInt(int pValue) {
        return DatatypeConverter.printInt(pValue);
    }

    public static String convertToXSDLong(long pValue) {
        return DatatypeConverter.printLong(pValue);
    }

    public static String convertToXSDDouble(double pValue){
        return DatatypeConverter.printDouble(pValue);
    }

    public static int convertFromXSDInt(String pXMLRepresentation) {
        return DatatypeConverter.parseInt(pXMLRepresentation);
    }

    public static long convertFromXSDLong(String pXMLRepresentation) {
        return DatatypeConverter.parseLong(pXMLRepresentation);
    }


    public static String convertToBase64(byte[] pValue) {
        return DatatypeConverter.printBase64Binary(pValue);
    }

    public static String convertToXSDDate(LocalDate pValue) {
        // The date becomes midnight in the default zone, and printDate writes the date part with
        // that zone's offset.
        Calendar cal = GregorianCalendar.from(pValue.atStartOfDay(ZoneId.systemDefault()));
        return DatatypeConverter.printDate(cal);
    }

    public static LocalDate convertFromXSDDate(String pValue) {
        Calendar date = DatatypeConverter.parseDate(pValue);
        // The day is taken from the parsed instant seen in the default zone, so a value with a
        // different explicit offset gives the local day of that instant.
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static String convertToXSDByte(byte pValue) {
        return DatatypeConverter.printByte(pValue);
    }


    public static String convertToXSDDecimal(BigDecimal pValue) {
        return DatatypeConverter.printDecimal(pValue);
    }

    public static String convertToXSDShort(Short pValue) {
        // The Short is auto-unboxed, so a null argument fails with NullPointerException.
        return DatatypeConverter.printShort(pValue);
    }

    public static byte[] convertFromXSDBase64(String pXMLValue) {
        return DatatypeConverter.parseBase64Binary(pXMLValue);
    }

    public static byte convertFromXSDByte(String pXMLValue) {
        return DatatypeConverter.parseByte(pXMLValue);
    }

    public static BigDecimal convertFromXSDDecimal(String pXMLValue) {
        return DatatypeConverter.parseDecimal(pXMLValue);
    }

    public static short convertFromXSDShort(String pXMLValue) {
        return DatatypeConverter.parseShort(pXMLValue);
    }

    /**
     * Stays null until the first getDataTypeFactory call and is then reused by every toXMLCalendar
     * call.
     */
    private static DatatypeFactory sDataTypeFactory = null;

    /**
     * lazy init. for DataTypeFactory
     */
    public static DatatypeFactory getDataTypeFactory() {
        if (sDataTypeFactory == null) {
            try {
                sDataTypeFactory = DatatypeFactory.newInstance();
            } catch (DatatypeConfigurationException e) {
                // The checked exception is wrapped unchecked; the field is still null afterwards,
                // so the next call tries to create the factory again.
                throw new RuntimeException(e);
            }
        }

        return sDataTypeFactory;
    }

    public static javax.xml.datatype.XMLGregorianCalendar toXMLCalendar(Date pDate) {
        GregorianCalendar cal  = new GregorianCalendar();
        // The new calendar has the default zone, which the XMLGregorianCalendar keeps as its
        // timezone field.
        cal.setTime(pDate);
        return getDataTypeFactory()
                .newXMLGregorianCalendar(cal);
    }

    public static javax.xml.datatype.XMLGregorianCalendar toXMLCalendar(LocalDate pDate) {
        // Midnight of the given day in the default zone, so the result has both date and time
        // fields set.
        GregorianCalendar cal= GregorianCalendar.from(pDate.atStartOfDay(ZoneId.systemDefault()));
        return getDataTypeFactory()
                .newXMLGregorianCalendar(cal);
    }

    public static Date toDate(javax.xml.datatype.XMLGregorianCalendar pXMLCalendar) {
        // The XML calendar is first turned into a GregorianCalendar, and getTime gives that
        // calendar's instant as a Date.
        return pXMLCalendar.toGregorianCalendar().getTime();
    }

}
