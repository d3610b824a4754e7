/*
 * Handed to DialogHelper as a ConfirmCallback; confirming runs nothing.
 */
package com.selvolio.chainup.gridtrade

import com.selvolio.chainup.ui.dialog.DialogHelper

/** The mining explanation only needs closing. */
class MiningExplainListener : DialogHelper.ConfirmCallback {
    override fun onConfirm() {
    }
}
