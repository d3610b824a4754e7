package com.selvolio.chainup.app

import com.selvolio.chainup.contract.api2.ContractApi
import com.selvolio.chainup.contract.data.bean.Contract
import com.selvolio.chainup.contract.data.bean.ContractAccount
import com.selvolio.chainup.contract.data.bean.ContractTicker
import com.selvolio.chainup.data.service.UserDataService
import com.selvolio.chainup.swap.trade.ValueListener

/**
 * The launcher's swap pages need the contracts and their tickers (kept by ContractManager), and a
 * signed-in user's accounts (kept by ContractApi), before their screens start: loaded when a page
 * asks, then the page is called back.
 */
object SwapData {
    fun load(done: () -> Unit) {
        ContractApi.getInstance().getContracts(0, object : ValueListener<List<Contract>> {
            override fun onValueChanged(code: String?, msg: String?, contracts: List<Contract>?) {
                ContractApi.getInstance().getTickers(0, object : ValueListener<List<ContractTicker>> {
                    override fun onValueChanged(code: String?, msg: String?, tickers: List<ContractTicker>?) {
                        if (!UserDataService.getInstance().isLogin) return done()
                        ContractApi.getInstance().queryAccounts(0, object : ValueListener<List<ContractAccount>> {
                            override fun onValueChanged(code: String?, msg: String?, accounts: List<ContractAccount>?) = done()
                        })
                    }
                })
            }
        })
    }
}
