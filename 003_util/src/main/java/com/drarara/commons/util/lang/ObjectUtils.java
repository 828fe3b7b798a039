package com.drarara.commons.util.lang;

import com.drarara.commons.util.collections.ListUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 *
 * Object related methods.
 *
 *
 */
public final class ObjectUtils {
  /**
   * Static helpers only; the private constructor blocks instantiation.
   */
  private ObjectUtils() {}

  /**
   * Creates a property comparator.<br/>
   * Example of usage :
   * <pre>
   *  String[] propNames = new String[] { "propName1", "-propName2" };
   *  Comparator<Object> comparator =
   *   ObjectUtils.propertyComparator(propNames);
   *  Arrays.sort(myValues, comparator);
   * </pre>
   */
  public static PropertyComparator propertyComparator(String... pPropertyNames) {
    return new PropertyComparator(pPropertyNames);
  }

  /**
   *
   * Compares two objects for equality, where either one or both objects may be
   * <code>null</code>.
   *
   * @param pObject a first object
   * @param pObject2 a second object
   *
   * @return <code>true</code> if the two objects are equal, false otherwise
   * @deprecated use java.util.Objects.equals() instead
   */
  @Deprecated
  public static boolean nullSafeEquals(Object pObject, Object pObject2) {
    return Objects.equals(pObject, pObject2);
  }

  /**
   * Basic comparison when the field is a {@link Comparable}<br>
   * or will be casted to a {@link String} backbone to these arguments.<br>
   * Nulls are considered as lower than instances
   * @param pObject an object
   * @param pObject2 the second object
   * @return 0 if both objects are equal, a negative value if the first precedes, a positive value otherwise
   */
  @SuppressWarnings("unchecked")
  public static int defaultCompare(Object pObject, Object pObject2) {
    // The identity check comes first, so two nulls or the same instance give 0 before any null
    // ordering applies.
    if (pObject==pObject2) {
      return 0;
    }
    if (pObject==null) {
      return -1;
    }
    if (pObject2==null) {
      return +1;
    }
    // Both values must be Comparable; otherwise they are compared by string. Mixed types reach
    // compareTo, which decides whether it accepts the other type.
    if (pObject instanceof Comparable<?> && pObject2 instanceof Comparable<?>) {
      return ((Comparable<Object>) pObject).compareTo(pObject2);
    }
    // Strings are Comparable, so this recursion ends after one step. Example: two non-Comparable
    // objects are ordered by their toString texts.
    return defaultCompare(pObject.toString(), pObject2.toString());
  }

  public static int defaultCompare(int val1, int val2) {
    // This compares rather than subtracts, so extreme values such as Integer.MIN_VALUE against 1
    // cannot overflow into the wrong sign.
    return (val1 < val2) ? -1 : (val1 == val2 ? 0 : 1);
  }

  public static int defaultCompare(long val1, long val2) {
    return (val1 < val2) ? -1 : (val1 == val2 ? 0 : 1);
  }

  /**
   * Returns a null-safe natural order comparator. Two objects are equal either if they are :
   * <ul>
   * <li>both {@code null} or identical</li>
   * <li>{@link Comparable} and sent back 0 when calling {@link Comparable#compareTo(Object)}.</li>
   * <li>Otherwise objects are transformed as string and compared</li>
   * </ul>
   * @return a new default Comparator
   */
  public static Comparator<Object> createNullSafeDefaultComparator() {
      return new Comparator<Object>() {
        public int compare(Object pO1, Object pO2) {
          return defaultCompare(pO1, pO2);
        }
      };
  }

  /**
   * Both numbers must be non-null. Each is stripped of trailing zeros and rounded HALF_UP to
   * maxScale before comparing. Example with maxScale 2: 1.005 becomes 1.01 and matches 1.01, while
   * 1.004 becomes 1.00 and does not.
   */
  public static boolean isNumberSimilar(Number number1, Number number2, int maxScale) {
    BigDecimal bd1 = numberToBigDecimal(number1);
    BigDecimal bd2 = numberToBigDecimal(number2);
    bd1 = reduceScale(bd1, maxScale);
    bd2 = reduceScale(bd2, maxScale);
    // compareTo ignores scale, so 2.0 and 2 are treated as equal.
    if (bd1.compareTo(bd2)==0) {
      return true;
    }
    return false;

  }

  /**
   * The scale is only ever reduced, never raised. Example with maxScale 2: 2.345 becomes 2.35, and
   * 2.3 is returned unchanged.
   */
  public static BigDecimal reduceScale(BigDecimal bigDecimal, int maxScale) {
    if (bigDecimal.scale()>maxScale) {
      bigDecimal = bigDecimal.setScale(maxScale, RoundingMode.HALF_UP);
    }
    return bigDecimal;
  }

  /**
   *
   * Compares two arrays for equality, where either one or both arrays may be
   * <code>null</code>.
   *
   * @param pObject
   * @param pObject2
   *
   * @return <code>true</code> if the two arrays are equal, <code>false</code>
   *         otherwise
   */
  @Deprecated
  public static boolean nullSafeArrayEquals(Object pObject, Object pObject2) {
    if (pObject==pObject2) {
      return true;
    }
    if (pObject==null || pObject2==null) {
      return false;
    }
    // If either value is not an array, the result falls back to the first value's equals.
    if (!pObject.getClass().isArray() || !pObject2.getClass().isArray()) {
      return pObject.equals(pObject2);
    }
    if (pObject instanceof boolean[] && pObject2 instanceof boolean[]) {
      return Arrays.equals((boolean[]) pObject, (boolean[]) pObject2);
    }
    if (pObject instanceof byte[] && pObject2 instanceof byte[]) {
      return Arrays.equals((byte[]) pObject, (byte[]) pObject2);
    }
    if (pObject instanceof char[] && pObject2 instanceof char[]) {
      return Arrays.equals((char[]) pObject, (char[]) pObject2);
    }
    if (pObject instanceof double[] && pObject2 instanceof double[]) {
      return Arrays.equals((double[]) pObject, (double[]) pObject2);
    }
    if (pObject instanceof float[] && pObject2 instanceof float[]) {
      return Arrays.equals((float[]) pObject, (float[]) pObject2);
    }
    if (pObject instanceof int[] && pObject2 instanceof int[]) {
      return Arrays.equals((int[]) pObject, (int[]) pObject2);
    }
    if (pObject instanceof long[] && pObject2 instanceof long[]) {
      return Arrays.equals((long[]) pObject, (long[]) pObject2);
    }
    if (pObject instanceof short[] && pObject2 instanceof short[]) {
      return Arrays.equals((short[]) pObject, (short[]) pObject2);
    }
    // Any two reference arrays land here, for example String[] against Integer[], and are compared
    // element by element with equals.
    if (pObject instanceof Object[] && pObject2 instanceof Object[]) {
      return Arrays.equals((Object[]) pObject, (Object[]) pObject2);
    }
    // This is reached when both values are primitive arrays of different types, such as int[]
    // against long[].
    throw new RuntimeException("Unexpected array type " + pObject.getClass());
  }

  /**
   * Hashcode for both arrays and objects<br/>
   * See {@link #nullSafeArrayEquals(Object, Object)}
   * @param pObject an object
   * @return the hash value
   */
  public static int arrayHashCode(Object pObject) {
    // pObject must not be null. Arrays hash by content, so equal arrays under nullSafeArrayEquals
    // give equal hashes.
    if (pObject.getClass().isArray()) {
      if (pObject instanceof boolean[]) {
        return Arrays.hashCode((boolean[]) pObject);
      }
      if (pObject instanceof byte[]) {
        return Arrays.hashCode((byte[]) pObject);
      }
      if (pObject instanceof char[]) {
        return Arrays.hashCode((char[]) pObject);
      }
      if (pObject instanceof double[]) {
        return Arrays.hashCode((double[]) pObject);
      }
      if (pObject instanceof float[]) {
        return Arrays.hashCode((float[]) pObject);
      }
      if (pObject instanceof int[]) {
        return Arrays.hashCode((int[]) pObject);
      }
      if (pObject instanceof long[]) {
        return Arrays.hashCode((long[]) pObject);
      }
      if (pObject instanceof short[]) {
        return Arrays.hashCode((short[]) pObject);
      }
      if (pObject instanceof Object[]) {
        return Arrays.hashCode((Object[]) pObject);
      }
      throw new RuntimeException("Unexpected array type " + pObject.getClass());
    }
    return pObject.hashCode();
  }

  /**
   * Returns a reversed ordered comparator
   *
   * @param pComparator
   * @return a reversed comparator
   * @param <T> Type of objects used with the comparator
   */
  public static <T> Comparator<T> reverseComparator(final Comparator<T> pComparator) {
    return new Comparator<T>() {
      public int compare(T pO1, T pO2) {
        return pComparator.compare(pO2, pO1);
      }
    };
  }

  public static <T> Comparator<T> chainComparators(List<Comparator<T>> comparators) {
    return new ChainedComparator<>(comparators);
  }

  public static <T> Comparator<T> chainComparators(Comparator<T> comp1, Comparator<T> comp2) {
    return new ChainedComparator<>(Arrays.asList(comp1, comp2));
  }

  public static <T> Comparator<T> chainComparators(Comparator<T> comp1, Comparator<T> comp2, Comparator<T> comp3) {
    return new ChainedComparator<>(Arrays.asList(comp1, comp2, comp3));
  }

  private static final class ChainedComparator<T> implements Comparator<T> {
    private final List<Comparator<T>> comparators;

    private ChainedComparator(List<Comparator<T>> comparators) {
      this.comparators = ListUtil.immutableCopy(comparators);
    }

    /**
     * The first non-zero result wins, so the list order is the precedence order. An empty list
     * makes every pair equal.
     */
    public int compare(T object1, T object2) {
      for (Comparator<T> comparator : comparators) {
        int result = comparator.compare(object1, object2);
        if (result!=0) {
          return result;
        }
      }
      return 0;
    }

  }

  public static BigDecimal numberToBigDecimal(Number number) {
    // A null number yields null, not zero.
    if (number==null) {
      return null;
    }
    BigDecimal bd = numberToBigDecimalNoTrailingRemoval(number);
    // Stripping zeros removes scale differences. Example: 1.50 becomes 1.5, and 100 becomes 1E+2.
    bd = bd.stripTrailingZeros();
    return bd;
  }

  private static BigDecimal numberToBigDecimalNoTrailingRemoval(Number number) {
    if (number instanceof BigDecimal) {
      // The same BigDecimal instance is returned here; only the caller strips it.
      return (BigDecimal) number;
    }
    if (number instanceof Long || number instanceof Integer || number instanceof Short || number instanceof Byte) {
      //nothing can be more than a long here
      return BigDecimal.valueOf(number.longValue());
    }
    if (number instanceof Double || number instanceof Float) {
      // valueOf uses the double's shortest text, so 0.1d gives 0.1. A Float is widened first, so
      // 0.1f gives 0.10000000149011612.
      return BigDecimal.valueOf(number.doubleValue());
    }
    if (number instanceof BigInteger) {
      return new BigDecimal((BigInteger) number);
    }
    if (number instanceof AtomicLong) {
      AtomicLong atomicLong = (AtomicLong) number;
      return BigDecimal.valueOf(atomicLong.get());
    }
    if (number instanceof AtomicInteger) {
      AtomicInteger atomicInteger = (AtomicInteger) number;
      return BigDecimal.valueOf(atomicInteger.get());
    }
    //fallback
    return new BigDecimal(number.toString());
  }



}
