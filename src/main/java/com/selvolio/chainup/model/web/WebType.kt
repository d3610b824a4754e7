/*
 * Each web page kind carries an Int read through getValue; COMMON_WEB is the only kind.
 */
package com.selvolio.chainup.model.web

/** What an in-app web page shows. */
enum class WebType(private val value: Int) {
    COMMON_WEB(0);

    fun getValue(): Int = value
}
