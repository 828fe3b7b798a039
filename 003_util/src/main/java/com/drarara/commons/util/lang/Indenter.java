package com.drarara.commons.util.lang;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Provides indentation capability to strings.
 *
 */
public class Indenter {

    private static final int START_DEPTH = 1;

    private final int depth;

    private static final int DEFAULT_INDENT = 2;

    private final String incrementString;

    private final boolean firstLineIndent;

    /**
     * Concatenation of incrementString depth times (cached result for performance).
     */
    private final String fullIndentString;

    /**
     * Depth is not checked here; withDepth enforces depth >= 1. Example: increment "  " at depth 3
     * caches six spaces.
     */
    private Indenter(final String indentIncrement, final int indentLevel, final boolean indentFirstLine) {
        this.incrementString = checkNotNull(indentIncrement);
        this.firstLineIndent = indentFirstLine;
        this.depth = indentLevel;
        this.fullIndentString = repeatString(indentIncrement, depth);
    }

    /**
     * Constructs an {@code Indenter} using a default 2 spaces increment string, start at
     * depth 1, with first line indent.
     *
     */
    public static Indenter defaultIncrement() {
        return spacesIncrement(DEFAULT_INDENT);
    }

    /**
     * Constructs an {@code Indenter} using a an increment string of nbSpaces spaces, start at
     * depth 1, with first line indent.
     *
     * @param nbSpaces nb starting spaces
     */
    public static Indenter spacesIncrement(final int nbSpaces) {
        // Zero gives an empty increment. A negative count makes the StringBuilder capacity
        // negative, which throws NegativeArraySizeException.
        return incrementString(repeatString(" ", nbSpaces));
    }

    /**
     * Constructs an {@code Indenter} using {@code indentIncrement} as indent string, start at
     * depth 1, with first line indent.
     *
     * @param indentIncrement increment string
     */
    public static Indenter incrementString(final String indentIncrement) {
        return new Indenter(indentIncrement, START_DEPTH, true);
    }

    /**
     * Returns the indentation increment string.
     *
     */
    public String incrementString() {
        return incrementString;
    }

    /**
     * @return true if this indenter indent the first line when applied.
     */
    public boolean firstLineIndent() {
        return firstLineIndent;
    }

    /**
     * @return the current indentation depth.
     */
    public int depth() {
        return depth;
    }

    /**
     * @param firstLineIndent indent the first line when applied.
     * @return a copy of this indenter with the provided setting toward first line
     *         indentation.
     */
    public Indenter withFirstLineIndent(final boolean firstLineIndent) {
        return new Indenter(incrementString, depth, firstLineIndent);
    }

    /**
     * @param depth the indentation depth, starting at 1.
     * @return a copy of this indenter with the provided depth number.
     */
    public Indenter withDepth(final int depth) {
        // Only explicit depths are checked; next() can grow without bound.
        checkArgument(depth >= START_DEPTH, "depth starts at 1");
        return new Indenter(incrementString, depth, firstLineIndent);
    }

    /**
     * Increments the indent level, without modifying this indenter.
     *
     * @return the next level indenter from this indenter.
     */
    public Indenter next() {
        // Every step returns a new instance, so indenters can be shared.
        return new Indenter(incrementString, depth + 1, firstLineIndent);
    }

    /**
     * Decrements the indent level, without modifying this indenter.
     *
     * @return the previous level indenter from this indenter.
     */
    public Indenter previous() {
        // Depth never drops below 1; at that depth the same instance is returned.
        if (depth == START_DEPTH) {
            return this;
        }
        return new Indenter(incrementString, depth - 1, firstLineIndent);
    }

    /**
     * @return {@code string} repeated {@code nbRepetitions} times.
     */
    private static String repeatString(final String string, final int nbRepetitions) {
        checkNotNull(string);

        final StringBuilder builder = new StringBuilder(string.length() * nbRepetitions);
        for (int i = 0; i < nbRepetitions; i++) {
            builder.append(string);
        }
        return builder.toString();
    }

    /**
     * @return the indented string (with current indent).
     */
    public String indent(final String originalString) {
        // The cached full indent is used in both cases; only the treatment of the first line
        // differs.
        if (firstLineIndent()) {
            return StringUtils.indent(originalString, fullIndentString);
        }

        return StringUtils.indentButFirst(originalString, fullIndentString);
    }
}
