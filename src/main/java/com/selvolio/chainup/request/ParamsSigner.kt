/*
 * Both entry points do the same work on maps with different value types. "time" is stored before
 * the sign is computed, so it is part of the signed text.
 */
package com.selvolio.chainup.request

import java.security.MessageDigest
import java.util.TreeMap

/**
 * Signs request parameters in place: adds "time" (epoch milliseconds), then "sign", the MD5 (hex) of
 * every other entry as key=value joined with "&" in key order.
 */
class ParamsSigner {
    companion object {
        fun signStringParams(params: TreeMap<String, String>) {
            params["time"] = System.currentTimeMillis().toString()
            params["sign"] = sign(params)
        }

        fun signObjectParams(params: TreeMap<String, Any>) {
            params["time"] = System.currentTimeMillis().toString()
            params["sign"] = sign(params)
        }

        private fun sign(params: TreeMap<String, out Any?>): String {
            // Any existing "sign" entry is left out, so signing a map twice never hashes the old
            // signature. TreeMap iterates keys in sorted order, so {b=2, a=1} plus time gives
            // "a=1&b=2&time=…".
            val text = params.filterKeys { it != "sign" }.entries.joinToString("&") { "${it.key}=${it.value}" }
            return MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
        }
    }
}
