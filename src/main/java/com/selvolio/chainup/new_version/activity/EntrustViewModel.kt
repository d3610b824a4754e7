/*
 * A ViewModel holding the order filters as LiveData: base and quote coin, side, status, and a
 * start and end time. Both screens that share it read and set the same values.
 */
package com.selvolio.chainup.new_version.activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The order filters of AllEntrustActivity, shared with its history tab. */
class EntrustViewModel : ViewModel() {
    val base = MutableLiveData<String>()
    val quote = MutableLiveData<String>()
    val side = MutableLiveData<String>()
    val status = MutableLiveData<String>()
    val startTime = MutableLiveData<String>()
    val endTime = MutableLiveData<String>()
}
