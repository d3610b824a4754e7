/*
 * A callback with one method, through which a dialog hands the current position back to its host.
 */
package com.selvolio.chainup.new_contract.listener

import com.selvolio.chainup.new_contract.bean.ClContractPositionBean

/** Told of the newest state of the position a dialog shows. */
interface ClContractHoldListener {
    fun onArrowViewCallBack(bean: ClContractPositionBean)
}
