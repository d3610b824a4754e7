/*
 * Gives code without a Context of its own the application context held by ChainUpApp.
 */
package lib.app.base

import android.content.Context
import com.selvolio.chainup.app.ChainUpApp

/** The application context for code that has no Context of its own. */
object AppHolder {
    fun getContext(): Context = ChainUpApp.appContext
}
