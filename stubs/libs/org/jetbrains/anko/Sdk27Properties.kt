// Small stand-in for Anko (anko-sdk27, not served by Maven Central), written from this app's calls.
package org.jetbrains.anko

import android.widget.TextView

/** Set-only: TextView.setTextColor. */
var TextView.textColor: Int
    get() = throw UnsupportedOperationException("TextView.textColor has no getter")
    set(value) = setTextColor(value)

/** Set-only: the colour resource's colour. */
var TextView.textColorResource: Int
    get() = throw UnsupportedOperationException("TextView.textColorResource has no getter")
    set(colorId) = setTextColor(context.resources.getColor(colorId))
