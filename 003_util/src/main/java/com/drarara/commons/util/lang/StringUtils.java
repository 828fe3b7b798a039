package com.drarara.commons.util.lang;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.drarara.commons.util.collections.ListUtil;
import com.drarara.commons.util.function.Function;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class StringUtils {

   public static final String EMPTY_STRING = "";
   public static final String NEWLINE = "\n";
   public static final String DEFAULT_INDENT = "  ";

   /**
    * Title case is used, not upper case; the two differ for a few digraph characters. Null and
    * empty input are returned unchanged.
    */
   public static String capitalize(String str) {
      int strLen;
      if (str == null || (strLen = str.length()) == 0) {
         return str;
      }
      return new StringBuilder(strLen)
            .append(Character.toTitleCase(str.charAt(0)))
            .append(str.substring(1))
            .toString();
   }

   /**
    * Null and empty input are returned unchanged. Only the first char is lowered, so "URL" becomes
    * "uRL".
    */
   public static String uncapitalize(String str) {
      int strLen;
      if (str == null || (strLen = str.length()) == 0) {
         return str;
      }
      return new StringBuilder(strLen)
            .append(Character.toLowerCase(str.charAt(0)))
            .append(str.substring(1))
            .toString();
   }
   
   /**
    * Check that the given CharSequence is neither {@code null} nor of length 0.
    * Note: Will return {@code true} for a CharSequence that purely consists of whitespace.
    * @param pCharSequence the CharSequence to check (maybe {@code null})
    * @return {@code true} if the CharSequence is not {@code null} and has length
    * @see #hasText(String)
    */
   public static boolean hasLength(CharSequence pCharSequence) {
      if (pCharSequence == null) {
         return false;
      }
      if (pCharSequence.length() != 0) {
         return true;
      }
      return false;
   }

   /**
    * Check whether the given String has actual text.
    * Note: Will return {@code false} for a String that purely consists of whitespace.
    * @param pString the String to check (may be {@code null})
    * @return {@code true} if the String is not {@code null} and does not contain whitespace only
    * @see #hasLength(CharSequence)
    */
   public static boolean hasText(String pString) {
      if (pString == null) {
         return false;
      }
      // trim() strips only characters up to U+0020, so a string made only of other Unicode spaces,
      // such as U+00A0, counts as text.
      return !pString.trim().isEmpty();
   }

   /**
    * Check whether the given CharSequence has actual text.
    * More specifically, returns {@code true} if the string not {@code null},
    * its length is greater than 0, and it contains at least one non-whitespace character.
    * @param pCharSequence the CharSequence to check (maybe {@code null})
    * @return {@code true} if the CharSequence is not {@code null},
    * its length is greater than 0, and it does not contain whitespace only
    * @see #hasText(String)
    */
   public static boolean hasText(CharSequence pCharSequence) {
      // Null and zero length are rejected here, before toString() is called.
      if (!hasLength(pCharSequence)) {
         return false;
      }
      return !pCharSequence.toString().trim().isEmpty();
   }

   
   /**
    * Find the index of a searched string occurrences in a text.
    * @param pText the text in which we search.
    * @param pSearchedString the searched string.
    * @param pFromIndex the starting index of the text to check, starting from 0
    * @param pToIndex the index at which to end the check, excluded.
    * @return an array of all found indexes.
    */
   public static int[] findOccurences(final String pText, final String pSearchedString, final int pFromIndex, int pToIndex) {
      
      // Only the end of the range is clamped. A negative pFromIndex, or one greater than pToIndex,
      // makes substring throw.
      if (pToIndex > pText.length()) {
         pToIndex = pText.length();
      }

      // Matches are searched in the cut range only, so a match crossing pToIndex is not found.
      String text = pText.substring(pFromIndex, pToIndex);
      
      List<Integer> indexes = new ArrayList<>();

      int currentIdx = 0;

      while (currentIdx < text.length()) {
         // An empty searched string matches at every position of the range.
         int idx = text.indexOf(pSearchedString, currentIdx);
         if (idx == -1) {
            currentIdx = text.length();
         } else {
            // Shift from offsets in the substring back to offsets in pText.
            indexes.add(idx + pFromIndex);
            // Advancing by one rather than by the match length reports overlapping matches: "aa"
            // in "aaa" gives 0 and 1.
            currentIdx = idx + 1;
         }
      }
      return ListUtil.integerListToArray(indexes);
   }

   /**
    * Count the number of occurences of a searched string in a text.
    * @param pInitialText the string in which we have to search the list of occurences of pSearchedString.
    * @param pSearchedString the searched string.
    * @return the number of occurences.
    */
   public static int countOccurences(final String pInitialText, final String pSearchedString) {
      // Overlapping matches are counted, so "aa" in "aaaa" counts 3.
      return findOccurences(pInitialText, pSearchedString, 0, pInitialText.length()).length;
   }

   /**
    * Finds the index of the first character of each lines in a part of a text. <br />
    * Example : <br />
    * <code>
    * final String lText = "Line1\nLine2\nLine3";<br />
    * final int[] lLineIndexes = getLinesStartIndexes(lText, "\n", 0, lText.length(), true);<br />
    * // Returns : {0, 6, 12}
    * </code>
    * @param pText the text to search
    * @param pLineDelimiter the line delimiter
    * @param pFromIndex first index to search
    * @param pToIndex last index to search
    * @param pIncludeLineContainingFromIndex add the line as the first element of result if there is a line which contain pFromIndex. pFromIndex is not included.
    * @return the indexes that start each line contained between the given indexes.
    */
   public static int[] getLinesStartIndexes(final String pText, final String pLineDelimiter, final int pFromIndex, final int pToIndex,
         final boolean pIncludeLineContainingFromIndex) {
      // For "Line1\nLine2\nLine3" with "\n", the delimiters are at 5 and 11.
      int[] lineEnds = findOccurences(pText, pLineDelimiter, pFromIndex, pToIndex);
      
      for (int i = 0; i < lineEnds.length; i++) {
         // Each start is the match position plus the delimiter length, so 5 and 11 become 6 and
         // 12. A delimiter at the end of pText yields pText.length().
         lineEnds[i] += pLineDelimiter.length();
      }

      if (pIncludeLineContainingFromIndex) {
         int[] lineStarts = new int[lineEnds.length + 1];
         int firstLineIdx;
         if (pFromIndex == 0) {
            firstLineIdx = 0;
         } else {
            // The search runs back from pFromIndex - 1, so a delimiter at pFromIndex itself is
            // reported in the range and not used as the previous line end. If no delimiter is
            // found, the line starts at 0.
            int previousLineEnd = pText.lastIndexOf(pLineDelimiter, pFromIndex - 1);
            if (previousLineEnd == -1) {
               firstLineIdx = 0;
            } else {
               firstLineIdx = previousLineEnd + pLineDelimiter.length();
            }
         }
         lineStarts[0] = firstLineIdx;
         for (int i = 0; i < lineEnds.length; i++) {
            lineStarts[i + 1] = lineEnds[i];
         }
         return lineStarts;
      } else {
         return lineEnds;
      }
   }

   /**
    * Finds if a text matches a pattern that contains '*' wildcards. Any other character is matched
    * literally.
    */
   public static boolean matches(String pText, String pPattern) {
      // String.matches must match the whole text, so the regex needs no anchors.
      return pText.matches(starWildcardToRegex(pPattern));
   }

   /**
    *  Convert a * symbol wildcards pattern to a regex pattern. Any other character
    *  is quoted so that it is matched literally.
    */
   public static String starWildcardToRegex(String pStartWildCardPattern) {
      // An empty pattern gives an empty regex, which matches only empty text.
      StringBuilder pattern = new StringBuilder();
      // With returnDelims true, each '*' is its own token, so "**" becomes ".*.*", which means the
      // same.
      StringTokenizer tokenizer = new StringTokenizer(pStartWildCardPattern, "*", true);
      while (tokenizer.hasMoreTokens()) {
         String token = tokenizer.nextToken();
         if (token.equals("*")) {
            // No DOTALL flag is set, so ".*" does not cross line terminators: "a*b" does not match
            // "a\nb".
            pattern.append(".*");
         } else {
            // Pattern.quote makes regex metacharacters such as '.' or '(' match literally.
            pattern.append(Pattern.quote(token));
         }
      }
      return pattern.toString();
   }

   /**
    * Returns true is the text matches the specified pattern.
    * The pattern can contain the two wildcards:
    * <ul>
    * <li>?: exactly one character</li>
    * <li>*: 0 or more characters</li>
    * </ul>
    */
   public static boolean matchesWildcards(String pText, String pPattern) {
      return pText.matches(starAndQuestionMarkWildcardToRegex(pPattern));
   }

   /**
    *  Convert a * and ? symbol wildcards pattern to a regex pattern. Any other character
    *  is quoted so that it is matched literally.
    */
   private static String starAndQuestionMarkWildcardToRegex(String pStartWildCardPattern) {
      StringBuilder pattern = new StringBuilder();
      StringTokenizer tokenizer = new StringTokenizer(pStartWildCardPattern, "*?", true);
      while (tokenizer.hasMoreTokens()) {
         String token = tokenizer.nextToken();
         switch (token) {
            case "*":
               pattern.append(".*");
               break;
            case "?":
               // '?' matches exactly one char, which cannot be a line terminator.
               pattern.append(".");
               break;
            default:
               pattern.append(Pattern.quote(token));
               break;
         }
      }
      return pattern.toString();
   }

   /**
    * @deprecated Use {@link EllipsisUtil#ellipsis(String, int, String, com.drarara.commons.util.lang.EllipsisUtil.EllipsisMode)}
    */
   @Deprecated
   public static String ellipsis(final String pOriginalString, final int pMaxLength) {
      // Delegates with the single ellipsis character, truncating at the end.
      return EllipsisUtil.ellipsis(pOriginalString, pMaxLength, EllipsisUtil.ELLIPSIS_SYMBOL, EllipsisUtil.EllipsisMode.END);
   }
   
	/**
	 * Compares two CharSequence character by character.
	 * 
	 * @param cs1 a CharSequence
	 * @param cs2 a CharSequence
	 * @return whether two CharSequence are equal
	 */
	public static boolean charSequenceEquals(CharSequence cs1, CharSequence cs2) {
		// The identity check also makes two nulls equal. A single null argument throws
		// NullPointerException.
		if (cs1 == cs2)
			return true;
		int n = cs1.length();
		if (n != cs2.length())
			return false;
		for (int i = 0; i < n; i++) {
			if (cs1.charAt(i) != cs2.charAt(i))
				return false;
		}
        return true;
	}

   public static String[] split(String pStr) {
      // The default separator is a single space, so runs of spaces give empty tokens: "a  b" gives
      // [a, "", b].
      return split(pStr, null);
   }
   
   public static String[] split(String pStr, String pSeparatorChars) {
      return split(pStr, pSeparatorChars, -1);
   }
   
   public static String[] split(String pStr, String pSeparatorChars, int pMax) {
      if (pStr == null) {
         return null;
      }
      if (pSeparatorChars == null) {
         pSeparatorChars = " ";
      }
      // Quoting treats the whole separator string as one literal, not as a set of chars: ", "
      // splits "a, b" but not "a,b". A limit of -1 keeps trailing empty tokens, so "a,b," with ","
      // gives [a, b, ""].
      return pStr.split(Pattern.quote(pSeparatorChars), pMax);
   }

   /**
    * Join array of string without separator
    * 
    * @param pArray
    *           the array to join
    * @return The joined string
    */
   @Deprecated
   public static String join(Object[] pArray) {
      return join(pArray, null);
   }
   
   @Deprecated
   public static String join(Object[] pArray, String pSeparator) {
      return join(pArray, pSeparator, (JoinConfig) null);
   }

   /**
    * Join a Iterator/Iterable of string using the specified separator.
    * 
    * @param pIterator
    *           the Iterator to join
    * @param pSeparator
    *           the separator to use between each element. This separator would be put only between
    *           each element, not at the end.
    * @return The joined string.
    */
   @Deprecated
   public static String join(Iterator<?> pIterator, String pSeparator) {
      return join(pIterator, pSeparator, (JoinConfig) null);
   }

   /**
    * Join a Iterator/Iterable of string using the specified separator.
    * This method calls {@link Object#toString()} on the elements, replace it by
    * calling another of its overrides if you can't use the default.
    * 
    * @param pIterable
    *           the Iterable to join
    * @param pSeparator
    *           the separator to use between each element. This separator would be put only between
    *           each element, not at the end.
    * @return The joined string.
    */
   @Deprecated
   public static String join(Iterable<?> pIterable, String pSeparator) {
      return join(pIterable, pSeparator, (JoinConfig) null);
   }
   
   public static String join(Object[] pArray, String pSeparator, JoinConfig pJoinConfig) {
      // Null input yields null, not an empty string.
      if (pArray == null) {
         return null;
      }
      return join(Arrays.asList(pArray), pSeparator, pJoinConfig);
   }
   
   public static String join(Iterator<?> pIterator, String pSeparator, JoinConfig pJoinConfig) {
      return join(pIterator, pSeparator, Appenders.toStringAppender(), pJoinConfig);
   }

   public static String join(Iterable<?> pIterable, String pSeparator, JoinConfig pJoinConfig) {
      if (pIterable == null) {
         return null;
      }
      return join(pIterable.iterator(), pSeparator, pJoinConfig);
   }
   
   /**
    * Join a Iterator/Iterable of string using the specified separator.
    * 
    * @param pIterator the Iterator to join
    * @param pSeparator the separator to use between each element. This separator would be put only
    * between each element, not at the end.
    * @param pAppender a Appender used to convert the elements to their String representation. This
    * allow to escape found separators inside elements for example.
    * @return The joined string.
    */
   @Deprecated
   public static <T> String join(Iterator<T> pIterator, String pSeparator, Appender<? super T> pAppender) {
      return join(pIterator, pSeparator, pAppender, null);
   }

   /**
    * Join a Iterator/Iterable of string using the specified separator.
    * 
    * @param pIterable the Iterable to join
    * @param pSeparator the separator to use between each element. This separator would be put only
    * between each element, not at the end.
    * @param pAppender a Appender used to convert the elements to their String representation. This
    * allow to escape found separators inside elements for example.
    * @return The joined string.
    */
   @Deprecated
   public static <T> String join(Iterable<T> pIterable, String pSeparator, Appender<? super T> pAppender) {
      return join(pIterable.iterator(), pSeparator, pAppender);
   }

   /**
    * Join array of string using the specified separator.
    * 
    * @param pArray
    *           the array to join
    * @param pSeparator
    *           the separator to use between each element. This separator would be put only between
    *           each element, not at the end.
    * @param pAppender
    *           a Appender used to convert the elements to their String representation. This allow
    *           to escape found separators inside elements for example.
    * @return The joined string.
    */
   @Deprecated
   public static <T> String join(T[] pArray, String pSeparator, Appender<? super T> pAppender) {
      return join(Arrays.asList(pArray), pSeparator, pAppender);
   }
   
   /**
    * Join the elements of an Iterator using the specified separator, appender and join configuration.
    * 
    * @return The joined string, or {@code null} if the iterator is {@code null}.
    */
   public static <T> String join(Iterator<T> pIterator, String pSeparator, Appender<? super T> pAppender, JoinConfig pJoinConfig) {
      // A null iterator gives null, and an empty one gives an empty string.
      if (pIterator == null) {
         return null;
      }
      StringBuilder bldr = new StringBuilder();
      appendJoin(bldr, pIterator, pSeparator, pAppender, pJoinConfig);
      return bldr.toString();
   }

   /**
    * Join the elements of an Iterable, converting each element with the given function.
    */
   @Deprecated
   public static <T> String join(Iterable<T> pIterable, String pSeparator, final Function<? super T, String> pToStringFunction) {
      // The function's result is appended as is. Appendable appends the text "null" for a null
      // result.
      return join(pIterable.iterator(), pSeparator, new Appender<T>() {
         @Override
         public void append(Appendable pAppendable, T pObject) throws IOException {
            pAppendable.append(pToStringFunction.apply(pObject));
         }
      }, null);
   }

   /**
    * Join a collection of strings using the specified separator and append them to the provided
    * appendable.
    * 
    * @param appendable Appendable to which to append each element.
    * @param pIterable the Iterable to join
    * @param pSeparator the separator to use between each element. This separator would be put only
    * between each element, not at the end.
    * @param pAppender a Appender used to convert the elements to their String representation. This
    * allow to escape found separators inside elements for example.
    * @deprecated Use {@link #appendJoin(Appendable, Iterator, String, Appender, JoinConfig)}
    */
   @Deprecated
   public static <T> void appendJoin(Appendable appendable, Iterable<T> pIterable, String pSeparator, Appender<? super T> pAppender) {
      appendJoin(appendable, pIterable.iterator(), pSeparator, pAppender, JoinConfig.NO_LIMIT);
   }

   /**
    * Join a collection of strings using the specified separator and append them to the provided
    * appendable.
    * 
    * @param appendable Appendable to which to append each element.
    * @param pIterator the Iterator to join
    * @param pSeparator the separator to use between each element. This separator would be put only
    * between each element, not at the end.
    * @param pAppender a Appender used to convert the elements to their String representation. This
    * allow to escape found separators inside elements for example.
    * @deprecated Use {@link #appendJoin(Appendable, Iterator, String, Appender, JoinConfig)}
    */
   @Deprecated
   public static <T> void appendJoin(Appendable appendable, Iterator<T> pIterator, String pSeparator, Appender<? super T> pAppender) {
      appendJoin(appendable, pIterator, pSeparator, pAppender, JoinConfig.NO_LIMIT);
   }

   /**
    * Join a collection of strings using the specified separator and append them to the provided
    * appendable.
    * 
    * @param appendable Appendable to which to append each element.
    * @param pIterator the Iterator to join
    * @param pSeparator the separator to use between each element. This separator would be put only
    * between each element, not at the end.
    * @param pAppender a Appender used to convert the elements to their String representation. This
    * allow to escape found separators inside elements for example.
    * @param joinConfig limits the number of appended elements (no limit if {@code null}).
    */
   public static <T> void appendJoin(Appendable appendable, Iterator<T> pIterator, String pSeparator, Appender<? super T> pAppender, JoinConfig joinConfig) {
      int count = 0;
      // A null appender and a null config fall back to toString() and to no limit, so callers may
      // pass null for either.
      if (pAppender == null) {
         pAppender = Appenders.toStringAppender();
      }
      if (joinConfig == null) {
         joinConfig = JoinConfig.NO_LIMIT;
      }
      
      try
      {
         // Once the limit is reached, next() is not called again. The iterator is left just after
         // the last appended element.
         while (pIterator.hasNext() && (!joinConfig.isLimited() || count < joinConfig.getElementCountLimit())) {
            // The separator goes before every element but the first, so there is none at either
            // end. A null separator concatenates the elements.
            if (count > 0 && pSeparator != null) {
               appendable.append(pSeparator);
            }
            pAppender.append(appendable, pIterator.next());
            count = count + 1;
         }
         // hasNext() can only be true here when the limit cut the input, so the suffix marks
         // truncation. It follows the last element with no separator: limit 2, separator ",",
         // suffix "..." and elements a, b, c give "a,b...".
         if (pIterator.hasNext() && joinConfig.getSuffixWhenLimited() != null) {
            appendable.append(joinConfig.getSuffixWhenLimited());
         }
      } catch (IOException e)
      {
         // Appender declares IOException, so it is rethrown unchecked and callers need no throws
         // clause.
         throw new RuntimeException(e);
      }
   }

   /**
    * Returns a string where each lines has been padded with supplied indent string.
    * 
    * @param originalString
    *           String to indent.
    * @param indent
    *           String to use for left padding.
    * @return the indented string
    */
   public static String indent(String originalString, String indent) {
      Preconditions.checkNotNull(originalString);
      Preconditions.checkNotNull(indent);
      // Prefixing the first line and indenting after every newline covers each line: "a\nb" with "
      // " gives "  a\n  b". A trailing newline leaves a last line made of the indent only.
      return indent + indentButFirst(originalString, indent);
   }

   /**
    * Returns a string where each lines (but first) has been padded with supplied indent string.
    * 
    * @param originalString
    *           String to indent (but first line).
    * @param indent
    *           String to use for left padding.
    * @return the indented string
    */
   public static String indentButFirst(String originalString, String indent) {
      Preconditions.checkNotNull(originalString);
      Preconditions.checkNotNull(indent);
      // Only "\n" ends a line. With "\r\n" the '\r' stays at the end of the previous line.
      return originalString.replace(NEWLINE, NEWLINE + indent);
   }

   /**
    * Returns a empty string if supplied argument is null, or else toString() is applied on
    * argument.
    */
   public static String valueOf(Object object) {
      if (object == null) {
         return "";
      } else {
         return object.toString();
      }
   }

   /**
    * Replaces all diacritics of the given String by their non-diacritic versions.
    * 
    * This does not replace other unusual types of characters.
    */
   public static String removeDiacritics(String anyString) {
      // NFD splits accented letters into a base letter plus combining marks, and the regex drops
      // the marks: "é" becomes "e".
      return Normalizer.normalize(anyString, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
   }

   public static String nullToEmpty(String input) {
      return input == null ? EMPTY_STRING : input;
   }

   /**
    * Returns the index of the n-th (1-based) occurrence of the searched string, or -1 if not found.
    */
   public static int nthIndexOf(String text, String searchedString, int n) {
      int nextStartIndex = 0;
      int i = 0;
      // Matches do not overlap, because the next search starts after the whole match: the 2nd "aa"
      // in "aaaa" is at 2. An n of 0 or less never matches, so -1 is returned once the text is
      // scanned.
      while (nextStartIndex <= text.length()) {
         int foundIdx = text.indexOf(searchedString, nextStartIndex);
         if (foundIdx == -1) {
            return -1;
         } else {
            if (i == n - 1) {
               return foundIdx;
            }

            nextStartIndex = foundIdx + searchedString.length();
            i++;
         }
      }
      return -1;
   }

   /**
    * Convert a long number to a letter identifier
    * 0 => A
    * 1 => B
    * ...
    * 26 => AA
    * 27 => AB
    * ...
    */
   public static String convertToLettersId(long number) {
      Preconditions.checkArgument(number >= 0, "Negative number are not supported");

      StringBuilder builder = new StringBuilder();
      // Bijective base 26: the -1 after dividing makes 26 give "AA" rather than "BA". For 27, 27 %
      // 26 = 1 gives 'B' and 27 / 26 - 1 = 0. Then 0 gives 'A', and 0 / 26 - 1 = -1 ends the loop,
      // so the result is "AB".
      while (number >= 0) {
         final int remainder = (int) (number % 26);
         builder.insert(0, (char) ('A' + remainder));
         number = (number / 26) - 1;
      }
      return builder.toString();
   }
   
   /**
    * Add a zero-padded line number, starting from 0, in front of each line of the script, followed by
    * two spaces. The padding width depends on the number of lines.
    *
    * @param scriptText the text to prefix with line number
    * @return the script text with line numbers in front of each line
    */
   public static String prefixWithLineNumbers(String scriptText) {
      List<String> lines = Splitter.on(NEWLINE).splitToList(scriptText);
      // The width is the digit count of the line count. 12 lines give log10(12) + 1 = 2.08, so the
      // format is "%02d  ". Empty text still splits into one line, giving "0  ".
      int digits = (int) (Math.log10(lines.size()) + 1);
      String format = "%0" + digits + "d  ";
      return IntStream.range(0, lines.size())
                                      .mapToObj(index -> String.format(format, index) + lines.get(index))
                                      .collect(Collectors.joining(NEWLINE)
                                      );
   }
   
   /**
    * Removes blank lines in the provided string
    *
    * @param str the input string
    * @return the input string without blank lines
    * This method removes lines containing only whitespace characters (spaces, tabs)
    */
   public static String removeBlankLines(String str) {
	    // MULTILINE lets ^ match at every line start. \s* may also span newlines, so a run of
	    // blank lines is removed in one match. Lines with text keep their leading spaces, and a
	    // blank last line without a trailing "\n" is kept.
	    final Pattern regex = Pattern.compile("^\\s*\n", Pattern.MULTILINE);
	    return regex.matcher(str).replaceAll(EMPTY_STRING);
	}
   
   
}
