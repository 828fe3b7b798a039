/*
 * Pluralizes and singularizes English words by swapping a known ending for its counterpart from
 * one ordered table. Both directions scan the table in insertion order and stop at the first
 * match, so whole words and longer endings come before general ones. The new ending copies the
 * letter case of the text it replaces.
 */
package com.drarara.commons.util.naming;

import com.google.common.collect.ImmutableBiMap;
import com.drarara.commons.util.lang.StringUtils;

import java.util.Map;

import javax.annotation.Nonnull;

public class Pluralization {

  /**
   * Entries are tried in the order they are put: "ay" sits before "y", so "day" gives "days" while
   * "city" gives "cities", and the empty key, last, matches any word and appends "s".
   */
  static final ImmutableBiMap<String, String> PLURALIZATION_MAPPING = ImmutableBiMap
    .<String, String>builder()
    .put("child", "children")
    .put("photo", "photos")
    .put("info", "infos")
    .put("axis", "axes")
    .put("data", "data")
    .put("s", "ses")
    .put("sh", "shes")
    .put("ch", "ches")
    .put("x", "xes")
    .put("z", "zes")
    .put("ay", "ays")
    .put("ey", "eys")
    .put("iy", "iys")
    .put("oy", "oys")
    .put("uy", "uys")
    .put("y", "ies")
    .put("o", "oes")
    .put("", "s")
    .build();

  public static String pluralize(String singular) {
    if (!StringUtils.hasText(singular)) {
      return singular;
    }

    for (Map.Entry<String, String> entry : PLURALIZATION_MAPPING.entrySet()) {
      String singularSuffix = entry.getKey();
      String pluralSuffix = entry.getValue();
      if (endsWithIgnoringCase(singular, singularSuffix)) {
        return replaceSuffixPreservingCase(singular, singularSuffix, pluralSuffix);
      }
    }
    return singular;
  }

  static boolean endsWithIgnoringCase(String string, String suffix) {
      return string.toLowerCase().endsWith(suffix.toLowerCase());
  }
  
  @Nonnull
  public static String unpluralize(@Nonnull String name) {
    // Matches plural endings in table order, so "boxes" hits "xes" and becomes "box"; a name
    // ending only in "s" loses it through the last entry, and any other name is returned
    // unchanged.
    for (Map.Entry<String, String> entry : PLURALIZATION_MAPPING.entrySet()) {
      String singularSuffix = entry.getKey();
      String pluralSuffix = entry.getValue();
      if (endsWithIgnoringCase(name, pluralSuffix)) {
        return replaceSuffixPreservingCase(name, pluralSuffix, singularSuffix);
      }
    }
    return name;
  }

  private static String replaceSuffixPreservingCase(@Nonnull String string, @Nonnull String suffix, @Nonnull String replacement) {
    // Case is guessed from the matched ending, so "Child" gives UPPER_FIRST and becomes
    // "Children". An empty suffix leaves the replacement as is, so "CAT" becomes "CATs".
    final String originalSuffix = string.substring(string.length() - suffix.length(), string.length());
    final String replacementWithCase;
    if (!originalSuffix.isEmpty()) {
      replacementWithCase = applyCase(replacement, guessCase(originalSuffix));
    } else {
      // no change for empty string
      replacementWithCase = replacement;
    }
    return string.substring(0, string.length() - suffix.length()) + replacementWithCase;
  }

  private static String applyCase(String string, Case textCase) {
    switch (textCase) {
      case UPPER:
        return string.toUpperCase();
      case LOWER:
        return string.toLowerCase();
      case UPPER_FIRST:
        return string.substring(0, 1).toUpperCase() + string.substring(1);
      default:
        return string;
    }
  }

  /**
   * Mixed case with a lowercase first character, such as "cH", yields UNKNOWN, which applyCase
   * leaves unchanged.
   */
  private static Case guessCase(String string) {
    if (string.chars().allMatch(Character::isUpperCase)) {
      return Case.UPPER;
    }
    if (string.chars().allMatch(Character::isLowerCase)) {
      return Case.LOWER;
    }
    if (Character.isUpperCase(string.codePointAt(0))) {
      return Case.UPPER_FIRST;
    }
    return Case.UNKNOWN;
  }

  private enum Case {
    UPPER, LOWER, UPPER_FIRST, UNKNOWN
  }

}
