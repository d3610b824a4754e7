/*
 * A callback that receives one ClContractPositionBean through onPosition.
 */
package com.selvolio.chainup.new_contract.position;

import com.selvolio.chainup.new_contract.bean.ClContractPositionBean;

public interface PositionCallback {
    void onPosition(ClContractPositionBean bean);
}
