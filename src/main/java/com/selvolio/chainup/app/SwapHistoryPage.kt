/*
 * Shows an empty frame at once and swaps in HoldContractFragment when SwapData's load finishes.
 */
package com.selvolio.chainup.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.selvolio.chainup.contract.fragment.HoldContractFragment

/** Launcher page hosting the swap position history (HoldContractFragment) once the contracts are loaded. */
class SwapHistoryPage : Fragment() {
    /**
     * The frame gets a generated id because replace needs a container id.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = View.generateViewId() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // isAdded guards against a load that ends after the page is detached; commitNow adds the
        // child at once.
        SwapData.load { if (isAdded) childFragmentManager.beginTransaction().replace(view.id, HoldContractFragment()).commitNow() }
    }
}
