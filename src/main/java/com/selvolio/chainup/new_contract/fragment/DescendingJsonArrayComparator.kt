/*
 * Orders JSONArray items by their first element read as a double, largest first.
 */
package com.selvolio.chainup.new_contract.fragment

import java.util.Comparator

import org.json.JSONArray

/** 按首元素降序 */
class DescendingJsonArrayComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return (b as JSONArray).optDouble(0).compareTo((a as JSONArray).optDouble(0))
    }
}
