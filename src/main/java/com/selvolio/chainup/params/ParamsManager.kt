/*
 * One shared instance, made when the companion object is initialised and returned by every
 * getInstance call.
 */
package com.selvolio.chainup.params

/** The one place request parameters are made from; BaseApiRequest holds it. */
class ParamsManager private constructor() {
    companion object {
        private val instance = ParamsManager()

        fun getInstance(): ParamsManager = instance
    }
}
