// Small stand-in for Anko (anko-commons, not served by Maven Central), written from this app's calls.
package org.jetbrains.anko

import android.content.Context

/** dp to pixels. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
