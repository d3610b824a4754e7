/*
 * Lists a person's OTC adverts, one row per AdList, with the payment names joined by single
 * spaces. Row taps go to the OnAdClickListener given at construction, not to the adapter's own
 * item-click hook.
 */
package com.selvolio.chainup.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.bean.PersonAdsBean
import com.selvolio.chainup.new_version.view.OnAdClickListener

/** An OTC user's adverts: coin and payment methods; a tap on a row opens the trade. */
class PersonAdsAdapter(data: ArrayList<PersonAdsBean.AdList>, private val listener: OnAdClickListener) :
    BaseQuickAdapter<PersonAdsBean.AdList, BaseViewHolder>(R.layout.item_person_ad, data) {

    override fun convert(helper: BaseViewHolder, item: PersonAdsBean.AdList) {
        helper.setText(R.id.tv_coin, item.coin)
            .setText(R.id.tv_payments, item.payments.joinToString(" "))
        // The listener is set again on every bind, so a recycled row view always reports the
        // advert it is showing now.
        helper.itemView.setOnClickListener { listener.onAdClick(item) }
    }
}
