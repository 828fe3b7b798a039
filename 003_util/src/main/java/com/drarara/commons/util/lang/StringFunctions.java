package com.drarara.commons.util.lang;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Preconditions;

import java.io.Serializable;

/**
 * Provides static methods for obtaining Guava {@link Function} instances that act on strings.
 *
 */
public class StringFunctions {
  
  /**
   * Being Serializable, the functions from prefix, suffix and wrap can be serialized; the
   * anonymous functions below cannot.
   */
  private static class PrefixSuffixFunction implements Function<CharSequence, String>,Serializable {
    private final String prefix;
    private final String suffix;

    public PrefixSuffixFunction(String prefix, String suffix) {
      super();
      // A null prefix or suffix fails with NullPointerException when the function is created, not
      // when it is applied.
      this.prefix = Preconditions.checkNotNull(prefix);
      this.suffix = Preconditions.checkNotNull(suffix);
    }
    
    public String apply(CharSequence charSequence) {
      // A null argument is concatenated as "null". Example: wrap("[", "]") applied to null gives
      // "[null]".
      return prefix+charSequence+suffix;
    }

  }

  private StringFunctions() {
    // The throw also stops instantiation through reflection.
    throw new AssertionError("No Instatiate");
  }


  /**
   * Returns a function that defers to <code>toString()</code>.
   * A {@code null} value is not accepted.
   * @return the function
   */
  public static final Function<Object, String> toStringFunction() {
    return Functions.toStringFunction();
  }
  
  /**
   * Returns a function that defers to <code>toString()</code> unless it is
   * passed a null value.  It will return always empty string if a 
   * {@code null} value is ever encountered, otherwise pass to toString first
   *
   * @return the function
   */
  public static final Function<Object, String> toStringFunctionWithNullToEmpty() {
    return 
        new Function<Object, String>() {
          @Override
          public String apply(Object object) {
            // Null maps to an empty string instead of the text "null".
            if (object==null) {
              return "";
            }
            return object.toString();
          }
        };
  }  
  /**
   * Returns a Guava function that prefixes the argument by passed string
   * @param prefix a non-null prefix
   * @return a {@link Function} that prefixes with the specified string
   */
  public static Function<CharSequence, String> prefix(String prefix) {
    return new PrefixSuffixFunction(prefix, "");
  }

  /**
   * Returns a Guava function that suffixes the argument by passed string
   * @param suffix the suffix string
   * @return a {@link Function} that suffixes with the specified string
   */
  public static Function<CharSequence, String> suffix(String suffix) {
    return new PrefixSuffixFunction("", suffix);
  }

  /**
   * Returns a Guava function that wraps the argument between the passed strings
   * @param prefix the prefix string
   * @param suffix the suffix string
   * @return a {@link Function} that wraps with the specified strings
   */
  public static Function<CharSequence, String> wrap(String prefix, String suffix) {
    return new PrefixSuffixFunction(prefix, suffix);
  }

  /**
   * Returns a Guava function that trims its argument
   * @return a {@link Function} that trims the string
   */
  public static Function<String, String> trim() {
     // A new, non-serializable instance is created on every call.
     return new Function<String, String>() {
      public String apply(String input) {
          // A null input fails with NullPointerException.
          return input.trim();
      }
    };
  }
}
