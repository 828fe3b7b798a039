package com.drarara.commons.util.lang

import org.springframework.transaction.support.TransactionTemplate

/**
 * Returns [t] if this is true, null otherwise.
 * Allows call such as
 * myval = condition then someValue
 */
inline infix fun <T> Boolean.then(t: T): T? {
    return if (this) {
        t
    } else {
        null
    }
}

/**
 * Exhaustiveness check. Turns a `when` into an expression so the compiler
 * requires all cases to be handled:
 *
 * when (state) {
 *  is State.Connected -> { something } ...
 *  is State.Disconnected -> { something } ...
 * }.exhaustive()
 */
fun <T> T.exhaustive(): T = this

/**
 * Executes a transaction with a template and checks that the result is not null.
 * Throws [IllegalArgumentException] if the block returned null.
 */
inline fun <T> TransactionTemplate.executeNonNull(crossinline block: () -> T): T {
    val o = this.execute { block() }
    if (o != null) {
        return o
    }
    // This is thrown after execute() has returned, so a null result does not roll back the
    // transaction.
    throw IllegalArgumentException("Required value was null.")
}

/**
 * Executes a transaction with a template and returns the (possibly null) result of the block.
 */
inline fun <T> TransactionTemplate.executeWith(crossinline block: () -> T): T? = this.execute { block() }

/**
 * Provides a [use] operator for java AutoCloseable instances: runs the block
 * and closes the resource afterwards.
 */
inline fun <T : AutoCloseable?, R> T.use(block: (T) -> R): R {
    // close() runs even if block throws, and an exception from close() then replaces the block's.
    return try {
        block(this)
    } finally {
        // A null resource is still passed to block but is never closed.
        @Suppress("DEPRECATION")
        this?.close()
    }
}
