/*
 * Hosts one SlContractHoldFragment for the page's whole life and points it at a contract through
 * show, which also stores the contract and updates the name label. The first contract comes from
 * the loaded list, later ones from the picker result the host activity forwards.
 */
package com.selvolio.chainup.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.contract.activity.SlContractHKlineActivity
import com.selvolio.chainup.contract.activity.SlContractSearchActivity
import com.selvolio.chainup.contract.data.bean.Contract
import com.selvolio.chainup.contract.fragment.SlContractHoldFragment
import com.selvolio.chainup.kline.cache.ContractManager

/**
 * Launcher page hosting the current swap positions (SlContractHoldFragment) of one contract: the
 * first one once the contracts are loaded, then the one picked in SlContractSearchActivity. Its
 * K-line button opens SlContractHKlineActivity for that contract.
 */
class SwapPositionsPage : Fragment() {
    /**
     * Created with the page and added in onViewCreated, so setContract in show always targets the
     * same child.
     */
    private val hold = SlContractHoldFragment()
    private var contract: Contract? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sl_ui1_page_positions, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        childFragmentManager.beginTransaction().replace(R.id.fl_ui1_hold, hold).commitNow()
        view.findViewById<View>(R.id.tv_ui1_pick).setOnClickListener { SlContractSearchActivity.start(requireActivity()) }
        view.findViewById<View>(R.id.tv_ui1_kline).setOnClickListener {
            // Does nothing until a contract has been shown.
            contract?.let { SlContractHKlineActivity.start(requireActivity(), it.instrument_id) }
        }
        // Picks the lowest instrument_id; skipped when a picked contract arrived first or the list
        // is empty.
        SwapData.load { if (isAdded && contract == null) ContractManager.contracts.minByOrNull { it.instrument_id }?.let { show(it) } }
    }

    /** The host Activity passes on the picker's result (request 1001, extra "instrumentId"). */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            // A missing extra reads as 0; if ContractManager has no contract for the id, the shown
            // one stays.
            ContractManager.getContract(data.getIntExtra("instrumentId", 0))?.let { show(it) }
        }
    }

    private fun show(contract: Contract) {
        this.contract = contract
        // The label is updated only while the view exists.
        view?.findViewById<TextView>(R.id.tv_ui1_contract)?.text = contract.getDisplayName(requireContext())
        hold.setContract(contract)
    }
}
