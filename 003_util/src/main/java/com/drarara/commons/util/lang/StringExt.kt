package com.drarara.commons.util.lang

/**
 * Shorthand for getting rid of blank lines. Used when you have a template
 * to write in code, encapsulating it with
 * `myTemplate.trimMarginAndEmptyLines()`
 * so it returns something printable without having an empty line between every line.
 */
fun String.trimMarginAndEmptyLines(marginPrefix: String = "|"): String = this.trimMargin(marginPrefix).removeBlankLines()

/**
 * After trimMargin, lines holding only the margin prefix become blank, and this drops them.
 */
fun String.removeBlankLines(): String = StringUtils.removeBlankLines(this)

// Indents every line except the first one
fun String.prependIndentExceptFirst(indent: String): String = StringUtils.indentButFirst(this, indent)
