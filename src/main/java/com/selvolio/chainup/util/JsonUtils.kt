/*
 * Converts a JSONArray into a list of its object entries.
 */
package com.selvolio.chainup.util

import org.json.JSONArray
import org.json.JSONObject

object JsonUtils {
    /** The objects of the array, in order (entries that are not objects are skipped). */
    @JvmStatic
    fun jsonArrayToList(array: JSONArray?): ArrayList<JSONObject> {
        val list = ArrayList<JSONObject>()
        if (array == null) return list
        // optJSONObject returns null for entries that are not objects, so those are dropped and
        // later entries move up.
        for (i in 0 until array.length()) array.optJSONObject(i)?.let { list.add(it) }
        return list
    }
}
