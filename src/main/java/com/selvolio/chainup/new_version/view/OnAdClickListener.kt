/*
 * Receives the PersonAdsBean.AdList item of the advert row that was tapped.
 */
package com.selvolio.chainup.new_version.view

import com.selvolio.chainup.bean.PersonAdsBean

/** Told which advert row was tapped. */
interface OnAdClickListener {
    fun onAdClick(item: PersonAdsBean.AdList)
}
