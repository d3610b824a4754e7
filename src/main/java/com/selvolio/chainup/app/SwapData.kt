/*
 * Chains ContractApi loads, each begun in the previous one's callback: contracts, tickers, then
 * accounts only when signed in, then done. Callback arguments are ignored, and every caller
 * triggers its own full load.
 */
package com.selvolio.chainup.app

import com.selvolio.chainup.contract.api2.ContractApi
import com.selvolio.chainup.data.service.UserDataService

/**
 * The launcher's swap pages need the contracts and their tickers (kept by ContractManager), and a
 * signed-in user's accounts (kept by ContractApi), before their screens start: loaded when a page
 * asks, then the page is called back.
 */
object SwapData {
    fun load(done: () -> Unit) {
        val api = ContractApi.getInstance()
        api.getContracts(0) { _, _, _ ->
            api.getTickers(0) { _, _, _ ->
                if (UserDataService.getInstance().isLogin) api.queryAccounts(0) { _, _, _ -> done() } else done()
            }
        }
    }
}
