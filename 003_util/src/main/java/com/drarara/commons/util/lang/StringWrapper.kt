/*
 * Declares a contract for types that expose a String value.
 */
package com.drarara.commons.util.lang

interface StringWrapper {
    val value: String
}
