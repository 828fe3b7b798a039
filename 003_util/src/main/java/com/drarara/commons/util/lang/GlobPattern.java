package com.drarara.commons.util.lang;

import java.util.regex.Pattern;

/**
 * A GlobPattern is a class used to convert a Glob string pattern to a Regex
 * pattern and test its validity on some strings. ex. '**&#47;*.jar' matches
 * the .jar files located in any sub-directory.
 * 
 */
public final class GlobPattern {

    private final Pattern pattern;

    private final String stringGlobPattern;

    /**
     * The regex is compiled once here. A null glob throws NullPointerException during conversion,
     * and a GlobPattern is never built.
     */
    private GlobPattern(final String stringGlobPattern) {
        this.stringGlobPattern = stringGlobPattern;
        this.pattern = convertToRegexPattern(stringGlobPattern);
    }

    /**
     * According properties of the glob-pattern, produces a java regex
     * {@code Pattern} where:
     * <ul>
     * <li>'**' represents any chars</li>
     * <li>'?' represents one char except the slash '/'</li>
     * <li>'*' represents zero-to-many chars except the slash '/'</li>
     * </ul>
     */
    private static Pattern convertToRegexPattern(final String stringGlobPattern) {
        final StringBuilder builder = new StringBuilder();

        for (int i = 0; i < stringGlobPattern.length();) {
            // "**" must be tested before "*". Otherwise it would become two non-slash wildcards
            // and could not cross directories.
            if (stringGlobPattern.startsWith("**", i)) {
                builder.append(".*"); // 0-to-many any chars
                i += 2;
            } else if (stringGlobPattern.startsWith("*", i)) {
                builder.append("[^/]*"); // 0-to-many any chars non slash
                i++;
            } else if (stringGlobPattern.startsWith("?", i)) {
                builder.append("[^/]"); // any char non slash
                i++;
            } else {
                // Each literal character is quoted on its own, so regex metacharacters such as '.'
                // or '+' match literally.
                final String c = stringGlobPattern.substring(i, i + 1);
                builder.append(Pattern.quote(c));
                i++;
            }
        }

        return Pattern.compile(builder.toString());
    }

    /**
     * Produces a {@code GlobPattern} object from a pattern definition.
     */
    public static GlobPattern fromString(final String stringGlobPattern) {
        return new GlobPattern(stringGlobPattern);
    }

    /**
     * Tests if stringToMatch matches with this pattern.
     * 
     * @param stringToMatch the string to test with.
     * @return True if the pattern matches the
     *         string and false otherwise.
     */
    public boolean matches(final String stringToMatch) {
        return pattern.matcher(stringToMatch).matches();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Equality and hash use only the glob text, which always determines the compiled pattern.
        result = prime * result + ((stringGlobPattern == null) ? 0 : stringGlobPattern.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final GlobPattern other = (GlobPattern) obj;
        if (stringGlobPattern == null) {
            if (other.stringGlobPattern != null) {
                return false;
            }
        } else if (!stringGlobPattern.equals(other.stringGlobPattern)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "GlobPattern [stringGlobPattern=" + stringGlobPattern + "]";
    }

}
