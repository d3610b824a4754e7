/*
 * A process-wide holder through which the contract screen publishes its current market to
 * observing lists.
 */
package com.selvolio.chainup.new_contract.fragment

import androidx.lifecycle.MutableLiveData
import com.selvolio.chainup.new_version.bean.FlagBean

/** The market the contract screen shows, for the lists that follow it. */
object FlagLiveDataHolder {
    /**
     * Holds null until a market is set.
     */
    val liveData = MutableLiveData<FlagBean?>()
}
