/*
 * Guards CSV cell text against being read as a spreadsheet formula, by passing it through,
 * rejecting it, or prefixing a single quote, depending on the mode chosen at creation. Instances
 * come only from create, which defaults the mode from a system property and detection to
 * DefaultFormulaDetector. decode must use the same mode and detector as encode, since it strips
 * the quote only when the remainder is still detected as a formula.
 */
package com.drarara.commons.util.tableexp.csv

import com.drarara.commons.util.lang.SystemProperties

class FormulaInjectionCellProcessor private constructor(
    private val protectionMode: Mode,
    private val formulaDetector: FormulaDetector,
) {
    companion object {
        private const val SINGLE_QUOTE = "'"

        object DefaultFormulaDetector : FormulaDetector {
            override fun isFormula(fieldValue: String): Boolean {
                return when {
                    fieldValue.startsWith("@") || fieldValue.startsWith("=") -> true
                    // A leading sign counts as a formula only when the rest is not numeric, so
                    // "-1,5" passes but "-A1" is flagged.
                    fieldValue.startsWith("-") || fieldValue.startsWith("+") -> !isNumber(fieldValue.substring(1))
                    else -> false
                }
            }

            /**
             * Accepts digits, dots, commas, spaces and exponent pieces in any order, so "1E+5"
             * counts as a number.
             */
            private fun isNumber(cellValue: String): Boolean = cellValue.matches(Regex("^(\\d|\\.|,|E\\+\\d|E-\\d|E\\d| )+$"))
        }

        private fun defaultMode(): Mode = SystemProperties.enumProp(
            "xdm.csv.formulaInjectionProtection",
            Mode::class.java,
            Mode.PREFIX_WITH_QUOTE
        )

        @JvmStatic
        @JvmOverloads
        fun create(
            protectionMode: Mode = defaultMode(),
            formulaDetector: FormulaDetector = DefaultFormulaDetector,
        ): FormulaInjectionCellProcessor {
            return FormulaInjectionCellProcessor(protectionMode, formulaDetector)
        }
    }

    fun encode(cellValue: String): String {
        return when (protectionMode) {
            Mode.NONE -> {
                cellValue
            }

            Mode.STRICT -> {
                // STRICT throws IllegalArgumentException through require instead of altering the
                // value.
                require(!formulaDetector.isFormula(cellValue)) {
                    "Cell value $cellValue may be interpreted as a formula by spreadsheet software. It is not allowed to export it due to risk of CSV Injection (see https://owasp.org/www-community/attacks/CSV_Injection)."
                }
                cellValue
            }

            Mode.PREFIX_WITH_QUOTE -> {
                if (formulaDetector.isFormula(cellValue)) {
                    "$SINGLE_QUOTE$cellValue"
                } else {
                    cellValue
                }
            }
        }
    }

    fun decode(cellValue: String): String {
        return when (protectionMode) {
            Mode.NONE, Mode.STRICT -> {
                cellValue
            }

            Mode.PREFIX_WITH_QUOTE -> {
                // Decoding "'=A1" yields "=A1", but "'abc" keeps its quote because "abc" is not
                // detected as a formula.
                if (isQuotePrefixedFormula(cellValue)) {
                    removeSingleQuotePrefix(cellValue)
                } else {
                    cellValue
                }
            }
        }
    }

    private fun isQuotePrefixedFormula(cellValue: String) = cellValue.startsWith(SINGLE_QUOTE) &&
            formulaDetector.isFormula(removeSingleQuotePrefix(cellValue))

    private fun removeSingleQuotePrefix(cellValue: String) = cellValue.substring(1)

    enum class Mode {
        NONE,
        STRICT,
        PREFIX_WITH_QUOTE
    }

    interface FormulaDetector {
        fun isFormula(fieldValue: String): Boolean
    }
}
