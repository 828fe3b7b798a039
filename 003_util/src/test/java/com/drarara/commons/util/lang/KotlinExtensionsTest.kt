/*
 * Tests Kotlin string helpers, the infix then operator, and TransactionTemplate extensions, using
 * a transaction manager that only logs begin, commit and rollback. Each executeWith or
 * executeNonNull call runs in its own transaction, so the log grows by one begin and one commit
 * per call.
 */
package com.drarara.commons.util.lang

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.springframework.transaction.TransactionDefinition
import org.springframework.transaction.support.AbstractPlatformTransactionManager
import org.springframework.transaction.support.DefaultTransactionStatus
import org.springframework.transaction.support.TransactionTemplate

class KotlinExtensionsTest {

    /** A transaction manager that only records what happened to its transactions. */
    private class RecordingTransactionManager : AbstractPlatformTransactionManager() {
        val events = mutableListOf<String>()
        override fun doGetTransaction(): Any = Any()
        override fun doBegin(transaction: Any, definition: TransactionDefinition) { events += "begin" }
        override fun doCommit(status: DefaultTransactionStatus) { events += "commit" }
        override fun doRollback(status: DefaultTransactionStatus) { events += "rollback" }
    }

    @Test
    fun stringExtensions() {
        // The | margin is stripped and the blank line dropped, while the two spaces after the
        // margin survive.
        val text = """
            |first
            |
            |  second
        """.trimMarginAndEmptyLines()
        assertEquals("first\n  second", text)
        // Every line except the first gets the indent.
        assertEquals("a\n  b\n  c", "a\nb\nc".prependIndentExceptFirst("  "))
        // then yields the value when the condition is true and null when it is false.
        assertEquals(1, (true then 1))
        assertNull(false then 1)
    }

    @Test
    fun transactionTemplateHelpers() {
        val manager = RecordingTransactionManager()
        val template = TransactionTemplate(manager)
        assertEquals("done", template.executeNonNull { "done" })
        assertNull(template.executeWith<String?> { null })
        assertThrows(IllegalArgumentException::class.java) { template.executeNonNull<String?> { null } }
        // The null result is refused after the transaction committed.
        assertEquals(listOf("begin", "commit", "begin", "commit", "begin", "commit"), manager.events)

        var closed = false
        assertThrows(IllegalStateException::class.java) {
            // use closes the resource even when the block throws; the explicit type arguments fix
            // the receiver type and the Unit result.
            AutoCloseable { closed = true }.use<AutoCloseable, Unit> { throw IllegalStateException() }
        }
        assertEquals(true, closed)
    }
}
