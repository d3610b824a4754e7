/*
 * Looks up app strings by their resource name at run time, falling back to the name itself, and
 * attaches a decimal-precision watcher to an input field. The Fragment variants resolve through
 * requireContext, so they need a fragment that is attached.
 */
package com.selvolio.chainup.common

import android.content.Context
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.selvolio.chainup.contract.widget.DecimalInputWatcher
import com.selvolio.chainup.swap.filter.Predicate

/** Strings looked up by their resource name. */
object LanguageUtil {
    @JvmStatic
    fun getLocalString(context: Context, key: String): String {
        val id = context.resources.getIdentifier(key, "string", context.packageName)
        // getIdentifier answers 0 for an unknown name, so a missing resource shows the key text
        // instead of failing.
        return if (id == 0) key else context.getString(id)
    }

    @JvmStatic
    fun getString(fragment: Fragment, key: String): String = getLocalString(fragment.requireContext(), key)

    /** converted: the text's "\n" escapes become line breaks. */
    @JvmStatic
    fun getStringConverted(fragment: Fragment, key: String, converted: Boolean): String {
        val text = getString(fragment, key)
        return if (converted) text.replace("\\n", "\n") else text
    }

    /** Lets the field take at most precision decimals; listener hears each accepted change. */
    @JvmStatic
    fun setPrecisionFilter(editText: EditText, precision: Int, listener: Predicate?) {
        val watcher = DecimalInputWatcher(editText, precision, 12)
        watcher.setListener(listener)
        // Each call adds one more watcher, so calling it twice on a field leaves both running.
        editText.addTextChangedListener(watcher)
    }
}
