/*
 * Picks one of two lambdas by whether a value is null; only the chosen one runs.
 */
package com.selvolio.chainup.util

object NullSafeUtils {
    /** Runs ifNotNull when value is not null, else ifNull. */
    @JvmStatic
    fun <T> ifNotNull(value: Any?, ifNotNull: () -> T, ifNull: () -> T): T = if (value != null) ifNotNull() else ifNull()
}
