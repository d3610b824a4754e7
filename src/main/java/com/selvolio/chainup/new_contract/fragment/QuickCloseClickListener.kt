/*
 * Routes the close button action to the fragment's market or limit confirmation, based on
 * binder.priceType as set by the tab listeners.
 */
package com.selvolio.chainup.new_contract.fragment

import android.widget.EditText
import com.selvolio.chainup.new_version.view.CommonlyUsedButton

//点击平仓
class QuickCloseClickListener internal constructor(
    private val binder: QuickCloseViewBinder,
    private val etVolume: EditText,
    private val etPrice: EditText
) : CommonlyUsedButton.ButtonActionListener {
    override fun onAction() {
        // Only 0 means market; any other value, including 1 from the limit tab, takes the limit
        // path.
        if (binder.priceType == 0) {
            binder.fragment.confirmMarketClose(
                etVolume, etPrice, binder.mContractJson, binder.bean, binder.mMultiplier
            )
        } else {
            binder.fragment.confirmLimitClose(
                etVolume, etPrice, binder.mContractJson, binder.bean, binder.mMultiplier
            )
        }
    }
}
